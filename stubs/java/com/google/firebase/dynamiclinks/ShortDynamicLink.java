// Stand-in for Firebase Dynamic Links (com.google.firebase.dynamiclinks): the link to share. With the
// shortening service gone, the short link is the long link itself.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

/**
 * Lacks getWarnings, which the library's ShortDynamicLink has.
 */
public interface ShortDynamicLink {
    Uri getShortLink();

    Uri getPreviewLink();
}
