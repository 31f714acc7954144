/*
 * Fills a video record from one JSON object of clip data: fromJSON copies the id, title, thumbnail
 * and duration, then the two video links from a nested "urls" object, and getDuration renders the
 * stored duration as a clock string.
 */
package com.zhihu.matisse.entity;

import com.ixvofen.pinreel.helpers.Decoder;

import org.json.JSONException;
import org.json.JSONObject;

public class CoverrVideo {
    public String id;
    public String title;
    public String thumbUrl;
    public String previewUrl;
    public String rawUrl;
    public double duration;

    public void fromJSON(JSONObject jsonObject) {
        try {
            id = Decoder.getString(jsonObject, "id");
            title = Decoder.getString(jsonObject, "title");
            thumbUrl = Decoder.getString(jsonObject, "thumbnail");
            duration = Decoder.getDouble(jsonObject, "duration");

            // With "urls" absent or null, the two links keep their previous values.
            if (!jsonObject.has("urls") || jsonObject.isNull("urls")){
                return;
            }

            JSONObject obj = jsonObject.getJSONObject("urls");
            rawUrl = Decoder.getString(obj, "mp4");
            previewUrl = Decoder.getString(obj, "mp4_preview");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Treats duration as seconds: 125.7 gives 2 minutes and 5 seconds, so "02:05".
     */
    public String getDuration() {
        double val = 60.0;
        double minute = duration / val;
        double second = duration % val;
        return String.format("%02d:%02d", (int) minute, (int) second);
    }
}
