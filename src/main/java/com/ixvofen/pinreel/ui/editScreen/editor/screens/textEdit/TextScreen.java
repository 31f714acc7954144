/*
 * Runs an editor screen for one text property, writing each keystroke back into that property
 * while a soft keyboard is shown. inflate builds the view, loads the property's text and wires a
 * text watcher, a keyboard listener and two buttons. The watcher and the delete button share the
 * textCount field to decide when the delete button is shown. The property's highlight flag is set
 * in inflate and cleared when the keyboard closes or canClose runs.
 */
package com.ixvofen.pinreel.ui.editScreen.editor.screens.textEdit;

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
import com.ixvofen.pinreel.ui.editScreen.editor.screens.EditorScreen;

public class TextScreen extends EditorScreen {
    TextProperty textProperty;
    //UI
    KeyboardEditText editText;
    MaterialButton deleteBtn;
    MaterialButton doneBtn;
    /**
     * Length of the text after the last edit, used to tell a shrink from a growth.
     */
    int textCount = 0;

    /**
     * Sets two flags inherited from EditorScreen before inflate is called.
     */
    public TextScreen(TextProperty textProperty) {
        this.textProperty = textProperty;
        maximiseViewPortSize = true;
        showDoneBtn = false;
    }


    @Override
    public View inflate() {
        // Highlight stays on for the whole editing session.
        textProperty.isHighlited = true;
        View view = LayoutInflater.from(activity).inflate(R.layout.editor_text, null);
        editText = view.findViewById(R.id.text);
        editText.setText(textProperty.getText());
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int start, int before) {


            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit copies the full current text into the property before notifying the
                // editor.
                textProperty.setText(editable.toString());
                onSelectedElementEdited();
                //check if text has been shrunk, if so show delete button
                if (textCount > editText.getText().toString().length() && editable.toString().length() > 0) {
                    deleteBtn.setVisibility(View.VISIBLE);
                } else {
                    deleteBtn.setVisibility(View.GONE);
                }

                // Stores the new length for the next comparison.
                textCount = editText.getText().toString().length();
            }
        });
        editText.requestFocus();
        // A closed keyboard ends the session, so the highlight is cleared before back runs.
        editText.setOnKeyboardListener(new KeyboardEditText.KeyboardListener() {
            @Override
            public void onStateChanged(KeyboardEditText view, boolean open) {
                if (!open) {
                    textProperty.isHighlited = false;
                    back();
                }
            }
        });

        deleteBtn = view.findViewById(R.id.delete);
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text also fires afterTextChanged, which hides the button because
                // the length is 0.
                editText.setText("");
                if (editText.getText().toString().length() > 0) {
                    deleteBtn.setVisibility(View.VISIBLE);
                } else {
                    deleteBtn.setVisibility(View.GONE);
                }
            }
        });

        doneBtn = view.findViewById(R.id.doneBtn);
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });

        // Seeds textCount with the loaded text so the first deletion is measured against it.
        textCount = editText.getText().toString().length();

        //Bring up keyboard
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                InputMethodManager.HIDE_IMPLICIT_ONLY);

        return view;
    }

    @Override
    public boolean canClose() {
        // Clears the highlight and hides the keyboard before the base class decides.
        textProperty.isHighlited = false;
        hideSoftKeyboard(activity);
        return super.canClose();
    }


    /**
     * Returns without acting when the activity is null or no view has focus.
     */
    public static void hideSoftKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        // Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        // If no view currently has focus, there is no window token to use
        if (view == null) {
            return;
        }
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
