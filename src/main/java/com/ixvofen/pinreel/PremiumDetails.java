/*
 * Constant tables for premium upselling: integer codes name each premium feature or entry point,
 * and parallel arrays map those codes, or page positions, to tags, drawables, strings and media.
 * PREMIUM_TAGS covers all fifteen codes; the icon, title and subtitle arrays cover only feature
 * codes 0 to 7. The three page arrays share one six-entry index that is separate from the feature
 * codes.
 */
package com.ixvofen.pinreel;

public class PremiumDetails {
    public static final int PREMIUM_FEATURE_WATERMARKS = 0;
    public static final int PREMIUM_FEATURE_MORE_TEMPLATES = 1;
    public static final int PREMIUM_FEATURE_MORE_ELEMENTS = 2;
    public static final int PREMIUM_FEATURE_SAVE_MORE = 3;
    public static final int PREMIUM_FEATURE_NO_ADS = 4;
    public static final int PREMIUM_FEATURE_CUSTOM_PALETTES = 5;
    public static final int PREMIUM_FEATURE_REMOVE_BACKGROUND = 6;
    public static final int PREMIUM_FEATURE_ANIMATION = 7;
    /**
     * Codes 8 to 14 lie past the end of the eight-entry icon, title and subtitle arrays, so they
     * only have a tag in PREMIUM_TAGS and must not be used to index those arrays.
     */
    public static final int PREMIUM_MORE_MENU_BUTTON = 8;
    public static final int PREMIUM_TAB_BUTTON = 9;
    public static final int PREMIUM_CARD = 10;
    public static final int PREMIUM_POPUP = 11;
    public static final int PREMIUM_STORAGE_CARD = 12;
    public static final int PREMIUM_DEEPLINK = 13;
    public static final int PREMIUM_PROMOTION = 14;

    /**
     * Position equals code, so PREMIUM_FEATURE_NO_ADS (4) maps to "no_ads" and PREMIUM_PROMOTION
     * (14) to the last tag; a new code needs its tag at the matching position.
     */
    public static final String PREMIUM_TAGS[] = {"no_watermarks", "more_templates", "more_elements", "save_more", "no_ads", "custom_palettes", "remove_back", "animations", "more_menu", "tab_menu", "premium_card", "premium_popup", "premium_storage_card", "deep_link", "50_percent_promotion"};

    /**
     * Icon, title and subtitle of each feature, indexed by the PREMIUM_FEATURE_ codes 0 to 7, as
     * PremiumDialog shows them.
     */
    public static final int[] PREMIUM_ICONS = {
            R.drawable.ic_premium_feature,
            R.drawable.ic_premium_feature,
            R.drawable.ic_premium_feature,
            R.drawable.ic_premium_feature,
            R.drawable.ic_premium_feature,
            R.drawable.ic_dialog_custom_palettes,
            R.drawable.ic_premium_feature,
            R.drawable.ic_premium_feature
    };

    /**
     * Indexes 4 and 7 use dedicated strings while the rest use the numbered premium_ strings,
     * which PREMIUM_PAGE_TITLES reuses in a different order: feature 0 has premium_1 here but sits
     * on page 2 there.
     */
    public static final int[] PREMIUM_TITLES = {
            R.string.premium_1,
            R.string.premium_2,
            R.string.premium_3,
            R.string.premium_4,
            R.string.premium_feature_no_ads,
            R.string.premium_5,
            R.string.premium_6,
            R.string.premium_feature_animations
    };

    public static final int[] PREMIUM_SUBTITLES = {
            R.string.premium_feature_desc_watermarks,
            R.string.premium_feature_desc_templates,
            R.string.premium_feature_desc_elements,
            R.string.premium_feature_desc_save,
            R.string.premium_feature_desc_no_ads,
            R.string.premium_feature_desc_palettes,
            R.string.premium_feature_desc_remove_background,
            R.string.premium_feature_desc_animations
    };

    /**
     * PREMIUM_PAGE_TITLES, PREMIUM_PAGE_VIDEO_URL and PREMIUM_PAGE_PREV_URL are parallel by page
     * index; page 0 is the second slide, with premium_2 and the Slide 02 media, so reordering one
     * array means reordering all three.
     */
    public static final int[] PREMIUM_PAGE_TITLES = {
            R.string.premium_2,
            R.string.premium_3,
            R.string.premium_1,
            R.string.premium_4,
            R.string.premium_5,
            R.string.premium_6
    };

    public static final String[] PREMIUM_PAGE_VIDEO_URL = {
            "https://cdn.example/premium/Slide+02.mp4",
            "https://cdn.example/premium/Slide+03.mp4",
            "https://cdn.example/premium/Slide+01.mp4",
            "https://cdn.example/premium/Slide+04.mp4",
            "https://cdn.example/premium/Slide+05.mp4",
            "https://cdn.example/premium/Slide+06.mp4"
    };

    /**
     * Still preview image for each page, in the same slide order as the videos above.
     */
    public static final String[] PREMIUM_PAGE_PREV_URL = {
            "https://cdn.example/premium/Slide+02.webp",
            "https://cdn.example/premium/Slide+03.webp",
            "https://cdn.example/premium/Slide+01.webp",
            "https://cdn.example/premium/Slide+04.webp",
            "https://cdn.example/premium/Slide+05.webp",
            "https://cdn.example/premium/Slide+06.webp"
    };

}
