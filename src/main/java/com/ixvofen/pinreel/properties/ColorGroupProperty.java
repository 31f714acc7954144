/*
 * Holds a named set of colors read from JSON. Each key maps to a ColorGroupSubProperty that passes
 * one color on to the ColorProperty entries attached to it. Property.multipleFromJSON builds the
 * group before any color entry, then routes each ColorProperty whose colorGroup string equals a
 * key through tryToAddColorProperty, so members take the group color when they join. setDrawable
 * forwards to every sub-property. toJson writes only the name and the hex colors, and
 * addAllColorProperties writes the member entries separately.
 */
package com.ixvofen.pinreel.properties;

import android.graphics.Color;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieDrawable;
import com.ixvofen.pinreel.helpers.Decoder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ColorGroupProperty extends Property {
    public String name="";
    public HashMap<String, ColorGroupSubProperty> colorMap=new HashMap<String, ColorGroupSubProperty>();

    /**
     * A JSONException, for example from a missing "colors" object, is printed and leaves colorMap
     * empty or partly filled. Color.parseColor throws IllegalArgumentException on an unparsable
     * color string, and that is not caught here.
     */
    public ColorGroupProperty(JSONObject jsonObject){
        try {
            name=Decoder.getString(jsonObject,"name");

            JSONObject colors=jsonObject.getJSONObject("colors");
            Iterator<String> iter = colors.keys();
            while (iter.hasNext()) {
                String key = iter.next();

                ColorGroupSubProperty colorProperty=new ColorGroupSubProperty(Color.parseColor( Decoder.getString(colors,key) ));
                colorMap.put(key,colorProperty);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void setDrawable(LottieDrawable lottieDrawable, LottieComposition composition) {
        for (Map.Entry<String, ColorGroupSubProperty> entry : colorMap.entrySet()) {
            entry.getValue().setDrawable(lottieDrawable,composition);
        }
    }

    public JSONObject colorsToJsonArray() throws JSONException {
        JSONObject object=new JSONObject();
        for (Map.Entry<String, ColorGroupSubProperty> entry : colorMap.entrySet()) {
            // Masking with 0xFFFFFF drops the alpha byte, so 0xFFFF0000 is written as "#FF0000"
            // and any alpha in the color is lost on save.
            object.put(""+entry.getKey(), ""+ String.format("#%06X", ( entry.getValue().color & 0xFFFFFF)));
        }

        return object;
    }

    /**
     * Appends the JSON of every member ColorProperty to the given array. Property.multipleToJson
     * calls this right after the group's own entry, so on reading each member is reattached to its
     * group by its colorgroup field.
     */
    public void addAllColorProperties(JSONArray array){
        for (Map.Entry<String, ColorGroupSubProperty> entry : colorMap.entrySet()) {
            ColorGroupSubProperty subProperty=entry.getValue();
            for(int i=0;i<subProperty.colorProperties.size();i++){
                array.put(subProperty.colorProperties.get(i).toJson());
            }
        }
    }

    /**
     * Returns true only when a key equal to colorKey exists; a null colorKey gives false.
     */
    public boolean hasColorKey(String colorKey){
        for (Map.Entry<String, ColorGroupSubProperty> entry : colorMap.entrySet()) {
            if(entry.getKey().equals(colorKey)){
                return true;
            }
        }
        return false;
    }
    /**
     * Attaches the property to the sub-property whose key equals its colorGroup, and addProperty
     * then overwrites the property's color with the group color. Returns false for a null
     * property, a null colorGroup or no matching key, which leaves the caller to keep the property
     * standalone.
     */
    public boolean tryToAddColorProperty(ColorProperty colorProperty){
        if(colorProperty==null){
            return false;
        }
        if(colorProperty.colorGroup==null ){
            return false;
        }

        for (Map.Entry<String, ColorGroupSubProperty> entry : colorMap.entrySet()) {
            if(entry.getKey().equals(colorProperty.colorGroup)){
                entry.getValue().addProperty(colorProperty);
                return true;
            }
        }
        return false;
    }
    /**
     * Restores each sub-property's color from the same key in the snapshot through setColor, which
     * also resets originalColor and recolors the members. It stops at the first key missing from
     * the snapshot: keys visited earlier keep the restored color, later ones keep their current
     * color, and HashMap iteration order decides which are which.
     */
    public void undo(ColorGroupProperty property) {
        if(property==null || property.colorMap==null){
            return;
        }
        for (Map.Entry<String, ColorGroupSubProperty> entry : colorMap.entrySet()) {
            String key=entry.getKey();
            ColorGroupSubProperty subPro=entry.getValue();
            if( property.colorMap.get(key) ==null){
                return;
            }
            subPro.setColor( property.colorMap.get(key).color );
        }
    }

    public JSONObject toJson(){
        JSONObject object=new JSONObject();
        try {
            object.put("type","colorgroup");
            object.put("name",name);
            object.put("colors",colorsToJsonArray());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

}
