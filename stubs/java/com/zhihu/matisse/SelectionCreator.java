// Stand-in for the missing half of the Matisse fork (com.zhihu.matisse): the picker's settings,
// written into a clean SelectionSpec; forResult starts the fork's MatisseActivity.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.Intent;

import com.zhihu.matisse.engine.ImageEngine;
import com.zhihu.matisse.entity.SelectionSpec;
import com.zhihu.matisse.ui.main.MatisseActivity;

import java.util.Set;

public final class SelectionCreator {

    private final Matisse matisse;
    private final SelectionSpec spec;

    SelectionCreator(Matisse matisse, Set<MimeType> mimeTypes) {
        this.matisse = matisse;
        spec = SelectionSpec.getCleanInstance();
        spec.mimeTypeSet = mimeTypes;
    }

    /** The second tab searches stock photos with this API key. */
    public SelectionCreator unsplash(String accessKey) {
        spec.unsplash = true;
        spec.unsplashClientId = accessKey;
        return this;
    }

    /** The second tab searches stock videos with this API key. */
    public SelectionCreator coverr(String apiKey) {
        spec.coverr = true;
        spec.coverrClientId = apiKey;
        return this;
    }

    /** Collects up to count items, from any tab, before returning them together. */
    public SelectionCreator selectMultipleMedia(int count) {
        spec.selectMultipleMedia = true;
        spec.requiredMedia = count;
        return this;
    }

    // The picker returns its first pick (or the selectMultipleMedia count), lists only the chosen
    // types and shows no preview screen, so these four settings change nothing.
    public SelectionCreator countable(boolean countable) {
        return this;
    }

    /**
     * A count below one is let through, where Matisse throws IllegalArgumentException.
     */
    public SelectionCreator maxSelectable(int maxSelectable) {
        return this;
    }

    public SelectionCreator showSingleMediaType(boolean showSingleMediaType) {
        return this;
    }

    public SelectionCreator showPreview(boolean showPreview) {
        return this;
    }

    public SelectionCreator restrictOrientation(int orientation) {
        spec.orientation = orientation;
        return this;
    }

    public SelectionCreator imageEngine(ImageEngine imageEngine) {
        spec.imageEngine = imageEngine;
        return this;
    }

    public void forResult(int requestCode) {
        Activity activity = matisse.getActivity();
        if (activity == null) return;
        activity.startActivityForResult(new Intent(activity, MatisseActivity.class), requestCode);
    }
}
