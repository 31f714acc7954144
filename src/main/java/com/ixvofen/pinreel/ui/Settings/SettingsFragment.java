/*
 * Builds the main settings screen from an XML preference resource and wires each entry to a
 * destination. These destinations are the profile screen, the store's subscription page, the
 * privacy settings screen, two social pages and the terms page. The version row gets a fixed
 * summary, and every icon in the tree is tinted to one colour. The social entries log an analytics
 * event before opening a browser intent. Every click listener returns false, so each preference's
 * default click handling also runs.
 */
package com.ixvofen.pinreel.ui.Settings;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;

import com.ixvofen.pinreel.Analytics;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.ui.Account.ProfileActivity;
import com.ixvofen.pinreel.ui.WebActivity;

public class SettingsFragment extends PreferenceFragmentCompat {
    Context context;
    Analytics analytics;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Inflate the preferences for this fragment
        setPreferencesFromResource(R.xml.fragment_settings, rootKey);

        context = getActivity();

        // Created once per preference inflation and used by the social link handlers to log which
        // page was opened.
        analytics = new Analytics(context);

        findPreference("pref_profile").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Opens the profile screen with request code 123.
                ProfileActivity.openActivity(getActivity(), 123);
                return false;
            }
        });

        findPreference("pref_manage_subscriptions").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The system chooses which app opens this view intent for the store's subscription
                // page.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions"));
                startActivity(i);
                return false;
            }
        });


        findPreference("pref_privacy").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                PrivacySettingsActivity.openActivity(context);
                return false;
            }
        });
        findPreference("pref_facebook").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                openFacebookPage();
                return false;
            }
        });
        findPreference("pref_instagram").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                openInstagram();
                return false;
            }
        });

        findPreference("pref_terms").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                WebActivity.openActivity(context, "https://app.example/terms", getString(R.string.terms));
                return false;
            }
        });

        // The version row shows a fixed string instead of a value read from the package.
        findPreference("pref_version").setSummary("2.29");

        tintIcons(getPreferenceScreen(), ContextCompat.getColor(context, R.color.primaryIconColorMediumEmphasis));
    }

    /**
     * Depth-first walk over the preference tree. Groups recurse into each child, and leaves with a
     * non-null icon get an SRC_IN colour filter.
     */
    private static void tintIcons(Preference preference, int color) {
        if (preference instanceof PreferenceGroup) {
            PreferenceGroup group = (PreferenceGroup) preference;
            for (int i = 0; i < group.getPreferenceCount(); i++) {
                tintIcons(group.getPreference(i), color);
            }
        } else {
            Drawable icon = preference.getIcon();
            if (icon != null)
                icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * The analytics event is logged before the launch attempt, so it is recorded even if no app
     * can open the link. Any exception from startActivity is caught and ignored.
     */
    public void openInstagram() {
        analytics.logInstagramPage();
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/exampleapp"));
            startActivity(intent);
        } catch (Exception e) {

        }
    }

    /**
     * Logs the visit with "Browser" and "settings" as its labels, then opens the page with a plain
     * view intent.
     */
    public void openFacebookPage() {
        analytics.logFacebookPage("Browser", "settings");
        Intent myWebLink = new Intent(Intent.ACTION_VIEW);
        myWebLink.setData(Uri.parse("https://www.facebook.com/exampleapp"));
        startActivity(myWebLink);

    }

    /**
     * Passes the permission result straight to the fragment's default handling without acting on
     * it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


}
