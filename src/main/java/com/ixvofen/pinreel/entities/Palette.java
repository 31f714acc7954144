/*
 * Holds a named five-color palette whose colors arrive as hex strings under color1 to color5.
 * fromJSON turns each one into an int color with Color.parseColor, and toJSONObject writes them
 * back as six-digit hex.
 */
package com.ixvofen.pinreel.entities;

import android.graphics.Color;

import com.ixvofen.pinreel.helpers.Decoder;

import org.json.JSONException;
import org.json.JSONObject;

public class Palette {
    public long id;
    public String name;
    public String slug;
    public int likes;
    /**
     * Slot i is filled from the key color(i+1). A null slot marks a missing or unparsable color.
     */
    public Integer[] colors = new Integer[5];

    public String getName() {
        if (name == null) {
            return "untitled";
        } else {
            return name;
        }
    }

    public void fromJSON(JSONObject json) {
        try {
            id = Decoder.getLong(json, "id");
            name = Decoder.getString(json, "name");
            slug = Decoder.getString(json, "slug");
            likes = Decoder.getInt(json, "likes");
            for (int i = 0; i < colors.length; i++) {
                colors[i] = null;
                // Any failure in one slot, whether a missing key or bad hex, is swallowed so the
                // other slots still parse.
                try {
                    String hex = Decoder.getString(json, "color" + (i + 1));
                    colors[i] = Color.parseColor("#" + hex);
                } catch (Exception ignored) {

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            // A null name is written as "untitled".
            json.put("name", getName());

            for (int i = 0; i < colors.length; i++) {
                // colors that failed to parse are left out
                if (colors[i] == null) {
                    continue;
                }
                int color = colors[i];
                // The mask keeps only RGB and drops alpha, so the ARGB color 0x80336699 is written
                // as "336699" and reads back as opaque.
                String hex = String.format("%06X", (0xFFFFFF & color));
                json.put("color" + (i + 1), hex);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

}
