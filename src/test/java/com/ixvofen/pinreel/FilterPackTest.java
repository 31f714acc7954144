package com.ixvofen.pinreel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Color;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterPackTest {

    /** Each filter of the pack, added to an image's filter as ImageProcessor adds it, recolours the pixels. */
    @Test
    public void everyFilterOfThePackChangesThePixels() {
        FilterPack.initialise(RuntimeEnvironment.getApplication());
        int original = Color.rgb(200, 60, 40);
        for (int i = 0; i < FilterPack.getTotalFilters(); i++) {
            Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(original);
            com.zomato.photofilters.imageprocessors.Filter filter = new com.zomato.photofilters.imageprocessors.Filter();
            filter.addSubFilters(FilterPack.getFilter(i).getSubFilters());

            int filtered = filter.processFilter(bitmap).getPixel(2, 2);

            assertNotEquals(FilterPack.getFilterName(i), original, filtered);
            if (FilterPack.getFilterName(i).equals("Mono")) {
                assertEquals(Color.red(filtered), Color.green(filtered));
                assertEquals(Color.green(filtered), Color.blue(filtered));
            }
        }
    }
}
