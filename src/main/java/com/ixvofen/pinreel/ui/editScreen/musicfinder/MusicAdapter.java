/*
 * Lists music tracks, each with a play button for an audio preview and a download button that
 * reports the track to the ClickListener. play() releases the current MediaPlayer before preparing
 * a new one, and tapping the playing track again only stops it. Playback state lives on the Music
 * objects in isPlayingPreview and isLoading. onBindViewHolder reads those flags to pick each row's
 * icon, so each state change is followed by a full redraw. destroy() frees the player when the
 * list is closed.
 */
package com.ixvofen.pinreel.ui.editScreen.musicfinder;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.entities.Music;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.ElementAdapterViewHolder> {
    List<Music> items = new ArrayList<>();
    /**
     * The single preview player; null before the first preview and after release.
     */
    MediaPlayer mediaPlayer;
    Context context;
    /**
     * Track that the current player belongs to; play() compares its id to detect a second tap on
     * the same track.
     */
    Music playingMusic;
    private ClickListener clickListener;

    public MusicAdapter(Context context, ClickListener clickListener) {
        this.clickListener = clickListener;
        this.context = context;
    }

    @NonNull
    @Override
    public ElementAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_music, viewGroup, false);
        return new ElementAdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ElementAdapterViewHolder holder, int position) {
        holder.name.setText(items.get(position).name);
        // Picks one of three icons: an animated loading gif while preparing, pause while playing,
        // play otherwise.
        if (items.get(position).isPlayingPreview) {
            //Music is being played
            if (items.get(position).isLoading) {
                //loading
                Glide.with(context.getApplicationContext()).asGif().load(R.drawable.logo_loading).into(holder.playBtn);
            } else {
                //show pause button
                holder.playBtn.setImageResource(R.drawable.ic_baseline_pause_circle_outline_24);
            }

        } else {
            //Music is not being played
            holder.playBtn.setImageResource(R.drawable.ic_baseline_play_circle_outline_24);
        }
    }

    public void play(Music music) {
        boolean alreadyPlaying = false;
        // Both fields must be set for the stop branch. After destroy() mediaPlayer is null, so
        // nothing is stopped and a new player is built.
        if (playingMusic != null && mediaPlayer != null) {
            //something is already playing
            //stop the current music
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            playingMusic.isPlayingPreview = false;
            // The same track tapped again makes the stop above the whole action, so the play
            // button works as a toggle. Tapping A while B plays stops B and falls through to start
            // A.
            if (music.id == playingMusic.id) {
                //the current music is already playing
                alreadyPlaying = true;
            }
            playingMusic = null;
        }
        if (!alreadyPlaying) {
            //init mediaPlayer
            try {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

                // Local tracks are read from their content Uri through the Context; others are
                // streamed from their url.
                if (music.isLocal) mediaPlayer.setDataSource(context, music.contentUri);
                else mediaPlayer.setDataSource(music.url);
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // Runs later, once asynchronous preparation ends, after playingMusic has
                        // been set below; the row swaps from the loading gif to the pause icon,
                        // and the null check on mediaPlayer skips the start if destroy() has
                        // cleared it.
                        if (playingMusic != null) {
                            playingMusic.isLoading = false;
                            notifyDataSetChanged();
                        }
                        //start preview
                        if (mediaPlayer != null)
                            mediaPlayer.start();

                    }
                });

                // prepareAsync returns at once, so the track is marked playing and loading
                // straight away and its row shows the gif until onPrepared fires.
                mediaPlayer.prepareAsync();
                playingMusic = music;
                playingMusic.isPlayingPreview = true;
                playingMusic.isLoading = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        //update list
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Replaces the shown tracks without touching the player, so a preview from another category
     * keeps playing.
     */
    public void setItems(List<Music> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Clearing the field after release makes a later play() build a fresh player instead of
     * stopping a released one.
     */
    public void destroy() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public interface ClickListener {
        void onItemClick(Music music, int position, View view);
    }

    class ElementAdapterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView name;
        private ImageView playBtn;
        private ImageView downloadBtn;

        private ElementAdapterViewHolder(View itemView) {
            super(itemView);

            playBtn = itemView.findViewById(R.id.playBtn);
            playBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    if (position < 0) {
                        return;
                    }
                    // The play button toggles the preview of its row's track and does not report a
                    // pick.
                    Music music = items.get(position);
                    play(music);
                }
            });
            downloadBtn = itemView.findViewById(R.id.download);
            // Only the download button reports a pick; the row itself has no click listener.
            downloadBtn.setOnClickListener(this);
            name = itemView.findViewById(R.id.name);
        }


        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (position < 0) {
                return;
            }
            // Passes the tapped button as the view, along with the track and its row.
            clickListener.onItemClick(items.get(position), position, v);
        }
    }
}
