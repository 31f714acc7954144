/*
 * Holds one downloadable animation preset and turns its JSON keyframes into per-frame arrays for
 * position, scale, rotation and opacity. fromJSON fills the fields and calls decode, which
 * converts each keyframe time to a frame with secToFrame and hands the sparse frame-to-value maps
 * to Interpolator. The get...AtFrame methods then map a clip frame to an animation frame through
 * getAnimationFrame and scale the stored value by intensity. Because duration is built into the
 * frame numbers, setDuration runs decode again.
 */
package com.ixvofen.pinreel.entities;

import android.util.Log;

import com.ixvofen.pinreel.engines.animationEngine.Interpolator;
import com.ixvofen.pinreel.helpers.Decoder;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Animation {
    /**
     * Frames per second used both to turn keyframe seconds into frames and to turn maxFrame back
     * into milliseconds.
     */
    public int fps=24;
    public long id;
    public String prevImgUrl;
    public String name;
    public String animationJson;
    public boolean draft;
    public boolean premium;
    public boolean newItem=false;

    public static int TYPE_NORMAL=1;
    public static int TYPE_IN=0;
    public static int TYPE_OUT=2;
    /**
     * Selects how getAnimationFrame lines the animation up with the clip; it starts as TYPE_IN
     * until fromJSON reads "type".
     */
    int type=TYPE_IN;

    float[] xAtFrame;
    float[] yAtFrame;
    float[] scaleAtFrame;
    float[] rotationAtFrame;
    float[] opacityAtFrame;
    /**
     * Percentages: intensity scales each channel's effect and duration stretches keyframe times,
     * so 100 leaves both as authored.
     */
    public int intensity=100;
    public int duration=100;
    /**
     * Highest keyframe frame over all channels in the latest decode, updated as a side effect of
     * secToFrame.
     */
    int maxFrame;

    public static float SCALE_MULTIPLIER=0.01f;
    public static float OPACITY_MULTIPLIER=0.01f;

    public void setDuration(int duration) {
        this.duration=duration;
        // Frame indices depend on duration, so the stored JSON is decoded again to rebuild the
        // arrays at the new length.
        if(animationJson!=null){
            decode();
        }
    }

    public int getXAtFrame(int currentFrame, int totalFrames) {
        if(xAtFrame==null || xAtFrame.length==0){
            return 0;
        }
        Integer animationFrame=getAnimationFrame(currentFrame,totalFrames,xAtFrame.length);
        if(animationFrame==null){
            return 0;
        }
        // The cast truncates toward zero, so x 30.7 at intensity 50 gives 15.
        return (int) (xAtFrame[animationFrame]*((float)intensity/100.0F));
    }

    public int getYAtFrame(int currentFrame, int totalFrames) {
        if(yAtFrame==null || yAtFrame.length==0){
            return 0;
        }
        Integer animationFrame=getAnimationFrame(currentFrame,totalFrames,yAtFrame.length);
        if(animationFrame==null){
            return 0;
        }
        return (int) (yAtFrame[animationFrame]*((float)intensity/100.0F));
    }

    public float getScaleAtFrame(int currentFrame,int totalFrames) {
        if(scaleAtFrame==null || scaleAtFrame.length==0){
            return 1;
        }
        Integer animationFrame=getAnimationFrame(currentFrame,totalFrames,scaleAtFrame.length);
        if(animationFrame==null){
            return 1;
        }
        // Intensity scales the distance from the neutral scale of 1 rather than the raw value, so
        // 1.4 at intensity 50 gives 1.2. Results at or below zero are clamped, so 0.2 at intensity
        // 200 gives -0.6, which becomes 0.
        float newValue= (scaleAtFrame[animationFrame]-1)*(((float) intensity/100))+1;
        if(newValue<=0){
            return 0;
        }
        return newValue;
    }

    public float getRotationAtFrame(int currentFrame,int totalFrames) {
        if(rotationAtFrame==null || rotationAtFrame.length==0){
            return 0;
        }
        Integer animationFrame=getAnimationFrame(currentFrame,totalFrames,rotationAtFrame.length);
        if(animationFrame==null){
            return 0;
        }
        return (float) (rotationAtFrame[animationFrame]*((float)intensity/100));
    }

    public float getOpacityAtFrame(int currentFrame,int totalFrames) {
        if(opacityAtFrame==null || opacityAtFrame.length==0){
            return 1;
        }
        Integer animationFrame=getAnimationFrame(currentFrame,totalFrames,opacityAtFrame.length);
        if(animationFrame==null){
            return 1;
        }
        // Unlike scale, opacity is scaled directly, so 0.8 at intensity 50 gives 0.4 and intensity
        // 0 makes the element fully transparent.
        return (float) (opacityAtFrame[animationFrame]*((float)intensity/100));
    }

    /**
     * returns the current animation frame from current and total frames
     * @return the animation frame, or null if the animation hasn't started yet or has finished
     */
    private Integer getAnimationFrame(int currentFrame, int totalFrames, int animationTotalFrames) {
        // Entry animations play from clip frame 0 and stop once currentFrame reaches the array
        // length, so the getters fall back to their neutral values.
        if(type==TYPE_IN){
            //Check if current frame is valid. if so then it's the current frame.
            if(currentFrame>=0 && currentFrame<animationTotalFrames){
                return currentFrame;
            }
        }
        else if(type==TYPE_OUT){
            // Exit animations are aligned to end on the clip's last frame. With 100 clip frames
            // and 24 animation frames, frame 80 maps to 4, frame 99 to 23, and frame 70 gives -6,
            // which returns null.
            int endingFrame=currentFrame+animationTotalFrames-totalFrames;
            if(endingFrame>=0 && endingFrame<animationTotalFrames){
                return endingFrame;
            }
            else if(endingFrame>=animationTotalFrames){
                // Frames past the aligned end hold the final pose instead of snapping back to
                // neutral.
                return animationTotalFrames-1;
            }
        }
        else if(type==TYPE_NORMAL){
            // Looping animations repeat every animationTotalFrames, so frame 30 of a 24-frame loop
            // maps to 6. Frame 0 returns null and so gets the neutral value.
            if(currentFrame>0){
                return currentFrame%animationTotalFrames;
            }
        }

        return null;
    }

    public void decode(){
        try {
            JSONObject rootObject=new JSONObject(animationJson);
            // Reset so that secToFrame measures the longest channel of this decode only. A channel
            // absent from the JSON keeps whatever array it held before.
            maxFrame=0;
            if(rootObject.has("animation")&& !rootObject.isNull("animation")) {
                JSONObject animationObject=(JSONObject) rootObject.get("animation");
                //Decode scaling animation
                if (animationObject.has("scale")&& !animationObject.isNull("scale")) {
                    if(animationObject.get("scale") instanceof JSONArray) {
                        HashMap<Integer,Float> scaleToFrame=new HashMap<Integer,Float>();
                        JSONArray scaleAnimationEffectArray=(JSONArray) animationObject.get("scale");
                        int maxFrames=0;
                        for (int i = 0; i <scaleAnimationEffectArray.length() ; i++) {
                            JSONArray currentArray=scaleAnimationEffectArray.getJSONArray(i);
                            double time=currentArray.getDouble(0);
                            int frame=secToFrame(time);
                            // Scale keyframes are stored as percentages, so 150 becomes 1.5.
                            float value=(float)currentArray.getDouble(1)*SCALE_MULTIPLIER;
                            // If two keyframes round to the same frame, the later one in the array
                            // replaces the earlier one.
                            scaleToFrame.put(frame,value);
                            if(frame>maxFrames){
                                maxFrames=frame;
                            }
                        }
                        scaleAtFrame= Interpolator.interpolate(scaleToFrame,maxFrames);
                    }
                }
                //Decode rotation animation
                if (animationObject.has("rotation")&& !animationObject.isNull("rotation")) {
                    if(animationObject.get("rotation") instanceof JSONArray) {
                        HashMap<Integer,Float> rotationToFrame=new HashMap<Integer,Float>();
                        JSONArray rotationAnimationEffectArray=(JSONArray) animationObject.get("rotation");
                        int maxFrames=0;
                        for (int i = 0; i <rotationAnimationEffectArray.length() ; i++) {
                            JSONArray currentArray=rotationAnimationEffectArray.getJSONArray(i);
                            double time=currentArray.getDouble(0);
                            int frame=secToFrame(time);
                            // Rotation keyframes are in radians and are stored as degrees.
                            float value=(float) Math.toDegrees(currentArray.getDouble(1));
                            rotationToFrame.put(frame,value);
                            if(frame>maxFrames){
                                maxFrames=frame;
                            }
                        }
                        rotationAtFrame= Interpolator.interpolate(rotationToFrame,maxFrames);
                    }
                }
                //Decode position animation
                if (animationObject.has("position")&& !animationObject.isNull("position")) {
                    if(animationObject.get("position") instanceof JSONArray) {
                        HashMap<Integer,Float> xToFrame=new HashMap<Integer,Float>();
                        HashMap<Integer,Float> yToFrame=new HashMap<Integer,Float>();
                        JSONArray positionAnimationEffectArray=(JSONArray) animationObject.get("position");
                        int maxFrames=0;
                        // Each position entry is [time, x, y]. Both maps share the same frames, so
                        // the x and y arrays are interpolated to the same maxFrames.
                        for (int i = 0; i <positionAnimationEffectArray.length() ; i++) {
                            JSONArray currentArray=positionAnimationEffectArray.getJSONArray(i);
                            double time=currentArray.getDouble(0);
                            int frame=secToFrame(time);
                            float x=(float)currentArray.getDouble(1);
                            float y=(float)currentArray.getDouble(2);
                            xToFrame.put(frame,x);
                            yToFrame.put(frame,y);
                            if(frame>maxFrames){
                                maxFrames=frame;
                            }
                        }
                        xAtFrame= Interpolator.interpolate(xToFrame,maxFrames);
                        yAtFrame= Interpolator.interpolate(yToFrame,maxFrames);
                    }
                }
                //Decode opacity animation
                if (animationObject.has("opacity")&& !animationObject.isNull("opacity")) {
                    if(animationObject.get("opacity") instanceof JSONArray) {
                        HashMap<Integer,Float> opacityToFrame=new HashMap<Integer,Float>();
                        JSONArray opacityAnimationEffectArray=(JSONArray) animationObject.get("opacity");
                        int maxFrames=0;
                        for (int i = 0; i <opacityAnimationEffectArray.length() ; i++) {
                            JSONArray currentArray=opacityAnimationEffectArray.getJSONArray(i);
                            double time=currentArray.getDouble(0);
                            int frame=secToFrame(time);
                            // Opacity keyframes are percentages, so 100 becomes 1.0.
                            float value= (float) (currentArray.getDouble(1)*OPACITY_MULTIPLIER);
                            opacityToFrame.put(frame,value);
                            if(frame>maxFrames){
                                maxFrames=frame;
                            }
                        }
                        opacityAtFrame= Interpolator.interpolate(opacityToFrame,maxFrames);
                    }
                }
            }
        } catch (JSONException e) {
            // A malformed entry stops decoding at that point. Channels already decoded keep their
            // new arrays, and later channels keep their previous ones.
            Log.e("animation","error");
            e.printStackTrace();
        }
    }

    private int secToFrame( double time) {
        // Keyframe seconds are scaled by fps and the duration percentage, then truncated. For
        // example, 1.5 s at 24 fps is frame 36, or frame 18 at duration 50.
        int frame=(int)(time*fps*(duration/100.0F));
        if(frame>maxFrame){
            maxFrame=frame;
        }
        return frame;
    }

    public int getTotalDurationMs() {
        // Only meaningful after decode has set maxFrame. For example, 36 frames at 24 fps gives
        // 1500 ms, and integer division drops any remainder.
        return (maxFrame*1000)/fps;
    }
    public int getTotalDurationFrames() {
        return maxFrame;
    }


    /**
     * The keys fromJSON reads, so an element's JSON round trip keeps its animations.
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject item = new JSONObject();
        item.put("id", id);
        item.put("name", name);
        item.put("type", type);
        item.put("premium", premium);
        // The stored string is parsed again so that "animation" is written as a nested object
        // rather than as quoted text.
        if (animationJson != null) item.put("animation", new JSONObject(animationJson));
        return item;
    }

    public void fromJSON(JSONObject item) {
        try {
            // Fields are assigned in order, so if a read throws, the fields set before it keep
            // their new values and decode is skipped.
            id=Decoder.getLong(item,"id");
            prevImgUrl=Decoder.getString(item,"preview_img_url");
            name=Decoder.getString(item,"name");
            type=Decoder.getInt(item,"type");
            animationJson=Decoder.getJson(item,"animation");
            draft=Decoder.getBoolean(item,"draft");
            premium=Decoder.getBoolean(item,"premium");
            newItem=Decoder.getBoolean(item,"new");
            // decode is called only when an animation payload is present; otherwise the keyframe
            // arrays stay as they were and the getters return neutral values while they are empty.
            if(animationJson!=null){
                decode();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
