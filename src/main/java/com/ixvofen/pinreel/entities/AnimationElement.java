/*
 * Wraps a Lottie animation as a design element: it parses the element's JSON into a composition,
 * drives a CanvasLottieDrawable from it, and exposes the editable color, text and image properties
 * that feed the drawing. initialise builds the composition and drawable; refreshProperties then
 * pushes the properties into the drawable. It also installs delegates that Lottie calls back to
 * fetch fonts, text styling, text bounds and images by key. Scale, aspect ratio and frame setters
 * forward to the drawable. copyFrom, copyFromDifferent and the JSON methods move property values
 * between elements with the same or a different property layout.
 */
package com.ixvofen.pinreel.entities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.Log;

import com.airbnb.BitmapScalable;
import com.airbnb.lottie.FontAssetDelegate;
import com.airbnb.lottie.ImageAssetDelegate;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieImageAsset;
import com.airbnb.lottie.TextDelegate;
import com.airbnb.lottie.TextPropertyLottie;
import com.airbnb.lottie.model.KeyPath;
import com.ixvofen.pinreel.CanvasLottieDrawable;
import com.ixvofen.pinreel.Config;
import com.ixvofen.pinreel.FontManager;
import com.ixvofen.pinreel.Utils;
import com.ixvofen.pinreel.helpers.MathHelper;
import com.ixvofen.pinreel.listeners.OnDoneListener;
import com.ixvofen.pinreel.objects.CurrentNextTextproperty;
import com.ixvofen.pinreel.objects.ElementPropertyCount;
import com.ixvofen.pinreel.properties.ColorGroupProperty;
import com.ixvofen.pinreel.properties.ColorProperty;
import com.ixvofen.pinreel.properties.ImageProperty;
import com.ixvofen.pinreel.properties.Property;
import com.ixvofen.pinreel.properties.TextProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnimationElement extends DesignElement {
    /**
     * Source animation data plus the drawable built in initialise; onDestroy sets it back to null.
     */
    public Element element;

    //Lottie

    public LottieComposition comp;
    //The editable properties (colors, texts, images) inside this element.

    public Property[] properties;

    /**
     * Extra density factor multiplied into the drawable scale with videoScaleFactor and scale. It
     * is set by setVideoScaleFactor and reused by setScale, and its default of 1 leaves the scale
     * unchanged until then.
     */
    float elementDpScaleCorrection = 1;
    /**
     * Text properties by textKey, rebuilt by setFontDelegates and read by the font, text-style and
     * text-bound delegates; with duplicate keys the later property wins.
     */
    private HashMap<String, TextProperty> propertyKeyMap = new HashMap<>();
    /**
     * Image properties by Lottie image asset id, rebuilt by setImageDelegates for the image
     * delegate; with duplicate ids the later property wins.
     */
    private HashMap<String, ImageProperty> propertyKey = new HashMap<>();
    /**
     * Lazy cache of per-type property counts; null until getPropertiesCount first runs.
     */
    ElementPropertyCount elementPropertyCount = null;

    public AnimationElement() {
    }

    /**
     * Stores the element's properties through setProperties; comp is still null here, so
     * refreshProperties returns at once and drawable work waits for initialise.
     */
    public AnimationElement(Element elm) {
        this.element = elm;
        setProperties(elm.properties);
        this.enableAspectRatio = elm.enableAspectRatio;
    }

    @Override
    public String getDescription() {
        // Prefers the first property's text when it is a text property, otherwise the element
        // name; requires properties to be non-null.
        if (properties.length > 0) {
            if (properties[0] instanceof TextProperty) {
                return ((TextProperty) properties[0]).getText();
            }
        }
        return element.name;
    }

    @Override
    public Bitmap getMiniThumb(int frame, Context ctx, float reqWidth, float reqHeight) {
        float newWidth = 0;
        float newHeight = 0;
        Log.v("draw", "thumb:" + reqWidth + " _ " + reqHeight);
        Log.v("draw", "img:" + getBounds().width() + " _ " + getBounds().height());

        if (getPropertiesCount().totalImg > 0) {
            Log.v("draw", "img");
            // Fits the bounds to the request along the longer side, keeping the aspect ratio:
            // bounds 400x200 with a 100x100 request give 100x50, while 200x400 give 50x100.
            if (getBounds().height() < getBounds().width()) {
                //horizontal
                newWidth = reqWidth;
                newHeight = ((reqWidth * getBounds().height()) / getBounds().width());
            } else {
                //vertical
                newHeight = reqHeight;
                newWidth = ((reqHeight * getBounds().width()) / getBounds().height());
            }
        } else {
            if (getBounds().height() < getBounds().width()) {
                //horizontal
                newWidth = reqWidth;
                newHeight = ((reqWidth * getBounds().height()) / getBounds().width());
            } else {
                //vertical
                newHeight = reqHeight;
                newWidth = ((reqHeight * getBounds().width()) / getBounds().height());
            }
        }
        Log.v("draw", "thumb  ee:" + newWidth + " _ " + newHeight);

        // The frame is passed as is, unlike setFrame, which subtracts startsAtFrame first.
        element.drawable.setFrame(frame);
        // The bitmap keeps the requested size, so the scaled drawing fills only newWidth by
        // newHeight from the top-left corner.
        Bitmap bitmap = Bitmap.createBitmap((int) reqWidth, (int) reqHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Maps the bounds to the fitted size, e.g. 100/400 = 0.25 on both axes for the 400x200
        // case.
        canvas.scale(newWidth / getBounds().width(), newHeight / getBounds().height());
        boolean r = element.draw(canvas);
        // A failed draw returns null rather than a blank bitmap.
        if (!r)
            return null;
        return bitmap;
    }


    /**
     * Stores the array as given; a null array is kept and skips the listener wiring and the
     * refresh.
     */
    public void setProperties(Property... properties) {
        this.properties = properties;
        if (properties == null)
            return;

        //add listener to text properties (to listen for changes)
        for (int i = 0; i < properties.length; i++) {
            if (properties[i] instanceof TextProperty) {
                ((TextProperty) properties[i]).setOnTextChanged(new OnDoneListener<String>() {
                    @Override
                    public void onSuccess(String result) {
                        AnimationElement.this.updateTextProperties();
                    }
                });
            }
        }

        // Takes effect only once comp exists, see refreshProperties.
        refreshProperties();
    }

    /**
     * Parse failures are only logged, leaving properties unchanged.
     */
    public void setProperties(JSONArray properties) {
        try {
            setProperties(Property.multipleFromJSON(properties));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pushes the whole property state into the drawable: each property's value, the image scale,
     * the texts, then the font and image delegates. It can run repeatedly, since the delegate maps
     * are cleared and rebuilt each time.
     */
    public void refreshProperties() {
        //safety check
        if (comp == null)
            return;

        //update colour properties
        if (properties != null) {
            for (int i = 0; i < properties.length; i++) {
                Log.v("color", "setDrawable ColorGroupProperty " + properties[i].toJson());
                // Each property type applies its own value to the drawable, given the composition.
                properties[i].setDrawable(element.drawable, comp);
            }
        }
        // Image properties get the current element scale, the same value setScale later passes
        // them.
        setImageAssetsScaleFactor(scale);

        //set text
        updateTextProperties();

        setFontDelegates();

        setImageDelegates();
    }

    /**
     * Parses the composition synchronously, using the element id as Lottie's cache key; a new
     * element (id 0) gets none, so that each is parsed from its own JSON.
     */
    public void initialise(Context context) {
        super.initialise(context);
        try {
            //lottie
            comp = LottieCompositionFactory.fromJsonStringSync(element.elementJson, element.id == 0 ? null : "" + element.id).getValue();
            // A new drawable is created on each call and bound to the composition; image assets
            // are looked up under the images/ folder.
            element.drawable = new CanvasLottieDrawable(context);
            element.drawable.setComposition(comp);
            element.drawable.setImagesAssetsFolder("images/");

            //set properties
            refreshProperties();

            //get all paths (for debugging)
            if (Config.DEBUG) {
                // The ** wildcard matches every key path; they are logged to help find property
                // keys.
                List<KeyPath> keys = element.drawable.resolveKeyPath(new KeyPath("**"));

                for (int i = 0; i < keys.size(); i++) {
                    Log.v("paths", "" + keys.get(i).toString());
                }
            }

            setFontDelegates();

            setImageDelegates();
        } catch (NullPointerException exc) {
            exc.printStackTrace();

        }
    }

    /**
     * Each property is counted once, under the first type that matches in this order, so
     * ColorGroupProperty is tested before ColorProperty; the result is cached after the first
     * call.
     */
    public ElementPropertyCount getPropertiesCount() {
        if (elementPropertyCount != null)
            return elementPropertyCount;
        elementPropertyCount = new ElementPropertyCount();
        if (properties != null && properties.length > 0) {

            for (int i = 0; i < properties.length; i++) {
                if (properties[i] instanceof ColorGroupProperty) {
                    elementPropertyCount.totalColorGroup++;
                } else if (properties[i] instanceof TextProperty) {
                    elementPropertyCount.totalText++;
                } else if (properties[i] instanceof ColorProperty) {
                    elementPropertyCount.totalColor++;
                } else if (properties[i] instanceof ImageProperty) {
                    elementPropertyCount.totalImg++;
                }
            }
        }
        return elementPropertyCount;
    }

    /**
     * Finds the text property whose textKey matches currentTxt and the next text property after it
     * in array order. With texts A, B, C and currentTxt B, current is B and next is C. With C,
     * next stays null, and with an unknown key both are null. If two share the key, the first is
     * current and the second becomes next.
     */
    public CurrentNextTextproperty getNextTextProperty(TextProperty currentTxt) {
        TextProperty current = null;
        TextProperty next = null;
        if (properties != null && properties.length > 0) {

            for (int i = 0; i < properties.length; i++) {
                if (properties[i] instanceof TextProperty) {
                    if (current != null) {
                        next = (TextProperty) properties[i];
                        break;
                    }
                    //if equal, set to 'current'
                    if (((TextProperty) properties[i]).textKey.equals(currentTxt.textKey)) {
                        Log.v("textproperty", "textKey:" + ((TextProperty) properties[i]).textKey);
                        current = (TextProperty) properties[i];
                    }
                }
            }
        }
        CurrentNextTextproperty output = new CurrentNextTextproperty();
        output.current = current;
        output.next = next;
        return output;
    }

    /**
     * Returns the first text property in array order, or null when there is none or properties is
     * null.
     */
    public TextProperty getFirstTextProperty() {
        if (properties != null && properties.length > 0) {

            for (int i = 0; i < properties.length; i++) {
                if (properties[i] instanceof TextProperty) {
                    return (TextProperty) properties[i];
                }
            }
        }
        return null;
    }

    /**
     * Collects the text of each text property in order, null texts included; empty when there are
     * no properties.
     */
    public List<String> getKeywords() {
        List<String> keywords = new ArrayList<>();

        if (properties != null && properties.length > 0) {

            for (int i = 0; i < properties.length; i++) {
                if (properties[i] instanceof TextProperty) {
                    keywords.add(((TextProperty) properties[i]).getText());
                }
            }
        }
        return keywords;
    }

    /**
     * Passes the element scale to every image property; the parameter shadows the scale field.
     */
    private void setImageAssetsScaleFactor(float scale) {
        if (properties != null && properties.length > 0) {
            for (int i = 0; i < properties.length; i++) {
                if (properties[i] instanceof ImageProperty) {
                    ((ImageProperty) properties[i]).setRequiredScale(scale);
                }
            }

        }
    }

    @Override
    public List<Media> setMediaFromWizard(Context ctx, Design design, List<Media> mediaList) {
        for (int i = 0; i < properties.length; i++) {
            if (properties[i] instanceof ImageProperty) {
                if (mediaList.size() > 0) {
                    mediaList = ((ImageProperty) properties[i]).setImageFromMedia(ctx, mediaList);
                }
            }
        }
        return mediaList;
    }

    @Override
    public void setAssets(HashMap<String, Asset> assetsHashMap) {
        for (int i = 0; i < properties.length; i++) {
            if (properties[i] instanceof ImageProperty) {
                ((ImageProperty) properties[i]).setAsset(assetsHashMap);
            }
        }
    }

    /**
     * Collects the assets of image properties that have one, in property order; properties must be
     * non-null.
     */
    @Override
    public List<Asset> getAssets() {
        List<Asset> assets = new ArrayList<>();
        for (int i = 0; i < properties.length; i++) {
            if (properties[i] instanceof ImageProperty) {
                if (((ImageProperty) properties[i]).asset != null)
                    assets.add(((ImageProperty) properties[i]).asset);
            }
        }
        return assets;
    }

    /**
     * Set the delegates for images iff the property [ImageProperty] was found
     */
    private void setImageDelegates() {
        if (properties != null && properties.length > 0) {
            // Cleared before rebuilding so keys of properties no longer present do not linger.
            propertyKey.clear();
            for (int i = 0; i < properties.length; i++) {
                if (properties[i] instanceof ImageProperty) {
                    propertyKey.put(((ImageProperty) properties[i]).key, (ImageProperty) properties[i]);
                }
            }
            // Lottie asks this delegate for each image asset. Ids without a matching image
            // property get null, and matched ones get the property's processed scalable bitmap.
            element.drawable.setImageAssetDelegate(new ImageAssetDelegate() {
                @Override
                public BitmapScalable fetchBitmap(LottieImageAsset asset) {
                    if (!propertyKey.containsKey(asset.getId())) {
                        return null;
                    }
                    return propertyKey.get(asset.getId()).getProcessedImgScaleable();
                }
            });

        }
    }

    /**
     * Set the delegate for the font iff a text property was found
     */
    private void setFontDelegates() {
        if (properties != null && properties.length > 0) {
            // Cleared before rebuilding so the delegates below only see current text properties.
            propertyKeyMap.clear();
            for (int i = 0; i < properties.length; i++) {
                if (properties[i] instanceof TextProperty) {
                    propertyKeyMap.put(((TextProperty) properties[i]).textKey, (TextProperty) properties[i]);
                }
            }

            // Unknown keys, and fonts FontManager cannot provide, fall back to the default
            // typeface; otherwise the property's font name and its bold and italic flags pick the
            // font.
            element.drawable.setFontAssetDelegate(new FontAssetDelegate() {
                @Override
                public Typeface fetchFont(String fontFamily, String textKey) {
                    if (!propertyKeyMap.containsKey(textKey)) {
                        return Typeface.DEFAULT;
                    }
                    //get the property (to determine if bold / italic)
                    TextProperty property = propertyKeyMap.get(textKey);
                    Typeface font = FontManager.getFont(property.fontName, property.bold, property.italic);
                    if (font == null) {
                        return Typeface.DEFAULT;
                    }
                    return font;
                }
            });
            // Supplies per-key text styling from the property, or null for unknown keys.
            element.drawable.setTextPropertyDelegate(new LottieDrawable.TextPropertyDelegate() {
                @Override
                public TextPropertyLottie onGetTextProperty(String textKey) {
                    if (!propertyKeyMap.containsKey(textKey)) {
                        return null;
                    }
                    TextProperty property = propertyKeyMap.get(textKey);
                    if (property == null) {
                        return null;
                    }
                    return property.getLottieTextProperty();
                }
            });
            // Receives each text layer's rectangle and stores it on the matching property, where
            // getTextPropertyFromPosition later hit-tests it.
            element.drawable.setTextBoundaryDelegate(new LottieDrawable.TextBoundaryDelegate() {
                @Override
                public void onGetTextBound(String textKey, Rect rect) {
                    if (!propertyKeyMap.containsKey(textKey)) {
                        return;
                    }
                    TextProperty property = propertyKeyMap.get(textKey);
                    if (property == null) {
                        return;
                    }
                    if (property.textKey.equals(textKey)) {
                        // Width and height are multiplied by the drawable scale while left and top
                        // stay, then the rect is offset by the element position. For example, rect
                        // (10,20,110,70) at scale 2 and position (300,400) gives
                        // (310,420,510,520).
                        float textScaleFactor = element.drawable.getScale();
                        property.textBound = new Rect(rect.left, rect.top, (int) (rect.left + ((rect.width()) * textScaleFactor)), (int) (rect.top + ((rect.height()) * textScaleFactor)));
                        property.textBound.offset((int) getX(), (int) getY());
                    }
                }
            });

        }
    }

    /**
     * Builds a new TextDelegate holding every non-null text by its key and installs it in one
     * step, replacing the previous delegate; null texts are skipped.
     */
    public void updateTextProperties() {
        if (properties != null && properties.length > 0) {
            //set text on lottie
            TextDelegate textDelegate = new TextDelegate(element.drawable);

            for (int i = 0; i < properties.length; i++) {
                if (properties[i] instanceof TextProperty && ((TextProperty) properties[i]).getText() != null) {
                    textDelegate.setText(((TextProperty) properties[i]).textKey, ((TextProperty) properties[i]).getText());

                }
            }

            element.drawable.setTextDelegate(textDelegate);
        }
    }


    /**
     * Returns the first text property whose stored bound contains the point, taking the element's
     * rotation around its rotate anchor into account. Properties with no bound reported yet are
     * skipped.
     */
    public TextProperty getTextPropertyFromPosition(int x, int y) {
        Point anchor = getRotateAnchor();
        for (int i = 0; i < properties.length; i++) {
            if (properties[i] instanceof TextProperty && ((TextProperty) properties[i]).textBound != null) {

                if (MathHelper.contains(((TextProperty) properties[i]).textBound, rotation, x, y, anchor.x, anchor.y)) {
                    return (TextProperty) properties[i];
                }
            }
        }
        return null;
    }

    @Override
    public boolean isLoopable() {
        return element.loopable;
    }

    /**
     * Frame count from the drawable's max frame, truncated to int.
     */
    @Override
    public int getDurationFrames() {
        return (int) element.drawable.getMaxFrame();
    }

    /**
     * Converts a timeline frame to the element's local frame: with startsAtFrame 30, timeline
     * frame 45 sets frame 15. When frameInElement rejects the frame, the drawable is untouched and
     * false is returned.
     */
    @Override
    public boolean setFrame(int frame) {
        if (frameInElement(frame)) {
            element.drawable.setFrame(frame - startsAtFrame);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public float getWidth() {
        return element.drawable.getBounds().width();
    }

    @Override
    public float getHeight() {
        return element.drawable.getBounds().height();
    }

    @Override
    protected Rect getBoundsFromOrigin() {
        return element.drawable.getBounds();
    }

    /**
     * Clamps to at least 0.05, then sets the drawable scale to videoScaleFactor times scale times
     * the density correction, e.g. 1.5 * 0.8 * 2 = 2.4. The clamped value is also passed to image
     * properties and kept even before the drawable exists.
     */
    @Override
    public void setScale(float value) {
        if (value < 0.05f)
            value = 0.05f;
        scale = value;
        if (element.drawable != null)
            element.drawable.setScale(videoScaleFactor * scale * elementDpScaleCorrection);
        setImageAssetsScaleFactor(value);
    }

    /**
     * Ignored unless enableAspectRatio; values below 0.2 are clamped and both ratios are sent to
     * the drawable together.
     */
    @Override
    public void setAspectRatioW(float value) {
        if (!enableAspectRatio)
            return;
        if (value < 0.2f)
            value = 0.2f;
        aspectRatioW = value;
        if (element.drawable != null)
            element.drawable.setAspectRatio(aspectRatioW, aspectRatioH);
    }

    /**
     * Mirrors setAspectRatioW for the height ratio.
     */
    @Override
    public void setAspectRatioH(float value) {
        if (!enableAspectRatio)
            return;
        if (value < 0.2f)
            value = 0.2f;
        aspectRatioH = value;
        if (element.drawable != null)
            element.drawable.setAspectRatio(aspectRatioW, aspectRatioH);
    }

    /**
     * Stores both factors so later setScale calls reuse them, then reapplies scale and aspect
     * ratio if the drawable exists.
     */
    @Override
    public void setVideoScaleFactor(float scaleFactor, float elementDpScale) {
        videoScaleFactor = scaleFactor;
        elementDpScaleCorrection = elementDpScale;
        if (element.drawable != null) {
            element.drawable.setScale(videoScaleFactor * scale * elementDpScale);
            element.drawable.setAspectRatio(aspectRatioW, aspectRatioH);
        }
    }

    /**
     * Restores this element's state from another AnimationElement and ignores other types.
     * Properties are matched by array index and copied only where both hold the same type, so both
     * arrays are expected to line up.
     */
    @Override
    public void copyFrom(DesignElement from) throws OutOfMemoryError {
        if (!(from instanceof AnimationElement))
            return;
        super.copyFrom(from);
        AnimationElement animationElement = (AnimationElement) from;
        // Unlike DesignElement.copyFrom, the animations come along, so undoing an edit restores them.
        animations = animationElement.animations.clone();
        // With no properties, only the base state and animations are copied.
        if (properties == null)
            return;
        for (int i = 0; i < properties.length; i++) {
            if (properties[i] instanceof ColorGroupProperty && animationElement.properties[i] instanceof ColorGroupProperty)
                ((ColorGroupProperty) properties[i]).undo((ColorGroupProperty) animationElement.properties[i]);
            else if (properties[i] instanceof TextProperty && animationElement.properties[i] instanceof TextProperty)
                ((TextProperty) properties[i]).copy((TextProperty) animationElement.properties[i]);
            else if (properties[i] instanceof ColorProperty && animationElement.properties[i] instanceof ColorProperty)
                ((ColorProperty) properties[i]).setColor(((ColorProperty) animationElement.properties[i]).color);
            else if (properties[i] instanceof ImageProperty && animationElement.properties[i] instanceof ImageProperty)
                ((ImageProperty) properties[i]).undo((ImageProperty) animationElement.properties[i]);
        }
    }

    /**
     * Carries content over from an element whose property layout may differ: the base state first,
     * then images in order, then texts, regrouped when the text counts differ.
     */
    public void copyFromDifferent(DesignElement from) throws OutOfMemoryError {
        if (!(from instanceof AnimationElement))
            return;
        super.copyFrom(from);
        AnimationElement animationElement = (AnimationElement) from;

        Property[] oldProps = animationElement.properties;
        if (properties == null)
            return;
        //setImage
        int nextImage = 0;
        // Pairs each old image with the next unused new image property, keeping order: old images
        // X and Y go to the first and second image slots, and surplus old images are dropped.
        for (int i = 0; i < oldProps.length; i++) {
            for (int ii = nextImage; ii < properties.length; ii++) {
                if (properties[ii] instanceof ImageProperty && oldProps[i] instanceof ImageProperty) {
                    ((ImageProperty) properties[ii]).copySync((ImageProperty) oldProps[i]);
                    nextImage = ii + 1;
                    break;
                }
            }
        }

        //setText
        int totalTxt = getPropertiesCount().totalText;
        if (totalTxt > 0) {
            Log.v("changetxt", "totalTxt: " + totalTxt);
            List<String> oldTxt = new ArrayList<>();
            for (int i = 0; i < oldProps.length; i++) {
                if (oldProps[i] instanceof TextProperty) {
                    Log.v("changetxt", "old: " + ((TextProperty) oldProps[i]).getText());
                    oldTxt.add(((TextProperty) oldProps[i]).getText());
                }
            }
            //modify text if lines count is different
            if (totalTxt != oldTxt.size()) {
                // When the counts differ, Utils.reOrganiseTextInLines reshapes the old texts into
                // totalTxt entries.
                oldTxt = Utils.reOrganiseTextInLines(oldTxt, totalTxt);
            }
            // Hands out the texts to text properties in order; once the list is empty, the
            // remaining properties keep their text.
            for (int i = 0; i < properties.length; i++) {
                if (properties[i] instanceof TextProperty && oldTxt.size() > 0) {
                    ((TextProperty) properties[i]).setText(oldTxt.remove(0));
                }

            }
        }
    }

    @Override
    public void fromJSON(JSONObject json) {
        // Base fields load first. An embedded element replaces element and its properties, and a
        // top-level properties array, if present, then overrides those.
        super.fromJSON(json);
        try {
            if (json.has("element")) {
                element = new Element();
                element.fromJSON(json.getJSONObject("element"));
                setProperties(element.properties);
                this.enableAspectRatio = element.enableAspectRatio;
            }
            if (json.has("properties"))
                setProperties(json.getJSONArray("properties"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public JSONObject toJSONObject() {
        // Writes element_id and the full element when present; a null properties array is written
        // as an empty string, not an array.
        JSONObject json = super.toJSONObject();
        try {
            if (element != null) {
                json.put("element_id", element.id);
                json.put("element", element.toJSONObject());
            }
            if (properties == null) {
                json.put("properties", "");
                Log.e("undo", "null prop");
            } else
                json.put("properties", Property.multipleToJson(properties));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }


    @Override
    public void onDestroy() {
        // Stops playback and drops the composition from the drawable, then releases both
        // references; methods that dereference element must not be called afterwards.
        if (element != null && element.drawable != null) {
            element.drawable.cancelAnimation();
            element.drawable.clearComposition();
        }
        element = null;
        comp = null;
    }
}
