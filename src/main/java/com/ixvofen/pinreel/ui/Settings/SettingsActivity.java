/*
 * Sets up a toolbar screen whose title and content come from two overridable hooks, getTitleRes
 * and newFragment, so subclasses change only those. The toolbar's navigation icon behaves like the
 * back button.
 */
package com.ixvofen.pinreel.ui.Settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceFragmentCompat;

import com.ixvofen.pinreel.R;

/**
 * The settings screen: SettingsFragment under a toolbar.
 */
public class SettingsActivity extends AppCompatActivity {

    public static void openActivity(Context context) {
        context.startActivity(new Intent(context, SettingsActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getTitleRes());
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Routed through onBackPressed so the toolbar arrow and the system back button
                // close the screen the same way.
                onBackPressed();
            }
        });
        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.settings_container, newFragment())
                    .commit();
        }
    }

    /**
     * Read once in onCreate; subclasses return their own string resource.
     */
    protected int getTitleRes() {
        return R.string.settings;
    }

    /**
     * Returns a new instance on each call, which onCreate places into settings_container with
     * replace.
     */
    protected PreferenceFragmentCompat newFragment() {
        return new SettingsFragment();
    }
}
