/*
 * Holds one home-feed tag, filled from its JSON object, with getters for its name and search text.
 */
package com.ixvofen.pinreel.entities;

import com.ixvofen.pinreel.helpers.Decoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A home-feed tag: its name, and the search text that lists its templates.
 */
public class Tag {
    public long id;
    public String name;
    public String search;

    public void fromJSON(JSONObject json) {
        // A failing key stops the filling there: earlier fields keep their new values, later ones
        // their old.
        try {
            id = Decoder.getLong(json, "id");
            name = Decoder.getString(json, "name");
            search = Decoder.getString(json, "search");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getName() {
        return name;
    }

    public String getSearch() {
        return search;
    }
}
