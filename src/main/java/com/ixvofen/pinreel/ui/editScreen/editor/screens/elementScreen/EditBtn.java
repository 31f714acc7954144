/*
 * Describes one button in the editor's horizontal button strip: a display name, an optional small
 * status label, an icon resource, a tag naming the action, and premium and disabled flags. The
 * integer constants are the tag values. ElementScreen builds lists of these buttons and switches
 * on the tag when one is tapped, and EditButtonAdapter reads the fields to draw each row. The
 * fields are public and mutable, so a screen can change state or isDisabled after construction and
 * then have the adapter redraw that row.
 */
package com.ixvofen.pinreel.ui.editScreen.editor.screens.elementScreen;

import android.content.Context;

public class EditBtn {

    /**
     * Tags are plain ints matched by the click handlers' switch statements, so each value must
     * stay distinct; a new action needs a number not already used in this list.
     */
    public static final int EDIT_TEXT = 0;
    public static final int EDIT_COLORS = 1;
    public static final int EDIT_IMAGES = 2;
    public static final int TRIM = 3;
    public static final int ANIMATE = 4;
    public static final int CHANGE_IMG = 5;
    public static final int FILTERS = 6;
    public static final int ADJUST = 7;
    public static final int CHANGE_CUTOUT = 8;
    public static final int REMOVE_BACKGROUND = 9;
    public static final int EDIT_SCALE = 10;
    public static final int EDIT_ROTATE = 11;
    public static final int EDIT_FLIP_H = 12;
    public static final int EDIT_FLIP_V = 13;
    public static final int EDIT_BRIGHTNESS = 14;
    public static final int EDIT_SATURATION = 15;
    public static final int EDIT_CONTRAST = 16;
    public static final int EDIT_ANIMATE_IN = 17;
    public static final int EDIT_ANIMATE_MIDDLE = 18;
    public static final int EDIT_ANIMATE_OUT = 19;
    public static final int INTENSITY = 20;
    public static final int DURATION = 21;
    public static final int OPACITY = 22;
    public static final int DUPLICATE = 23;
    public static final int ARRANGE_UP = 24;
    public static final int ARRANGE_DOWN = 25;


    public static final int HOME_ADD = 27;
    public static final int HOME_LAYERS = 28;
    public static final int HOME_RESIZE = 29;
    public static final int HOME_MUSIC = 30;
    public static final int HOME_DURATION = 31;
    public static final int HOME_RECOLOR = 32;
    public static final int MOVE_VERTICAL = 33;
    public static final int MOVE_HORIZONTAL = 34;
    public static final int ADD_TITLES = 35;
    public static final int ADD_IMAGES = 36;
    public static final int ADD_SHAPES = 37;
    public static final int ADD_TRANSITIONS = 38;
    public static final int ADD_LOGOS = 39;
    public static final int ADD_BACKGROUNDS = 40;
    public static final int ADD_VIDEO = 41;

    public static final int TEXT_FONT=42;
    public static final int TEXT_COLOR=43;
    public static final int TEXT_SIZE=44;
    public static final int TEXT_BOLD=45;
    public static final int TEXT_Italics=46;
    public static final int TEXT_BACKGROUND=47;
    public static final int TEXT_CORNER_RADIUS=48;
    public static final int TEXT_MARGIN=49;
    public static final int TEXT_STROKE=50;
    public static final int TEXT_EFFECT=51;



    /**
     * Already-resolved display text: the context-based constructors look the string resource up
     * once, so the name is a fixed String from then on.
     */
    public String name;
    /**
     * Optional short label drawn under the name, such as the on marker or a percentage; null makes
     * the adapter hide the label entirely.
     */
    public String state;
    /**
     * Drawable resource id, passed straight to setImageResource when the row is bound.
     */
    public int imgRes;
    public int tag;
    /**
     * When true, the adapter shows a premium badge, but only to users who are not premium.
     */
    public boolean isPremium = false;
    /**
     * When true, the adapter draws an overlay on the row and ignores taps on it.
     */
    public boolean isDisabled = false;



    /**
     * Plain button with no status label, not premium.
     */
    public EditBtn(int tag,Context context,int string,int imgRes){
        this.name=context.getString(string);
        this.imgRes = imgRes;
        this.tag=tag;
    }

    /**
     * Same as the basic constructor but with a status label, for example the on marker for an
     * animated element.
     */
    public EditBtn(int tag,Context context,int string,int imgRes,String state){
        this.name=context.getString(string);
        this.imgRes = imgRes;
        this.tag=tag;
        this.state=state;
    }
    /**
     * Takes a literal name instead of a string resource, so no Context is needed.
     */
    public EditBtn(int tag,String name,int imgRes){
        this.name=name;
        this.imgRes = imgRes;
        this.tag=tag;
    }
    /**
     * Premium button without a status label.
     */
    public EditBtn(int tag,Context context,int string,int imgRes,boolean isPremium){
        this.name=context.getString(string);
        this.imgRes = imgRes;
        this.tag=tag;
        this.isPremium = isPremium;

    }


    /**
     * Premium button with a status label.
     */
    public EditBtn(int tag,Context context,int string,int imgRes,boolean isPremium,String state){
        this.name=context.getString(string);
        this.imgRes = imgRes;
        this.tag=tag;
        this.isPremium = isPremium;
        this.state=state;

    }

}
