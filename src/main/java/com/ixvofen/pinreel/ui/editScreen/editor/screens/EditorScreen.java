/*
 * Base for every editor panel. The host first calls init to supply the activity and callback, then
 * inflate to build the view. It reads the public flags to decide how to present the panel. back,
 * openScreen, goToNextText and similar helpers just forward to the callback. The lifecycle hooks
 * are empty defaults for subclasses to override. onDestroy drops the activity reference.
 */
package com.ixvofen.pinreel.ui.editScreen.editor.screens;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ixvofen.pinreel.entities.DesignElement;
import com.ixvofen.pinreel.properties.TextProperty;

public class EditorScreen {
    //callback
    public EditorScreen.Callback callback;
    /**
     * Defaults to true; subclasses with their own exit button clear it in their constructor.
     */
    public boolean showDoneBtn = true;
    public boolean isElementBaseScreen = false;
    public boolean maximiseViewPortSize = false;
    protected Activity activity;
    EditorScreen self = this;
    public boolean scroll = true;
    // Read by EditorLayout and EditActivity when the screen is shown.
    public boolean hideTimeline, expandMenu, showBackBtn, showSmallBackBtn;

    /**
     * Leaves callback and activity null, so init must run before inflate, back() or openScreen are
     * used.
     */
    public EditorScreen() {

    }

    public EditorScreen(Activity activity, Callback callback) {
        init(activity,callback);
    }

    /**
     * Stores both references and always returns true.
     */
    public boolean init(Activity activity, Callback callback){
        this.callback = callback;
        this.activity = activity;

        return true;
    }

    /**
     * Returning null means the screen supplies no title unless a subclass overrides this.
     */
    public String getTitle(Context context) {
        return null;
    }

    /**
     * Subclasses override this to build their view; the base returns null.
     */
    public View inflate() {
        return null;
    }


    public void back() {
        callback.onBack();
    }
    public void removeLastFromBackStack() {
        callback.removeLastFromBackStack();
    }

    public void goToNextText(TextProperty property) {
        callback.goToNextText(property);
    }

    public void openScreen(EditorScreen screen) {
        callback.onOpenSubScreen(screen);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    public void onElementSelected(DesignElement element) {

    }

    public void onElementsDeselected() {

    }

    public void onMeasure(int width, int height) {

    }

    public void onSelectedElementEdited() {
        callback.onSelectedElementEdited();
    }

    public void refresh() {

    }

    public void onMusicChanged() {

    }

    /**
     * After this, activity is null, so any later inflate or late asynchronous callback in a
     * subclass sees null.
     */
    public void onDestroy() {

        activity = null;
    }

    /**
     * The default lets the host close the screen at any time; a subclass can return false to keep
     * it open.
     */
    public boolean canClose() {
        return true;
    }

    public void onPlaying(  int currentTime) {




    }

    /**
     * Implemented by the host that manages the screen stack; every navigation helper above maps
     * onto one of these methods.
     */
    public interface Callback {

        public void onBack();

        public void onOpenSubScreen(EditorScreen screen);

        public void onSelectedElementEdited();

        public void removeLastFromBackStack();

        public void changeElement(int type);

        public void goToNextText(TextProperty property);

        public void onDeleteCurrentElement();

        public int getCurrentTime();
        public void onScroll(int y, boolean smooth);
    }
}
