/*
 * Holds one video record parsed from JSON: fromJSON copies id, title, thumbnail and duration, plus
 * the mp4 and preview links when a nested "urls" object is present. getDuration renders the
 * duration as minutes and seconds.
 */
package com.zhihu.matisse.internal.unspalsh;

import com.ixvofen.pinreel.helpers.Decoder;

import org.json.JSONException;
import org.json.JSONObject;

public class CoverrVideo {
    public String id;
    public String title;
    public String thumbUrl;
    public String rawUrl;
    public String previewUrl;
    public double duration;

    public void fromJSON(JSONObject object) {
        try {
            this.id = Decoder.getString(object, "id");
            this.title = Decoder.getString(object, "title");
            this.thumbUrl = Decoder.getString(object, "thumbnail");
            this.duration = Decoder.getDouble(object, "duration");
            if(object.has("urls") && !object.isNull("urls")){
                JSONObject  urls = object.getJSONObject("urls");

                this.rawUrl = Decoder.getString(urls, "mp4");
                this.previewUrl = Decoder.getString(urls, "mp4_preview");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public String getDuration(){

        // Treats duration as seconds and truncates both parts, so 125.7 gives "02:05". Minutes
        // above 99 widen the field, so 6000 gives "100:00".
        return String.format("%02d:%02d", (int)(duration/60), (int)(duration % 60));
    }
}
