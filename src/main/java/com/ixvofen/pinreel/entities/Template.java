/*
 * Holds one template's metadata, parsed from a JSON object by fromJSON, together with the designs
 * it carries for each configured size, and writes the metadata back with toJSONObject. Parsed
 * designs go into a map keyed by the 1-based position of their size key in
 * Config.DESIGN_SIZES_KEY, and getDesign returns one of them. When serializing, the code writes
 * the ids held in designId, not the parsed designs.
 */
package com.ixvofen.pinreel.entities;

import com.ixvofen.pinreel.Config;
import com.ixvofen.pinreel.helpers.Decoder;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Template {

    public boolean draft = false;
    public boolean premium = false;

    public long id;
    public String name;
    public String slug;
    public String keywords;
    public long categoryId;
    /**
     * One slot per configured size, in the same order as Config.DESIGN_SIZES_KEY; slots stay null
     * until assigned, and toJSONObject writes slot i under size key i.
     */
    public Long[] designId = new Long[Config.DESIGN_SIZES.length];
    public boolean newItem = false;

    HashMap<Integer, Design> designs = new HashMap<>();

    public Design getDesign() {
        if (designs == null || designs.keySet() == null || designs.keySet().toArray() == null || designs.keySet().toArray().length == 0)
            return null;
        // Takes whichever key the key set yields first, so with several sizes loaded the choice
        // follows HashMap ordering rather than the order in which the sizes were parsed.
        int key = (int) designs.keySet().toArray()[0];
        return designs.get(key);
    }

    private Design getDesignForSize(int size) {
        return designs.get(size);
    }

    public Template() {
        super();
    }

    public void fromJSON(JSONObject json) {
        try {
            this.id = Decoder.getLong(json, "id");
            this.name = Decoder.getString(json, "name");
            this.slug = Decoder.getString(json, "slug");
            this.keywords = Decoder.getString(json, "keywords");
            this.premium = Decoder.getBoolean(json, "premium");
            this.draft = Decoder.getBoolean(json, "draft");
            this.newItem = Decoder.getBoolean(json, "new");
            this.categoryId = Decoder.getLong(json, "category_id");
            //load design data
            for (int i = 0; i < Config.DESIGN_SIZES.length; i++) {
                // An absent size key adds no entry; a present one must hold a JSON object, and it
                // is stored under i + 1, so the first size key lands under 1.
                if (json.has(Config.DESIGN_SIZES_KEY[i])) {

                    JSONObject designJson = (JSONObject) json.get(Config.DESIGN_SIZES_KEY[i]);
                    Design design = new Design();
                    design.fromJSON(designJson);
                    this.designs.put(i + 1, design);
                }
            }
        } catch (JSONException e) {
            // A JSONException stops parsing at the failing field; fields read before it keep their
            // new values and later ones keep their old ones.
            e.printStackTrace();
        }
    }

    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", this.id);
            json.put("name", this.name);
            json.put("keywords", this.keywords);
            json.put("slug", this.slug);
            json.put("premium", this.premium);
            json.put("draft", this.draft);
            json.put("category_id", this.categoryId);
            for (int i = 0; i < Config.DESIGN_SIZES.length; i++) {
                json.put(Config.DESIGN_SIZES_KEY[i], designId[i]);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }
}
