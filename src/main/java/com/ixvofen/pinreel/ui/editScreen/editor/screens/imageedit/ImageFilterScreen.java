/*
 * Lets the user pick a filter for an image element from a horizontal FilterAdapter list. Tapping a
 * row stores that row's position as imageProperty.filter, with 0 for the "none" row. It then
 * queues reprocessing of the original image and calls onSelectedElementEdited. Processing uses the
 * disk executor and the same rule for skipping stale requests as ImageAdjustScreen.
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

public class ImageFilterScreen extends EditorScreen {
    ImageProperty imageProperty;
    RecyclerView btnList;
    FilterAdapter filterAdapter;
    ImageProcessor imageProcessor;
    LoadingDialog loadingDialog;
    AnimationElement element;

    /**
     * Reassigned on every refresh. It is static, so all instances share it.
     */
    static AppExecutors appExecutors;


    public static final int RESULT_OPEN_ELEMENTS = 8724;

    public ImageFilterScreen(ImageProperty imageProperty, AnimationElement element) {
        //save a reference to the property being edited
        this.imageProperty = imageProperty;
        this.element = element;

        // The processor is built once from the image returned at construction time and is reused
        // by every refresh.
        imageProcessor = new ImageProcessor(imageProperty.getOriginalImg());

        hideTimeline = false;
        expandMenu = false;
        showSmallBackBtn = false;
        showBackBtn = true;

    }


    @Override
    public View inflate() {
        View view = LayoutInflater.from(activity).inflate(R.layout.editor_buttons_general, null);

        btnList = view.findViewById(R.id.btnList);

        filterAdapter = new FilterAdapter(activity, imageProperty);
        filterAdapter.setClickListener(new FilterAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int filter) {
                // The adapter position is stored unshifted, so the value matches the index
                // FilterAdapter used to render that row's thumbnail.
                imageProperty.filter = filter;
                refreshProcessedImage();
                onSelectedElementEdited();
            }
        });

        // The adapter reads FilterPack directly, so no item list is handed over here.
        btnList.setAdapter(filterAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        btnList.setLayoutManager(layoutManager);


        return view;

    }

    /**
     * Written by the caller of refreshProcessedImage and read by the disk-executor task. volatile
     * keeps that read current.
     */
    volatile long lastProcessRequestTime;


    public void refreshProcessedImage() {

        final long requestTime = SystemClock.elapsedRealtime();
        lastProcessRequestTime = requestTime;
        appExecutors = AppExecutors.getInstance();
        appExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {

                // Same staleness rule as ImageAdjustScreen: an older queued task that starts more
                // than 2000 ms after the newest request is skipped; the newest request always runs.
                if (requestTime != lastProcessRequestTime && (SystemClock.elapsedRealtime() - lastProcessRequestTime) > 2000) {
                    Log.v("process", "skip: " + (SystemClock.elapsedRealtime() - lastProcessRequestTime));
                    return;
                }


                // This runs on the disk executor thread. The processed image is built from the
                // filter and every other setting of imageProperty as they stand when the task
                // runs.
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
