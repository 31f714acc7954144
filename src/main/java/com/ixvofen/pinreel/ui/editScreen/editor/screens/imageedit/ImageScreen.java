/*
 * Edits one image property of an animation element. A row of buttons opens sub-screens for
 * filters, adjustments, trimming, animation and opacity, starts an image replacement, or switches
 * background removal on and off. A replacement image comes back from the picker through
 * onActivityResult. Glide loads it at the property's maximum required size, from a local Uri or
 * from a downloaded URL, and the result becomes the property's asset. Each asset change rebuilds
 * imageProcessor from the new original image, clears filtersRendered and calls
 * onSelectedElementEdited. refreshProcessedImage runs that processor on the disk I/O executor and
 * stores its output on the property.
 */
package com.ixvofen.pinreel.ui.editScreen.editor.screens.imageedit;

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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ixvofen.pinreel.ImageProcessor;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.entities.AnimationElement;
import com.ixvofen.pinreel.entities.ImageAsset;
import com.ixvofen.pinreel.helpers.AppExecutors;
import com.ixvofen.pinreel.helpers.Mem;
import com.ixvofen.pinreel.listeners.OnEventListener;
import com.ixvofen.pinreel.properties.ImageProperty;
import com.ixvofen.pinreel.services.RemoveBackgroundService;
import com.ixvofen.pinreel.services.UserService;
import com.ixvofen.pinreel.ui.InfoDialog;
import com.ixvofen.pinreel.ui.LoadingDialog;
import com.ixvofen.pinreel.ui.dialogs.RemoveBackgroundPremiumDialog;
import com.ixvofen.pinreel.ui.editScreen.editor.screens.EditorScreen;
import com.ixvofen.pinreel.ui.editScreen.editor.screens.SliderScreen;
import com.ixvofen.pinreel.ui.editScreen.editor.screens.animate.AnimateScreen;
import com.ixvofen.pinreel.ui.editScreen.editor.screens.elementScreen.EditBtn;
import com.ixvofen.pinreel.ui.editScreen.editor.screens.elementScreen.EditButtonAdapter;
import com.ixvofen.pinreel.ui.editScreen.editor.screens.trimScreen.TrimScreen;
import com.ixvofen.pinreel.ui.premium.PremiumActivity;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;

import java.util.ArrayList;
import java.util.List;

public class ImageScreen extends EditorScreen {
    public final static int RESULT_OPEN_ELEMENTS = 8724;
    /**
     * Filled again from scratch on every inflate, so the button row always matches the element's
     * current animation and transparency.
     */
    List<EditBtn> editBtns;
    ImageProperty imageProperty;
    /**
     * Built from the property's original image, and replaced after every asset change so that
     * processing never uses a previous image.
     */
    ImageProcessor imageProcessor;
    RecyclerView btnList;
    EditButtonAdapter editButtonAdapter;
    int defaultColor;
    /**
     * Static and shared by all instances. Each background method reassigns it from
     * AppExecutors.getInstance() just before using it.
     */
    static AppExecutors appExecutors;
    /**
     * Reset to false every time the image asset is replaced.
     */
    boolean filtersRendered = false;
    /**
     * Blocks a second removeBackground call while one is running. Both the success and the failure
     * callback clear it.
     */
    boolean isRemovingBackground = false;
    /**
     * Written on the calling thread and read inside disk I/O tasks, so it is volatile and each
     * task sees the latest request stamp.
     */
    volatile long lastProcessRequestTime;
    /**
     * Holds the dialog of the current download or background removal. Whichever callback finishes
     * the work dismisses it and sets it to null.
     */
    LoadingDialog loadingDialog;
    AnimationElement element;
    ImageScreen.Callback callback;

    public interface Callback {
        void onChangeElement();
    }

    /**
     * The processor is created at once from the property's original image, so
     * refreshProcessedImage can run before any replacement image is picked.
     */
    public ImageScreen(ImageProperty imageProperty, AnimationElement element) {
        editBtns = new ArrayList<>();
        this.imageProperty = imageProperty;
        this.element = element;
        this.imageProcessor = new ImageProcessor(imageProperty.getOriginalImg());
        hideTimeline = false;
        expandMenu = false;
        showSmallBackBtn = false;
        showBackBtn = true;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public View inflate() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        final View layout = inflater.inflate(R.layout.editor_buttons_general, null);
        /**Setup buttons*/
        editBtns = new ArrayList<>();

        // The tags are what the click switch below matches on, so a tag
        // has to be changed in both places.
        editBtns.add(new EditBtn(EditBtn.CHANGE_IMG, activity, R.string.replace, R.drawable.ic_change
        ));
        editBtns.add(new EditBtn(EditBtn.FILTERS, activity, R.string.tab_filters, R.drawable.ic_filter));
        editBtns.add(new EditBtn(EditBtn.ADJUST, activity, R.string.adjust, R.drawable.ic_adjust
        ));
        editBtns.add(new EditBtn(EditBtn.CHANGE_CUTOUT, activity, R.string.change_cutout, R.drawable.ic_mask
        ));
        // This button uses the literal tag 9 instead of an EditBtn constant, and only case 9 in
        // the switch below reacts to it.
        editBtns.add(new EditBtn(9, activity, R.string.remove_background, R.drawable.ic_auto_fix_high_black_24dp
                ,true));

        // Trim, animate and opacity are added only on an element-based screen, because they act on
        // the element rather than on the image.
        if (isElementBaseScreen) {
            editBtns.add(new EditBtn(EditBtn.TRIM, activity, R.string.trim, R.drawable.ic_trim));
            // The extra string is a status label on the button, here the "on" text when the
            // element already has an animation.
            if (element.hasAnimation())
                editBtns.add(new EditBtn(EditBtn.ANIMATE, activity, R.string.animate, R.drawable.ic_animate, activity.getString(R.string.on)));
            else
                editBtns.add(new EditBtn(EditBtn.ANIMATE, activity, R.string.animate, R.drawable.ic_animate));

            // At any value other than 100 the label shows the current value, for example
            // transparency 60 gives "60" followed by the percent string. At 100 no label is shown.
            if (element.transparency != 100)
                editBtns.add(new EditBtn(EditBtn.OPACITY, activity, R.string.transparency, R.drawable.ic_opacity
                        ,element.transparency + activity.getString(R.string.percent)));
            else
                editBtns.add(new EditBtn(EditBtn.OPACITY, activity, R.string.transparency, R.drawable.ic_opacity));

        }

        btnList = layout.findViewById(R.id.btnList);
        editButtonAdapter = new EditButtonAdapter(activity);
        editButtonAdapter.setClickListener(new EditButtonAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position, EditBtn btn) {
                switch (btn.tag) {
                    case EditBtn.TRIM:
                        //edit trim
                        openScreen(new TrimScreen(element));
                        break;
                    case EditBtn.ANIMATE:
                        //animate
                        openScreen(new AnimateScreen(element));
                        break;
                    case EditBtn.CHANGE_IMG:
                        //replace image
                        openSelectImage();
                        break;
                    case EditBtn.FILTERS:
                        //edit filters
                        openScreen(new ImageFilterScreen(imageProperty, element));
                        break;
                    case EditBtn.ADJUST:
                        //edit adjust
                        openScreen(new ImageAdjustScreen(imageProperty, element));
                        break;
                    case EditBtn.CHANGE_CUTOUT:
                        //change Cutout
                        if (callback != null) {
                            callback.onChangeElement();
                        }
                        break;
                    case 9:
                        //Remove background
                        tapRemoveBackground();
                        break;
                    case EditBtn.OPACITY:
                        //transparency
                        openScreen(new SliderScreen(new SliderScreen.Callback() {
                            @Override
                            public void onValueChanged(int val) {
                                element.transparency = val;
                                onSelectedElementEdited();
                            }
                        }, element.transparency, R.string.transparency, 0, 100, R.string.percent,100));
                        break;
                }
            }
        });
        btnList.setAdapter(editButtonAdapter);
        editButtonAdapter.setBtns(editBtns);
        LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        btnList.setLayoutManager(horizontalLayoutManagaer);
        // A property with no image opens the picker right after the layout is built, so the user
        // picks an image before editing.
        if (!imageProperty.hasImage()) {
            openSelectImage();
        }
        return layout;
    }

    /**
     * Loads a picked local image asynchronously. Nothing changes until Glide delivers the bitmap,
     * and a failed load leaves the current asset in place.
     */
    public void setImageFromUri(final Context context, Uri uri) {
        Log.v("dim", "req w" + imageProperty.getMaxRequiredWidth() + " h: " + imageProperty.getMaxRequiredHeight());
        RequestOptions requestOptions = new RequestOptions()
                .override(imageProperty.getMaxRequiredWidth(), imageProperty.getMaxRequiredHeight()).centerInside();
        Glide.with(context).asBitmap()
                .apply(requestOptions)
                //do not cache
                .skipMemoryCache(true)
                .load(uri).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                try {
                    Log.v("dim", "w" + bitmap.getWidth() + " h: " + bitmap.getHeight());
                    // The decoded bitmap is passed through ImageProcessor.center with the same
                    // maximum size before it becomes the new asset.
                    Bitmap newimg = ImageProcessor.center(bitmap, imageProperty.getMaxRequiredWidth(), imageProperty.getMaxRequiredHeight());
                    ImageAsset imgAsset = new ImageAsset(newimg);
                    imageProperty.changeAsset(imgAsset);
                    imageProcessor = new ImageProcessor(imageProperty.getOriginalImg());
                    filtersRendered = false;
                    onSelectedElementEdited();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    Toast.makeText(context, R.string.device_not_enough_ram_video, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Downloads a remote image behind a loading dialog. The success, out-of-memory and
     * load-failure paths each dismiss that dialog.
     */
    public void setImageFromUrl(final Context context, String url) {
        loadingDialog = new LoadingDialog(context, context.getString(R.string.downloading_image));
        loadingDialog.show("download");

        RequestOptions requestOptions = new RequestOptions()
                .override(imageProperty.getMaxRequiredWidth(), imageProperty.getMaxRequiredHeight()).centerInside();
        Glide.with(context).asBitmap()
                .apply(requestOptions)
                //do not cache
                .skipMemoryCache(true)
                .load(url + "&w=" + imageProperty.getMaxRequiredWidth()).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                try {
                    Bitmap newimg = ImageProcessor.center(bitmap, imageProperty.getMaxRequiredWidth(), imageProperty.getMaxRequiredHeight());
                    ImageAsset imgAsset = new ImageAsset(newimg);
                    imageProperty.changeAsset(imgAsset);
                    imageProcessor = new ImageProcessor(imageProperty.getOriginalImg());
                    filtersRendered = false;
                    onSelectedElementEdited();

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

            // A failed download only closes the dialog. The asset stays unchanged and no message
            // is shown.
            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            }
        });
    }

    /**
     * Opens a single-image picker. Its request code is the property's key hash, which
     * onActivityResult checks, so only the property that asked takes in the result.
     */
    public void openSelectImage() {
        //open select image activity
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

    /**
     * A user without premium always gets the premium dialog. For a premium user the tap toggles:
     * an asset whose background is already removed is restored, and any other asset is sent for
     * removal.
     */
    public void tapRemoveBackground() {
        if (!UserService.isPremium(activity.getApplicationContext())) {
            showPremiumRemoveBackgroundDialog();
            return;
        }
        if (imageProperty.asset.hasBackgroundRemoved) {
            //undo background removal
            undoBackgroundRemoval();
        } else {
            removeBackground();
        }

    }


    public void removeBackground() {
        // A repeated tap while a request is in flight is ignored rather than starting a second
        // request.
        if (isRemovingBackground) return;
        isRemovingBackground = true;
        loadingDialog = new LoadingDialog(activity, activity.getString(R.string.removing_background), activity.getString(R.string.up_to_30_sec));
        loadingDialog.show("removeback");

        RemoveBackgroundService removeBgService = new RemoveBackgroundService(activity);
        // On success, the returned asset replaces the current one and goes through the same reset
        // steps as a newly picked image.
        removeBgService.removeBackground(imageProperty.asset, new OnEventListener<ImageAsset>() {
            @Override
            public void onSuccess(final ImageAsset asset) {
                imageProperty.changeAsset(asset);
                imageProcessor = new ImageProcessor(imageProperty.getOriginalImg());
                filtersRendered = false;
                onSelectedElementEdited();
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                isRemovingBackground = false;
            }

            @Override
            public void onFailure(String error) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                isRemovingBackground = false;
                // On failure the asset stays as it was, and the error dialog appears after the
                // loading dialog is closed.
                InfoDialog.show(activity, R.string.error_removing_background);
            }
        });
    }

    public void undoBackgroundRemoval() {
        // The image is restored on the disk I/O thread. UI work, including the out-of-memory
        // toast, is posted back to the main thread.
        appExecutors = AppExecutors.getInstance();
        appExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The asset restores its own image and returns the bitmap that the new
                    // processor is built from.
                    Bitmap bm = imageProperty.asset.undoBackgroundRemoval();
                    // The asset is passed back into changeAsset even though it is the same object,
                    // so the property's asset-change handling runs for the restored image.
                    imageProperty.changeAsset(imageProperty.asset);

                    imageProcessor = new ImageProcessor(bm);

                    appExecutors.mainThread().execute(new Runnable() {
                        @Override
                        public void run() {
                            filtersRendered = false;
                            onSelectedElementEdited();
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

    public void showPremiumRemoveBackgroundDialog() {
        RemoveBackgroundPremiumDialog removeBackgroundPremiumDialog = new RemoveBackgroundPremiumDialog(activity, new RemoveBackgroundPremiumDialog.Callback() {
            @Override
            public void onGoPremium(Object obj) {
                // Choosing the premium option opens PremiumActivity. Cancelling simply closes the
                // dialog.
                PremiumActivity.openActivity(activity, 6);
            }

            @Override
            public void onCancel(Object obj) {
            }
        }, "");
        removeBackgroundPremiumDialog.show();
    }

    /**
     * Each call stamps the request time. An older queued task that starts more than 2000 ms after
     * the latest stamp does nothing; the task of the latest call always runs. A newer call
     * restamps the time, so older tasks that are still waiting can run again.
     */
    public void refreshProcessedImage() {
        // elapsedRealtime is monotonic, so changes to the wall clock cannot upset the comparison
        // in the task.
        final long requestTime = SystemClock.elapsedRealtime();
        lastProcessRequestTime = requestTime;
        appExecutors = AppExecutors.getInstance();
        appExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                // Example: a call at 1000 ms is followed by another at 1500 ms. If the first task
                // starts at 3600 ms, 3600 - 1500 = 2100 is over 2000, so it is skipped. If it
                // starts at 3000 ms, the gap is 1500, so it still runs.
                if (requestTime != lastProcessRequestTime && SystemClock.elapsedRealtime() - lastProcessRequestTime > 2000) {
                    Log.v("process", "skip: " + (SystemClock.elapsedRealtime() - lastProcessRequestTime));
                    return;
                }
                imageProperty.setProcessed(imageProcessor.process(imageProperty));
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for this property's own picker request, with data present, is
        // handled. Any other result is ignored.
        if ((resultCode == activity.RESULT_OK) && (requestCode == imageProperty.getKeyHash()) && (data != null)) {
            // When less than 10 MB of memory is left, an info dialog appears and no image is
            // loaded.
            if (!Mem.hasMemoryLeftMb(activity, 10)) {
                //not enough memory left. prevent open
                InfoDialog.show(activity, R.string.device_not_enough_ram_video);
                return;
            }
            // A result from the Unsplash source arrives as a URL and is downloaded. Otherwise the
            // first local Uri is loaded.
            String url = Matisse.obtainResultUnsplashURL(data);
            if (url != null) {
                setImageFromUrl(activity, url);
            } else {
                List<Uri> results = Matisse.obtainResult(data);
                // A null or empty selection leaves the image unchanged.
                if (results == null) return;
                if (results.size() == 0) return;
                Uri result = results.get(0);
                setImageFromUri(activity, result);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The picker opens again only when the request with code 1245 comes back with its first
        // permission granted.
        if (requestCode == 1245 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            //opens activity to select photo
            openSelectImage();
        }
    }
}
