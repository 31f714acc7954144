/*
 * Prepares each test's application in a fixed order. It clears FileProvider's static root cache,
 * resets Pref and the repository singletons, creates the manifest's content providers, and only
 * then runs the app's own onCreate. Any reflection or package lookup failure stops the start.
 */
package com.ixvofen.pinreel;

import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import androidx.core.content.FileProvider;

import com.ixvofen.pinreel.pref.Pref;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

/**
 * The test host's Application (robolectric.properties). Android creates the content providers the
 * manifest declares (the Firebase and Facebook initialisers, the FileProvider) before
 * Application.onCreate; Robolectric does not, so this creates them, then runs the app's onCreate.
 * Pref, which keeps its SharedPreferences statically, gets this test's before anything runs, and
 * the repositories' singletons start empty, as in a new process.
 */
public class HostApplication extends Application {
    @Override
    public void onCreate() {
        try {
            // FileProvider keeps the roots it read statically, and each test has its own data dir.
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
            // Left unset, Pref would keep an earlier test's, or take one from a class that keeps an
            // earlier test's application (PaletteRepository).
            Pref.preferences = null;
            // getSharedPref then refills it from this test's application, before any provider or
            // app code reads it.
            Pref.getSharedPref(this);
            // A repository keeps what it fetched (e.g. the promotion, whose end the offer counts down to).
            for (String name : new String[]{"Element", "Promotion", "Tag", "MainScreen", "Schedule",
                    "AudioFiles", "Animation", "SocialMediaCalendar", "Palette"}) {
                for (Field field : Class.forName("com.ixvofen.pinreel.repositories." + name + "Repository").getDeclaredFields()) {
                    // Only a static field whose type is its own class, the singleton instance, is
                    // nulled; other static fields keep their values.
                    if (Modifier.isStatic(field.getModifiers()) && field.getType() == field.getDeclaringClass()) {
                        field.setAccessible(true);
                        // For a static field the first null is the ignored receiver and the second
                        // is the new value.
                        field.set(null, null);
                    }
                }
            }
            ProviderInfo[] providers = getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers;
            // providers is null when the manifest declares none.
            if (providers != null) {
                for (ProviderInfo provider : providers) {
                    // Passing the ProviderInfo gives each provider its manifest authority, as
                    // Android does when it attaches one.
                    Robolectric.buildContentProvider(Class.forName(provider.name)
                            .asSubclass(android.content.ContentProvider.class)).create(provider);
                }
            }
        } catch (PackageManager.NameNotFoundException | ReflectiveOperationException e) {
            // Rethrown unchecked because onCreate cannot throw checked exceptions, which makes the
            // test start fail.
            throw new IllegalStateException(e);
        }
        // Runs last, so the app's onCreate finds the providers created and the static state reset.
        super.onCreate();
    }
}
