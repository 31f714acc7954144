package com.ixvofen.pinreel;

import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import org.robolectric.Robolectric;

/**
 * The test host's Application (robolectric.properties). Android creates the content providers the
 * manifest declares (the Firebase and Facebook initialisers, the FileProvider) before
 * Application.onCreate; Robolectric does not, so this creates them, then runs the app's onCreate.
 */
public class HostApplication extends Application {
    @Override
    public void onCreate() {
        try {
            ProviderInfo[] providers = getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers;
            if (providers != null) {
                for (ProviderInfo provider : providers) {
                    Robolectric.buildContentProvider(Class.forName(provider.name)
                            .asSubclass(android.content.ContentProvider.class)).create(provider);
                }
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
