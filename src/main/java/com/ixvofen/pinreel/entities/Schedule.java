/*
 * Represents a scheduled social post with a media URL, preview URL, caption, post date, posted
 * flag and keywords, converted to and from JSON. loadFromUrlAsync downloads the post media through
 * FileLoader and keeps the result in localFile. toJSONObject writes the same keys that fromJSON
 * reads, formatting the date and keyword list through Decoder.
 */
package com.ixvofen.pinreel.entities;

import android.content.Context;

import com.krishna.fileloader.FileLoader;
import com.krishna.fileloader.listener.FileRequestListener;
import com.krishna.fileloader.pojo.FileResponse;
import com.krishna.fileloader.request.FileLoadRequest;
import com.ixvofen.pinreel.Utils;
import com.ixvofen.pinreel.helpers.Decoder;
import com.ixvofen.pinreel.listeners.OnEventListener;

import java.io.File;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Schedule {

    public long id;
    public String postUrl;
    public String postPreviewUrl;
    public String caption;
    public Date postDate;
    public List<String> keywords = null;
    public boolean posted;
    public File localFile;

    public Date getStartOfDayPostDate() {
        return Utils.atStartOfDay(postDate);
    }

    /**
     * Creates the schedule folder under the app cache directory on first call and returns it.
     */
    public static File getCacheDir(Context context) {
        File cacheDir = new File(context.getCacheDir(), "schedule");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cacheDir;
    }

    /**
     * postUrl must be set. localFile is assigned before onSuccess runs. On error, localFile keeps
     * its previous value and onFailure gets an empty message.
     */
    public void loadFromUrlAsync(Context context, OnEventListener<File> onDoneListener) {
        FileLoader.with(context)
                .load(postUrl, false) //2nd parameter is optioal, pass true to force load from network
                .fromDirectory("schedule", 2)
                .asFile(new FileRequestListener<File>() {
                    @Override
                    public void onLoad(FileLoadRequest request, FileResponse<File> response) {

                        localFile = response.getBody();
                        onDoneListener.onSuccess(localFile);
                    }

                    @Override
                    public void onError(FileLoadRequest request, Throwable t) {
                        onDoneListener.onFailure("");
                    }
                });

    }

    public void fromJSON(JSONObject json) {
        try {
            id = Decoder.getLong(json, "id");
            postUrl = Decoder.getString(json, "post_url");
            postPreviewUrl = Decoder.getString(json, "post_preview_url");
            caption = Decoder.getString(json, "caption");
            posted = Decoder.getBoolean(json, "posted");
            postDate = Decoder.getDate(json, "post_date");
            keywords = Decoder.getStringArrayList(json, "keywords");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * In org.json, putting a null value removes the key, so a null postUrl, postPreviewUrl or
     * caption is left out rather than written as null. A null keywords list is skipped explicitly.
     * localFile is never written.
     */
    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("post_url", postUrl);
            json.put("post_preview_url", postPreviewUrl);
            json.put("caption", caption);
            json.put("posted", posted);
            json.put("post_date", Decoder.toStringDate(postDate));
            if (keywords != null) {
                json.put("keywords", Decoder.toStringArrayJson(keywords));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
