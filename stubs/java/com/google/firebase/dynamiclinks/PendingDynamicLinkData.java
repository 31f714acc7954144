// Stand-in for Firebase Dynamic Links (com.google.firebase.dynamiclinks): the deep link read from an
// incoming dynamic link.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public class PendingDynamicLinkData {

    /**
     * Only the link is kept; the library's class also gives the click timestamp and minimum app
     * version.
     */
    private final Uri link;

    PendingDynamicLinkData(Uri link) {
        this.link = link;
    }

    public Uri getLink() {
        return link;
    }
}
