/*
 * Base type for media referenced by a design: it picks an image or video subclass from a JSON type
 * code and writes itself back as its uuid and type.
 */
package com.ixvofen.pinreel.entities;

import android.content.Context;

import com.ixvofen.pinreel.helpers.Decoder;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Asset {
    public static final int TYPE_IMAGE=0;
    public static final int TYPE_VIDEO=1;

    public long id;
    public String uuid;
    public String url;

    /**
     * A missing, null or other type yields an ImageAsset, and only TYPE_VIDEO yields a VideoAsset;
     * id, url and uuid are read through Decoder in either case.
     */
    public static Asset fromJSON(JSONObject input) throws JSONException {
        Asset asset;
        if (input.has("type") && !input.isNull("type")) {
            int type = Decoder.getInt(input, "type");
            if (type == TYPE_VIDEO) {
                //video
                asset = new VideoAsset();
            } else {
                //image
                asset = new ImageAsset();
            }
        }else{
            asset = new ImageAsset();
        }
        asset.id = Decoder.getLong(input, "id");
        asset.url = Decoder.getString(input, "url");
        asset.uuid = Decoder.getString(input, "uuid");
        return asset;
    }

    public static JSONArray toJSONArray(List<Asset> assets) {
        JSONArray out = new JSONArray();
        for (int i = 0; i < assets.size(); i++) {
            out.put(assets.get(i).toJSONObject());
        }
        return out;
    }

    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("uuid", uuid);
            if (this instanceof ImageAsset) {
                json.put("type", TYPE_IMAGE);
            } else {
                json.put("type", TYPE_VIDEO);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Counts by runtime class, so an asset of neither subclass is counted by neither method.
     */
    public static int countVideoAssets(List<Asset> assets){
        int totalVideos=0;
        for(int i = 0 ;i<assets.size();i++){
            if(assets.get(i) instanceof VideoAsset){
                totalVideos++;
            }
        }
        return totalVideos;
    }

    public static int countImageAssets(List<Asset> assets){
        int totalImages=0;
        for(int i = 0 ;i<assets.size();i++){
            if(assets.get(i) instanceof ImageAsset){
                totalImages++;
            }
        }
        return totalImages;
    }

    public Asset copySync(){
        return null;
    }

    public void loadFromUrlSync(Context context){

    }
}
