/*
 * Builds a collection record from a JSON object, reading its scalar fields through Decoder and
 * turning each entry of a "templates" array into a Template.
 */
package com.ixvofen.pinreel.entities;

import com.ixvofen.pinreel.helpers.Decoder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Collection {
    public long id;
    public String name,description,imgUrl,slug;
    public boolean premium,draft;
    public boolean newItem=false;
    public List<Template> templates =new ArrayList<>();
    /**
     * Templates are appended to the existing list, so calling this twice on one object adds them
     * twice; a JSONException stops parsing and keeps the fields read so far.
     */
    public void fromJSON(JSONObject jsonObject){
        try {
            id = Decoder.getLong(jsonObject, "id");
            name = Decoder.getString(jsonObject, "name");
            description = Decoder.getString(jsonObject, "description");
            imgUrl = Decoder.getString(jsonObject, "preview_img_url");
            slug = Decoder.getString(jsonObject, "slug");
            premium = Decoder.getBoolean(jsonObject, "premium");
            draft = Decoder.getBoolean(jsonObject, "draft");
            newItem = Decoder.getBoolean(jsonObject, "new");

            // A missing or null "templates" key leaves the list as it was.
            if(jsonObject.has("templates") && !jsonObject.isNull("templates")){
                JSONArray templatesJson=(JSONArray)jsonObject.get("templates");
                for(int i1 = 0; i1< templatesJson.length(); i1++){
                    Template temp=new Template();
                    temp.fromJSON(templatesJson.getJSONObject(i1));
                    templates.add(temp);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
