/*
 * Lets the user fill or edit an image property. Tapping the edit button or the image opens an
 * ImageScreen if the property already has an image; otherwise it starts the Matisse picker with
 * the property's key hash as the request code. The host must pass results on to onActivityResult,
 * which loads the returned URL or the first local URI through setImageFromUri. When Glide delivers
 * the bitmap, it is fitted to the property's required size, wrapped in an ImageAsset, stored on
 * the property, reported through onSelectedElementEdit and shown with the placeholder hidden.
 * inflate must run before a load completes, because the target writes to imageView and
 * placeholder.
 */
package com.ixvofen.pinreel.ui.editScreen.editor.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.button.MaterialButton;
import com.ixvofen.pinreel.ImageProcessor;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.entities.AnimationElement;
import com.ixvofen.pinreel.entities.ImageAsset;
import com.ixvofen.pinreel.properties.ImageProperty;
import com.ixvofen.pinreel.ui.editScreen.editor.screens.imageedit.ImageScreen;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;

import java.util.List;

public class ImageWidget extends EditorWidget {
    ImageProperty imageProperty;
    AnimationElement animationElement;
    ImageView imageView;
    ImageView placeholder;
    MaterialButton editBtn;

    public ImageWidget(Activity activity, Callback callback, ImageProperty imageProperty, AnimationElement animationElement) {
        super(activity, callback);
        this.imageProperty = imageProperty;
        this.animationElement = animationElement;
    }


    /**
     * Loads the image from the url if given, otherwise from the uri, limited to the
     * maximum size the image property requires.
     */
    public void setImageFromUri(Context context, Uri uri, String url) {
        // With override, centerInside makes Glide scale the decoded image down to fit inside the
        // property's maximum width by height while keeping its aspect ratio.
        final RequestOptions options = new RequestOptions().centerInside()
                .override(imageProperty.getMaxRequiredWidth(), imageProperty.getMaxRequiredHeight());

        // With the memory cache skipped, each call decodes the image again instead of reusing a
        // bitmap held in memory.
        RequestBuilder glideRequest = Glide.with(context)
                .asBitmap()
                .skipMemoryCache(true)
                .apply(options);

        if (url != null) {
            //load from the url
            glideRequest.load(url + "&w=" + imageProperty.getMaxRequiredWidth());
        } else {
            //load from the uri
            glideRequest.load(uri);
        }

        glideRequest.into(
                new SimpleTarget<Bitmap>() {
                    // Glide delivers this on the main thread, so the views below can be updated
                    // directly.
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        //fit the bitmap to the size required by the property
                        Bitmap croppedBitmap = ImageProcessor.center(resource, imageProperty.getMaxRequiredWidth(), imageProperty.getMaxRequiredHeight());
                        ImageAsset imageAsset = new ImageAsset(croppedBitmap);

                        // The asset is stored before the callback fires and before the thumbnail
                        // is read, so both see the new image.
                        imageProperty.changeAsset(imageAsset);
                        callback.onSelectedElementEdit();
                        //show the image in the widget
                        imageView.setImageBitmap(imageProperty.getThumbImg());

                        placeholder.setVisibility(View.GONE);
                    }
                });
    }

    @Override
    public View inflate() {
        View v = LayoutInflater.from(activity).inflate(R.layout.editor_image_widget, null);
        editBtn = v.findViewById(R.id.edit);
        editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Using the key hash as the request code lets onActivityResult recognise its own
                // picker result when several image widgets share one activity. Only one image can
                // be picked.
                if (imageProperty.hasImage()) {
                    //if already has image, then launch the edit screen
                    openScreen(new ImageScreen(imageProperty, animationElement));
                } else {
                    //if no image, launch the add image screen
                    Matisse.from(activity)
                            .choose(MimeType.ofImage())
                            .unsplash("YOUR_UNSPLASH_ACCESS_KEY")
                            .countable(false)
                            .maxSelectable(1)
                            .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                            .imageEngine(new GlideEngine())
                            .showPreview(false)
                            .forResult(imageProperty.getKeyHash());
                }
            }
        });
        imageView = v.findViewById(R.id.image);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same branching as the edit button, so tapping either view behaves the same way.
                if (imageProperty.hasImage()) {
                    //if already has image, then launch the edit screen
                    openScreen(new ImageScreen(imageProperty, animationElement));
                } else {
                    //if no image, launch the add image screen
                    Matisse.from(activity)
                            .choose(MimeType.ofImage())
                            .unsplash("YOUR_UNSPLASH_ACCESS_KEY")
                            .countable(false)
                            .maxSelectable(1)
                            .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                            .imageEngine(new GlideEngine())
                            .showPreview(false)
                            .forResult(imageProperty.getKeyHash());
                }
            }
        });
        placeholder = v.findViewById(R.id.placeholder);
        // A property that already has an image hides the placeholder and shows the original
        // bitmap. A freshly loaded image shows the thumbnail instead.
        if (imageProperty.hasImage()) {
            placeholder.setVisibility(View.GONE);
            imageView.setImageBitmap(imageProperty.getOriginalImg());
        }
        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //result from select image
        if (resultCode == Activity.RESULT_OK && requestCode == imageProperty.getKeyHash() && data != null) {
            String url = Matisse.obtainResultUnsplashURL(data);
            // A returned URL takes priority over any local selection.
            if (url != null) {
                this.setImageFromUri(activity, null, url);
            } else {
                List<Uri> selected = Matisse.obtainResult(data);
                // A null or empty selection returns without changing the property.
                if (selected == null) return;
                if (selected.size() == 0) return;
                Uri uri = selected.get(0);
                this.setImageFromUri(activity, uri, null);
            }
        }
    }
}
