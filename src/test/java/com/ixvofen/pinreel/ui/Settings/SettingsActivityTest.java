/*
 * Robolectric test of the settings screens. SettingsActivity hosts a PreferenceFragmentCompat in
 * R.id.settings_container, which fragment reads. Clicking the privacy entry starts
 * PrivacySettingsActivity, a SettingsActivity whose fragment holds the personalised-ads switch.
 * The switch's state is stored as an int under PrefDao.PREF_SHOW_PERSONALISED_ADS and read back
 * when the screen is rebuilt.
 */
package com.ixvofen.pinreel.ui.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.pref.Pref;
import com.ixvofen.pinreel.pref.PrefDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Both screens put their fragment in the same container; the cast fails if another fragment
     * type sits there.
     */
    private static PreferenceFragmentCompat fragment(SettingsActivity activity) {
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.settings_container);
    }

    /**
     * Settings lists its entries and opens the privacy screen, whose switch stores the choice as
     * the int PrefDao reads, and shows it again when the screen reopens.
     */
    @Test
    public void privacySwitchIsShownAndStored() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The version entry shows the app's version as its summary.
        assertEquals("2.29", fragment(settings).findPreference("pref_version").getSummary());
        fragment(settings).findPreference("pref_privacy").performClick();
        Intent privacy = shadowOf(settings).getNextStartedActivity();
        assertEquals(PrivacySettingsActivity.class.getName(), privacy.getComponent().getClassName());

        // The privacy screen is built from the intent recorded by the click, and it is typed as
        // SettingsActivity so fragment serves both screens.
        SettingsActivity screen = Robolectric.buildActivity(PrivacySettingsActivity.class, privacy).setup().get();
        SwitchPreferenceCompat ads = fragment(screen).findPreference("enable_personalised_ads");
        assertFalse(ads.isChecked());
        ads.performClick();
        assertFalse(PrefDao.isNPA(screen));
        // One click checks the switch. PrefDao.isNPA then reads false, and the stored int is 1.
        assertEquals(1, Pref.getInt(screen, PrefDao.PREF_SHOW_PERSONALISED_ADS));

        // A fresh screen from the same intent shows the switch checked, so its state comes from
        // the stored preference.
        screen = Robolectric.buildActivity(PrivacySettingsActivity.class, privacy).setup().get();
        ads = fragment(screen).findPreference("enable_personalised_ads");
        assertTrue(ads.isChecked());
    }
}
