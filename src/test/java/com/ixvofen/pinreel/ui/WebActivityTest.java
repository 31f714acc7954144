/*
 * Checks that WebActivity.openActivity builds an intent from which WebActivity shows the given
 * title on its toolbar and loads the given URL in its WebView.
 */
package com.ixvofen.pinreel.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import com.ixvofen.pinreel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    /** openActivity's intent opens a screen that loads the URL under the given title. */
    @Test
    public void loadsTheUrlItWasGiven() {
        // A plain Activity is enough to act as the caller and record the started intent.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        WebActivity.openActivity(host, "https://app.example/terms", "Terms");
        Intent intent = shadowOf(host).getNextStartedActivity();
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        assertEquals("Terms", ((Toolbar) web.findViewById(R.id.toolbar)).getTitle());
        // Robolectric's shadow WebView records the last URL passed to load, which stands in for
        // the page being shown.
        assertEquals("https://app.example/terms", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
