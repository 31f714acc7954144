/*
 * Scans the device's external audio through MediaStore on the disk I/O executor and turns each row
 * into a local Music entry. fetchAllAudio builds the query, reads the ID, name and duration of
 * each row, and posts the finished list to the main thread for the listener. getInstance hands out
 * one shared instance that keeps the first Context it was given.
 */
package com.ixvofen.pinreel.repositories;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import com.ixvofen.pinreel.entities.Music;
import com.ixvofen.pinreel.helpers.AppExecutors;
import com.ixvofen.pinreel.listeners.OnDoneListener;

import java.util.ArrayList;
import java.util.List;

public class AudioFilesRepository {

    static AudioFilesRepository repo;
    Context context;
    AppExecutors mAppExecutors;
    static final String TAG = "AudioFilesRepository";

    public static AudioFilesRepository getInstance(Context context) {
        if (repo == null) {
            repo = new AudioFilesRepository(context);
        }
        return repo;
    }

    public AudioFilesRepository(Context context) {
        this.context = context;
        mAppExecutors = AppExecutors.getInstance();
    }

    /**
     * The query and reading run on the disk executor, and only the result moves back to the main
     * thread. Any exception, including a failed query, is printed and the listener is not called,
     * so callers get no result rather than an error.
     */
    public void fetchAllAudio(final OnDoneListener<List<Music>> onDoneListener) {
        mAppExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                Log.v(TAG, "start");
                final List<Music> videoList = new ArrayList<>();
                                Uri collection;
                // From Android Q the collection comes from getContentUri(VOLUME_EXTERNAL); older
                // versions use the EXTERNAL_CONTENT_URI constant.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    collection = MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
                } else {
                    collection = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                // SIZE is read for each row but is not copied into Music.
                String[] projection = new String[]{
                        MediaStore.Audio.Media._ID,
                        MediaStore.Audio.Media.DISPLAY_NAME,
                        MediaStore.Audio.Media.DURATION,
                        MediaStore.Audio.Media.SIZE,
                };
                String sortOrder = MediaStore.Audio.Media.DISPLAY_NAME + " ASC";
                // try-with-resources closes the cursor even when reading throws. Rows come back
                // sorted by display name in ascending order.
                try (Cursor cursor = context.getContentResolver().query(
                        collection,
                        projection,
                        null,
                        null,
                        sortOrder
                )) {
                    // Cache column indices.
                    int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
                    int nameColumn =
                            cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME);
                    int durationColumn =
                            cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
                    int sizeColumn =
                            cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE);

                    while (cursor.moveToNext()) {
                        // Get values
                        long id = cursor.getLong(idColumn);
                        String name = cursor.getString(nameColumn);
                        int duration = cursor.getInt(durationColumn);
                        int size = cursor.getInt(sizeColumn);
                        // On every SDK level the playable URI is built from the fixed
                        // EXTERNAL_CONTENT_URI plus the row ID, e.g. ID 42 appends "/42".
                        Uri contentUri = ContentUris.withAppendedId(
                                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);

                        //add audio
                        Music music = new Music();
                        music.name = name;
                        music.durationMs = (long) duration;
                        music.contentUri = contentUri;
                        // Marks the entry as a device file rather than one from the server.
                        music.isLocal = true;
                        videoList.add(music);
                        Log.v(TAG, "audio: " + name);

                    }

                    // return to main thread
                    mAppExecutors.mainThread().execute(new Runnable() {
                        @Override
                        public void run() {
                            onDoneListener.onSuccess(videoList);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }


}
