/*
 * An editor panel for a single image element. Its three tabs show edit buttons, filter previews or
 * a trim timeline. Loading a picked image, removing its background or undoing that removal each
 * replaces the asset in the shared ImageProperty, rebuilds the ImageProcessor, marks filter
 * previews stale and redraws filters and buttons. Each edit writes one ImageProperty field, then
 * refreshProcessedImage renders on the disk executor and stores the bitmap with setProcessed, and
 * onSelectedElementEdited follows. showTrim, when used, has to run before inflate, because inflate
 * reads its design, element, callback and flag.
 */
package com.ixvofen.pinreel.ui.editScreen.editor.screens.imageedit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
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
import com.ixvofen.pinreel.entities.AnimationElement;
import com.ixvofen.pinreel.entities.Design;
import com.ixvofen.pinreel.entities.ImageAsset;
import com.ixvofen.pinreel.helpers.AppExecutors;
import com.ixvofen.pinreel.helpers.Mem;
import com.ixvofen.pinreel.listeners.OnDoneListener;
import com.ixvofen.pinreel.listeners.OnEventListener;
import com.ixvofen.pinreel.properties.ImageProperty;
import com.ixvofen.pinreel.services.RemoveBackgroundService;
import com.ixvofen.pinreel.services.UserService;
import com.ixvofen.pinreel.ui.InfoDialog;
import com.ixvofen.pinreel.ui.LoadingDialog;
import com.ixvofen.pinreel.ui.dialogs.RemoveBackgroundPremiumDialog;
import com.ixvofen.pinreel.ui.editScreen.editor.screens.EditorScreen;
import com.ixvofen.pinreel.ui.editScreen.editor.screens.SliderScreen;
import com.ixvofen.pinreel.ui.editScreen.editor.screens.trimScreen.TrimView;
import com.ixvofen.pinreel.ui.premium.PremiumActivity;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;

import java.util.List;

/**
 * Uses activity, back, openScreen, onSelectedElementEdited and showSmallBackBtn from its
 * EditorScreen base.
 */
public class ImageScreenOld extends EditorScreen {

    public static final int RESULT_OPEN_ELEMENTS = 8724;
    /**
     * Values equal TabLayout tab positions as returned by getPosition. TAB_TRIM also indexes the
     * child view in the tab strip that inflate hides or shows.
     */
    private static int TAB_EDIT = 0;
    private static int TAB_FILTER = 1;
    private static int TAB_TRIM = 2;

    /**
     * Each constant indexes EDIT_NAMES_RES, EDIT_ICON_RES and editViews at once, so the three must
     * stay in the same order.
     */
    private static int EDIT_REPLACE = 0;
    private static int EDIT_SCALE = 1;
    private static int EDIT_ROTATE = 2;
    private static int EDIT_REMOVE_BACKGROUND = 3;
    private static int EDIT_FLIP_H = 4;
    private static int EDIT_FLIP_V = 5;
    private static int EDIT_BRIGHTNESS = 6;
    private static int EDIT_SATURATION = 7;
    private static int EDIT_CONTRAST = 8;
    private static int EDIT_REPLACE_ANIMATION = 9;

    /**
     * Parallel arrays of ten entries, matched by EDIT_ constant. A new button needs an entry in
     * both arrays, a new constant and a larger editViews, which is fixed at 10.
     */
    private static int[] EDIT_NAMES_RES = {R.string.replace, R.string.scale, R.string.rotate, R.string.remove_background, R.string.flip_horizontal, R.string.flip_vertical, R.string.brightness, R.string.saturation, R.string.contrast, R.string.change_animation};
    private static int[] EDIT_ICON_RES = {R.drawable.ic_add_images, R.drawable.ic_resize, R.drawable.ic_rotate_24dp, R.drawable.ic_auto_fix_high_black_24dp, R.drawable.ic_flip_h_24dp, R.drawable.ic_flip_v_24dp, R.drawable.ic_brightness_24dp, R.drawable.ic_gradient_24dp, R.drawable.ic_contrast_24dp, R.drawable.ic_add_images};
    TabLayout tabLayout;
    LinearLayout filterLayout;
    TrimView trimView;
    MaterialButton doneBtn;
    LinearLayout editLayout;
    View[] editViews = new View[10];
    /**
     * Keeps refreshFilters from rebuilding the previews on every filter tab selection. Every asset
     * change resets it to false so the next visible refresh renders previews of the new image.
     */
    boolean filtersRendered = false;
    ImageProperty imageProperty;
    ImageScreenOld.Callback callback;
    ImageProcessor imageProcessor;
    int defaultColor;
    /**
     * Blocks a second background removal while one is in flight. Both the success and the failure
     * callback clear it.
     */
    boolean isRemovingBackground = false;
    /**
     * Set only by showTrim(); inflate reads it once to show or hide the trim tab.
     */
    boolean showTrim = false;
    LoadingDialog loadingDialog;
    AnimationElement element;
    Design design;
    TrimCallback trimCallback;
    /**
     * elapsedRealtime of the latest refreshProcessedImage call. Queued render tasks compare their
     * own request time with it to decide whether to skip.
     */
    long lastProcessRequestTime;
    /**
     * Static and reassigned from AppExecutors.getInstance() before every use, so all instances
     * share one reference.
     */
    static AppExecutors appExecutors;

    /**
     * The processor starts on the property's original image, so edits can render before any new
     * image is picked.
     */
    public ImageScreenOld(ImageProperty imageProperty) {
        this.imageProperty = imageProperty;
        showSmallBackBtn = false;
        imageProcessor = new ImageProcessor(imageProperty.getOriginalImg());
    }


    /**
     * onChangeElement fires from the change-animation button; a null callback makes that button do
     * nothing.
     */
    public void setCallback(ImageScreenOld.Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void onChangeElement();
    }

    /**
     * Stores what the trim tab needs and turns that tab on; inflate consumes these values, so
     * later calls do not reach an already inflated view.
     */
    public void showTrim(AnimationElement element, Design design, TrimCallback trimCallback) {
        this.element = element;
        this.design = design;
        this.trimCallback = trimCallback;
        showTrim = true;
    }

    /**
     * getCurrentTime is read each time the trim tab opens to place the timeline; onScroll receives
     * every scroll that TrimView reports.
     */
    public interface TrimCallback {
        int getCurrentTime();

        public void onScroll(int time, boolean fromUser);
    }

    @Override
    public View inflate() {
        View rootView = LayoutInflater.from(activity).inflate(R.layout.editor_image, null);

        trimView = rootView.findViewById(R.id.trimView);
        trimView.setDesign(design, element);
        trimView.callback = new TrimView.Callback() {
            @Override
            public void onScroll(int time, boolean fromUser) {
                trimCallback.onScroll(time, fromUser);
            }
        };
        // The timeline stays hidden until the trim tab is selected.
        trimView.setVisibility(View.GONE);

        editLayout = rootView.findViewById(R.id.edit);
        // Needs editLayout assigned first, since updateButtons clears and refills it.
        updateButtons();

        filterLayout = rootView.findViewById(R.id.filters);
        tabLayout = rootView.findViewById(R.id.tabs);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int index = tab.getPosition();
                if (index == TAB_EDIT) {
                    filterLayout.setVisibility(View.GONE);
                    editLayout.setVisibility(View.VISIBLE);
                    trimView.setVisibility(View.GONE);
                } else if (index == TAB_FILTER) {
                    // An empty row means the previews were never built or were cleared, so the
                    // flag is reset and refreshFilters rebuilds them.
                    if (filterLayout.getChildCount() == 0)
                        filtersRendered = false;//force refresh
                    refreshFilters();
                    filterLayout.setVisibility(View.VISIBLE);
                    editLayout.setVisibility(View.GONE);
                    trimView.setVisibility(View.GONE);
                } else if (index == TAB_TRIM) {
                    filterLayout.setVisibility(View.GONE);
                    editLayout.setVisibility(View.GONE);
                    trimView.setVisibility(View.VISIBLE);

                    // Moves the timeline to the current playback time so it opens where the
                    // preview is.
                    trimView.setTimeMs(trimCallback.getCurrentTime());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Child 0 of a TabLayout is the strip holding the tab views; its child at TAB_TRIM is the
        // trim tab, shown only after showTrim was called.
        if (showTrim)
            ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(TAB_TRIM).setVisibility(View.VISIBLE);
        else
            ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(TAB_TRIM).setVisibility(View.GONE);

        doneBtn = rootView.findViewById(R.id.doneBtn);
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });

        // An element without an image opens the picker right away; the chosen image arrives later
        // through onActivityResult.
        if (!imageProperty.hasImage())
            openSelectImage();

        return rootView;
    }

    /**
     * Returns early with no thumbnail, when the filter tab is not selected, or when previews
     * already exist. A new image loaded while the edit tab is showing therefore leaves
     * filtersRendered false, and the previews are built on the next filter tab selection.
     */
    private void refreshFilters() {
        if (imageProperty.getThumbImg() == null) return;
        if (tabLayout.getSelectedTabPosition() != TAB_FILTER) return;
        if (filtersRendered) return;
        //check if enough memory
        if (Mem.hasMemoryLeftMb(activity, 40) == false) {
            InfoDialog.show(activity, R.string.device_not_enough_ram_video);
            return;
        }

        filterLayout.removeAllViews();
        // One more item than there are filters: item 0 is "no filter" and item i uses FilterPack
        // filter i - 1. With 5 filters the loop makes 6 items and item 3 gets getFilterName(2).
        for (int i = 0; i < FilterPack.getTotalFilters() + 1; i++) {
            View filter = LayoutInflater.from(activity).inflate(R.layout.editor_image_filter_item, null);
            final ImageView icon = (ImageView) filter.findViewById(R.id.icon);

            // Each preview renders on the disk executor and reaches its icon on the main thread,
            // so icons fill in as they finish.
            refreshFilterAsync(i, new OnDoneListener<Bitmap>() {
                @Override
                public void onSuccess(Bitmap result) {
                    Glide.with((Activity) activity).load(result).into(icon);
                }
            });
            final TextView label = filter.findViewById(R.id.text);
            if (i == 0)
                label.setText(activity.getString(R.string.filter_none));
            else
                label.setText(FilterPack.getFilterName(i - 1));
            filterLayout.addView(filter);

            //set listener
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tag holds the item index, stored as filter directly, so 0 means no
                    // filter and i stands for FilterPack filter i - 1.
                    int x = (int) view.getTag();
                    imageProperty.filter = x;
                    refreshProcessedImage();
                    onSelectedElementEdited();
                }
            });
            icon.setTag(i);
        }
        // Only reached after every item was added; the early returns above leave the flag
        // unchanged.
        filtersRendered = true;
    }

    /**
     * Uses a fresh ImageProcessor built from the thumbnail, so the preview work does not go
     * through the imageProcessor field used for the full render.
     */
    private void refreshFilterAsync(final int filterIndex, final OnDoneListener<Bitmap> onDoneListener) {
        appExecutors = AppExecutors.getInstance();
        appExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                // The processor is built and processThumbFilter runs on the disk thread; the posted
                // runnable on the main thread puts the result into the preview icon.
                final ImageProcessor imageProcessor = new ImageProcessor(imageProperty.getThumbImg());
                final Bitmap filteredBitmap = imageProcessor.processThumbFilter(imageProperty, filterIndex);
                appExecutors.mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        //update ui with new filtered image
                        onDoneListener.onSuccess(filteredBitmap);
                    }
                });
            }
        });
    }

    /**
     * Glide decodes the Uri, bounded to the property's maximum required size with centerInside and
     * skipping the memory cache. The bitmap and that size then go to ImageProcessor.center before
     * becoming the new asset.
     */
    public void setImageFromUri(final Context context, final Uri uri) {

        Log.v("dim", "req w" + imageProperty.getMaxRequiredWidth() + " h: " + imageProperty.getMaxRequiredHeight());
        RequestOptions requestOptions = new RequestOptions()
                .override(imageProperty.getMaxRequiredWidth(), imageProperty.getMaxRequiredHeight())
                .centerInside();
        Glide.with(context).asBitmap().apply(requestOptions).skipMemoryCache(true).load(uri).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                try {
                    Log.v("dim", "w" + resource.getWidth() + " h: " + resource.getHeight());
                    Bitmap thumb = ImageProcessor.center(resource, imageProperty.getMaxRequiredWidth(), imageProperty.getMaxRequiredHeight());
                    ImageAsset imageAsset = new ImageAsset(thumb);
                    imageProperty.changeAsset(imageAsset);
                    // Rebuilt from the new original so later renders use the new image.
                    imageProcessor = new ImageProcessor(imageProperty.getOriginalImg());
                    filtersRendered = false;
                    refreshFilters();
                    updateButtons();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    Toast.makeText(context, R.string.device_not_enough_ram_video, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Shows a download dialog; success, out of memory and load failure each dismiss it and clear
     * the field.
     */
    public void setImageFromUrl(final Context context, String url) {
        loadingDialog = new LoadingDialog(context, context.getString(R.string.downloading_image));
        loadingDialog.show("download");

        RequestOptions requestOptions = new RequestOptions()
                .override(imageProperty.getMaxRequiredWidth(), imageProperty.getMaxRequiredHeight())
                .centerInside();
        // The width is appended as "&w=", so the URL must already carry a query string; a URL
        // ending in "?id=a" with width 1080 is requested as "?id=a&w=1080".
        Glide.with(context).asBitmap().apply(requestOptions).skipMemoryCache(true).load(url + "&w=" + imageProperty.getMaxRequiredWidth()).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                try {
                    Bitmap thumb = ImageProcessor.center(resource, imageProperty.getMaxRequiredWidth(), imageProperty.getMaxRequiredHeight());
                    ImageAsset imageAsset = new ImageAsset(thumb);
                    imageProperty.changeAsset(imageAsset);
                    imageProcessor = new ImageProcessor(imageProperty.getOriginalImg());
                    filtersRendered = false;
                    refreshFilters();
                    updateButtons();

                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    Toast.makeText(context, R.string.device_not_enough_ram_video, Toast.LENGTH_LONG).show();
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                }
            }

            // A failed download only closes the dialog; no message is shown and the current asset
            // stays.
            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            }
        });
    }

    /**
     * Lets the user pick one image only, in portrait, without preview. The result comes back
     * through onActivityResult with imageProperty.getKeyHash() as request code, which is how this
     * screen recognises its own result.
     */
    public void openSelectImage() {
        Matisse.from(activity).choose(MimeType.ofImage())
                .unsplash("YOUR_UNSPLASH_ACCESS_KEY")
                .countable(false).maxSelectable(1).showSingleMediaType(true).restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT).imageEngine(new GlideEngine()).showPreview(false).forResult(imageProperty.getKeyHash());
    }

    /**
     * Opens a dialog that stays until the service answers; its success or failure callback closes
     * it.
     */
    public void removeBackground() {

        if (isRemovingBackground) return;//don't start another process if it is already running
        isRemovingBackground = true;

        loadingDialog = new LoadingDialog(activity, activity.getString(R.string.removing_background), activity.getString(R.string.up_to_30_sec));
        loadingDialog.show("removeback");

        // On success the returned asset replaces the current one and the buttons are rebuilt, so
        // the remove-background label turns into undo removal.
        new RemoveBackgroundService(activity).removeBackground(imageProperty.asset, new OnEventListener<ImageAsset>() {
            @Override
            public void onSuccess(ImageAsset result) {
                imageProperty.changeAsset(result);
                imageProcessor = new ImageProcessor(imageProperty.getOriginalImg());
                filtersRendered = false;
                refreshFilters();
                updateButtons();

                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                isRemovingBackground = false;
            }

            @Override
            public void onFailure(String message) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                isRemovingBackground = false;
                InfoDialog.show(activity, R.string.error_removing_background);
            }
        });

    }

    /**
     * Runs on the disk executor. The asset returns its previous bitmap, changeAsset is handed the
     * same asset object, and the processor is built from that returned bitmap rather than from
     * getOriginalImg().
     */
    public void undoBackgroundRemoval() {
        appExecutors = AppExecutors.getInstance();
        appExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {

                try {
                    //get the previous version
                    Bitmap prevVersion = imageProperty.asset.undoBackgroundRemoval();
                    imageProperty.changeAsset(imageProperty.asset);
                    imageProcessor = new ImageProcessor(prevVersion);

                    appExecutors.mainThread().execute(new Runnable() {
                        @Override
                        public void run() {
                            // Posted to the main thread because refreshFilters touches views.
                            filtersRendered = false;
                            refreshFilters();
                        }
                    });
                } catch (OutOfMemoryError e) {
                    appExecutors.mainThread().execute(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, R.string.device_not_enough_ram_video, Toast.LENGTH_LONG).show();
                        }
                    });
                }

            }
        });


    }

    /**
     * Inflates all ten buttons anew on each call and reattaches every listener, so it can be
     * called again after any change that affects labels or premium state.
     */
    public void updateButtons() {
        editLayout.removeAllViews();
        for (int i = 0; i < EDIT_NAMES_RES.length; i++) {
            editViews[i] = LayoutInflater.from(activity).inflate(R.layout.editor_edit_btn_item, null);
            ImageView icon = (ImageView) editViews[i].findViewById(R.id.icon);
            icon.setImageDrawable(ContextCompat.getDrawable(activity, EDIT_ICON_RES[i]));
            TextView label = editViews[i].findViewById(R.id.text);
            label.setText(activity.getString(EDIT_NAMES_RES[i]));
            editLayout.addView(editViews[i]);

            //check if premium
            ImageView premiumIcon = editViews[i].findViewById(R.id.premium);
            // Only the remove-background button can carry the premium badge, and only for users
            // who are not premium.
            if (i == EDIT_REMOVE_BACKGROUND) {
                if (UserService.isPremium(activity.getApplicationContext())) {
                    premiumIcon.setVisibility(View.GONE);
                } else {
                    premiumIcon.setVisibility(View.VISIBLE);
                }
            } else {
                premiumIcon.setVisibility(View.GONE);
            }

            //change text if removed background, to indicate its possible to undo removal
            if (imageProperty != null && imageProperty.asset != null && imageProperty.asset.hasBackgroundRemoved) {
                if (i == EDIT_REMOVE_BACKGROUND) {
                    label.setText(activity.getString(R.string.undo_removal));
                }
            }
        }

        //replace
        editViews[EDIT_REPLACE].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSelectImage();
            }
        });
        //change animation
        editViews[EDIT_REPLACE_ANIMATION].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null)
                    callback.onChangeElement();
            }
        });
        //remove_background
        editViews[EDIT_REMOVE_BACKGROUND].setOnClickListener(new View.OnClickListener() {
            // Non-premium users get the premium dialog; premium users toggle between removing the
            // background and undoing the removal.
            @Override
            public void onClick(View view) {
                //Premium only Feature
                if (UserService.isPremium(activity.getApplicationContext())) {

                    if (imageProperty.asset.hasBackgroundRemoved) {
                        //undo the removal
                        undoBackgroundRemoval();
                    } else {
                        removeBackground();
                    }

                } else {
                    //offer premium
                    showPremiumRemoveBackgroundDialog();
                }
            }
        });
        //scale
        editViews[EDIT_SCALE].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The slider works in whole percent: scale 0.75 opens at 75, and a value of 150
                // stores 1.5. ImageProperty's MIN, MAX, SUFFIX_RES and DEFAULT arrays are indexed
                // rotation 0, scale 1, saturation 2, brightness 3, contrast 4, an order unlike the
                // EDIT_ constants.
                openScreen(new SliderScreen(new SliderScreen.Callback() {
                    @Override
                    public void onValueChanged(int value) {
                        imageProperty.scale = (float) value / 100;
                        refreshProcessedImage();
                        onSelectedElementEdited();
                    }
                }, (int) (imageProperty.scale * 100), EDIT_NAMES_RES[EDIT_SCALE], ImageProperty.MIN[1], ImageProperty.MAX[1], ImageProperty.SUFFIX_RES[1], ImageProperty.DEFAULT[1]).setLogaritmic(true));
            }
        });


        //flip h
        editViews[EDIT_FLIP_H].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A toggle, so two taps bring back the unflipped image; each tap queues a new
                // render.
                imageProperty.flipH = !imageProperty.flipH;
                refreshProcessedImage();
                onSelectedElementEdited();
            }
        });
        //flip v
        editViews[EDIT_FLIP_V].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageProperty.flipV = !imageProperty.flipV;
                refreshProcessedImage();
                onSelectedElementEdited();
            }
        });
        //brightness
        editViews[EDIT_BRIGHTNESS].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Slider values are stored as they are, starting from the current brightness.
                openScreen(new SliderScreen(new SliderScreen.Callback() {
                    @Override
                    public void onValueChanged(int value) {
                        imageProperty.brightness = value;
                        refreshProcessedImage();
                        onSelectedElementEdited();
                    }
                }, imageProperty.brightness, EDIT_NAMES_RES[EDIT_BRIGHTNESS], ImageProperty.MIN[3], ImageProperty.MAX[3], ImageProperty.SUFFIX_RES[3], ImageProperty.DEFAULT[3]));
            }
        });
        //saturation
        editViews[EDIT_SATURATION].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saturation reads its limits at index 2 of the ImageProperty arrays.
                openScreen(new SliderScreen(new SliderScreen.Callback() {
                    @Override
                    public void onValueChanged(int value) {
                        imageProperty.saturation = value;
                        refreshProcessedImage();
                        onSelectedElementEdited();
                    }
                }, imageProperty.saturation, EDIT_NAMES_RES[EDIT_SATURATION], ImageProperty.MIN[2], ImageProperty.MAX[2], ImageProperty.SUFFIX_RES[2], ImageProperty.DEFAULT[2]));
            }
        });
        //rotate
        editViews[EDIT_ROTATE].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rotation reads its limits at index 0 of the ImageProperty arrays; the value is
                // stored without scaling.
                openScreen(new SliderScreen(new SliderScreen.Callback() {
                    @Override
                    public void onValueChanged(int value) {
                        imageProperty.rotation = value;
                        refreshProcessedImage();
                        onSelectedElementEdited();
                    }
                }, imageProperty.rotation, EDIT_NAMES_RES[EDIT_ROTATE], ImageProperty.MIN[0], ImageProperty.MAX[0], ImageProperty.SUFFIX_RES[0], ImageProperty.DEFAULT[0]));
            }
        });
        //contrast
        editViews[EDIT_CONTRAST].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Contrast reads its limits at index 4 of the ImageProperty arrays.
                openScreen(new SliderScreen(new SliderScreen.Callback() {
                    @Override
                    public void onValueChanged(int value) {
                        imageProperty.contrast = value;
                        refreshProcessedImage();
                        onSelectedElementEdited();
                    }
                }, imageProperty.contrast, EDIT_NAMES_RES[EDIT_CONTRAST], ImageProperty.MIN[4], ImageProperty.MAX[4], ImageProperty.SUFFIX_RES[4], ImageProperty.DEFAULT[4]));
            }
        });
    }

    /**
     * Cancel does nothing; going premium opens PremiumActivity with the argument 6.
     */
    public void showPremiumRemoveBackgroundDialog() {
        new RemoveBackgroundPremiumDialog(activity, new RemoveBackgroundPremiumDialog.Callback() {
            @Override
            public void onCancel(Object object) {

            }

            @Override
            public void onGoPremium(Object object) {
                PremiumActivity.openActivity(activity, 6);
            }
        }, "").show();
    }

    /**
     * Every call stamps the request time and queues a full render, so quick slider moves queue
     * several tasks that the check below thins out.
     */
    public void refreshProcessedImage() {
        lastProcessRequestTime = SystemClock.elapsedRealtime();
        final long requestTime = lastProcessRequestTime;
        appExecutors = AppExecutors.getInstance();
        appExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {

                // Skips an older render when more than 2000 ms have passed since the latest request
                // by the time this task runs. For example, an older task that is still queued at
                // 12500 ms after a latest request at 10000 ms gives 2500 > 2000, so it is dropped.
                // The task for the latest request always runs.
                if (requestTime != lastProcessRequestTime && SystemClock.elapsedRealtime() - lastProcessRequestTime > 2 * 1000) {
                    Log.v("process", "skip: " + (SystemClock.elapsedRealtime() - lastProcessRequestTime));
                    return;
                }
                // The imageProcessor field is read when the task runs, so a processor replaced
                // after this request is the one that renders.
                Bitmap b = imageProcessor.process(imageProperty);
                // The result is stored on the property from the disk thread; nothing in this
                // method redraws a view.
                imageProperty.setProcessed(b);
            }
        });

    }

    /**
     * Accepts only OK results carrying data whose request code equals this property's key hash,
     * leaving results meant for other screens alone.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == imageProperty.getKeyHash() && data != null) {
            //check memory
            if (Mem.hasMemoryLeftMb(activity, 10) == false) {
                InfoDialog.show(activity, R.string.device_not_enough_ram_video);
                return;
            }

            //check if unsplash image
            String surl = Matisse.obtainResultUnsplashURL(data);
            // An Unsplash pick is downloaded by URL and skips the device Uri path.
            if (surl != null) {
                setImageFromUrl(activity, surl);
                return;
            }
            //user selected an image from their device
            List<Uri> uris = Matisse.obtainResult(data);
            // A missing or empty Uri list leaves the current image unchanged.
            if (uris == null)
                return;
            else if (uris.size() == 0)
                return;

            // The picker allows a single selection, so the first Uri is the only one.
            Uri uri = uris.get(0);
            setImageFromUri(activity, uri);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Reopens the picker when the first permission is granted for request code 1245; a denial
        // or another code does nothing.
        if (requestCode == 1245) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                openSelectImage();
        }
    }
}
