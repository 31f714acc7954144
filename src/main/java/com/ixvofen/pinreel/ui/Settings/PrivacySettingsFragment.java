/*
 * Builds the privacy settings screen from an XML preference resource. One entry opens the privacy
 * policy in the app's web screen. A switch reads and writes the personalised-ads flag through
 * PrefDao. All preference icons are tinted to one colour by walking the preference tree.
 */
package com.ixvofen.pinreel.ui.Settings;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.SwitchPreferenceCompat;

import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.pref.PrefDao;
import com.ixvofen.pinreel.ui.WebActivity;

public class PrivacySettingsFragment extends PreferenceFragmentCompat {

    Context context;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Inflate the preferences for this fragment
        setPreferencesFromResource(R.xml.fragment_privacy_settings, rootKey);

        context = getActivity();

        // Returning false leaves the click unconsumed, so the preference's default click handling
        // still runs after the web page opens.
        findPreference("pref_privacy_policy").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                WebActivity.openActivity(context, "https://app.example/privacy", getString(R.string.privacy_policy));
                return false;
            }
        });

        // The switch value is copied into PrefDao. Returning true lets the switch store the new
        // value too.
        SwitchPreferenceCompat personalisedAds = (SwitchPreferenceCompat) findPreference("enable_personalised_ads");

        personalisedAds.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                PrefDao.setPersonalisedAds(context, (Boolean) newValue);
                return true;
            }
        });

        // PrefDao stores the inverse flag (non-personalised ads), so the switch is checked only
        // when that flag is off. This programmatic setChecked does not call the change listener
        // above.
        if (PrefDao.isNPA(context)) {
            personalisedAds.setChecked(false);
        } else {
            personalisedAds.setChecked(true);
        }

        tintIcons(getPreferenceScreen(), ContextCompat.getColor(context, R.color.primaryIconColorMediumEmphasis));
    }

    /**
     * Recurses through groups and tints every leaf preference that has an icon. Preferences
     * without icons are skipped.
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
}
