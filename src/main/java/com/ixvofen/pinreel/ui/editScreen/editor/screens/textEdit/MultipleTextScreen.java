/*
 * Editor screen for an animation element that holds several text properties; it lays out one
 * TextWidget per TextProperty in a single-column grid. When the element has exactly one text
 * property, init skips this screen and opens that property's TextEditScreen directly. Widgets
 * report back through a shared callback that forwards their requests to this screen's openScreen
 * and onSelectedElementEdited. Activity results are passed to every widget, and closing the screen
 * first hides the soft keyboard.
 */
package com.ixvofen.pinreel.ui.editScreen.editor.screens.textEdit;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridLayout;

import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.entities.AnimationElement;
import com.ixvofen.pinreel.properties.TextProperty;
import com.ixvofen.pinreel.ui.editScreen.editor.screens.EditorScreen;
import com.ixvofen.pinreel.ui.editScreen.editor.widgets.EditorWidget;
import com.ixvofen.pinreel.ui.editScreen.editor.widgets.TextWidget;

import java.util.ArrayList;
import java.util.List;

public class MultipleTextScreen extends EditorScreen {

    GridLayout gridLayout;
    AnimationElement selectedElement;
    /**
     * Optional text property to pre-select; it stays null when the screen is built with the
     * one-argument constructor.
     */
    TextProperty quickSelect=null;
    /**
     * Kept so that onActivityResult can reach every widget created in inflate.
     */
    List<EditorWidget> widgets=new ArrayList<>();

    EditorWidget.Callback widgetCallback = new EditorWidget.Callback() {
        @Override
        public void onOpenScreen(EditorScreen screen) {
            openScreen(screen);
        }

        @Override
        public void onSelectedElementEdit() {
            onSelectedElementEdited();
        }
    };

    public MultipleTextScreen(AnimationElement selectedElement) {
        this.selectedElement = selectedElement;
        this.expandMenu = true;
        this.showBackBtn = true;
        this.showSmallBackBtn = false;
    }

    public MultipleTextScreen(AnimationElement selectedElement, TextProperty quickSelect) {
        this.selectedElement = selectedElement;
        this.quickSelect = quickSelect;
        this.expandMenu = true;
        this.showBackBtn = true;
        this.showSmallBackBtn = false;
    }

    @Override
    public boolean init(Activity activity, EditorScreen.Callback callback) {
        this.callback = callback;
        this.activity = activity;
        // with a single text property, skip straight to its edit screen
        if (this.selectedElement.properties != null && this.selectedElement.getPropertiesCount().totalText == 1) {
            for (int i = 0; i < selectedElement.properties.length; i++) {
                if (selectedElement.properties[i] instanceof TextProperty) {
                    removeLastFromBackStack();
                    // Any quickSelect counts here, without comparing text keys, because there is
                    // only one text it could refer to.
                    boolean quickSelectFlag=quickSelect==null?false:true;
                    openScreen(new TextEditScreen((TextProperty) selectedElement.properties[i],quickSelectFlag));
                    // Stops at the first TextProperty found.
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public View inflate() {
        View view = LayoutInflater.from(activity)
                .inflate(R.layout.editor_text_multiple, null);
        gridLayout = view.findViewById(R.id.textGridholder);
        if (selectedElement.properties != null && selectedElement.properties.length > 0) {
            for (int i = 0; i < selectedElement.properties.length; i++) {
                if (selectedElement.properties[i] instanceof TextProperty) {
                    boolean quickSelectFlag = false;
                    if (quickSelect != null) {
                        TextProperty t = ((TextProperty) selectedElement.properties[i]);
                        // Matching is by textKey rather than by object identity, so every text
                        // property with that key is flagged.
                        if (quickSelect.textKey.equals(t.textKey)) {
                            quickSelectFlag = true;
                        }
                    }
                    EditorWidget widget = new TextWidget(activity, widgetCallback, ((TextProperty) selectedElement.properties[i]),quickSelectFlag);
                    widgets.add(widget);
                    // Widgets are added to the grid in the order their properties appear in the
                    // element.
                    gridLayout.addView(widget.inflate());
                }
            }
        }
        return view;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The column count ends up as 1 whatever the child count, so each child gets the full
        // measured width.
        if (gridLayout.getChildCount() == 1) {
            gridLayout.setColumnCount(1);
        } else {
            gridLayout.setColumnCount(1);
        }
        for (int i = 0; i < gridLayout.getChildCount(); i++) {
            // Fresh layout params replace whatever the child had. For example, with a measured
            // width of 1080 and one column, each child is 1080 wide and centered.
            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
            layoutParams.setGravity(Gravity.CENTER);
            layoutParams.width = gridLayout.getMeasuredWidth() / gridLayout.getColumnCount();
            gridLayout.getChildAt(i).setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for(int i=0;i<widgets.size();i++){
            widgets.get(i).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean canClose() {
        //make sure keyboard is closed
        hideSoftKeyboard(activity);
        // Always allows the screen to close once the keyboard has been dismissed.
        return true;
    }

    public static void hideSoftKeyboard(Activity activity) {
        if (activity == null) return;
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        // Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        // Without a focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        if (view == null || inputMethodManager == null) return;
        // A flags value of 0 requests hiding with no extra conditions.
        inputMethodManager.hideSoftInputFromWindow(
                view.getWindowToken(), 0);
    }


}
