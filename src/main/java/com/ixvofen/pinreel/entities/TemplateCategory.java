/*
 * Parses a category from JSON into its id, name, type and nested templates and collections, and
 * hands each nested object to its own fromJSON. toJSONObject writes back the id, the name and the
 * templates, each serialized by Template.toJSONObject.
 */
package com.ixvofen.pinreel.entities;

import com.ixvofen.pinreel.helpers.Decoder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateCategory {
    /**
     * Codes for the type field; fromJSON replaces the TYPE_TEMPLATES default with whatever value
     * is under "type".
     */
    public static int TYPE_TEMPLATES = 0;
    public static int TYPE_COLLECTIONS = 2;

    public long id;
    public String name;

    public int type = TYPE_TEMPLATES;
    public List<Template> templates;
    public List<Collection> collections;

    public TemplateCategory() {
        templates = new ArrayList<>();
        collections = new ArrayList<>();
    }

    public void fromJSON(JSONObject json) {
        try {
            this.id = Decoder.getLong(json, "id");
            this.name = Decoder.getString(json, "name");
            this.type = Decoder.getInt(json, "type");

            // A missing or JSON-null "templates" entry leaves the list as it is; entries that are
            // present are appended, so parsing into a category that already holds templates adds
            // to them.
            if (json.has("templates") && !json.isNull("templates")) {
                JSONArray list = (JSONArray) json.get("templates");

                for (int i = 0; i < list.length(); i++) {
                    JSONObject templateJson = list.getJSONObject(i);
                    Template temp = new Template();
                    temp.fromJSON(templateJson);
                    this.templates.add(temp);
                }
            }

            if (json.has("collections") && !json.isNull("collections")) {
                JSONArray list = (JSONArray) json.get("collections");

                for (int i = 0; i < list.length(); i++) {
                    JSONObject collectionJson = list.getJSONObject(i);
                    Collection collection = new Collection();
                    collection.fromJSON(collectionJson);
                    this.collections.add(collection);
                }
            }
        } catch (JSONException e) {
            // getJSONObject throws for an array entry that is not an object, which ends parsing
            // here; items already appended stay in their lists.
            e.printStackTrace();
        }

    }

    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", this.id);
            json.put("name", this.name);
            JSONArray list = new JSONArray();
            // An empty template list still writes an empty "templates" array.
            for (int i = 0; i < this.templates.size(); i++) {
                JSONObject templateJson = this.templates.get(i).toJSONObject();
                list.put(templateJson);
            }
            json.put("templates", list);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }
}
