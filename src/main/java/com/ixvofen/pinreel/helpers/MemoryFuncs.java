/*
 * Reports the running process's heap headroom to the debug log and judges whether it is low.
 * logMemory adds the heap the runtime may still grow into to the free space inside the current
 * heap. It logs that total with a readable size from convertToStringRepresentation, and returns
 * true when the total falls below a fifth of the maximum heap.
 */
package com.ixvofen.pinreel.helpers;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import com.ixvofen.pinreel.Config;

import java.text.DecimalFormat;

public class MemoryFuncs {

    //size units in bytes
    private static final long K = 1024;
    private static final long M = K * K;
    private static final long G = M * K;
    private static final long T = G * K;
    private ActivityManager.MemoryInfo getAvailableMemory(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo;
    }

    public static boolean logMemory() {
        // When Config.DEBUG is false nothing is measured or logged, and the result is always
        // false.
        if(!Config.DEBUG){
            return false;
        }
        // Example: a 256 MB maximum and a 200 MB current heap with 30 MB free gives 56 + 30 = 86
        // MB, above the 51.2 MB threshold, so the result is false.
        final long MAX_SIZE = Runtime.getRuntime().maxMemory();
        long unused_memory = MAX_SIZE - Runtime.getRuntime().totalMemory();
        long free_memory = Runtime.getRuntime().freeMemory();
        long totalFreeMem = unused_memory + free_memory;
        Log.v("Memory", "totalFreeMem: " + totalFreeMem + "(" + MemoryFuncs.convertToStringRepresentation(totalFreeMem) + ")");

        if (totalFreeMem < MAX_SIZE * 0.2f) {
            return true;
        } else {
            return false;
        }
    }

    private static String convertToStringRepresentation(final long value) {
        // Dividers run largest first, so the first one not above the value picks the unit; 1536
        // becomes "1.5 KB". Values below 1 are rejected before the loop.
        final long[] dividers = new long[]{T, G, M, K, 1};
        final String[] units = new String[]{"TB", "GB", "MB", "KB", "B"};
        if (value < 1)
            throw new IllegalArgumentException("Invalid file size: " + value);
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

    private static String format(final long value, final long divider, final String unit) {
        final double result =
                divider > 1 ? (double) value / (double) divider : (double) value;
        // The pattern keeps at most one fractional digit and adds grouping separators, so 2048.0
        // prints as "2,048".
        return new DecimalFormat("#,##0.#").format(result) + " " + unit;
    }
}
