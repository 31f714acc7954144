/*
 * Describes one share button: a type code that ShareActivity switches on, its label, its icon
 * resource, and whether the adapter tints the icon with the theme text color. The three-argument
 * constructor leaves the icon untinted.
 */
package com.ixvofen.pinreel.ui.shareScreen;

public class ShareItem {
    public static int SAVE_DEVICE = 0;
    public static int SCHEDULE = 1;
    public static int INSTAGRAM = 2;
    public static int FACEBOOK = 3;
    public static int TIKTOK = 4;
    public static int OTHER = 5;
    public static int YOUTUBE = 6;


    public String name;
    public int type;
    public int iconRes;
    public boolean tintBlack = false;

    public ShareItem(int type, String name, int iconRes) {
        this.type = type;
        this.name = name;
        this.iconRes = iconRes;
    }

    public ShareItem(int type, String name, int iconRes, boolean tintBlack) {
        this.type = type;
        this.name = name;
        this.iconRes = iconRes;
        this.tintBlack = tintBlack;
    }
}
