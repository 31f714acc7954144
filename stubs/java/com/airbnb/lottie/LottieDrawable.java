// Stand-in for com.airbnb.lottie.LottieDrawable of the project's Lottie fork (a renderer, so a plain one):
// its text-property and text-boundary delegates, setScale/getScale, setAspectRatio, updateBitmap with a
// BitmapScalable, getDefaultColor and getJsonTextList, and the public members the project calls.
package com.airbnb.lottie;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.Pair;

import com.airbnb.BitmapScalable;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieFrameInfo;
import com.airbnb.lottie.value.SimpleLottieValueCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Draws a composition statically at the canvas origin, scaled by scale times the aspect ratio:
 * solid layers (ty 1), image layers (ty 2), the rectangles and ellipses of shape layers (ty 4)
 * with their solid fills and strokes, and text layers (ty 5), each at its layer's (and shape
 * group's) first-keyframe anchor, position and scale, while the frame lies in the layer's ip-op.
 * No keyframe animation, masks, effects, paths, parenting or precomps. Colours can be overridden
 * through value callbacks, images come from updateBitmap or the image delegate, and texts from the
 * text, font and text-property delegates. The bounds are the composition size times that scale.
 */
public class LottieDrawable extends Drawable {
    public static final int RESTART = ValueAnimator.RESTART;
    public static final int INFINITE = ValueAnimator.INFINITE;

    /** Per text layer, keyed by its original text: a font-size change and a background. */
    public interface TextPropertyDelegate {
        TextPropertyLottie onGetTextProperty(String textKey);
    }

    /**
     * Told, each time a text layer is drawn, where its text is: left and top in the drawable's
     * pixels, width and height before the drawable's scale (the caller multiplies them by getScale).
     */
    public interface TextBoundaryDelegate {
        void onGetTextBound(String textKey, Rect rect);
    }

    private LottieComposition composition;
    private float scale = 1;
    private float aspectRatioW = 1;
    private float aspectRatioH = 1;
    private int frame;
    private int alpha = 255;
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    /** {KeyPath, property, callback}, later ones first in effect. */
    private final List<Object[]> valueCallbacks = new ArrayList<>();
    private final Map<String, BitmapScalable> bitmaps = new HashMap<>();
    private ImageAssetDelegate imageAssetDelegate;
    private FontAssetDelegate fontAssetDelegate;
    private TextDelegate textDelegate;
    private TextPropertyDelegate textPropertyDelegate;
    private TextBoundaryDelegate textBoundaryDelegate;

    public LottieDrawable() {
        animator.addUpdateListener(animation -> {
            frame = (int) (float) (Float) animation.getAnimatedValue();
            invalidateSelf();
        });
    }

    public boolean setComposition(LottieComposition composition) {
        if (this.composition == composition) {
            return false;
        }
        this.composition = composition;
        animator.setFloatValues(composition.startFrame, composition.endFrame);
        animator.setDuration((long) ((composition.endFrame - composition.startFrame) / composition.frameRate * 1000));
        frame = (int) composition.startFrame;
        updateBounds();
        return true;
    }

    public void clearComposition() {
        animator.cancel();
        composition = null;
        invalidateSelf();
    }

    /** Has no effect here: the stand-in draws images only from updateBitmap and the image delegate. */
    public void setImagesAssetsFolder(String imageAssetsFolder) {
    }

    public void setImageAssetDelegate(ImageAssetDelegate delegate) {
        imageAssetDelegate = delegate;
        invalidateSelf();
    }

    public void setFontAssetDelegate(FontAssetDelegate delegate) {
        fontAssetDelegate = delegate;
        invalidateSelf();
    }

    public void setTextDelegate(TextDelegate delegate) {
        textDelegate = delegate;
        invalidateSelf();
    }

    public void setTextPropertyDelegate(TextPropertyDelegate delegate) {
        textPropertyDelegate = delegate;
        invalidateSelf();
    }

    public void setTextBoundaryDelegate(TextBoundaryDelegate delegate) {
        textBoundaryDelegate = delegate;
    }

    /** Replaces the image of an asset; it wins over the image delegate. */
    public void updateBitmap(String assetId, BitmapScalable bitmap) {
        bitmaps.put(assetId, bitmap);
        invalidateSelf();
    }

    /** A callback for the same key path and property replaces the earlier one. */
    public <T> void addValueCallback(KeyPath keyPath, T property, SimpleLottieValueCallback<T> callback) {
        for (int i = valueCallbacks.size() - 1; i >= 0; i--) {
            if (valueCallbacks.get(i)[1] == property && ((KeyPath) valueCallbacks.get(i)[0]).keys.equals(keyPath.keys)) {
                valueCallbacks.remove(i);
            }
        }
        valueCallbacks.add(new Object[]{keyPath, property, callback});
        invalidateSelf();
    }

    /** Every layer and named shape item (group, fill, stroke, ...) whose name path matches. */
    public List<KeyPath> resolveKeyPath(KeyPath keyPath) {
        List<KeyPath> resolved = new ArrayList<>();
        for (Pair<List<String>, JSONObject> element : elements()) {
            if (keyPath.matches(element.first)) {
                resolved.add(new KeyPath(element.first.toArray(new String[0])));
            }
        }
        return resolved;
    }

    /** The composition's own colour of the first fill, stroke, solid or text the key path matches; 0 if none. */
    public int getDefaultColor(KeyPath keyPath) {
        for (Pair<List<String>, JSONObject> element : elements()) {
            Integer color = ownColor(element.second);
            if (color != null && keyPath.matches(element.first)) {
                return color;
            }
        }
        return 0;
    }

    /** The original text of each text layer, in layer order: the keys of the text delegates. */
    public List<String> getJsonTextList() {
        List<String> texts = new ArrayList<>();
        for (int i = 0; composition != null && i < composition.layers.length(); i++) {
            JSONObject document = textDocument(composition.layers.optJSONObject(i));
            if (document != null) {
                texts.add(document.optString("t"));
            }
        }
        return texts;
    }

    public void setScale(float scale) {
        this.scale = scale;
        updateBounds();
    }

    public float getScale() {
        return scale;
    }

    /** Stretches the drawing and the bounds by these factors on top of the scale. */
    public void setAspectRatio(float aspectRatioW, float aspectRatioH) {
        this.aspectRatioW = aspectRatioW;
        this.aspectRatioH = aspectRatioH;
        updateBounds();
    }

    public void setFrame(int frame) {
        this.frame = frame;
        if (animator.isRunning() && composition != null && composition.endFrame > composition.startFrame) {
            animator.setCurrentFraction((frame - composition.startFrame) / (composition.endFrame - composition.startFrame));
        }
        invalidateSelf();
    }

    public int getFrame() {
        return frame;
    }

    public float getMaxFrame() {
        return composition == null ? 0 : composition.endFrame;
    }

    public void setRepeatCount(int count) {
        animator.setRepeatCount(count);
    }

    public void setRepeatMode(int mode) {
        animator.setRepeatMode(mode);
    }

    /** Runs the frame counter from the in to the out frame; the drawing stays static. */
    public void playAnimation() {
        if (composition != null) {
            animator.start();
        }
    }

    public void cancelAnimation() {
        animator.cancel();
    }

    public void addAnimatorUpdateListener(ValueAnimator.AnimatorUpdateListener listener) {
        animator.addUpdateListener(listener);
    }

    private void updateBounds() {
        if (composition != null) {
            setBounds(0, 0, getIntrinsicWidth(), getIntrinsicHeight());
            invalidateSelf();
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return composition == null ? -1 : (int) (composition.width * scale * aspectRatioW);
    }

    @Override
    public int getIntrinsicHeight() {
        return composition == null ? -1 : (int) (composition.height * scale * aspectRatioH);
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void draw(Canvas canvas) {
        if (composition == null) {
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(scale * aspectRatioW * composition.dpScale, scale * aspectRatioH * composition.dpScale);
        canvas.save();
        canvas.concat(scaleMatrix);
        // The first layer is the top one, so draw from the last.
        for (int i = composition.layers.length() - 1; i >= 0; i--) {
            JSONObject layer = composition.layers.optJSONObject(i);
            if (layer == null || frame < layer.optDouble("ip", composition.startFrame) || frame >= layer.optDouble("op", composition.endFrame)) {
                continue;
            }
            List<String> path = Collections.singletonList(layer.optString("nm"));
            Matrix layerMatrix = transform(layer.optJSONObject("ks"));
            canvas.save();
            canvas.concat(layerMatrix);
            switch (layer.optInt("ty", -1)) {
                case 1:
                    paint.setColor(Color.parseColor(layer.optString("sc", "#000000")));
                    drawArea(canvas, path, paint, new RectF(0, 0, layer.optInt("sw"), layer.optInt("sh")), null);
                    break;
                case 2:
                    drawImage(canvas, path, paint, composition.getImages().get(layer.optString("refId")));
                    break;
                case 4:
                    drawShapes(canvas, path, layer.optJSONArray("shapes"), paint);
                    break;
                case 5:
                    layerMatrix.postConcat(scaleMatrix);
                    drawText(canvas, path, textDocument(layer), paint, layerMatrix);
                    break;
                default:
                    break;
            }
            canvas.restore();
        }
        canvas.restore();
    }

    private void drawImage(Canvas canvas, List<String> path, Paint paint, LottieImageAsset asset) {
        if (asset == null) {
            return;
        }
        BitmapScalable image = bitmaps.get(asset.getId());
        if (image == null && imageAssetDelegate != null) {
            image = imageAssetDelegate.fetchBitmap(asset);
        }
        if (image == null || image.bitmap == null || image.bitmap.isRecycled()) {
            return;
        }
        paint.setColorFilter(value(path, LottieProperty.COLOR_FILTER, null));
        paint.setAlpha(alpha);
        // The bitmap is image.scale times the asset size: fitting it into the asset's size undoes that.
        canvas.drawBitmap(image.bitmap, null, new RectF(0, 0, asset.getWidth(), asset.getHeight()), paint);
        paint.setColorFilter(null);
    }

    /** Fills and strokes paint the rectangles and ellipses of their own group. */
    private void drawShapes(Canvas canvas, List<String> parent, JSONArray items, Paint paint) {
        if (items == null) {
            return;
        }
        Path geometry = new Path();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            String type = item == null ? "" : item.optString("ty");
            if (type.equals("rc") || type.equals("el")) {
                double[] center = value(item, "p", 0, 0);
                double[] size = value(item, "s", 0, 0);
                RectF rect = new RectF((float) (center[0] - size[0] / 2), (float) (center[1] - size[1] / 2),
                        (float) (center[0] + size[0] / 2), (float) (center[1] + size[1] / 2));
                float radius = (float) value(item, "r", 0)[0];
                if (type.equals("el")) {
                    geometry.addOval(rect, Path.Direction.CW);
                } else {
                    geometry.addRoundRect(rect, radius, radius, Path.Direction.CW);
                }
            }
        }
        for (int i = items.length() - 1; i >= 0; i--) {
            JSONObject item = items.optJSONObject(i);
            if (item == null) {
                continue;
            }
            List<String> path = new ArrayList<>(parent);
            path.add(item.optString("nm"));
            String type = item.optString("ty");
            if (type.equals("gr")) {
                canvas.save();
                canvas.concat(transform(groupTransform(item)));
                drawShapes(canvas, path, item.optJSONArray("it"), paint);
                canvas.restore();
            } else if (type.equals("fl") || type.equals("st")) {
                paint.setColor(ownColor(item));
                paint.setStyle(type.equals("st") ? Paint.Style.STROKE : Paint.Style.FILL);
                paint.setStrokeWidth((float) value(item, "w", 1)[0]);
                drawArea(canvas, path, paint, null, geometry);
                paint.setStyle(Paint.Style.FILL);
            }
        }
    }

    /** Draws a rect or a path in the paint's colour, or the colour and filter the callbacks give. */
    private void drawArea(Canvas canvas, List<String> path, Paint paint, RectF rect, Path geometry) {
        int color = value(path, LottieProperty.COLOR, paint.getColor());
        paint.setColor(color);
        paint.setAlpha(Color.alpha(color) * alpha / 255);
        paint.setColorFilter(value(path, LottieProperty.COLOR_FILTER, null));
        if (rect != null) {
            canvas.drawRect(rect, paint);
        } else {
            canvas.drawPath(geometry, paint);
        }
        paint.setColorFilter(null);
    }

    /**
     * Point text from the layer's origin: lines split at returns, justified by j (0 left, 1 right,
     * 2 centre), lh apart, with the background of the text-property delegate behind them.
     */
    private void drawText(Canvas canvas, List<String> path, JSONObject document, Paint paint, Matrix toDrawable) {
        if (document == null) {
            return;
        }
        String textKey = document.optString("t");
        String text = textDelegate == null ? textKey : textDelegate.getText(textKey);
        TextPropertyLottie property = textPropertyDelegate == null ? null : textPropertyDelegate.onGetTextProperty(textKey);
        Typeface typeface = fontAssetDelegate == null ? null : fontAssetDelegate.fetchFont(document.optString("f"), textKey);
        float size = (float) document.optDouble("s", 12) + (property != null && property.fontSize != null ? property.fontSize : 0);
        paint.setTypeface(typeface);
        paint.setTextSize(Math.max(size, 1));
        Paint.FontMetrics metrics = paint.getFontMetrics();
        List<String> lines = Arrays.asList(text.split("\r\n|\r|\n|\u0003"));
        float lineHeight = (float) document.optDouble("lh", size * 1.2);
        int justify = document.optInt("j");
        float[] lefts = new float[lines.size()];
        RectF bounds = null;
        for (int i = 0; i < lines.size(); i++) {
            float width = paint.measureText(lines.get(i));
            lefts[i] = justify == 1 ? -width : justify == 2 ? -width / 2 : 0;
            RectF line = new RectF(lefts[i], i * lineHeight + metrics.ascent, lefts[i] + width, i * lineHeight + metrics.descent);
            if (bounds == null) {
                bounds = line;
            } else {
                bounds.union(line);
            }
        }
        TextBackground background = property == null ? null : property.textBackground;
        if (background != null && background.backgroundType != TextBackground.BACK_NONE) {
            RectF back = new RectF(bounds);
            back.inset(-background.backPadding, -background.backPadding);
            paint.setStyle(background.backgroundType == TextBackground.BACK_OUTLINE ? Paint.Style.STROKE : Paint.Style.FILL);
            paint.setStrokeWidth(background.backStrokeWidth);
            paint.setColor(background.backColor);
            paint.setAlpha(Color.alpha(background.backColor) * alpha / 255);
            canvas.drawRoundRect(back, background.backCorner, background.backCorner, paint);
            paint.setStyle(Paint.Style.FILL);
        }
        int color = value(path, LottieProperty.COLOR, argb(document.optJSONArray("fc"), 100));
        paint.setColor(color);
        paint.setAlpha(Color.alpha(color) * alpha / 255);
        paint.setColorFilter(value(path, LottieProperty.COLOR_FILTER, null));
        for (int i = 0; i < lines.size(); i++) {
            canvas.drawText(lines.get(i), lefts[i], i * lineHeight, paint);
        }
        paint.setColorFilter(null);
        paint.setTypeface(null);
        if (textBoundaryDelegate != null) {
            RectF mapped = new RectF();
            toDrawable.mapRect(mapped, bounds);
            textBoundaryDelegate.onGetTextBound(textKey, new Rect((int) mapped.left, (int) mapped.top,
                    (int) (mapped.left + mapped.width() / scale), (int) (mapped.top + mapped.height() / scale)));
        }
    }

    /** The latest non-null value a callback for this property gives at a matching key path. */
    @SuppressWarnings("unchecked")
    private <T> T value(List<String> path, T property, T fallback) {
        for (int i = valueCallbacks.size() - 1; i >= 0; i--) {
            Object[] callback = valueCallbacks.get(i);
            if (callback[1] == property && ((KeyPath) callback[0]).matches(path)) {
                T value = ((SimpleLottieValueCallback<T>) callback[2]).getValue(new LottieFrameInfo<>());
                if (value != null) {
                    return value;
                }
            }
        }
        return fallback;
    }

    /** Layers and their named shape items, each with its path of names. */
    private List<Pair<List<String>, JSONObject>> elements() {
        List<Pair<List<String>, JSONObject>> elements = new ArrayList<>();
        for (int i = 0; composition != null && i < composition.layers.length(); i++) {
            JSONObject layer = composition.layers.optJSONObject(i);
            List<String> path = Collections.singletonList(layer.optString("nm"));
            elements.add(new Pair<>(path, layer));
            addShapeElements(path, layer.optJSONArray("shapes"), elements);
        }
        return elements;
    }

    private static void addShapeElements(List<String> parent, JSONArray items, List<Pair<List<String>, JSONObject>> out) {
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item == null || item.optString("ty").equals("tr")) {
                continue;
            }
            List<String> path = new ArrayList<>(parent);
            path.add(item.optString("nm"));
            out.add(new Pair<>(path, item));
            addShapeElements(path, item.optJSONArray("it"), out);
        }
    }

    /** The colour the JSON gives a fill or stroke (c, o), a solid layer (sc) or a text layer (fc). */
    private static Integer ownColor(JSONObject element) {
        String type = element.optString("ty");
        if (type.equals("fl") || type.equals("st")) {
            double[] c = value(element, "c", 0, 0, 0, 1);
            return Color.argb((int) Math.round(255 * (c.length > 3 ? c[3] : 1) * value(element, "o", 100)[0] / 100),
                    (int) Math.round(c[0] * 255), (int) Math.round(c[1] * 255), (int) Math.round(c[2] * 255));
        }
        if (element.has("sc")) {
            return Color.parseColor(element.optString("sc"));
        }
        JSONObject document = textDocument(element);
        return document == null ? null : argb(document.optJSONArray("fc"), 100);
    }

    private static int argb(JSONArray rgb, double opacity) {
        if (rgb == null) {
            return Color.BLACK;
        }
        return Color.argb((int) Math.round(255 * opacity / 100), (int) Math.round(rgb.optDouble(0) * 255),
                (int) Math.round(rgb.optDouble(1) * 255), (int) Math.round(rgb.optDouble(2) * 255));
    }

    /** A text layer's first text document (t.d.k[0].s), or null for other layers. */
    private static JSONObject textDocument(JSONObject layer) {
        JSONObject text = layer == null ? null : layer.optJSONObject("t");
        JSONObject document = text == null ? null : text.optJSONObject("d");
        JSONArray keyframes = document == null ? null : document.optJSONArray("k");
        JSONObject first = keyframes == null ? null : keyframes.optJSONObject(0);
        return first == null ? null : first.optJSONObject("s");
    }

    private static JSONObject groupTransform(JSONObject group) {
        JSONArray items = group.optJSONArray("it");
        for (int i = 0; items != null && i < items.length(); i++) {
            if (items.optJSONObject(i) != null && items.optJSONObject(i).optString("ty").equals("tr")) {
                return items.optJSONObject(i);
            }
        }
        return null;
    }

    /** Position, then scale (in percent), around the anchor point, all from their first keyframe. */
    private static Matrix transform(JSONObject transform) {
        Matrix matrix = new Matrix();
        double[] anchor = value(transform, "a", 0, 0);
        double[] position = value(transform, "p", 0, 0);
        double[] scale = value(transform, "s", 100, 100);
        matrix.setTranslate((float) -anchor[0], (float) -anchor[1]);
        matrix.postScale((float) scale[0] / 100, (float) scale[1] / 100);
        matrix.postTranslate((float) position[0], (float) position[1]);
        return matrix;
    }

    /**
     * An animatable property's value: {"k": value} or, when animated, the start value of its first
     * keyframe {"k": [{"s": value}, ...]}. A number gives one element.
     */
    private static double[] value(JSONObject owner, String key, double... fallback) {
        JSONObject property = owner == null ? null : owner.optJSONObject(key);
        Object k = property == null ? null : property.opt("k");
        if (k instanceof JSONArray && ((JSONArray) k).opt(0) instanceof JSONObject) {
            k = ((JSONArray) k).optJSONObject(0).opt("s");
        }
        if (k instanceof Number) {
            return new double[]{((Number) k).doubleValue()};
        }
        if (!(k instanceof JSONArray) || ((JSONArray) k).length() < fallback.length) {
            return fallback;
        }
        double[] values = new double[((JSONArray) k).length()];
        for (int i = 0; i < values.length; i++) {
            values[i] = ((JSONArray) k).optDouble(i);
        }
        return values;
    }
}
