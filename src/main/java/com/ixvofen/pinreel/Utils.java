/*
 * Gathers stateless static helpers for text layout, dates, picked media, screen size, activity
 * state and the clipboard; none of them keeps state between calls.
 */
package com.ixvofen.pinreel;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.ixvofen.pinreel.entities.Media;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.ui.main.MatisseActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Small helpers shared by screens and entities.
 */
public class Utils {

    /**
     * Spreads the words of texts over the given number of lines, as evenly as possible, the
     * first lines taking the extra words: ["Big summer", "sale"] in 2 lines gives
     * ["Big summer", "sale"], in 1 line ["Big summer sale"], in 3 lines ["Big", "summer", "sale"].
     * With fewer words than lines, only as many lines as words come back.
     */
    public static List<String> reOrganiseTextInLines(List<String> texts, int lines) {
        // All texts are pooled into one word list first, so the split between input texts is lost
        // and only word order counts.
        List<String> words = new ArrayList<>();
        for (String text : texts) {
            if (text != null) {
                // trim then splitting on runs of whitespace; a blank text splits into one empty
                // string, which the check below drops.
                for (String word : text.trim().split("\\s+")) {
                    if (!word.isEmpty()) words.add(word);
                }
            }
        }
        List<String> result = new ArrayList<>();
        // Zero or negative lines give an empty list instead of dividing by zero below.
        if (lines <= 0) return result;
        int start = 0;
        // Stops early once the words run out, which is how fewer words than lines yields fewer
        // lines.
        for (int i = 0; i < lines && start < words.size(); i++) {
            // Each line takes the floor share, plus one for the first words.size() % lines lines:
            // 5 words in 3 lines gives 2, 2 and 1 words.
            int count = words.size() / lines + (i < words.size() % lines ? 1 : 0);
            result.add(String.join(" ", words.subList(start, start + count)));
            start += count;
        }
        return result;
    }

    /**
     * Midnight (device time zone) of the date's day.
     */
    public static Date atStartOfDay(Date date) {
        // Calendar.getInstance uses the device's default time zone, so the same Date can map to
        // different midnights on different devices.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * The date in the device's medium format, e.g. "Jan 12, 2025".
     */
    public static String formatDate(Date date, Context context) {
        return android.text.format.DateFormat.getMediumDateFormat(context).format(date);
    }

    /**
     * The date and time in the device's formats, e.g. "Jan 12, 2025 14:30".
     */
    public static String formatDateTime(Date date, Context context) {
        // Joins the date and time formats with one space; each follows the device's locale and 12
        // or 24 hour setting.
        return formatDate(date, context) + " " + android.text.format.DateFormat.getTimeFormat(context).format(date);
    }

    /**
     * The items of a multiple pick in the media picker: gallery photos and videos (told apart by
     * their type), then stock photos and stock videos, by URL.
     */
    public static List<Media> getMultipleMediaFromMatisse(Context context, Intent data) {
        List<Media> medias = new ArrayList<>();
        // Gallery picks come first in the result, then stock photos, then stock videos.
        List<Uri> gallery = Matisse.obtainResult(data);
        if (gallery != null) {
            for (Uri uri : gallery) {
                Media media = new Media();
                String type = context.getContentResolver().getType(uri);
                // An unknown or non-video type counts as a photo, so each gallery item sets
                // exactly one of the two Uris.
                if (type != null && type.startsWith("video/")) media.galleryVid = uri;
                else media.galleryImg = uri;
                medias.add(media);
            }
        }
        // getStringArrayListExtra gives null when the extra is absent, which addStockMedia treats
        // as no items.
        addStockMedia(medias, data.getStringArrayListExtra(MatisseActivity.EXTRA_RESULT_SELECTION_UNSPLASH_URLS), false);
        addStockMedia(medias, data.getStringArrayListExtra(MatisseActivity.EXTRA_RESULT_SELECTION_COVERR_URLS), true);
        return medias;
    }

    private static void addStockMedia(List<Media> medias, List<String> urls, boolean videos) {
        if (urls == null) return;
        for (String url : urls) {
            Media media = new Media();
            if (videos) media.videoUrl = url;
            else media.imgUrl = url;
            medias.add(media);
        }
    }

    public static int getScreenWidth(Activity activity) {
        return getDisplayMetrics(activity).widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        return getDisplayMetrics(activity).heightPixels;
    }

    private static DisplayMetrics getDisplayMetrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // Sizes are in pixels of the default display, read fresh on each call.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    /**
     * False for a null context or a finishing or destroyed activity, whose views must not be
     * touched any more.
     */
    public static boolean isContextValid(Context context) {
        if (context == null) return false;
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        // Any other context, such as the application context, counts as valid.
        return true;
    }

    public static void setClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The text is used both as the clip's label and as its content.
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
    }
}
