/*
 * Shares a small pool of player engines among the video items of RecyclerView lists. Each item is
 * registered with set() under the key "tag-position". When scrolling stops, refresh() gathers the
 * registered items in the visible range, and playSet() stops every registered item outside that
 * range and gives free engines to the rest. The engine pool is static, so onResume and release act
 * on every helper instance. Nothing can play until onResume has filled the pool. On small-RAM
 * devices onResume, set and playSet return at once, so no video ever plays.
 */
package com.ixvofen.pinreel.ui.mainScreen.templatesScreen.exoplayer;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.SurfaceView;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvofen.pinreel.helpers.Mem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExoplayerPlaybackHelper {
    /**
     * Keyed by tag + "-" + position, for example "grid-3" for position 3 of a list whose tag is
     * "grid".
     */
    public HashMap<String, VideoView> videoViewMap = new HashMap<>();
    /**
     * Indexed by VideoView.playerEngineIndex, so an item's index is only valid while this list is
     * not cleared or refilled.
     */
    public static List<ExoplayerPlayer> playerEngines = new ArrayList<>();

    boolean hasSmallRam = false;
    public ExoplayerPlaybackHelper(Context context) {
        hasSmallRam= Mem.hasSmallRam(context);
    }

    public void onResume(Context context,int size){
        if(hasSmallRam) return;
        // Releasing first stops engines from piling up over repeated resumes. It also empties
        // videoViewMap, so items must be registered again with set().
        release();
        Log.v("exovid","init engines");
        for (int i = 0; i < size; i++) {
            playerEngines.add(ExoplayerPlayer.Instance(context,i));
        }
    }

    public void recycle(String tag,int position){
        if(hasSmallRam) return;
        String key=tag+"-"+position;
        Log.v("exovid","recycle "+key);
        // The entry stays in the map with its uri; a later set() with the same key attaches the
        // new views again.
        if(get(tag, position)!=null) {
            get(tag, position).stop();
            get(tag, position).playerView=null;
        }
    }

    public void set(String tag, int position, Uri vidoeUri, SurfaceView playerView, ImageView previewImageView){
        if(hasSmallRam) return;
        String key=tag+"-"+position;
        Log.v("exovid","set "+key);
        // For an existing key only the views are replaced; the uri passed here is ignored and the
        // first registered uri is kept.
        if(get(tag, position) ==null){
            videoViewMap.put(key,new VideoView(vidoeUri,playerView,previewImageView,key));
        }else{
            get(tag, position).playerView=playerView;
            get(tag, position).previewImageView=previewImageView;
        }
    }

    private VideoView get(String tag, int position){
        return videoViewMap.get(tag+"-"+position);
    }


    /**
     * Compares by tag, the "tag-position" key, with a linear scan of the list.
     */
    public static boolean isIn(List<VideoView> list, String key){
        for (int i = 0; i < list.size(); i++) {
            if(list.get(i).tag.equals(key)){
                return true;
            }
        }
        return false;
    }

    public void playSet(List<VideoView> newSet) {
        if(hasSmallRam) return;

        for (int i = 0; i < newSet.size(); i++) {
            Log.v("exovid","attempt play "+ newSet.get(i).tag);
        }

        // Stopping the items outside the new set first frees their engines, so they can be handed
        // to the incoming items below.
        for (Map.Entry<String, VideoView> item : videoViewMap.entrySet()) {
            VideoView videoView = item.getValue();
            if(!isIn(newSet,videoView.tag)){
                videoView.stop();
                Log.v("exovid","stop "+videoView.tag);
            }
        }

        for (int i = 0; i < newSet.size(); i++) {
            // An item that is not playing takes the first engine that isUsed() reports as free; if
            // every engine is busy, the item simply stays still.
            if(!newSet.get(i).isPlaying()){
                // take the first free engine, if any
                for (int j = 0; j < playerEngines.size(); j++) {
                    if(!playerEngines.get(j).isUsed()) {
                        newSet.get(i).playOn(j);
                        Log.v("exovid","play engine "+j+" --> "+newSet.get(i).tag);
                        break;
                    }
                }
            }else{
                Log.v("exovid","play already on engine"+newSet.get(i).playerEngineIndex+"--> "+newSet.get(i).tag);
                // Playing again on the same engine reattaches the surface; ExoplayerPlayer.play
                // does not reload media when the uri is unchanged.
                newSet.get(i).playOn(newSet.get(i).playerEngineIndex);
            }
        }
    }


    public void register(RecyclerView recyclerView, boolean isAutoplayEnabled) {
        if(hasSmallRam) return;

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                ExoplayerPlaybackHelper.this.onScrollStateChange(recyclerView,newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {

            }
        });
    }

    public void onScrollStateChange(RecyclerView recyclerView, int newState) {
        if(hasSmallRam) return;

        switch (newState) {
            // Only SCROLL_STATE_IDLE falls through to refresh; dragging and settling return
            // without changing playback.
            case RecyclerView.SCROLL_STATE_IDLE:
                break;
            default:
                return;
        }
        Log.v("exovid","scroll finish");
        refresh(recyclerView);
    }

    public void refresh(RecyclerView recyclerView) {
        // Needs a LinearLayoutManager, and the RecyclerView tag must be the same String that was
        // passed to set().
        LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
        // The range runs from the first fully visible row to the last row that is even partly
        // visible. Example: row 3 half shown, rows 4–6 whole, row 7 partly shown gives 4..7. With
        // no fully visible row the start is -1, and that key has no entry.
        int startPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
        int endPosition = layoutManager.findLastVisibleItemPosition();
        Log.v("exovid","topPosition:"+startPosition+" end: "+endPosition);

        List<VideoView> set =new ArrayList<>();

        for (int i = startPosition; i <= endPosition; i++) {
            VideoView videoView =get((String)recyclerView.getTag(), i);
            if(videoView !=null) {
                set.add(videoView);
            }else{
                Log.v("exovid","null videoview recyclertag "+i);
            }
        }

        playSet(set);
    }

    /**
     * Unlike release, this keeps the engines and their players alive and only forgets the
     * registered items.
     */
    public void reset(){
        Log.v("exovid","reset");
        videoViewMap.clear();

        for (int i = 0; i < playerEngines.size(); i++) {
            playerEngines.get(i).stop();
        }
    }

    public void release(){
        Log.v("exovid","release");
        for (int i = 0; i < playerEngines.size(); i++) {
            // The surface is detached before release so the player no longer holds the view's
            // surface.
            playerEngines.get(i).player.clearVideoSurface();
            playerEngines.get(i).player.release();
        }
        playerEngines.clear();

        videoViewMap.clear();
    }
}
