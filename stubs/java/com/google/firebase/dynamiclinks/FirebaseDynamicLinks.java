// Stand-in for Firebase Dynamic Links (com.google.firebase.dynamiclinks): the service is shut down,
// so links are made locally. createDynamicLink builds the long link from the builder's values;
// getDynamicLink reads the deep link back from the `link` parameter of an incoming intent's data.
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseDynamicLinks {

    private static final FirebaseDynamicLinks instance = new FirebaseDynamicLinks();

    public static FirebaseDynamicLinks getInstance() {
        return instance;
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder();
    }

    /** The result is null when the intent carries no dynamic link. */
    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        // Only the link parameter is read; a short link, which the service would resolve, gives
        // null here.
        String link = data == null || data.isOpaque() ? null : data.getQueryParameter("link");
        return Tasks.forResult(link == null ? null : new PendingDynamicLinkData(Uri.parse(link)));
    }
}
