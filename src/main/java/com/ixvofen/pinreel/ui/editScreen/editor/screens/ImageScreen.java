/*
 * Builds the image editing panel: an Edit tab with eight tool rows and a Filter tab of preview
 * thumbnails, all writing into one shared ImageProperty. A tool either toggles a flip flag or
 * opens a SliderScreen. The slider's callback stores the value and calls refreshProcessedImage,
 * which runs the ImageProcessor over the property and hands the result to setProcessed. The
 * Replace tool starts a Matisse picker whose request code is the property's key hash.
 * onActivityResult sends the picked Unsplash URL or local URI to Glide, and the loaded bitmap
 * becomes the property's new asset and the processor's new source. Filter thumbnails are built
 * lazily and rebuilt only after filtersRendered is cleared, and inflate must have run first
 * because refreshFilters reads tabLayout.
 */
package com.ixvofen.pinreel.ui.editScreen.editor.screens;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;
import com.ixvofen.pinreel.FilterPack;
import com.ixvofen.pinreel.ImageProcessor;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.entities.Asset;
import com.ixvofen.pinreel.properties.ImageProperty;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;

import java.util.List;

/**
 * Image Editor
 */
public class ImageScreen extends EditorScreen {
    /**
     * Compared with TabLayout.Tab.getPosition, so these must follow the order of the tabs in
     * R.id.tabs.
     */
    private static int TAB_EDIT = 0;
    private static int TAB_FILTER = 1;

    /**
     * Indexes into editViews, EDIT_NAMES_RES and EDIT_ICON_RES, which are parallel arrays, so
     * entry k of each belongs to the same tool.
     */
    private static int EDIT_REPLACE = 0;
    private static int EDIT_SCALE = 1;
    private static int EDIT_ROTATE = 2;
    private static int EDIT_FLIP_H = 3;
    private static int EDIT_FLIP_V = 4;
    private static int EDIT_BRIGHTNESS = 5;
    private static int EDIT_SATURATION = 6;
    private static int EDIT_CONTRAST = 7;

    /**
     * Eight entries each, in EDIT_* order; inflate builds one row per name entry and reads the
     * icon at the same index, so both arrays must grow together.
     */
    private static int[] EDIT_NAMES_RES = {
            R.string.replace, R.string.scale, R.string.rotate, R.string.flip_horizontal, R.string.flip_vertical, R.string.brightness, R.string.saturation, R.string.contrast};
    private static int[] EDIT_ICON_RES = {
            R.drawable.ic_add_images, R.drawable.ic_resize, R.drawable.ic_rotate_24dp, R.drawable.ic_flip_h_24dp, R.drawable.ic_flip_v_24dp, R.drawable.ic_brightness_24dp, R.drawable.ic_gradient_24dp, R.drawable.ic_contrast_24dp};

    ImageScreen.Callback callback;
    int defaultColor;
    ImageProperty imageProperty;
    ImageProcessor imageProcessor;
    MaterialButton doneBtn;
    /**
     * Sized 8 to match EDIT_NAMES_RES; a longer name array would overrun it in the inflate loop.
     */
    View[] editViews = new View[8];
    LinearLayout editLayout, filterLayout;
    TabLayout tabLayout;
    /**
     * True once filterLayout holds thumbnails for the current image; cleared when a new image
     * loads or the panel is found empty, so that refreshFilters rebuilds.
     */
    boolean filtersRendered = false;

    public ImageScreen(ImageScreen.Callback callback, int defaultColor) {
        this.callback = callback;
        this.defaultColor = defaultColor;
    }


    /**
     * The processor is built from the original image here and rebuilt whenever the image is
     * replaced, so refreshProcessedImage works on the current source.
     */
    public ImageScreen(ImageProperty imageProperty) {
        this.imageProperty = imageProperty;
        imageProcessor = new ImageProcessor(imageProperty.getOriginalImg());
    }

    @Override
    public View inflate() {
        View view = LayoutInflater.from(activity)
                .inflate(R.layout.editor_image, null);

        editLayout = view.findViewById(R.id.edit);


        // Rows are added in array order, so a row's position in editLayout equals its EDIT_*
        // index.
        for (int i = 0; i < EDIT_NAMES_RES.length; i++) {
            editViews[i] = LayoutInflater.from(activity)
                    .inflate(R.layout.editor_image_edit_item, null);

            ((ImageView) editViews[i].findViewById(R.id.icon)).setImageDrawable(ContextCompat.getDrawable(activity, EDIT_ICON_RES[i]));
            ((TextView) editViews[i].findViewById(R.id.text)).setText(activity.getString(EDIT_NAMES_RES[i]));
            editLayout.addView(editViews[i]);
        }
        editViews[EDIT_REPLACE].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Single-image, portrait-only picker with no preview; the key hash passed to
                // forResult is the request code that onActivityResult checks before accepting a
                // result.
                Matisse.from(activity)
                        .choose(MimeType.ofImage())
                        .unsplash("YOUR_UNSPLASH_ACCESS_KEY")
                        .countable(false)
                        .maxSelectable(1)
                        .showSingleMediaType(true)
                        .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                        .imageEngine(new GlideEngine())
                        .showPreview(false)
                        .forResult(imageProperty.getKeyHash());
            }
        });
        editViews[EDIT_SCALE].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The slider works in whole percent: a scale of 1.25 opens at 125, and a slider
                // value of 150 is stored as 1.5f. The ImageProperty range arrays are read at index
                // 1 here, not at EDIT_SCALE, because their order differs from the tool order.
                openScreen(new SliderScreen(new SliderScreen.Callback() {
                    @Override
                    public void onValueChanged(int value) {
                        imageProperty.scale = ((float) value) / 100.0f;
                        refreshProcessedImage();
                    }
                }, (int) (imageProperty.scale * 100), EDIT_NAMES_RES[EDIT_SCALE], ImageProperty.MIN[1], ImageProperty.MAX[1], ImageProperty.SUFFIX_RES[1], ImageProperty.DEFAULT[1]).setLogaritmic(true));


            }
        });
        editViews[EDIT_FLIP_H].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips need no slider: each tap toggles the flag and reprocesses, so a second tap
                // restores the previous orientation.
                imageProperty.flipH = !imageProperty.flipH;
                refreshProcessedImage();
            }
        });
        editViews[EDIT_FLIP_V].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageProperty.flipV = !imageProperty.flipV;
                refreshProcessedImage();

            }
        });

        editViews[EDIT_BRIGHTNESS].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Brightness is tool index 5 but reads the ImageProperty MIN, MAX, SUFFIX_RES and
                // DEFAULT arrays at index 3; each slider pairs its range and default by that
                // separate index.
                openScreen(new SliderScreen(new SliderScreen.Callback() {
                    @Override
                    public void onValueChanged(int brightness) {
                        imageProperty.brightness = brightness;
                        refreshProcessedImage();
                    }
                }, imageProperty.brightness, EDIT_NAMES_RES[EDIT_BRIGHTNESS], ImageProperty.MIN[3], ImageProperty.MAX[3], ImageProperty.SUFFIX_RES[3], ImageProperty.DEFAULT[3]));

            }
        });
        editViews[EDIT_SATURATION].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openScreen(new SliderScreen(new SliderScreen.Callback() {
                    @Override
                    public void onValueChanged(int value) {
                        imageProperty.saturation = value;
                        refreshProcessedImage();
                    }
                }, imageProperty.saturation, EDIT_NAMES_RES[EDIT_SATURATION], ImageProperty.MIN[2], ImageProperty.MAX[2], ImageProperty.SUFFIX_RES[2], ImageProperty.DEFAULT[2]));

            }
        });
        editViews[EDIT_ROTATE].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rotation reads the ImageProperty arrays at index 0 and stores the slider value
                // unchanged.
                openScreen(new SliderScreen(new SliderScreen.Callback() {
                    @Override
                    public void onValueChanged(int value) {
                        imageProperty.rotation = value;
                        refreshProcessedImage();
                    }
                }, imageProperty.rotation, EDIT_NAMES_RES[EDIT_ROTATE], ImageProperty.MIN[0], ImageProperty.MAX[0], ImageProperty.SUFFIX_RES[0], ImageProperty.DEFAULT[0]));

            }
        });
        editViews[EDIT_CONTRAST].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openScreen(new SliderScreen(new SliderScreen.Callback() {
                    @Override
                    public void onValueChanged(int value) {
                        imageProperty.contrast = value;
                        refreshProcessedImage();
                    }
                }, imageProperty.contrast, EDIT_NAMES_RES[EDIT_CONTRAST], ImageProperty.MIN[4], ImageProperty.MAX[4], ImageProperty.SUFFIX_RES[4], ImageProperty.DEFAULT[4]));

            }
        });


        filterLayout = view.findViewById(R.id.filters);

        tabLayout = view.findViewById(R.id.tabs);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The two panels are swapped by visibility. An empty filter panel forces
                // filtersRendered to false, so refreshFilters rebuilds it even if the flag was
                // left set.
                int index = tab.getPosition();
                if (index == TAB_EDIT) {
                    filterLayout.setVisibility(View.GONE);
                    editLayout.setVisibility(View.VISIBLE);
                } else if (index == TAB_FILTER) {
                    if (filterLayout.getChildCount() == 0)
                        filtersRendered = false;
                    refreshFilters();
                    filterLayout.setVisibility(View.VISIBLE);
                    editLayout.setVisibility(View.GONE);

                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        doneBtn = view.findViewById(R.id.doneBtn);
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        return view;
    }


    /**
     * Builds a leading no-filter entry and then one entry per pack filter, each processed from the
     * thumbnail image with the current property settings. It returns early when there is no
     * thumbnail, when the Filter tab is not selected, or when the thumbnails are already rendered.
     * As a result, an image loaded while the Edit tab shows is rendered on the next switch to
     * Filter.
     */
    private void refreshFilters() {
        if (imageProperty.getThumbImg() == null) return;
        if (tabLayout.getSelectedTabPosition() != TAB_FILTER) return;
        if (filtersRendered) return;
        filterLayout.removeAllViews();

        // first entry is "no filter", followed by every filter of the pack
        for (int i = 0; i < FilterPack.getTotalFilters() + 1; i++) {
            View view = LayoutInflater.from(activity)
                    .inflate(R.layout.editor_image_filter_item, null);
            ImageView icon = view.findViewById(R.id.icon);
            // A new processor per entry keeps the filter set for one thumbnail from being applied
            // to the next.
            ImageProcessor imageProcessor = new ImageProcessor(imageProperty.getThumbImg());

            // Entry i uses filter i but takes its name from index i-1. With three pack filters,
            // tags run from 0 to 3, tag 0 shows filter_none, and tag 3 is named from FilterPack
            // index 2.
            if (i > 0) imageProcessor.setFilter(i);
            icon.setImageBitmap(imageProcessor.process(imageProperty));

            TextView textView = view.findViewById(R.id.text);
            if (i == 0) {
                textView.setText(activity.getString(R.string.filter_none));
            } else {
                textView.setText(FilterPack.getFilterName(i - 1));
            }

            filterLayout.addView(view);
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The index comes back from the view tag set just below, and 0 selects no
                    // filter.
                    imageProperty.filter = (int) v.getTag();
                    refreshProcessedImage();
                }
            });
            icon.setTag(i);
        }
        filtersRendered = true;

    }

    /**
     * Glide scales the URI's image to fit inside the property's maximum required size and skips
     * its memory cache, so each load decodes afresh. The result is then passed with that size to
     * ImageProcessor.center and becomes the new asset. The processor is then rebuilt on it and the
     * thumbnails are marked stale.
     */
    public void setImageFromUri(Context context, Uri uri) {
        Log.v("dim", "req w" + imageProperty.getMaxRequiredWidth() + " h: " + imageProperty.getMaxRequiredHeight());

        RequestOptions requestOptions = new RequestOptions()
                .override(imageProperty.getMaxRequiredWidth(), imageProperty.getMaxRequiredHeight()).centerInside();

        Glide.with(context).asBitmap().apply(requestOptions).skipMemoryCache(true).load(uri).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                Log.v("dim", "w" + resource.getWidth() + " h: " + resource.getHeight());
                resource = ImageProcessor.center(resource, imageProperty.getMaxRequiredWidth(), imageProperty.getMaxRequiredHeight());
                Asset asset = new Asset(resource);
                imageProperty.changeAsset(asset);
                // Rebuilt after changeAsset so later edits process the new original image and not
                // the one the old processor was built from.
                imageProcessor = new ImageProcessor(imageProperty.getOriginalImg());
                filtersRendered = false;
                refreshFilters();
            }
        });
    }


    /**
     * Same flow as setImageFromUri, but the required width is appended as a w parameter. The
     * appended & is only a valid separator if the URL already carries a query string.
     */
    public void setImageFromUrl(Context context, String url) {
        Log.v("dim", "req w" + imageProperty.getMaxRequiredWidth() + " h: " + imageProperty.getMaxRequiredHeight() + " url:" + url + "&w=" + imageProperty.getMaxRequiredWidth());

        RequestOptions requestOptions = new RequestOptions()
                .override(imageProperty.getMaxRequiredWidth(), imageProperty.getMaxRequiredHeight()).centerInside();

        Glide.with(context).asBitmap().apply(requestOptions).skipMemoryCache(true).load(url + "&w=" + imageProperty.getMaxRequiredWidth()).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                Log.v("dim", "w" + resource.getWidth() + " h: " + resource.getHeight());
                resource = ImageProcessor.center(resource, imageProperty.getMaxRequiredWidth(), imageProperty.getMaxRequiredHeight());
                Asset asset = new Asset(resource);
                imageProperty.changeAsset(asset);
                imageProcessor = new ImageProcessor(imageProperty.getOriginalImg());
                filtersRendered = false;
                refreshFilters();
            }
        });
    }


    /**
     * process image
     */
    public void refreshProcessedImage() {
        // Runs the processor, built on the original image, with the whole property, so every
        // current setting is applied in one pass.
        imageProperty.setProcessed(imageProcessor.process(imageProperty));
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for this property's own picker request are handled. An Unsplash URL takes
        // precedence; otherwise the first local URI is used, and a null or empty list is ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == imageProperty.getKeyHash()) {
            if (data != null) {
                //check if URL
                String url = Matisse.obtainResultUnsplashURL(data);
                if (url != null) {
                    setImageFromUrl(activity, url);
                    return;
                }
                List<Uri> mSelected = Matisse.obtainResult(data);
                if (mSelected == null) return;
                if (mSelected.size() == 0) return;
                Uri uri = mSelected.get(0);

                setImageFromUri(activity, uri);
            }
        }

    }

    public interface Callback {
        public void onColorChanged(int color);
    }

}
