/*
 * Wraps one ExoPlayer as a reusable playback engine that loops its media and keeps only a small
 * buffer. play() binds the engine to a VideoView. It loads and prepares new media only when the
 * uri differs from the last one, streaming through the shared disk cache. stop() detaches the
 * surface, pauses and rewinds, but keeps the loaded media. The engine counts as in use while it
 * holds a VideoView reference. When the first frame is rendered, that view's preview image is
 * hidden.
 */
package com.ixvofen.pinreel.ui.mainScreen.templatesScreen.exoplayer;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultAllocator;

import java.lang.ref.WeakReference;

public class ExoplayerPlayer {
    String playingTag;
    /**
     * Non-null exactly while the engine is bound; isUsed() tests the reference object itself, not
     * whether the view it points to still exists.
     */
    WeakReference<VideoView> videoViewWR;
    ExoPlayer player;
    Context context;
    Uri lastUri;

    public static ExoplayerPlayer Instance(Context context, int i){
        ExoplayerPlayer instance = new ExoplayerPlayer(context);
        instance.videoViewWR =null;
        // REPEAT_MODE_ALL makes each clip loop without end.
        instance.player.setRepeatMode(Player.REPEAT_MODE_ALL);
        return instance;
    }

    public ExoplayerPlayer(Context context){
        this.context=context;
        // The buffer is 500 ms minimum and 4000 ms maximum, 500 ms is needed before first playback
        // and 500 ms after a rebuffer, and memory comes in 32768-byte segments. A target of -1
        // lets the player size the byte limit itself. With time not prioritised, buffering stops
        // once that byte limit is reached.
        DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                .setAllocator(new DefaultAllocator(true, 32768))
                .setBufferDurationsMs(500, 4*1000, 500, 500)
                .setTargetBufferBytes(-1)
                .setPrioritizeTimeOverSizeThresholds(false)
                .build();

        player= new ExoPlayer.Builder(context).setLoadControl(loadControl).build();
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                Log.v("exovid", "onPlaybackStateChanged :-->"+state);
            }

            @Override
            public void onRenderedFirstFrame() {
                Player.Listener.super.onRenderedFirstFrame();
                // Hides the placeholder only once real video is on screen; VideoView.stop makes it
                // visible again.
                if(videoViewWR !=null && videoViewWR.get()!=null){
                    videoViewWR.get().previewImageView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onIsLoadingChanged(boolean isLoading) {
                Player.Listener.super.onIsLoadingChanged(isLoading);

            }

            @Override
            public void onPlayerError(@NonNull PlaybackException error) {
                Log.v("exovid", "PlaybackException:-->"+error.getErrorCodeName());
                error.printStackTrace();
            }
        });

    }

    public void play(VideoView videoView){
        // Only a new or changed uri rebuilds the media source; the same uri just resumes the
        // already prepared player.
        if(lastUri==null  || !lastUri.equals(videoView.uri)) {
            if(lastUri!=null) {
                Log.v("exovid", "uri chnage:" + lastUri);
                Log.v("exovid", "uri chnage-" + videoView.uri);
            }
            else{
                Log.v("exovid", "uri new-" + videoView.uri);
            }
            Log.v("exovid", "videoView.uri.getPath():" + videoView.uri.getPath());
            MediaItem.Builder b = new MediaItem.Builder();
            // The cache key is the uri path alone, so two uris that differ only in host or query
            // share one cache entry.
            b.setCustomCacheKey(videoView.uri.getPath());
            b.setUri(videoView.uri);

            ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(CacheDataSourceFactory.buildCacheDataSourceFactory(context))
                    .createMediaSource(b.build());

            player.setMediaSource(mediaSource);
            lastUri=videoView.uri;

            // Pausing and rewinding before prepare makes the new clip start from 0, and play()
            // below then starts it.
            player.pause();
            player.seekTo(0);
            player.prepare();

        }
        player.play();

        // Set after play() so that isUsed() turns true; stop() clears it again.
        videoViewWR =new WeakReference<>(videoView);
    }

    public void stop(){
        // Detaches only the surface of the view still bound here; a view that has been collected,
        // or one with no surface, is skipped.
        if(videoViewWR !=null && videoViewWR.get()!=null && videoViewWR.get().playerView!=null) {
            Log.v("exovid", "disconnect surface" +videoViewWR.get().tag);
            player.clearVideoSurfaceView(videoViewWR.get().playerView);
        }
        playingTag=null;

        videoViewWR =null;
        player.pause();
        // The media stays loaded, so playing the same uri again restarts from 0 without reloading.
        player.seekTo(0);
    }

    public boolean isUsed(){
        return videoViewWR !=null;
    }

}
