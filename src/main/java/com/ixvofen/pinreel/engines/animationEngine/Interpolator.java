package com.ixvofen.pinreel.engines.animationEngine;

import android.util.Log;

import java.util.HashMap;

public class Interpolator {

    /**
     * Returns arrayLength + 1 slots with keys as indices. Gaps between two keys are filled
     * linearly, for example {0:0, 4:8} gives 0,2,4,6,8. Slots before the first key and after the
     * last key stay 0.
     */
    public static float[] interpolate(HashMap<Integer, Float> data, int arrayLength) {
        int x = 0;//Counter
        int x0 = 0;//last x
        float y0 = 0;//last y

        float[] interpolatedArray = new float[arrayLength + 1];

        for (int i = 0; i <= arrayLength; i++) {
            if (data.containsKey(i)) {
                float y1 = data.get(i);
                if (x > 0 && data.containsKey(x0)) {//If we have a gap between current x and previous x then we need to interpolate this
                    // Makes count the distance from x0 to i, always at least 2 here, so linear
                    // writes slots x0 to i inclusive.
                    x++;
                    Log.v("animation", "iterp:: " + y0 + "-" + y1 + "  " + x0 + "  c:" + x);
                    interpolatedArray = linear(y0, y1, x, x0, interpolatedArray);
                } else {
                    interpolatedArray[i] = y1;
                }
                x = 0;
                x0 = i;
                y0 = y1;
            } else x++;//No value for current x, so lets increase x before finding a y
        }

        return interpolatedArray;
    }

    // Area of an interpolation region for the linear method
    public static float[] linear(float start, float end, int count, int offset, float[] interpolationRegion) {
        if (count < 2) throw new IllegalArgumentException("interpolate: illegal count!");
        for (int i = 0; i <= count; ++i) {
            //here you can see that " i * ( end - start ) / count " is added to start, that is the offset!
            interpolationRegion[offset + i] = (start) + (i) * (end - start) / count;
        }
        return interpolationRegion;
    }
}
