/*
 * Fills a photo record from one JSON object: the id, the image links from "urls", a page link from
 * "links" and the author's name from "user", skipping each nested object that is absent or null.
 */
package com.zhihu.matisse.entity;

import com.ixvofen.pinreel.helpers.Decoder;

import org.json.JSONException;
import org.json.JSONObject;

public class UnsplashPhoto {
    public String id;
    public String thumbUrl;
    public String rawUrl;
    public String link;
    public String userName;

    public void fromJSON(JSONObject jsonObject) {
        try {
            id = Decoder.getString(jsonObject, "id");

            if (jsonObject.has("urls") && !jsonObject.isNull("urls")){
                JSONObject obj = jsonObject.getJSONObject("urls");
                rawUrl = Decoder.getString(obj, "raw");
                thumbUrl = Decoder.getString(obj, "thumb");
            }

            if (jsonObject.has("links") && !jsonObject.isNull("links")){
                // Every page link gets the same referral query string appended.
                link = Decoder.getString(jsonObject.getJSONObject("links"), "html") + "?utm_source=pinreel&utm_medium=referral";
            }

            if (jsonObject.has("user") && !jsonObject.isNull("user")){
                userName = Decoder.getString(jsonObject.getJSONObject("user"), "name");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
