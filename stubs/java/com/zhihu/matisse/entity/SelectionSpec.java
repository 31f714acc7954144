// Stand-in for the missing half of the Matisse fork (com.zhihu.matisse): the settings of the pick
// under way, one shared instance that SelectionCreator fills and MatisseActivity reads. reset()
// clears the fork's fields too, so that no stock tab or multiple pick carries over into the next
// pick.
package com.zhihu.matisse.entity;

import android.content.pm.ActivityInfo;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.ImageEngine;
import com.zhihu.matisse.engine.impl.GlideEngine;

import java.util.Set;

/**
 * Keeps only what this app sets; Matisse's spec also holds selection limits, capture settings and
 * filters.
 */
public final class SelectionSpec {

    private static final SelectionSpec instance = new SelectionSpec();

    public boolean hasInited;
    public Set<MimeType> mimeTypeSet;
    public int orientation;
    public ImageEngine imageEngine;
    // cleared by MatisseActivity when it closes; nothing in this app sets them
    public Object onCheckedListener;
    public Object onSelectedListener;
    // the fork's own: a stock tab, and a pick of several items
    public boolean unsplash;
    public boolean coverr;
    public String unsplashClientId;
    public String coverrClientId;
    public boolean selectMultipleMedia;
    public int requiredMedia;

    private SelectionSpec() {
    }

    public static SelectionSpec getInstance() {
        return instance;
    }

    public static SelectionSpec getCleanInstance() {
        instance.reset();
        return instance;
    }

    private void reset() {
        mimeTypeSet = null;
        orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        imageEngine = new GlideEngine();
        onCheckedListener = null;
        onSelectedListener = null;
        unsplash = false;
        coverr = false;
        unsplashClientId = null;
        coverrClientId = null;
        selectMultipleMedia = false;
        requiredMedia = 0;
        hasInited = true;
    }

    public boolean needOrientationRestriction() {
        return orientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }
}
