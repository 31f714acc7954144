/*
 * Holds one editable element read from server JSON: its id, name, category, flags, the raw element
 * and default-property JSON text, and the parsed Property objects. fromJSON fills the fields, draw
 * renders through the attached CanvasLottieDrawable, and toJSONObject rebuilds JSON by parsing the
 * stored strings again. drawable and imageProperty are not set here, so drawable must be assigned
 * elsewhere before draw is called.
 */
package com.ixvofen.pinreel.entities;

import android.graphics.Canvas;

import com.ixvofen.pinreel.CanvasLottieDrawable;
import com.ixvofen.pinreel.helpers.Decoder;
import com.ixvofen.pinreel.properties.ImageProperty;
import com.ixvofen.pinreel.properties.Property;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Element {
    /**
     * Possible values of category.
     */
    public static int TYPE_TITLE = 0;
    public static int TYPE_IMAGE = 1;
    public static int TYPE_SHAPE = 2;
    public static int TYPE_TRANSITION = 3;
    public static int TYPE_LOGO = 4;
    public static int BACKGROUNDS = 5;
    public long id;
    public String name;
    public String prevImgUrl;
    public CanvasLottieDrawable drawable;
    public String keywords = null;
    public boolean draft;
    public String defaultPropertiesJson;

    public Property[] properties;
    public int category;
    public String elementJson;
    public ImageProperty imageProperty;

    public boolean newItem = false;
    public boolean loopable = false;
    public boolean enableAspectRatio = false;
    public boolean premium;


    /**
     * True only while draw is inside drawable.draw.
     */
    boolean isRenderingLock = false;

    /**
     * Returns false and draws nothing when called again before an earlier call has returned;
     * otherwise it draws and returns true.
     */
    public boolean draw(Canvas canvas) {
        if (isRenderingLock) {
            return false;
        }
        isRenderingLock = true;
        drawable.draw(canvas);
        isRenderingLock = false;
        return true;
    }


    public void fromJSON(JSONObject json) {
        try {

            id = Decoder.getLong(json, "id");
            prevImgUrl = Decoder.getString(json, "preview_img_url");
            keywords = Decoder.getString(json, "keywords");
            name = Decoder.getString(json, "name");
            category = Decoder.getInt(json, "category");
            elementJson = Decoder.getJson(json, "element");
            draft = Decoder.getBoolean(json, "draft");
            premium = Decoder.getBoolean(json, "premium");
            newItem = Decoder.getBoolean(json, "new");
            loopable = Decoder.getBoolean(json, "loopable");
            enableAspectRatio = Decoder.getBoolean(json, "enable_aspect_ratio");
            // A missing or JSON-null default_properties leaves both defaultPropertiesJson and
            // properties unchanged. The raw text is kept so toJSONObject can write the same array
            // back.
            if (json.has("default_properties") && !json.isNull("default_properties")) {
                defaultPropertiesJson = json.getJSONArray("default_properties").toString();
                properties = Property.multipleFromJSON(json.getJSONArray("default_properties"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * preview_img_url, draft and new are read by fromJSON but are not written here.
     */
    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            // A null name, keywords, default-properties text or element text is left out rather
            // than written as JSON null.
            if (name != null)
                json.put("name", name);
            if (keywords != null)
                json.put("keywords", keywords);
            json.put("category", category);
            if (defaultPropertiesJson != null)
                json.put("default_properties", new JSONArray(defaultPropertiesJson));
            // elementJson is parsed again here. If it is not a valid JSON object, the
            // JSONException skips every put after it, so the premium, loopable and aspect-ratio
            // keys are then missing.
            if (elementJson != null)
                json.put("element", new JSONObject(elementJson));
            json.put("preview_img_file", "preview_img_file");
            json.put("preview_video_file", "preview_video_file");
            json.put("premium", premium);
            json.put("loopable", loopable);
            json.put("enable_aspect_ratio", enableAspectRatio);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
