/*
 * Holds fixed values the rest of the app reads: preset design sizes in four parallel arrays,
 * duration and undo limits, snapping thresholds for the canvas and the timeline, and the names of
 * system properties that can replace server roots. Only root reads anything at run time, looking
 * up one of those properties.
 */
package com.ixvofen.pinreel;

import java.util.concurrent.TimeUnit;

/**
 * App-wide constants.
 */
public class Config {

    /**
     * Extra logging; off in the released app.
     */
    public static final boolean DEBUG = false;

    /**
     * Preset design sizes, by 1-based size number (0 is a custom size). The four DESIGN_SIZES
     * arrays line up with each other and with R.array.design_sizes: square post, story, HD, full
     * HD, Twitter post.
     */
    public static final int[] DESIGN_SIZES = {1, 2, 3, 4, 5};
    /**
     * JSON keys of a template's designs, one per size.
     */
    public static final String[] DESIGN_SIZES_KEY = {"square", "story", "hd", "fullhd", "twitter"};
    /**
     * Entry i of the width and height arrays is the size of size number DESIGN_SIZES[i], so size
     * number n is at index n-1: size 4 is at index 3 and gives 1920 by 1080, size 2 gives 1080 by
     * 1920.
     */
    public static final int[] DESIGN_SIZES_WIDTH = {1080, 1080, 1280, 1920, 1200};
    public static final int[] DESIGN_SIZES_HEIGHT = {1080, 1920, 720, 1080, 675};

    /**
     * Longest design, in seconds.
     */
    public static final int MAX_DURATION = 60;

    /**
     * Undo steps kept, plus one.
     */
    public static final int UNDO_STACK_SIZE = 30;

    /**
     * Unit of the default RateLimiter window (two of them).
     */
    public static final TimeUnit CACHE_GENERAL_RATE_LIMIT_UNITS = TimeUnit.MINUTES;

    /**
     * Snapping while dragging on the canvas, in design pixels.
     */
    public static final int SNAP_THRESHOLD = 20;
    public static final int SNAP_THRESHOLD_SMALL = 10;
    /**
     * Snapping of layer times on the timeline, in milliseconds.
     */
    public static final int SNAP_THRESHOLD_LAYERS_MS = 150;
    /**
     * Rotation snaps to multiples of 90 degrees within this many degrees.
     */
    public static final float SNAP_ROTATE_THRESHOLD = 5f;
    /**
     * An aspect-ratio stretch snaps back to 1 within this much.
     */
    public static final float SNAP_ASPECT_RATIO_THRESHOLD = 0.05f;

    /**
     * Settings (system properties) that point a server root at another server, e.g. the stand-in
     * server on 127.0.0.1 in runs and tests: the app's API (BaseService and the upload hosts of
     * DesignService, ElementService and ScheduleService), stock photos, stock videos, feedback.
     */
    public static final String API_ROOT = "pinreel.api.root";
    public static final String STOCK_PHOTO_ROOT = "pinreel.stockphoto.root";
    public static final String STOCK_VIDEO_ROOT = "pinreel.stockvideo.root";
    public static final String FEEDBACK_ROOT = "pinreel.feedback.root";

    /**
     * The root that the setting names, or the code's own URL when it is unset.
     */
    public static String root(String setting, String codeRoot) {
        // The property wins whenever it is set, whatever it holds, and nothing here checks it;
        // with no property set, root(API_ROOT, codeRoot) gives codeRoot unchanged.
        return System.getProperty(setting, codeRoot);
    }
}
