/*
 * Holds one list item's video uri, its surface and preview image, its "tag-position" key, and the
 * index of the engine it plays on in ExoplayerPlaybackHelper's static pool, if it has one. playOn
 * binds the surface and starts that engine. stop shows the preview again and stops the engine.
 * isPlaying is true while an index is held.
 */
package com.ixvofen.pinreel.ui.mainScreen.templatesScreen.exoplayer;

import android.net.Uri;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

public class VideoView {
    Uri uri;
    Integer playerEngineIndex;
    SurfaceView playerView;
    ImageView previewImageView;
    String tag;

    public VideoView(Uri uri, SurfaceView playerView, ImageView previewImageView, String tag) {
        this.uri =uri;
        this.playerView =playerView;
        this.tag =tag;
        this.previewImageView =previewImageView;
    }

    public void stop(){
        // The preview is shown again only if a surface is still attached; a recycled item, with
        // playerView null, keeps its preview as it is.
        if(playerView!=null){
            previewImageView.setVisibility(View.VISIBLE);
        }
        if(playerEngineIndex!=null) {
            // The bounds check covers a pool that was released or refilled since the index was
            // stored.
            if (ExoplayerPlaybackHelper.playerEngines.size() > playerEngineIndex) {
                ExoplayerPlaybackHelper.playerEngines.get(playerEngineIndex).stop();
            }
            playerEngineIndex = null;
        }
    }


    public void playOn(int j) {
        // A recycled item with no surface never plays, so its index stays null and isPlaying()
        // stays false.
        if(uri!=null && playerView !=null) {
            if (ExoplayerPlaybackHelper.playerEngines.size() > j) {
                ExoplayerPlayer player = ExoplayerPlaybackHelper.playerEngines.get(j);

                Log.v("exovid", "connect surface" +tag);
                player.player.setVideoSurfaceView(playerView);

                player.playingTag =tag;
                player.play(this);
                playerEngineIndex =j;
            }
        }
    }

    public boolean isPlaying(){
        return playerEngineIndex!=null;
    }
}
