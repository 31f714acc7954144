/*
 * Renders a source Bitmap into a new bitmap and then runs colour adjustments over it. process
 * stretches the input to the property's required size, applies rotation, flip, scale and offset
 * through a Matrix, then builds a photofilters Filter from brightness, saturation, contrast and an
 * optional preset. processThumbFilter does the same colour work at the input's own size with no
 * geometry. Both overwrite the shared bitmap, src and dst fields on each call, and both return the
 * input untouched when it is null, recycled, or when memory runs out. center is a standalone
 * helper that pads or crops a bitmap around its middle.
 */
package com.ixvofen.pinreel;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import com.ixvofen.pinreel.properties.ImageProperty;
import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.subfilters.BrightnessSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ContrastSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.SaturationSubFilter;

public class ImageProcessor {

    /**
     * Shared by both process methods, which set them before each draw.
     */
    private final Rect src = new Rect();
    private final Rect dst = new Rect();
    Bitmap input;
    Bitmap bitmap;
    /**
     * Preset index, counted from 1, where FILTER_NONE means no preset. process overwrites it from
     * the property; processThumbFilter overwrites it only when given a positive index.
     */
    int filter;

    public static int FILTER_NONE=0;

    public ImageProcessor(Bitmap in) {
        input = in;
        filter=FILTER_NONE;
    }

    public Bitmap process(ImageProperty imageProperty) {
        // A null or recycled input is returned as is, so a null input gives null back.
        if (input == null || input.isRecycled()) {
            return input;
        }
        filter=imageProperty.filter;
        try {
            Log.e("scale","property.getRequiredWidth():"+imageProperty.getRequiredWidth()+"  input.getWidth():"+input.getWidth());
            Log.v("scale","input width:"+input.getWidth() +"h:"+input.getHeight());
            // The output size comes from the property, not the input, so the input is stretched to
            // fit. On OutOfMemoryError the input is returned unprocessed.
            bitmap = Bitmap.createBitmap(imageProperty.getRequiredWidth(),imageProperty.getRequiredHeight(), input.getConfig());
        } catch (OutOfMemoryError e) {
            Log.e("memory", "low memory while creating bitmap for Image processor");
            return input;
        }
        Canvas canvas = new Canvas(bitmap);

        src.set(0, 0, input.getWidth(), input.getHeight());
        dst.set(0, 0, imageProperty.getRequiredWidth(),imageProperty.getRequiredHeight());
        Matrix myMatrix = new Matrix();


        // The Matrix is built only when some geometry differs from its neutral value. The steps
        // post-concatenate in this order: rotate, then scale and flip, both about the output's
        // centre, then translate.
        if(imageProperty.flipH || imageProperty.flipV || imageProperty.rotation!=0 || imageProperty.scale!=1 || imageProperty.offsetTop!=0 || imageProperty.offsetLeft!=0) {
            // The pivot uses integer division, so a bitmap 1081 pixels wide turns about x = 540.
            if(imageProperty.rotation!=0)  myMatrix.postRotate(imageProperty.rotation, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
            if (imageProperty.flipH || imageProperty.flipV || imageProperty.scale!=1) {
                // A flip is a scale of -1 on that axis. For example, scale 1.5 with flipH gives
                // scaleX -1.5 and scaleY 1.5.
                float scaleX= imageProperty.scale*(imageProperty.flipH? -1:1);
                float scaleY= imageProperty.scale*(imageProperty.flipV ? -1:1);
                myMatrix.postScale(scaleX, scaleY, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
            }
            if(imageProperty.offsetTop!=0 || imageProperty.offsetLeft!=0){
                // Offsets are thousandths of the output size: offsetLeft 250 on an output 1080
                // pixels wide moves the image 270 px to the right.
                myMatrix.postTranslate( imageProperty.offsetLeft* imageProperty.getRequiredWidth() *0.001f,  imageProperty.offsetTop* imageProperty.getRequiredHeight() *0.001f);
            }
        }

        // Draw bitmap onto the Canvas
        canvas.concat(myMatrix);
        Paint paint = new Paint();
        // The matrix was concatenated onto the canvas first, so drawing src into dst applies the
        // geometry to the stretched image. Areas the draw does not cover keep the new bitmap's
        // initial pixels.
        canvas.drawBitmap(input, src, dst, paint);


        Filter myFilter = new Filter();
        if(imageProperty.brightness!=0){
            myFilter.addSubFilter(new BrightnessSubFilter(imageProperty.brightness));
        }
        // 50 is neutral for both saturation and contrast, and the value is divided by 50: 75
        // becomes 1.5 and 25 becomes 0.5. Brightness is neutral at 0 and is passed as is.
        if(imageProperty.saturation!=50){
            myFilter.addSubFilter(new SaturationSubFilter(imageProperty.saturation/50f));
        }
        if(imageProperty.contrast!=50){
            myFilter.addSubFilter(new ContrastSubFilter(imageProperty.contrast/50f));
        }
        if(filter!=FILTER_NONE) {
            // Preset indices start at 1 here: filter 3 takes FilterPack.getFilter(2). Its
            // subfilters are added after the adjustments.
            myFilter.addSubFilters(FilterPack.getFilter(filter - 1).getSubFilters());
        }

        Log.v("sat","sat: "+imageProperty.saturation/50f);
        return myFilter.processFilter(bitmap);
    }

    public Bitmap processThumbFilter(ImageProperty imageProperty, int filterIndex) {
        if (input == null || input.isRecycled()) {
            return input;
        }
        // A filterIndex of zero or less leaves the remembered filter unchanged. The preset applied
        // below is still chosen from filterIndex itself.
        if(filterIndex>0){
            filter=filterIndex;
        }
        try {
            // Thumbnails keep the input size and skip all geometry. src and dst match, so the draw
            // is a plain copy.
            bitmap = Bitmap.createBitmap(input.getWidth(),input.getHeight(), input.getConfig());
        } catch (OutOfMemoryError e) {
            Log.e("memory", "low memory while creating bitmap for Image processor");
            return input;
        }
        Canvas canvas = new Canvas(bitmap);

        src.set(0, 0,input.getWidth(),input.getHeight());
        dst.set(0, 0, input.getWidth(),input.getHeight());

        // Draw bitmap onto the Canvas
        Paint paint = new Paint();
        canvas.drawBitmap(input, src, dst, paint);


        Filter myFilter = new Filter();
        if(imageProperty.brightness!=0){
            myFilter.addSubFilter(new BrightnessSubFilter(imageProperty.brightness));
        }
        if(imageProperty.saturation!=50){
            myFilter.addSubFilter(new SaturationSubFilter(imageProperty.saturation/50f));
        }
        if(imageProperty.contrast!=50){
            myFilter.addSubFilter(new ContrastSubFilter(imageProperty.contrast/50f));
        }
        if(filterIndex !=FILTER_NONE) {
            myFilter.addSubFilters(FilterPack.getFilter(filterIndex - 1).getSubFilters());
        }

        return myFilter.processFilter(bitmap);
    }

    /**
     * Draws the bitmap centred on a new newWidth by newHeight bitmap without scaling it. A bitmap
     * 100 wide on a 300-wide canvas gets left 100; one 400 wide gets left -50, which crops 50 px
     * from each side.
     */
    public static Bitmap center(Bitmap bitmap, int newWidth, int newHeight) {

        Bitmap result = Bitmap.createBitmap(newWidth, newHeight, bitmap.getConfig());
        Canvas canvas = new Canvas(result);

        int left = (int) (canvas.getWidth() / 2f - bitmap.getWidth() / 2f);
        int top = (int) (canvas.getHeight() / 2f - bitmap.getHeight() / 2f);
        Paint paint = new Paint();
        canvas.drawBitmap(bitmap, left, top, paint);
        return result;
    }


}
