/*
 * Holds one element-library tag, filled field by field from its JSON object, with checks for
 * whether a description or licence link is present.
 */
package com.ixvofen.pinreel.entities;

import com.ixvofen.pinreel.helpers.Decoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A tag of the element library: its elements are shown in a grid of columns, with an optional
 * description and licence link.
 */
public class ElementTag {
    public Long id;
    public String name;
    public int columns;
    public String description;
    public String licenseLink;

    public void fromJSON(JSONObject json) {
        // If a key fails, the fields set before it keep their new values and the later ones keep
        // their old ones.
        try {
            id = Decoder.getLong(json, "id");
            name = Decoder.getString(json, "name");
            columns = Decoder.getInt(json, "columns");
            description = Decoder.getString(json, "description");
            licenseLink = Decoder.getString(json, "license_link");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean hasDesc() {
        // An empty string counts as no description, as with the link below.
        return description != null && description.length() > 0;
    }

    public boolean hasLink() {
        return licenseLink != null && licenseLink.length() > 0;
    }
}
