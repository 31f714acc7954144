package com.ixvofen.pinreel.ui.editScreen;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.ixvofen.pinreel.entities.Design;

import java.io.IOException;

//a class that handles playing audio while rendering though different states and lifecycle
public class MusicPlayer {
    MediaPlayer mediaPlayer;
    boolean isInBackground = false;
    Design design;

    /**
     * The design is stored even when null. A player is created only when music is loaded; it
     * prepares asynchronously and is left unstarted.
     */
    public void loadFromLocal(Design design) {
        this.design = design;
        if (design == null) return;
        if (design.musicLoaded()) {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying())
                    mediaPlayer.stop();
            }
            try {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(design.musicElement.music.localFile.getPath());
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                    }
                });
                mediaPlayer.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing while in the background or before a player exists. The music position is
     * startsAtMs + ms; e.g. startsAtMs 2000 and ms 1500 give 3500.
     */
    public void seekTo(int ms, boolean startPlaying) {
        if (mediaPlayer == null)
            return;
        if (isInBackground)
            return;//don't do anything while it is in the background.

        if (design == null || !design.hasMusic()) {
            if (mediaPlayer.isPlaying())
                mediaPlayer.stop();
            return;
        }
        //actual position in the music, accounting for start offset
        int actualPosition = design.musicElement.startsAtMs + ms;

        // The cutoff is getEndMs() - endClipOffsetMs; e.g. 10000 - 1000 = 9000. Both checks are
        // strict, so at exactly 9000 playback neither starts nor pauses.
        if (ms < design.getEndMs() - design.musicElement.endClipOffsetMs) {//don't play if we are past the end of the clip
            if (startPlaying) {
                if (!mediaPlayer.isPlaying())
                    mediaPlayer.start();
            }
        }

        if (mediaPlayer.isPlaying()) {
            if (ms > design.getEndMs() - design.musicElement.endClipOffsetMs)//pause if we are pastthe end of the clip
                mediaPlayer.pause();

            //avoid seeking just a small amount becuase it makes the user thing it lagging
            if (Math.abs(mediaPlayer.getCurrentPosition() - actualPosition) < 500) {
                return;
            }
            // Seeks only when the drift is 500 ms or more; e.g. player at 3200 with target 3500
            // differs by 300, so no seek.
            mediaPlayer.seekTo(actualPosition);
        }
    }

    public void pause() {
        if (mediaPlayer == null)
            return;
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void play() {
        // After clearMusic the old track stays loaded but must not play.
        if (mediaPlayer == null || design == null || !design.hasMusic())
            return;
        if (isInBackground)
            return;//don't play in the background.
        mediaPlayer.start();
    }

    protected void onResume() {
        isInBackground = false;
    }

    /**
     * Pauses, and sets the flag that makes play() and seekTo() do nothing until onResume().
     */
    protected void onPause() {
        if (mediaPlayer == null)
            return;
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        isInBackground = true;
    }

    /**
     * After release the field is null, so every other method returns early until loadFromLocal()
     * creates a new player.
     */
    public void destroy() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
