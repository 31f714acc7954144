/*
 * Base type for editor widgets: it holds the activity and callback that subclasses use and sends
 * openScreen requests to the callback's onOpenScreen. Unless a subclass overrides them, inflate
 * returns no view and activity results are ignored.
 */
package com.ixvofen.pinreel.ui.editScreen.editor.widgets;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ixvofen.pinreel.ui.editScreen.editor.screens.EditorScreen;

public class EditorWidget {
    Callback callback;
    Activity activity;
    EditorWidget self = this;

    public EditorWidget(Activity activity, Callback callback) {
        this.callback = callback;
        this.activity = activity;
    }

    public void openScreen(EditorScreen screen) {
        callback.onOpenScreen(screen);
    }

    public View inflate() {
        return null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Implemented by the host. Subclasses call onSelectedElementEdit after they change a property.
     */
    public interface Callback {

        void onOpenScreen(EditorScreen screen);

        void onSelectedElementEdit();
    }

}
