/*
 * Base type for the animation edits, with the static code that turns a JSON array of entries into
 * Property objects and back. multipleFromJSON makes three passes over the array: color groups
 * first, then color entries, each attached to a matching group or kept standalone, then text and
 * image entries; the groups are appended last. multipleToJson writes each property and, after each
 * group, its member colors, which is the layout multipleFromJSON regroups on reading. Subclasses
 * override setDrawable to bind to a LottieDrawable and toJson to serialize.
 */
package com.ixvofen.pinreel.properties;

import android.graphics.Color;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.TextBackground;
import com.airbnb.lottie.model.KeyPath;
import com.ixvofen.pinreel.helpers.Decoder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Property {
    public boolean maximiseViewPortSize =false;

    public Property(){

    }



    /**
     * Does nothing here; subclasses override it to bind to the drawable once the composition is
     * loaded.
     */
    public void setDrawable(LottieDrawable lottieDrawable, LottieComposition composition) {
    }

    /**
     * Copies the KeyPath's key strings in order into a JSON array, the form colorFromJSON reads
     * back through Decoder.getStringArray.
     */
    public static JSONArray keypathToJsonArray(KeyPath keyPath){
        JSONArray jsonArray=new JSONArray();
        for(int i=0;i<keyPath.keys.size();i++){
            jsonArray.put(keyPath.keys.get(i));
        }
        return jsonArray;
    }
    /**
     * Groups are built before the color pass so members can be routed to them by name. A color
     * joins the first group that accepts it, and one whose colorgroup matches no group key stays
     * standalone. Each reader accepts only its own types, so an entry is turned into at most one
     * object. For example, entries [color A in group "bg", colorgroup "bg", image] give [image,
     * group bg] with A inside the group. A JSONException from getJSONObject propagates.
     */
    public static Property[] multipleFromJSON(JSONArray jsonArray) throws JSONException {
        List<ColorGroupProperty> cGroups=new ArrayList<ColorGroupProperty>();
        List<Property> properties=new ArrayList<Property>();

        for(int i=0;i<jsonArray.length();i++){
            ColorGroupProperty colorGroupProperty=colorGroupfromJSON( jsonArray.getJSONObject(i));
            if(colorGroupProperty!=null){
                cGroups.add(colorGroupProperty);
            }
        }

        for(int i=0;i<jsonArray.length();i++){
            ColorProperty colorProperty=colorFromJSON( jsonArray.getJSONObject(i));
            if(colorProperty!=null){
                boolean added=false;

                for(int j=0;j<cGroups.size();j++){
                    added=cGroups.get(j).tryToAddColorProperty(colorProperty);
                    if(added){
                        break;
                    }
                }

                if(!added){
                    properties.add(colorProperty);
                }
            }
        }

        for(int i=0;i<jsonArray.length();i++){
            Property property=fromJSON( jsonArray.getJSONObject(i));
            if(property!=null){
                properties.add(property);
            }
        }

        properties.addAll(cGroups);

        Property[] newArray = new Property[properties.size()];
        newArray = properties.toArray(newArray);
        return newArray;
    }

    /**
     * Returns null for a null type, for any type other than colorgroup, or after a printed
     * JSONException.
     */
    public static ColorGroupProperty colorGroupfromJSON(JSONObject jsonObject){
        try {
            String type =Decoder.getString(jsonObject,"type");
            if(type==null){return null;}
            if(type.equals("colorgroup")){
               return new ColorGroupProperty(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * The key field is an array of path strings, and without a colorgroup field the property stays
     * standalone. Color.parseColor throws IllegalArgumentException on an unparsable color, and
     * that is not caught here.
     */
    public static ColorProperty colorFromJSON(JSONObject jsonObject){
        try {
            String type =Decoder.getString(jsonObject,"type");
            if(type==null){return null;}
            if(type.equals("color")){
                String[] keyPathArray=Decoder.getStringArray(jsonObject,"key");
                ColorProperty colorProperty= new ColorProperty(new KeyPath(keyPathArray), Color.parseColor( Decoder.getString(jsonObject,"color")));


                if(jsonObject.has("colorgroup")){
                    colorProperty.colorGroup=Decoder.getString(jsonObject,"colorgroup");
                }
                return colorProperty;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Builds a TextProperty for type text and an ImageProperty for image; any other type,
     * including color and colorgroup, gives null. The background fields are read only when
     * back_type is present; otherwise a default TextBackground is passed.
     */
    public static Property fromJSON(JSONObject jsonObject){
        try {
            String type =Decoder.getString(jsonObject,"type");
            if(type==null){return null;}
            if(type.equals("text")){
                TextBackground background=new TextBackground();
                if(jsonObject.has("back_type")){
                    background.backgroundType= Decoder.getInt(jsonObject,"back_type");
                    background.backColor= Color.parseColor( Decoder.getString(jsonObject,"back_color") );
                    background.setBackStrokeWidth( Decoder.getInt(jsonObject,"back_stroke_width") );
                    background.setBackPadding( Decoder.getInt(jsonObject,"back_padding") );
                    background.setBackCorner( Decoder.getInt(jsonObject,"back_corner") );
                }
                return new TextProperty( Decoder.getString(jsonObject,"key"), Decoder.getString(jsonObject,"text"),
                        Color.parseColor( Decoder.getString(jsonObject,"color") ),
                        Decoder.getString(jsonObject,"font"),
                        Decoder.getBoolean(jsonObject,"bold"),
                        Decoder.getBoolean(jsonObject,"italic"),
                         Decoder.getInt(jsonObject,"size"),
                        background );
            } else if(type.equals("image")){
                ImageProperty imageProperty =new ImageProperty();
                imageProperty.getFromJSON(jsonObject);
                return imageProperty;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
     public static JSONArray multipleToJson(Property[] properties) {
        JSONArray array=new JSONArray();
        for(int i=0;i<properties.length;i++){
            array.put(properties[i].toJson() );

            Property property=properties[i];
            // Member colors follow their group's entry and keep their colorgroup field, so
            // multipleFromJSON regroups them on reading.
            if(property instanceof ColorGroupProperty){
                ((ColorGroupProperty)property).addAllColorProperties(array);
            }
        }
        return array;
    }

    /**
     * Returns null here; subclasses that are saved override it.
     */
    public JSONObject toJson(){
        return null;
    }

}
