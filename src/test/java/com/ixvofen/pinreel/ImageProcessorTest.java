package com.ixvofen.pinreel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.ixvofen.pinreel.properties.ImageProperty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageProcessorTest {

    /** Filter n of an image is pack entry n-1 and recolours the pixels; filter 0 is none. */
    @Test
    public void everyFilterOfThePackChangesThePixels() {
        FilterPack.initialise(RuntimeEnvironment.getApplication());
        int original = Color.rgb(200, 60, 40);
        Bitmap image = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        image.eraseColor(original);
        ImageProperty neutral = new ImageProperty();

        assertEquals(original, new ImageProcessor(image).processThumbFilter(neutral, 0).getPixel(2, 2));
        for (int filter = 1; filter <= FilterPack.getTotalFilters(); filter++) {
            int filtered = new ImageProcessor(image).processThumbFilter(neutral, filter).getPixel(2, 2);

            assertNotEquals(FilterPack.getFilterName(filter - 1), original, filtered);
            if (FilterPack.getFilterName(filter - 1).equals("Mono")) {
                assertEquals(Color.red(filtered), Color.green(filtered));
                assertEquals(Color.green(filtered), Color.blue(filtered));
            }
        }
    }
}
