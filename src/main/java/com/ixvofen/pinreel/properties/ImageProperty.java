/*
 * Binds a chosen picture to one Lottie image slot named key and carries the edit values that
 * ImageProcessor reads to produce the displayed bitmap. setDrawable must run first: it stores the
 * drawable and the slot size, which bound image loading and every setProcessed push through
 * lottieDrawable.updateBitmap. A picture comes from a gallery Uri, a URL or an asset map looked up
 * by assetUUID, and each path ends in changeAsset, which processes the original and pushes the
 * result. The JSON form keeps only the edit values and the asset uuid, so the bitmap is reattached
 * later through setAsset.
 */
package com.ixvofen.pinreel.properties;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.airbnb.BitmapScalable;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixvofen.pinreel.ImageProcessor;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.entities.Asset;
import com.ixvofen.pinreel.entities.ImageAsset;
import com.ixvofen.pinreel.entities.Media;
import com.ixvofen.pinreel.helpers.AppExecutors;
import com.ixvofen.pinreel.helpers.Decoder;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageProperty extends Property {
    public static final int ROTATE = 0;
    public static final int SCALE = 1;
    public static final int SATURATION = 2;
    public static final int BRIGHTNESS = 3;
    public static final int CONTRAST = 4;
    public static final int MOVE = 5;
    /**
     * SUFFIX_RES, MAX, MIN and DEFAULT are indexed by the constants above and must keep their
     * order. For SCALE (1), for example, the range is 1 to 1000 with default 100 and a percent
     * suffix. The brightness, contrast and saturation field defaults equal their DEFAULT entries.
     */
    public static final int[] SUFFIX_RES ={R.string.degrees, R.string.percent, R.string.blank, R.string.blank, R.string.blank, R.string.blank};
    public static final int[] MAX = {180, 1000, 100, 100, 100, 1000};
    public static final int[] MIN = {-180, 1, 0, -100, 0, -1000};
    public static final int[] DEFAULT = {0, 100, 50, 0, 50, 0};
    public static Bitmap defaultImg;//when image background is not set we show default image
    public static Bitmap defaultImgThumb;//list view show a thumb
    /**
     * Slot size, taken from the composition in setDrawable; it stays 400 by 400 when no image
     * matches key.
     */
    private int requiredHeight = 400;
    private int requiredWidth = 400;
    /**
     * Fraction of the slot size used for processing, kept at most 1 by setRequiredScale.
     */
    private float requiredScale=1;
    public boolean flipV = false;
    public boolean flipH = false;
    public int brightness = 0;
    public int contrast = 50;

    public float scale=1;
    public int saturation = 50;

    public int rotation = 0;
    public int filter= ImageProcessor.FILTER_NONE;
    public int offsetTop=0;
    public int offsetLeft=0;
    public String key;
    public String assetUUID;
    public LottieDrawable lottieDrawable;
    public ImageAsset asset;
    public Bitmap processed;
    /**
     * Loads the shared placeholders. thumb selects inSampleSize 5 instead of 3, so the full
     * default image is decoded at one fifth rather than one third of its width and height. On
     * OutOfMemoryError, bitmaps not yet decoded keep their previous values, which may be null and
     * are then returned by getProcessedImg, getOriginalImg and getThumbImg.
     */
    public static void INIT_DEFAULT_IMG(Context context,boolean thumb){
        try {
            defaultImgThumb = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.default_img_thumb);
            BitmapFactory.Options options = new BitmapFactory.Options();
            if(thumb){
                options.inSampleSize=5;
            }else{
                options.inSampleSize=3;
            }
            defaultImg = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.default_image,options);
        } catch (OutOfMemoryError e) {
            Log.e("memory","low memory while loading default images");
        }
    }

    /**
     * After this, properties without an asset get null from the image getters until
     * INIT_DEFAULT_IMG runs again.
     */
    public static void RECYCLE_DEFAULT_IMG(){
        if(defaultImgThumb !=null){
            defaultImgThumb.recycle();
            defaultImgThumb =null;
        }
        if(defaultImg !=null){
            defaultImg.recycle();
            defaultImg =null;
        }
    }

    /**
     * Must run before any setProcessed call, which uses lottieDrawable. The slot width and height
     * come from the composition image for key; if there is none, the previous size is kept.
     */
    @Override
    public void setDrawable(LottieDrawable lottieDrawable, LottieComposition composition) {
        this.lottieDrawable=lottieDrawable;
        if(composition.getImages().get(key)!=null){
            requiredHeight= composition.getImages().get(key).getHeight();
            requiredWidth= composition.getImages().get(key).getWidth();
        }
    }

    public ImageProperty(String key){
        this.key=key;
    }

    public ImageProperty(){

    }

    /**
     * The Max getters give the full slot size and bound image loading. The plain getters scale it:
     * a 1080 by 1920 slot at requiredScale 0.5 gives 540 by 960, with the int cast truncating.
     */
    public int getMaxRequiredHeight(){
        return requiredHeight;
    }

    public int getMaxRequiredWidth(){
        return requiredWidth;
    }

    public int getRequiredHeight(){
        return (int) ( requiredHeight*requiredScale );
    }

    public int getRequiredWidth(){
        return (int) ( requiredWidth*requiredScale );
    }
    /**
     * Values above 1 are clamped, so 1.5 becomes 1; values at or below 0 are not checked. The
     * original, or the shared default when no asset is set, is reprocessed at the new scale and
     * pushed to the drawable. The method returns early when that bitmap is null.
     */
    public void setRequiredScale(float requiredScale){
        this.requiredScale=requiredScale;
        if(requiredScale>1){this.requiredScale=1;}//never go above the original image size
        Bitmap original=getOriginalImg();
        if(original==null){return;}
        setProcessed( new ImageProcessor(original).process(this) );
    }
    public Bitmap getDefaultImg(){
        return defaultImg;
    }
    public BitmapScalable getProcessedImgScaleable(){
        return new BitmapScalable( getProcessedImg(),requiredScale);
    }

    /**
     * Falls back to the shared default when no asset is set, and to the unprocessed original while
     * no processed bitmap exists.
     */
    public Bitmap getProcessedImg() {
        if(asset==null){
            return getDefaultImg();
        }else{
            if(processed==null){return asset.getOriginalSync();}//just give the original in this case
            return processed;
        }
    }
    public Bitmap getOriginalImg() {
        if(asset==null){
            return getDefaultImg();
        }else{
            return asset.getOriginalSync();
        }
    }

    public Bitmap getThumbImg() {
        if(asset==null){
            return defaultImgThumb;
        }else{
            return asset.thumbnail;
        }
    }
    /**
     * Loads the first photo that has a gallery Uri or a URL, synchronously, and removes that entry
     * from the passed list itself, which must therefore be mutable; the same list is returned.
     * Photos with neither source are skipped and stay in the list.
     */
    public List<Media> setImageFromMedia(Context context, List<Media> medias){
        for(int i=0;i<medias.size();i++){
            if(medias.get(i).isPhoto()){
                Media media=medias.get(i);
                if(media.galleryImg!=null){
                    setImageFromUriSync( context, media.galleryImg );
                    medias.remove(i);
                    return medias;
                }else if(media.imgUrl!=null){
                    setImageFromUrlSync( context, media.imgUrl );
                    medias.remove(i);
                    return medias;
                }
            }
        }
        return medias;
    }
    /**
     * Blocks on future.get(), so it is meant for a background thread. Glide fits the image inside
     * the full slot size, skipping the memory cache, and ImageProcessor.center then places it
     * within that size. Any Exception is printed and the current asset is kept; an
     * OutOfMemoryError shows a toast posted to the main thread.
     */
    public void setImageFromUrlSync(Context context, String url){
        try {
            RequestOptions options = new RequestOptions()
                    .override( getMaxRequiredWidth() , this.getMaxRequiredHeight() )
                    .centerInside();

            Future<Bitmap> future= Glide.with(context)
                    .asBitmap()
                    .load(url)
                    .apply(options)
                    .skipMemoryCache( true )
                    .submit();

           Bitmap bitmap = future.get();
            Log.v("dim","w"+bitmap.getWidth()+" h: "+bitmap.getHeight());
            Bitmap bitmapC = ImageProcessor.center( bitmap, getMaxRequiredWidth(), getMaxRequiredHeight());
            changeAsset( new ImageAsset(bitmapC) );
        }catch (Exception e){
            e.printStackTrace();
        }catch (OutOfMemoryError e) {
            e.printStackTrace();
            AppExecutors.xMain(() -> Toast.makeText(context,R.string.device_not_enough_ram_video,Toast.LENGTH_LONG).show());
        }
    }

    /**
     * Same steps as setImageFromUrlSync, with a Uri as the source.
     */
    public void setImageFromUriSync(Context context, Uri imgUri){
        try {
            RequestOptions options = new RequestOptions()
                    .override( getMaxRequiredWidth(), getMaxRequiredHeight() )
                    .centerInside();

            Future<Bitmap> future= Glide.with(context)
                    .asBitmap()
                    .load(imgUri)
                    .apply(options)
                    .skipMemoryCache( true )
                    .submit();

            Bitmap bitmap = future.get();
            Log.v("dim","w"+bitmap.getWidth()+" h: "+bitmap.getHeight());
            Bitmap bitmapC = ImageProcessor.center( bitmap, getMaxRequiredWidth(), getMaxRequiredHeight());
            changeAsset( new ImageAsset(bitmapC) );
        }catch (Exception e){
            e.printStackTrace();
        }catch (OutOfMemoryError e) {
            e.printStackTrace();
            AppExecutors.xMain(() -> Toast.makeText(context,R.string.device_not_enough_ram_video,Toast.LENGTH_LONG).show());
        }
    }

    public void changeAsset(ImageAsset imageAsset){
        setOriginalAndProcess(imageAsset);
    }
    /**
     * The asset and its uuid are recorded before processing, so hasImage and toJson see the new
     * asset even when its original bitmap is null. In that case the drawable keeps its previous
     * bitmap.
     */
    private void setOriginalAndProcess(ImageAsset imageAsset){
        this.asset=imageAsset;
        this.assetUUID=imageAsset.uuid;
        Bitmap original=imageAsset.getOriginalSync();
        if(original==null){return;}
        Bitmap img = new ImageProcessor(original).process(this);
        setProcessed(img);
    }
    /**
     * Wraps the bitmap with the current requiredScale and pushes it into the Lottie image slot
     * named key; lottieDrawable must already be set by setDrawable.
     */
    public void setProcessed(Bitmap processed){
        this.processed=processed;
        BitmapScalable bitmapScalable=new BitmapScalable(processed,requiredScale);
        lottieDrawable.updateBitmap(key,bitmapScalable);
    }
    /**
     * Keeps the low 16 bits of the key's String hash, giving a value from 0 to 65535.
     */
    public int getKeyHash(){
        return key.hashCode() & 0xffff;
    }

    public boolean hasImage(){
        return asset!=null;
    }
    /**
     * Looks up assetUUID, as set by getFromJSON or undo, in the given map. Nothing happens when
     * the uuid is null or not in the map. The cast requires the stored Asset to be an ImageAsset.
     */
    public void setAsset( HashMap<String,Asset> assetMap ){
        if(assetUUID!=null){
            if( assetMap.containsKey(assetUUID) ){
                changeAsset( (ImageAsset) assetMap.get( assetUUID ) );
            }
        }
    }

    /**
     * Copies the edit values and the layer's asset uuid, if it has one, for a later setAsset; key,
     * asset and the required size are kept. The values are copied before processing because
     * process reads them from this.
     */
    public void undo(ImageProperty layer) throws OutOfMemoryError {
        if(layer.assetUUID!=null) this.assetUUID=layer.assetUUID;
        this.flipH=layer.flipH;
        this.flipV=layer.flipV;
        this.offsetTop=layer.offsetTop;
        this.offsetLeft=layer.offsetLeft;
        this.brightness=layer.brightness;
        this.contrast=layer.contrast;
        this.saturation=layer.saturation;

        this.rotation=layer.rotation;
        this.scale=layer.scale;
        this.filter=layer.filter;
        // With no asset set, this processes the shared default image.
        setProcessed(new ImageProcessor( getOriginalImg() ).process(this));
    }
    /**
     * Like undo, but it also takes a copy of the layer's asset through copySync and adopts the
     * copy's uuid. When the layer has no asset, this property keeps its own asset and uuid. The
     * edit values are copied first because process reads them from this.
     */
    public void copySync(ImageProperty layer) throws OutOfMemoryError {
        this.flipH=layer.flipH;
        this.flipV=layer.flipV;
        this.offsetTop=layer.offsetTop;
        this.offsetLeft=layer.offsetLeft;
        this.brightness=layer.brightness;
        this.contrast=layer.contrast;
        this.saturation=layer.saturation;

        this.rotation=layer.rotation;
        this.scale=layer.scale;
        this.filter=layer.filter;
        if(layer.asset!=null) {
            this.asset = layer.asset.copySync();
            this.assetUUID = this.asset.uuid;
        }
        setProcessed(new ImageProcessor( getOriginalImg() ).process(this));
    }

    /**
     * Reads only the fields that are present, so absent ones keep their current values; "m_h" maps
     * to offsetLeft and "m_v" to offsetTop, as in toJson. A JSONException from any read is printed
     * and ends parsing, leaving later fields unchanged.
     */
    public void getFromJSON(JSONObject object){
        try {
            this.key=Decoder.getString(object,"key");

            if (object.has("flip_v")) {
                this.flipV=Decoder.getBoolean(object,"flip_v");
            }
            if (object.has("flip_h")) {
                this.flipH = Decoder.getBoolean(object, "flip_h");
            }
            if (object.has("m_h")) {
                this.offsetLeft=Decoder.getInt(object,"m_h");
            }
            if (object.has("m_v")) {
                this.offsetTop=Decoder.getInt(object,"m_v");
            }
            if (object.has("bri")) {
                this.brightness=Decoder.getInt(object,"bri");
            }
            if (object.has("bri")) {
                this.brightness=Decoder.getInt(object,"bri");
            }
            if (object.has("con")) {
                this.contrast=Decoder.getInt(object,"con");
            }
            if (object.has("sat")) {
                this.saturation=Decoder.getInt(object,"sat");
            }
            if (object.has("rot")) {
                this.rotation=Decoder.getInt(object,"rot");
            }
            if (object.has("scl")) {
                this.scale=(float)Decoder.getDouble(object,"scl");
            }
            if (object.has("filter")) {
                this.filter=Decoder.getInt(object,"filter");
            }
            if (object.has("asset_uuid")) {
                this.assetUUID=Decoder.getString(object,"asset_uuid");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes every edit value under the short names getFromJSON reads. asset_uuid comes from
     * asset.uuid and is written only when both assetUUID and asset are set, so a uuid restored
     * from JSON but not yet resolved through setAsset is not saved.
     */
    public JSONObject toJson(){

        JSONObject object=new JSONObject();
        try {
            object.put("type","image");
            object.put("key",this.key);
            object.put("flip_v",this.flipV);
            object.put("flip_h",this.flipH);
            object.put("m_v",this.offsetTop);
            object.put("m_h",this.offsetLeft);
            object.put("bri",this.brightness);
            object.put("con",this.contrast);
            object.put("scl",this.scale);
            object.put("sat",this.saturation);

            object.put("rot",this.rotation);

            object.put("filter",this.filter);
            if(assetUUID!=null && asset!=null){
                object.put("asset_uuid",asset.uuid);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
}
