/*
 * A design element that shows a video asset, or a placeholder image while no asset is attached.
 * Videos come from a URL or a device Uri, picked through setVideoFromMedia when the wizard
 * supplies media. Each one is loaded synchronously into a new VideoAsset, and then the element is
 * fitted to the design's timeline, scaled to the design width and centered. setFrame turns the
 * design's frame into the asset's local frame before draw. assetUUID ties the element to its asset
 * across JSON save and the restore done by setAssets.
 */
package com.ixvofen.pinreel.entities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.util.Log;

import com.ixvofen.pinreel.FileUtils;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.helpers.Decoder;
import com.ixvofen.pinreel.properties.ImageProperty;
import com.ixvofen.pinreel.ui.InfoDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoElement extends DesignElement {

    /**
     * Length in frames that the element reports while no asset is attached.
     */
    public int placeholderDuration = 1440;

    /**
     * Key for the asset in the map passed to setAssets and in saved JSON; changeAsset and setAsset
     * keep it equal to videoAsset.uuid.
     */
    public String assetUUID = UUID.randomUUID().toString();
    public VideoAsset videoAsset;

    public VideoElement() {
        super();
    }

    public VideoElement(VideoAsset img) {
        super();
        this.videoAsset = img;
        this.assetUUID = img.uuid;
    }

    public void changeAsset(VideoAsset video) {
        this.videoAsset = video;
        this.assetUUID = video.uuid;
    }

    public void setAsset(VideoAsset video) {
        this.videoAsset = video;
        this.assetUUID = video.uuid;
    }


    @Override
    public String getDescription() {
        return "video";
    }

    /**
     * Also takes the other video's asset uuid, so that setAssets can bring its asset back (undo).
     */
    @Override
    public void copyFrom(DesignElement element) {
        super.copyFrom(element);
        if (element instanceof VideoElement) assetUUID = ((VideoElement) element).assetUUID;
    }

    public void setVideoFromUrl(Context context, Design design, String url) {
        Log.v("dsggs0", "url: " + url);

        VideoAsset asset = new VideoAsset();
        this.changeAsset(asset);//replace asset
        asset.url = url;
        // Loads synchronously, so the duration and size used below already come from the new
        // frames.
        asset.loadFromUrlSync(context);

        //remove last video frame if minus
        if (this.getStartsAtFrame() + asset.getTotalFrames() < 0) {
            // Reached when the video would end before frame 0, e.g. a start of -500 with 300
            // frames gives -200; the element then starts at frame 0 instead.
            this.setStartsAtFrame(0);
        }

        //check if element extends to long beyond the design duration that offset should change
        if (this.getEndFrame() > design.getEndFrame() || this.getEndClipOffsetMs(design.fps) > this.getDurationMs(design.fps)) {
            // Sets the end clip offset to how far the element's end passes the design's end, e.g.
            // an element end of 400 against a design end of 300 gives 100.
            this.setEndClipOffset(this.getEndFrame() - design.getEndFrame());
            //if it still extends bejond we cant it could be because whole element duration is bigger than design duration
            //then we cant do anything
        }
        this.scaleToWidth(design.getWidth());
        this.positionCenter(design);
    }

    public void setVideoFromUri(Context context, Design design, Uri uri) {
        long filesize = FileUtils.getFileSize(context, uri);
        // 150 * 1024 * 1024 is 157,286,400 bytes; a larger file shows a dialog and returns with
        // the element and its asset unchanged.
        if (filesize > 150*1024*1024) {
            Log.v("file", "file size: " + filesize);
            InfoDialog.show(context, R.string.file_size_under_150mb);
            return;
        }

        // From here the steps mirror setVideoFromUrl, except that loadFromUriSync first shrinks
        // the video through VideoEngine.
        VideoAsset asset = new VideoAsset();
        this.changeAsset(asset);//replace asset
        asset.loadFromUriSync(uri, context);

        //remove last video frame if minus
        if (this.getStartsAtFrame() + asset.getTotalFrames() < 0) {

            this.setStartsAtFrame(0);
        }

        //check if element extends to long beyond the design duration that offset should change
        if (this.getEndFrame() > design.getEndFrame() || this.getEndClipOffsetMs(design.fps) > this.getDurationMs(design.fps)) {
            this.setEndClipOffset(this.getEndFrame() - design.getEndFrame());
            //if it still extends bejond we cant it could be because whole element duration is bigger than design duration
            //then we cant do anything
        }

        this.scaleToWidth(design.getWidth());
        this.positionCenter(design);
    }

    @Override
    public Bitmap getMiniThumb(int frame, Context context, float size_x, float size_y) {

        if (videoAsset == null) {
            return null;
        }
        float new_x = size_x;
        float new_y = size_y;

        // Scales so the thumbnail is fully covered and the excess falls off the right or bottom
        // edge: bounds of 200x100 into 50x50 give new_x 100 and new_y 50, a uniform scale of 0.5.
        if (getBounds().height() < getBounds().width()) {
            new_x = size_x * getBounds().width() / getBounds().height();
            new_y = size_y;
        } else {
            new_x = size_x;
            new_y = size_y * getBounds().height() / getBounds().width();
        }
        // frame is used directly as the asset's own frame index, without subtracting startsAtFrame
        // as setFrame does.
        videoAsset.currentFrame = frame;
        Bitmap result = Bitmap.createBitmap((int) size_x, (int) size_y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.scale(new_x / getBounds().width(), new_y / getBounds().height());

        draw(context, canvas, false);
        return result;
    }

    public List<Media> setVideoFromMedia(Context context, Design design, List<Media> media) {
        Log.v("setVideoFromMedia", "setVideoFromMedia vid");
        for (int i = 0; i < media.size(); i++) {
            // Takes the first video item that has a gallery Uri or a URL, preferring the Uri, and
            // removes it from the passed list itself, which goes back to the caller with the
            // remaining media; video items with neither are skipped.
            if (media.get(i).isVideo()) {
                //set video
                Media video = media.get(i);
                if (video.galleryVid != null) {
                    this.setVideoFromUri(context, design, video.galleryVid);
                    media.remove(i);
                    return media;
                }
                if (video.videoUrl != null) {
                    this.setVideoFromUrl(context, design, video.videoUrl);
                    media.remove(i);
                    return media;
                }
            }
        }
        return media;
    }

    @Override
    public List<Media> setMediaFromWizard(Context context, Design design, List<Media> media) {
        if(media.size()>0) {
            return setVideoFromMedia(context, design, media);
        }
        return media;
    }

    @Override
    public void setAssets(HashMap<String, Asset> assets) {
        // An unknown uuid keeps the current asset; the entry under assetUUID must be a VideoAsset
        // for the cast to hold.
        if (assetUUID != null) {
            if (assets.containsKey(assetUUID)) {
                setAsset((VideoAsset) assets.get(assetUUID));
            }
        }
    }

    @Override
    public List<Asset> getAssets() {
        List<Asset> list = new ArrayList<>();
        if (videoAsset != null)
            list.add(videoAsset);
        return list;
    }

    @Override
    public int getDurationFrames() {
        if (videoAsset == null) {
            return placeholderDuration;
        } else {
            return videoAsset.getTotalFrames();
        }
    }

    @Override
    public boolean setFrame(int frame) {
        if (videoAsset == null) {
            // Without an asset, only the timeline check applies.
            return frameInElement(frame);
        }

        if (frameInElement(frame)) {
            // Converts to the asset's local frame: with a start of 30, design frame 45 becomes
            // asset frame 15.
            videoAsset.currentFrame = frame - startsAtFrame;
            return true;
        }
        return false;
    }

    @Override
    public float getWidth() {
        if (videoAsset == null) {
            // The placeholder is a 720-unit square, e.g. scale 0.5 and videoScaleFactor 1 give
            // 360.
            return scale * 720.0F * videoScaleFactor;

        } else {
            return videoAsset.getWidth() * scale * videoScaleFactor;
        }
    }

    @Override
    public float getHeight() {
        if (videoAsset == null) {

            return scale * 720.0F * videoScaleFactor;

        } else {
            return videoAsset.getHeight() * scale * videoScaleFactor;
        }
    }

    @Override
    protected Rect getBoundsFromOrigin() {
        return new Rect(0, 0, (int) getWidth(), (int) getHeight());
    }


    public int getFirstVideoFrameShown() {
        // Asset frame visible at the design's frame 0: a start of -20 gives 20, and a start of 0
        // or later gives 0.
        int frame = 0 - this.startsAtFrame;
        if (frame < 0)
            frame = 0;
        return frame;
    }

    public int getLastVideoFrameShown(int totalFrames) {
        // e.g. 100 total frames with a start of 10 gives 90.
        return totalFrames - this.startsAtFrame;
    }

    public void draw(Context context, Canvas canvas, boolean loadFromDisk) {

        if (videoAsset == null) {

            int saved = canvas.save();

            // Fits the placeholder image to 720 units wide to match getWidth, e.g. a 360 px image
            // gets a factor of 2.
            float scale = 720.0F / (float) ImageProperty.defaultImg.getWidth();
            // Flips first, about the element's center in scaled units, and then applies the
            // element scale.
            canvas.scale(flipH ? -1 : 1, flipV ? -1 : 1, getWidth() / 2f, getHeight() / 2f);
            canvas.scale(scale * this.scale * videoScaleFactor, scale * this.scale * videoScaleFactor);
            canvas.drawBitmap(ImageProperty.defaultImg, 0, 0, null);
            canvas.restoreToCount(saved);

        } else {
            int saved = canvas.save();
            canvas.scale(flipH ? -1 : 1, flipV ? -1 : 1, getWidth() / 2f, getHeight() / 2f);
            canvas.scale(scale * videoScaleFactor, scale * videoScaleFactor);
            videoAsset.draw(context, canvas, loadFromDisk);
            canvas.restoreToCount(saved);

        }

    }

    @Override
    public void fromJSON(JSONObject json) {
        super.fromJSON(json);
        try {
            // When the key is absent, the uuid generated by the field initializer, or one set
            // earlier, stays.
            if (json.has("video_asset_uuid")) {
                this.assetUUID = Decoder.getString(json, "video_asset_uuid");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject json = super.toJSONObject();

        try {
            // The asset itself is not written here, only the uuid that setAssets matches against.
            json.put("video_asset_uuid", this.assetUUID);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    @Override
    public void onDestroy() {
        if (videoAsset != null) {
            // Recycles the asset's frames and detaches it, so getWidth, getHeight and
            // getDurationFrames fall back to the placeholder values.
            videoAsset.onDestroy();
            videoAsset = null;
        }
    }
}
