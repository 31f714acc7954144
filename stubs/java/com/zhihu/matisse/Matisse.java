// Stand-in for the missing half of the Matisse fork (com.zhihu.matisse): the picker's entry point,
// Matisse.from(activity).choose(types)...forResult(code), and the readers of its result.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.zhihu.matisse.ui.main.MatisseActivity;

import java.util.List;
import java.util.Set;

public final class Matisse {

    /**
     * Held directly; Matisse keeps its activity in a WeakReference and can also start from a
     * Fragment.
     */
    private final Activity activity;

    private Matisse(Activity activity) {
        this.activity = activity;
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity);
    }

    /** The gallery items picked (single mode, or the gallery part of a multiple pick). */
    public static List<Uri> obtainResult(Intent data) {
        return data.getParcelableArrayListExtra(MatisseActivity.EXTRA_RESULT_SELECTION);
    }

    /** The stock photo picked, or null. */
    public static String obtainResultUnsplashURL(Intent data) {
        return data.getStringExtra(MatisseActivity.EXTRA_RESULT_SELECTION_UNSPLASH_URL);
    }

    /** The stock video picked, or null. */
    public static String obtainResultCoverrURL(Intent data) {
        return data.getStringExtra(MatisseActivity.EXTRA_RESULT_SELECTION_COVERR_URL);
    }

    public SelectionCreator choose(Set<MimeType> mimeTypes) {
        return new SelectionCreator(this, mimeTypes);
    }

    Activity getActivity() {
        return activity;
    }
}
