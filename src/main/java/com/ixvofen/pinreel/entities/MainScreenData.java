/*
 * Holds the main screen's tags and template categories, parsed from one JSON object with each list
 * kept in array order.
 */
package com.ixvofen.pinreel.entities;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainScreenData {
    public List<TemplateCategory> categories = new ArrayList<>();
    public List<Tag> tags = new ArrayList<>();

    public void fromJSON(JSONObject json){
        try {
            // A missing or JSON-null key leaves its list as it was. Entries are appended, so
            // parsing again adds duplicates. A JSONException partway through keeps the entries
            // already added.
            if (json.has("tags") && !json.isNull("tags")) {
                JSONArray multipleJson = (JSONArray) json.get("tags");
                for (int i = 0; i < multipleJson.length(); i++) {
                    Tag e = new Tag();
                    e.fromJSON((JSONObject) multipleJson.get(i));
                    this.tags.add(e);
                }
            }
            if (json.has("categories") && !json.isNull("categories")) {
                JSONArray multipleJson = (JSONArray) json.get("categories");
                for (int i = 0; i < multipleJson.length(); i++) {
                    TemplateCategory e = new TemplateCategory();
                    e.fromJSON((JSONObject) multipleJson.get(i));
                    this.categories.add(e);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
