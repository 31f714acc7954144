/*
 * Builds an ACTION_SEND text intent and launches it through a chooser titled with a string
 * resource.
 */
package com.ixvofen.pinreel.helpers;

import android.content.Context;
import android.content.Intent;

/**
 * Shares text (a link) through the system chooser.
 */
public class Share {

    public static void openShareDialog(Context context, String text, String subject, int chooserTitleRes) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(intent, context.getString(chooserTitleRes));
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (!(context instanceof android.app.Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
