/*
 * Gathers device, OS, locale, app, battery and network facts from Build and Android system
 * services as independent static calls with no shared state, so callers may ask in any order. Each
 * Context getter queries its service afresh. When a service or value is missing, the getter falls
 * back to a fixed default ("", 0, -1, "NONE", or the locale's country), so no getter returns null.
 */
package com.ixvofen.ratebolt;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * Device facts that Feedback sends with a rating or a feedback text. Every getter answers with a
 * value (never null), since each one becomes a form field.
 */
class Analytics {
    static final int PLATFORM_ANDROID = 1;

    static String getDeviceManufacturer() {
        // String.valueOf turns a null Build field into the text "null", which keeps the never-null
        // rule; the other Build getters rely on the same step.
        return String.valueOf(Build.MANUFACTURER);
    }

    static String getDeviceModel() {
        return String.valueOf(Build.MODEL);
    }

    static String getDeviceBrand() {
        return String.valueOf(Build.BRAND);
    }

    static String getDeviceBoard() {
        return String.valueOf(Build.BOARD);
    }

    /**
     * Configuration.ORIENTATION_PORTRAIT (1) or ORIENTATION_LANDSCAPE (2).
     */
    static int getDeviceOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    static int getAndroidVersion() {
        return Build.VERSION.SDK_INT;
    }

    static String getAndroidRelease() {
        return String.valueOf(Build.VERSION.RELEASE);
    }

    static long getFreeRamMemorySize(Context context) {
        // Each RAM getter fills its own MemoryInfo, so the free and total values come from two
        // separate queries.
        return getMemoryInfo(context).availMem;
    }

    static long getTotalRamMemorySize(Context context) {
        return getMemoryInfo(context).totalMem;
    }

    static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }

    static long getTotalInternalMemorySize() {
        // StatFs on the data directory measures internal storage. getAvailableBytes counts only
        // blocks that apps may use.
        return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes();
    }

    static long getAvailableInternalMemorySize() {
        return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
    }

    static Point getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Uses the current display metrics, so width and height follow orientation: 1080x2340 in
        // portrait reads 2340x1080 in landscape.
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * The mobile network's country, else the locale's.
     */
    static String getCountry(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // With no telephony service, or with no network country, the locale's country is used
        // instead.
        String country = tm != null ? tm.getNetworkCountryIso() : null;
        if (country == null || country.isEmpty()) country = Locale.getDefault().getCountry();
        // Locale.ROOT makes the upper-casing ignore the user's language, so "tr" becomes "TR" even
        // under a Turkish locale, where default casing would give a dotted capital İ.
        return country.toUpperCase(Locale.ROOT);
    }

    static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    static String getLocale() {
        return Locale.getDefault().toString();
    }

    static String getAppVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Both version getters go through getPackageInfo; a missing package gives "" here and 0 in
        // the code getter.
        return info != null && info.versionName != null ? info.versionName : "";
    }

    static int getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null ? info.versionCode : 0;
    }

    static PackageInfo getPackageInfo(Context context) {
        try {
            // Flag 0 asks for no extra sections. If the lookup throws NameNotFoundException the
            // result is null, which callers map to their defaults.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    static int getBatteryPercentage(Context context) {
        BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        // -1 means no BatteryManager; otherwise the capacity property gives the charge as a whole
        // percentage.
        return bm != null ? bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY) : -1;
    }

    static boolean isPlugged(Context context) {
        BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        return bm != null && bm.isCharging();
    }

    static String getCarrierName(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = tm != null ? tm.getNetworkOperatorName() : null;
        return name != null ? name : "";
    }

    /**
     * "WIFI", "MOBILE", ... for the active network, or "NONE".
     */
    static String getNetworkConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.getTypeName() != null ? info.getTypeName() : "NONE";
    }
}
