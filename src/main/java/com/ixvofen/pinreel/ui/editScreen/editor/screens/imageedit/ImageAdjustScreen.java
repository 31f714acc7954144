/*
 * Lets the user adjust an image element's geometry and tone: scale, rotation, vertical and
 * horizontal offset, flips, brightness, saturation and contrast. inflate builds a horizontal row
 * of buttons, one per setting; a setting that differs from its neutral value also shows its
 * current value on the button. Tapping a slider setting opens a SliderScreen whose callback writes
 * the new value into the shared ImageProperty. Every change, slider or flip, then calls
 * refreshProcessedImage and onSelectedElementEdited in that order. refreshProcessedImage queues
 * the actual processing on the disk executor and stores the result through setProcessed, skipping
 * stale queued requests by a time rule.
 */
package com.ixvofen.pinreel.ui.editScreen.editor.screens.imageedit;

import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvofen.pinreel.ImageProcessor;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.entities.AnimationElement;
import com.ixvofen.pinreel.helpers.AppExecutors;
import com.ixvofen.pinreel.properties.ImageProperty;
import com.ixvofen.pinreel.ui.LoadingDialog;
import com.ixvofen.pinreel.ui.editScreen.editor.screens.EditorScreen;
import com.ixvofen.pinreel.ui.editScreen.editor.screens.SliderScreen;
import com.ixvofen.pinreel.ui.editScreen.editor.screens.elementScreen.EditBtn;
import com.ixvofen.pinreel.ui.editScreen.editor.screens.elementScreen.EditButtonAdapter;

import java.util.ArrayList;
import java.util.List;

public class ImageAdjustScreen extends EditorScreen {
    ImageProperty imageProperty;
    RecyclerView btnList;
    List<EditBtn> editBtns = new ArrayList<>();
    EditButtonAdapter editButtonAdapter;
    ImageProcessor imageProcessor;
    LoadingDialog loadingDialog;
    AnimationElement element;

    /**
     * Reassigned from AppExecutors.getInstance() on every refresh. It is static, so every instance
     * of this screen shares it.
     */
    static AppExecutors appExecutors;


    public ImageAdjustScreen(ImageProperty imageProperty, AnimationElement element) {
        //save a reference to the property being edited
        this.imageProperty = imageProperty;
        this.element = element;

        // The processor is built once, from the image returned at construction time, and every
        // later refresh reuses it with the current imageProperty settings.
        imageProcessor = new ImageProcessor(imageProperty.getOriginalImg());

        hideTimeline = false;
        expandMenu = false;
        showSmallBackBtn = false;
        showBackBtn = true;

    }


    @Override
    public View inflate() {
        // With a null parent the layout root's own XML layout params are not applied. The view is
        // returned for the caller to place.
        View view = LayoutInflater.from(activity).inflate(R.layout.editor_buttons_general, null);

        //add list items
        editBtns = new ArrayList<>();
        // Scale is stored as a fraction and shown as a truncated percent, so 1.5 shows "150" plus
        // the percent suffix and 1.234 shows "123". The neutral values that hide the label are
        // scale 1, rotation 0, both offsets 0, brightness 0, and saturation and contrast 50.
        if (imageProperty.scale != 1) {
            editBtns.add(new EditBtn(EditBtn.EDIT_SCALE, activity, R.string.scale, R.drawable.ic_resize, ((int) (imageProperty.scale * 100)) + activity.getString(R.string.percent)));
        } else {
            editBtns.add(new EditBtn(EditBtn.EDIT_SCALE, activity, R.string.scale, R.drawable.ic_resize));
        }

        if (imageProperty.rotation != 0) {
            editBtns.add(new EditBtn(EditBtn.EDIT_ROTATE, activity, R.string.rotate, R.drawable.ic_rotate_24dp, imageProperty.rotation + activity.getString(R.string.degrees)));
        } else {
            editBtns.add(new EditBtn(EditBtn.EDIT_ROTATE, activity, R.string.rotate, R.drawable.ic_rotate_24dp));
        }

        if (imageProperty.offsetTop != 0) {
            editBtns.add(new EditBtn(EditBtn.MOVE_VERTICAL, activity, R.string.move_vertical, R.drawable.sroll_up_down_1, imageProperty.offsetTop + ""));
        } else {
            editBtns.add(new EditBtn(EditBtn.MOVE_VERTICAL, activity, R.string.move_vertical, R.drawable.sroll_up_down_1));
        }

        if (imageProperty.offsetLeft != 0) {
            editBtns.add(new EditBtn(EditBtn.MOVE_HORIZONTAL, activity, R.string.move_horizontal, R.drawable.scorll_left_right_1, imageProperty.offsetLeft + ""));
        } else {
            editBtns.add(new EditBtn(EditBtn.MOVE_HORIZONTAL, activity, R.string.move_horizontal, R.drawable.scorll_left_right_1));
        }

        // Flips are plain toggles, so their buttons never carry a value label.
        editBtns.add(new EditBtn(EditBtn.EDIT_FLIP_H, activity, R.string.flip_horizontal, R.drawable.ic_flip_h_24dp));
        editBtns.add(new EditBtn(EditBtn.EDIT_FLIP_V, activity, R.string.flip_vertical, R.drawable.ic_flip_v_24dp));

        if (imageProperty.brightness != 0) {
            editBtns.add(new EditBtn(EditBtn.EDIT_BRIGHTNESS, activity, R.string.brightness, R.drawable.ic_brightness_24dp, imageProperty.brightness + ""));
        } else {
            editBtns.add(new EditBtn(EditBtn.EDIT_BRIGHTNESS, activity, R.string.brightness, R.drawable.ic_brightness_24dp));
        }
        if (imageProperty.saturation != 50) {
            editBtns.add(new EditBtn(EditBtn.EDIT_SATURATION, activity, R.string.saturation, R.drawable.ic_gradient_24dp, imageProperty.saturation + ""));

        } else {
            editBtns.add(new EditBtn(EditBtn.EDIT_SATURATION, activity, R.string.saturation, R.drawable.ic_gradient_24dp));

        }
        if (imageProperty.contrast != 50) {
            editBtns.add(new EditBtn(EditBtn.EDIT_CONTRAST, activity, R.string.contrast, R.drawable.ic_contrast_24dp, imageProperty.contrast + ""));

        } else {
            editBtns.add(new EditBtn(EditBtn.EDIT_CONTRAST, activity, R.string.contrast, R.drawable.ic_contrast_24dp));
        }

        btnList = view.findViewById(R.id.btnList);

        editButtonAdapter = new EditButtonAdapter(activity);
        // Dispatch is by the button's tag, not by its position, so reordering editBtns does not
        // change which action a button triggers.
        editButtonAdapter.setClickListener(new EditButtonAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int pos, EditBtn editBtn) {
                switch (editBtn.tag) {
                    case EditBtn.EDIT_SCALE:
                        // The slider works in whole percent: its start value is (int)(scale*100),
                        // and a slider value of 150 becomes scale 1.5. Scale is the only slider
                        // switched to logarithmic mode.
                        openScreen(new SliderScreen(new SliderScreen.Callback() {
                            @Override
                            public void onValueChanged(int value) {
                                // onSelectedElementEdited runs right after the refresh is queued,
                                // before the background processing has finished.
                                imageProperty.scale = value / 100f;
                                refreshProcessedImage();
                                onSelectedElementEdited();
                            }
                        }, ((int) (imageProperty.scale * 100)), R.string.scale, ImageProperty.MIN[1], ImageProperty.MAX[1], ImageProperty.SUFFIX_RES[1], ImageProperty.DEFAULT[1]).setLogaritmic(true));
                        break;
                    case EditBtn.EDIT_ROTATE:
                        // Each slider takes its bounds, suffix and default from the same index of
                        // the ImageProperty tables: rotation 0, scale 1, saturation 2, brightness
                        // 3, contrast 4. Both move sliders share index 5.
                        openScreen(new SliderScreen(new SliderScreen.Callback() {
                            @Override
                            public void onValueChanged(int value) {
                                imageProperty.rotation = value;
                                refreshProcessedImage();
                                onSelectedElementEdited();
                            }
                        }, ((imageProperty.rotation)), R.string.rotate, ImageProperty.MIN[0], ImageProperty.MAX[0], ImageProperty.SUFFIX_RES[0], ImageProperty.DEFAULT[0]));
                        break;
                    case EditBtn.MOVE_HORIZONTAL:
                        openScreen(new SliderScreen(new SliderScreen.Callback() {
                            @Override
                            public void onValueChanged(int value) {
                                imageProperty.offsetLeft = value;
                                refreshProcessedImage();
                                onSelectedElementEdited();
                            }
                        }, (imageProperty.offsetLeft), R.string.move_horizontal, ImageProperty.MIN[5], ImageProperty.MAX[5], ImageProperty.SUFFIX_RES[5], ImageProperty.DEFAULT[5]));
                        break;
                    case EditBtn.MOVE_VERTICAL:
                        openScreen(new SliderScreen(new SliderScreen.Callback() {
                            @Override
                            public void onValueChanged(int value) {
                                imageProperty.offsetTop = value;
                                refreshProcessedImage();
                                onSelectedElementEdited();
                            }
                        }, (imageProperty.offsetTop), R.string.move_vertical, ImageProperty.MIN[5], ImageProperty.MAX[5], ImageProperty.SUFFIX_RES[5], ImageProperty.DEFAULT[5]));
                        break;
                    case EditBtn.EDIT_FLIP_H:
                        // Each tap inverts the flag, so two taps restore the original orientation.
                        imageProperty.flipH = !imageProperty.flipH;
                        refreshProcessedImage();
                        onSelectedElementEdited();
                        break;
                    case EditBtn.EDIT_FLIP_V:
                        imageProperty.flipV = !imageProperty.flipV;
                        refreshProcessedImage();
                        onSelectedElementEdited();
                        break;
                    case EditBtn.EDIT_BRIGHTNESS:
                        openScreen(new SliderScreen(new SliderScreen.Callback() {
                            @Override
                            public void onValueChanged(int value) {
                                imageProperty.brightness = value;
                                refreshProcessedImage();
                                onSelectedElementEdited();
                            }
                        }, imageProperty.brightness, R.string.brightness, ImageProperty.MIN[3], ImageProperty.MAX[3], ImageProperty.SUFFIX_RES[3], ImageProperty.DEFAULT[3]));
                        break;
                    case EditBtn.EDIT_SATURATION:
                        openScreen(new SliderScreen(new SliderScreen.Callback() {
                            @Override
                            public void onValueChanged(int value) {
                                imageProperty.saturation = value;
                                refreshProcessedImage();
                                onSelectedElementEdited();
                            }
                        }, imageProperty.saturation, R.string.saturation, ImageProperty.MIN[2], ImageProperty.MAX[2], ImageProperty.SUFFIX_RES[2], ImageProperty.DEFAULT[2]));
                        break;
                    case EditBtn.EDIT_CONTRAST:
                        openScreen(new SliderScreen(new SliderScreen.Callback() {
                            @Override
                            public void onValueChanged(int value) {
                                imageProperty.contrast = value;
                                refreshProcessedImage();
                                onSelectedElementEdited();
                            }
                        }, imageProperty.contrast, R.string.contrast, ImageProperty.MIN[4], ImageProperty.MAX[4], ImageProperty.SUFFIX_RES[4], ImageProperty.DEFAULT[4]));
                        break;
                }
            }
        });

        // Buttons are handed to the adapter after it is attached. The horizontal layout manager is
        // set last, before the view is returned for display.
        btnList.setAdapter(editButtonAdapter);
        editButtonAdapter.setBtns(editBtns);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        btnList.setLayoutManager(layoutManager);


        return view;

    }

    /**
     * Written by whoever calls refreshProcessedImage and read inside the disk-executor task.
     * volatile makes that task see the newest request time.
     */
    volatile long lastProcessRequestTime;


    public void refreshProcessedImage() {

        // This is a millisecond clock. Two requests made in the same millisecond get equal times,
        // so both count as the newest and both run.
        final long requestTime = SystemClock.elapsedRealtime();
        lastProcessRequestTime = requestTime;
        appExecutors = AppExecutors.getInstance();
        appExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {

                // The task is skipped if a newer request exists and it starts more than 2000 ms
                // after the newest request; the newest request always runs.
                // Time comes from elapsedRealtime, which keeps counting through sleep and ignores
                // wall-clock changes. A task that starts within 2 s still runs even if newer
                // requests are queued behind it.
                if (requestTime != lastProcessRequestTime && (SystemClock.elapsedRealtime() - lastProcessRequestTime) > 2000) {
                    // Worked example: request A is made at t=1000 and request B at t=1500. If A's
                    // task starts at t=3000, then 3000-1500=500 ms and A still runs. If it starts
                    // at t=4000, 2500 ms exceeds 2000 and A is skipped.
                    Log.v("process", "skip: " + (SystemClock.elapsedRealtime() - lastProcessRequestTime));
                    return;
                }


                // This runs on the disk executor thread, so setProcessed is called off the main
                // thread with the processor's result.
                imageProperty.setProcessed(imageProcessor.process(imageProperty));
            }
        });
    }

    /**
     * This screen starts no activities, so it ignores activity results.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * This screen requests no permissions, so it ignores permission results.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }
}
