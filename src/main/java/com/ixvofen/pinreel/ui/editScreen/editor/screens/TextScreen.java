/*
 * Full-screen text entry that edits a TextProperty live: each change is written back through
 * setText. The property is flagged as highlighted while the screen is open. The screen closes
 * itself when the soft keyboard reports closed. A delete button appears only just after characters
 * are removed and clears the field when tapped. canClose clears the highlight and hides the
 * keyboard before passing the decision to the base class.
 */
package com.ixvofen.pinreel.ui.editScreen.editor.screens;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.android.material.button.MaterialButton;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.helpers.KeyboardEditText;
import com.ixvofen.pinreel.properties.TextProperty;

public class TextScreen extends EditorScreen {

    TextProperty textProperty;

    //Views
    KeyboardEditText editText;
    MaterialButton deleteBtn;

    //vaiables
    int textCount = 0;

    public TextScreen(TextProperty textProperty) {
        this.textProperty = textProperty;
        maximiseViewPortSize = true;
    }

    @Override
    public View inflate() {
        // Set on every inflate; cleared when the keyboard closes and in canClose.
        textProperty.isHighlited = true;
        View view = LayoutInflater.from(activity).inflate(R.layout.editor_text, null);
        editText = view.findViewById(R.id.text);
        // Runs before the watcher is attached, so loading the text neither writes it back nor
        // touches the delete button.
        editText.setText(textProperty.getText());
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                textProperty.setText(editable.toString());
                // show the delete button only while text is being removed and some remains
                if (textCount > editText.getText().toString().length() && editable.toString().length() > 0) {
                    deleteBtn.setVisibility(View.VISIBLE);
                } else {
                    deleteBtn.setVisibility(View.GONE);
                }
                textCount = editText.getText().toString().length();
            }
        });
        editText.requestFocus();
        editText.setOnKeyboardListener(new KeyboardEditText.KeyboardListener() {
            @Override
            public void onStateChanged(KeyboardEditText editText, boolean opened) {
                // A closed keyboard ends editing: the highlight is cleared, then the screen leaves
                // itself.
                if (!opened) {
                    textProperty.isHighlited = false;
                    back();
                }
            }
        });
        deleteBtn = view.findViewById(R.id.delete);
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the field also fires afterTextChanged, which writes the empty text to
                // the property and hides the button.
                editText.setText("");
                if (editText.getText().toString().length() > 0) {
                    deleteBtn.setVisibility(View.VISIBLE);
                } else {
                    deleteBtn.setVisibility(View.GONE);
                }
            }
        });
        // Baseline so the first edit is compared with the loaded text rather than with 0.
        textCount = editText.getText().toString().length();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Forces the keyboard open for the field that just took focus.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        return view;
    }

    @Override
    public boolean canClose() {
        textProperty.isHighlited = false;
        hideSoftKeyboard(activity);
        return super.canClose();
    }

    /**
     * Does nothing when the activity is null, no view has focus, or the input method service is
     * unavailable.
     */
    public static void hideSoftKeyboard(Activity activity) {
        if (activity == null) return;
        InputMethodManager inputMethodManager = (InputMethodManager)
                activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View currentFocusedView = activity.getCurrentFocus();
        if (currentFocusedView != null && inputMethodManager != null)
            inputMethodManager.hideSoftInputFromWindow(
                    currentFocusedView.getWindowToken(), 0);
    }
}
