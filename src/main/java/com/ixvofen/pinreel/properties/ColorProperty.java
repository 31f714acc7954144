/*
 * Overrides the color of one Lottie layer path. setDrawable registers value callbacks for the
 * color filter and the plain color on keyPath, and each callback reads the fields whenever it is
 * asked. Later setColor or reColor calls therefore take effect without registering again.
 * colorGroup names the ColorGroupProperty key this entry belongs to, if any.
 */
package com.ixvofen.pinreel.properties;

import android.graphics.ColorFilter;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.SimpleColorFilter;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieFrameInfo;
import com.airbnb.lottie.value.SimpleLottieValueCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class ColorProperty extends Property {
    /**
     * Rebuilt on each color change; the COLOR_FILTER callback returns whichever instance is
     * current at the time.
     */
    SimpleColorFilter colorFilter;
    public KeyPath keyPath;
    public int color;
    public int originalColor;
    /**
     * Null means standalone; toJson then omits the colorgroup field.
     */
    public String colorGroup=null;

    public ColorProperty(KeyPath keyPath,int color){
        super();
        this.keyPath=keyPath;
        setColor(color);
    }
    /**
     * @param keyPath  The delimited KeyPath.
     */
    public ColorProperty(KeyPath keyPath){
        // Leaves color at 0 and colorFilter null until setColor or reColor is called.
        super();
        this.keyPath=keyPath;
    }

    /**
     * Call this after setting up the animation
     */
    @Override
    public void setDrawable(LottieDrawable lottieDrawable, LottieComposition composition) {
        lottieDrawable.addValueCallback(keyPath, LottieProperty.COLOR_FILTER, new SimpleLottieValueCallback<ColorFilter>() {
                    @Override
                    public ColorFilter getValue(LottieFrameInfo<ColorFilter> frameInfo) {
                        return colorFilter;
                    }
                });
        lottieDrawable.addValueCallback(keyPath, LottieProperty.COLOR, new SimpleLottieValueCallback<Integer>() {
            @Override
            public Integer getValue(LottieFrameInfo<Integer> frameInfo) {
                return color;
            }
        });
    }
    /**
     * Sets both the current and the original color. reColor changes only the current one, so
     * originalColor keeps the last value given through setColor.
     */
    public void setColor(int color){
        this.color=color;
        this.originalColor=color;
        colorFilter=new SimpleColorFilter(color);

    }
    public void reColor(int color){
        this.color=color;
        colorFilter=new SimpleColorFilter(color);

    }
    public JSONObject toJson(){
        JSONObject object=new JSONObject();
        try {
            object.put("type","color");
            object.put("key",keypathToJsonArray(keyPath));
            // Alpha is masked off, so 0x80123456 is written as "#123456" and is read back as an
            // opaque color through Color.parseColor.
            object.put("color", ""+ String.format("#%06X", ( color & 0xFFFFFF)));
            if(colorGroup!=null){
                object.put("colorgroup",colorGroup);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
}
