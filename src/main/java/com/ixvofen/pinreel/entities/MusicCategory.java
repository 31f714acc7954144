/*
 * Parses a named music category and the Music entries listed under its music key, in array order.
 */
package com.ixvofen.pinreel.entities;

import com.ixvofen.pinreel.helpers.Decoder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicCategory {
    public long id;
    public String name;

    public List<Music> music = new ArrayList<>();

    public void fromJSON(JSONObject json){
        try {
            id = Decoder.getLong(json, "id");
            name = Decoder.getString(json, "name");
            // Entries are appended to music, so calling fromJSON twice on one object lists each
            // track twice.
            if (json.has("music")) {
                JSONArray multipleJson = (JSONArray) json.get("music");
                for (int i = 0; i < multipleJson.length(); i++) {
                    Music t = new Music();
                    t.fromJSON(multipleJson.getJSONObject(i));
                    music.add(t);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
