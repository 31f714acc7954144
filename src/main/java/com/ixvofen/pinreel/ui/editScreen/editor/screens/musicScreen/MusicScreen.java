/*
 * Shows the design's background music: its name and description, buttons to change or clear it,
 * and a waveform that follows playback. The buttons only delegate to the host Callback. The host
 * then calls onMusicChanged, which reloads the wave and labels from design.musicElement. onPlaying
 * tolerates a missing view, but onMusicChanged assumes inflate() has already run.
 */
package com.ixvofen.pinreel.ui.editScreen.editor.screens.musicScreen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.entities.Design;
import com.ixvofen.pinreel.ui.editScreen.editor.screens.EditorScreen;

public class MusicScreen extends EditorScreen {

    MusicScreen.Callback callback;
    Design design;

    //views
    WaveFormView waveformSeekBar;
    MaterialButton changeMusicBtn;
    MaterialButton clearMusicBtn;
    MaterialButton doneBtn;
    TextView musicName;
    TextView musicDesc;


    public MusicScreen(Callback callback, Design design) {
        this.callback = callback;
        this.design = design;

        hideTimeline = false;
        showSmallBackBtn = true;
        expandMenu = true;
        showBackBtn=false;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.music);
    }

    @Override
    public View inflate() {

        View musicView = LayoutInflater.from(activity).inflate(R.layout.editor_music, null);

        changeMusicBtn = musicView.findViewById(R.id.changeMusicBtn);
        changeMusicBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onOpenMusicSelect();
            }
        });

        clearMusicBtn = musicView.findViewById(R.id.clearMusicBtn);
        clearMusicBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.clearMusic();
            }
        });

        musicName = musicView.findViewById(R.id.musicName);
        musicDesc = musicView.findViewById(R.id.musicDesc);
        // Labels are filled before the waveform is set up because updateMusic reads only the
        // design and the two text views.
        updateMusic();

        waveformSeekBar = musicView.findViewById(R.id.waveformSeekBar);
        waveformSeekBar.setDesign(design);
        waveformSeekBar.setCallback(new WaveFormView.Callback() {
            @Override
            public void onScroll(int currentTimeMs, boolean fromUser) {
                callback.onScroll(currentTimeMs, fromUser);
            }
        });
        // Seeding with the host's current time aligns the waveform before any playback tick.
        waveformSeekBar.setTimeMs(callback.getCurrentTime());
        return musicView;
    }

    /**
     * Without music, only the name label changes; the description label keeps whatever text it
     * already had.
     */
    public void updateMusic(){
        if(design.hasMusic()){
            musicName.setText(design.musicElement.music.name);
            musicDesc.setText(design.musicElement.music.description);
        }else{
            musicName.setText(R.string.no_music);
        }
    }

    @Override
    public void onPlaying(int timeMs) {
        super.onPlaying(timeMs);
        // Playback ticks may arrive before inflate() has created the waveform.
        if(waveformSeekBar==null)
            return;
        waveformSeekBar.setTimeMs(timeMs);
    }

    @Override
    public void onMusicChanged() {
        super.onMusicChanged();
        // The waveform and the labels both come from the design's current music, so both are
        // rebuilt together.
        waveformSeekBar.reloadWave();
        updateMusic();
    }

    @Override
    public void refresh() {
        super.refresh();
    }

    /**
     * getCurrentTime is read once at inflation; later positions arrive through onPlaying.
     */
    public interface Callback {
        void onOpenMusicSelect();
        int getCurrentTime();
        void clearMusic();
        void onScroll(int position,boolean snapToStart);
    }
}
