/*
 * Holds one photo record parsed from JSON. fromJSON reads the id, the raw and thumb links from
 * "urls", the html page link from "links" and the name from "user", skipping any of those objects
 * that is absent or null. A JSON error is logged, and fields set before it keep their values.
 */
package com.zhihu.matisse.internal.unspalsh;

import com.ixvofen.pinreel.helpers.Decoder;

import org.json.JSONException;
import org.json.JSONObject;

public class UnsplashPhoto {
    public String id;
    public String userName;
    public String rawUrl;
    public String thumbUrl;
    public String link;

    public void fromJSON(JSONObject object) {
        try {
            this.id = Decoder.getString(object, "id");
            if (object.has("urls") && !object.isNull("urls")) {
                JSONObject photoUrls = object.getJSONObject("urls");
                this.rawUrl = Decoder.getString(photoUrls, "raw");
                this.thumbUrl = Decoder.getString(photoUrls, "thumb");
            }
            if (object.has("links") && !object.isNull("links")) {
                JSONObject photoUrls = object.getJSONObject("links");
                // A fixed referral query is appended to the page link whenever "links" is present.
                this.link = Decoder.getString(photoUrls, "html") + "?utm_source=pinreel&utm_medium=referral";

            }
            if (object.has("user") && !object.isNull("user")) {
                JSONObject user = object.getJSONObject("user");
                this.userName = Decoder.getString(user, "name");

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
