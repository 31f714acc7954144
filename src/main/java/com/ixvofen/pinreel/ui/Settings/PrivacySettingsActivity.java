/*
 * Reuses SettingsActivity's layout, toolbar and fragment setup, overriding only the title resource
 * and the fragment it places.
 */
package com.ixvofen.pinreel.ui.Settings;

import android.content.Context;
import android.content.Intent;

import androidx.preference.PreferenceFragmentCompat;

import com.ixvofen.pinreel.R;

/**
 * The privacy settings screen: PrivacySettingsFragment under a toolbar.
 */
public class PrivacySettingsActivity extends SettingsActivity {

    public static void openActivity(Context context) {
        context.startActivity(new Intent(context, PrivacySettingsActivity.class));
    }

    @Override
    protected int getTitleRes() {
        return R.string.privacy;
    }

    @Override
    protected PreferenceFragmentCompat newFragment() {
        // Called only when there is no saved state; after recreation the existing fragment is
        // restored instead.
        return new PrivacySettingsFragment();
    }
}
