/*
 * Reads memory figures from ActivityManager, the Java heap (Runtime) and the native heap (Debug),
 * logs them under the "Memory" tag and turns them into yes/no checks. Java-heap headroom is
 * computed as maxMemory − totalMemory + freeMemory: what the heap may still grow by plus what is
 * free inside it. Byte counts are rendered through convertToStringRepresentation. Some logging
 * runs only when Config.DEBUG is set, and the RAM checks leave Crashlytics log entries.
 */
package com.ixvofen.pinreel.helpers;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Debug;
import android.text.format.Formatter;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ixvofen.pinreel.Config;

import java.text.DecimalFormat;

public class Mem {
    private final static long MEGABYTE = 1024L * 1024L;

    private static MemoryInfo getAvailableMemory(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        MemoryInfo memoryInfo = new MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo;
    }

    /**
     * Reflects the system-wide lowMemory flag, not this process's own heap.
     */
    public static boolean isLowMemory(Context context) {

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        MemoryInfo memoryInfo = new MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.lowMemory;
    }

    public static void logNativeHeapFree() {

        long total = Debug.getNativeHeapSize();
        long totalFreeMem = Debug.getNativeHeapFreeSize();

        Log.v("Memory", "getNativeHeapFreeSize: " + totalFreeMem + "(" + convertToStringRepresentation(totalFreeMem) + ")");
    }

    /**
     * Returns false without measuring when Config.DEBUG is off. Otherwise it returns true when
     * headroom is under 20% of maxMemory. E.g. max 256 MB, total 200 MB and free 10 MB give 66 MB
     * headroom against a 51.2 MB limit, so false.
     */
    public static boolean logMemory() {

        if (!Config.DEBUG) {
            return false;
        }
        long maxMem = Runtime.getRuntime().maxMemory();
        long totalFreeMem = (maxMem - Runtime.getRuntime().totalMemory()) + Runtime.getRuntime().freeMemory();
        Log.v("Memory", "totalFreeMem: " + totalFreeMem + "(" + convertToStringRepresentation(totalFreeMem) + ")");
        return totalFreeMem < maxMem * 0.2f;
    }

    public static long getFreeMemoryBytes() {
        long maxMem = Runtime.getRuntime().maxMemory();
        return (maxMem - Runtime.getRuntime().totalMemory()) + Runtime.getRuntime().freeMemory();
    }

    public static String getFreeMemoryMb() {
        long maxMem = Runtime.getRuntime().maxMemory();
        return convertToStringRepresentation((maxMem - Runtime.getRuntime().totalMemory()) + Runtime.getRuntime().freeMemory());
    }

    public static boolean logMemoryFull() {

        if (!Config.DEBUG) {
            return false;
        }
        long maxMem = Runtime.getRuntime().maxMemory();
        long totalMemory = Runtime.getRuntime().totalMemory();
        long totalFreeMem = (maxMem - totalMemory) + Runtime.getRuntime().freeMemory();

        Log.v("Memory", "totalFreeMem: " + totalFreeMem + "(" + convertToStringRepresentation(totalFreeMem) + ")");
        Log.v("Memory", "maxMem: " + maxMem + "(" + convertToStringRepresentation(maxMem) + ")");
        Log.v("Memory", "totalMem: " + totalMemory + "(" + convertToStringRepresentation(totalMemory) + ")");
        return totalFreeMem < maxMem * 0.2f;
    }

    public static int byteSizeOf(final Bitmap bmp) {
        return bmp.getAllocationByteCount();
    }

    private final static long K = 1024;
    private final static long M = K * K;
    private final static long G = M * K;
    private final static long T = G * K;

    /**
     * Uses the largest unit not above the value, checking dividers from TB down to B. Values below
     * 1, negatives included, give "invalid". E.g. 1536 gives "1.5 KB" and 512 gives "512 B".
     */
    public static String convertToStringRepresentation(final long value) {
        final long[] dividers = new long[]{T, G, M, K, 1};
        final String[] units = new String[]{"TB", "GB", "MB", "KB", "B"};
        if (value < 1)
            return "invalid";
        String result = null;
        for (int i = 0; i < dividers.length; i++) {
            final long divider = dividers[i];
            if (value >= divider) {
                result = format(value, divider, units[i]);
                break;
            }
        }
        return result;
    }

    private static String format(final long value,
                                 final long divider,
                                 final String unit) {
        final double result =
                divider > 1 ? (double) value / (double) divider : (double) value;
        // The pattern keeps at most one decimal place and groups thousands using the default
        // locale's symbols.
        return new DecimalFormat("#,##0.#").format(result) + " " + unit;
    }

    /**
     * Classifies the device by total RAM, where below 2,800,000,000 bytes counts as small. Each
     * outcome is also written to the Crashlytics log.
     */
    public static boolean hasSmallRam(Context context) {
        long totalMem = getAvailableMemory(context).totalMem; //32 bits types does not support larger numbers than 2,147,483,647

        if(Config.DEBUG){
            Log.v("Memory", "total device Mem: " + totalMem + "(" + convertToStringRepresentation(totalMem) + ")");
        }

        if (totalMem >= 2800000000L) {
            FirebaseCrashlytics.getInstance().log("hasNormalRam");
            return false;
        } else {
            FirebaseCrashlytics.getInstance().log("hasSmallRam");
            return true;
        }
    }

    /**
     * True when Java-heap headroom falls below 4,000,000 bytes, which also writes a Crashlytics
     * log entry.
     */
    public static boolean hasLowRam() {
        long freeMem = getFreeMemoryBytes();
        if (freeMem < 4000000L) {
            FirebaseCrashlytics.getInstance().log("low ram warning");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Available system memory above the low-memory threshold, scaled by 0.8. E.g. availMem 1000 MB
     * and threshold 200 MB give 640 MB; when availMem is under the threshold the result is
     * negative.
     */
    public static long getMemoryLeft(Context context) {

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        MemoryInfo memoryInfo = new MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return (long) ((memoryInfo.availMem - memoryInfo.threshold)*0.8f);
    }

    public static void logMemoryLeft(Context context) {
        long memoryLeft = getMemoryLeft(context);
        if(memoryLeft<=0){
            return;
        }
        Log.v("Memory", " mem left: " + (memoryLeft) + "(" + convertToStringRepresentation(memoryLeft) + ")");
    }


    /**
     * Logs native heap stats and the memory left, then compares. mb * MEGABYTE is computed in long
     * because MEGABYTE is long, so e.g. 3000 MB gives 3,145,728,000 without int overflow.
     */
    public static boolean hasMemoryLeftMb(Context context, int mb) {
        long memoryLeft = getMemoryLeft(context);

        getNativeMemStats(context);

        Log.v("Memory", " mem left: " + (memoryLeft) + "(" + convertToStringRepresentation(memoryLeft) + ")");

        long space_needed = mb * MEGABYTE;

        if (space_needed <= memoryLeft) {
            return true;
        } else {
            return false;
        }
    }

    public static void getNativeMemStats(Context context) {
        final long nativeHeapSize = Debug.getNativeHeapSize();
        final long fr = Debug.getNativeHeapFreeSize();
        final long nativeHeapAllocatedSize = nativeHeapSize - fr;

        // Returning before the percent step avoids dividing by zero when the native heap size is
        // reported as 0.
        if (nativeHeapSize == 0) {
            return;
        }

        long percent = (nativeHeapAllocatedSize * 100) / nativeHeapSize;
        String nativeHeapAllocatedSizeStr = Formatter.formatShortFileSize(context, nativeHeapAllocatedSize);
        String nativeHeapSizeStr = Formatter.formatShortFileSize(context, nativeHeapSize);

        Log.v("Memory", "mem left used: " + nativeHeapAllocatedSizeStr + " / " + nativeHeapSizeStr + " (" + percent + "%)");
    }
}
