/*
 * Binds a text property to an inline KeyboardEditText. Every change is written to the property and
 * reported through onSelectedElementEdit. The edit button hides the keyboard and opens a
 * TextEditScreen, and the delete button clears the field. textCount keeps the previous length, so
 * the watcher can tell shrinking text from growing text when it shows or hides the delete button.
 * When the keyboard hides, the property's highlight flag is cleared, and the openKeyboard flag
 * focuses the field and forces the keyboard up after inflation.
 */
package com.ixvofen.pinreel.ui.editScreen.editor.widgets;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.android.material.button.MaterialButton;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.helpers.KeyboardEditText;
import com.ixvofen.pinreel.properties.TextProperty;
import com.ixvofen.pinreel.ui.editScreen.editor.screens.textEdit.TextEditScreen;

public class TextWidget extends EditorWidget {
    public TextProperty textProperty;
    int textCount = 0;
    KeyboardEditText editText;
    MaterialButton deleteBtn;
    boolean openKeyboard;

    public TextWidget(Activity activity, Callback callback, TextProperty textProperty, boolean openKeyboard) {
        super(activity, callback);
        this.textProperty = textProperty;
        this.openKeyboard = openKeyboard;
    }

    @Override
    public View inflate() {
        View v = LayoutInflater.from(activity).inflate(R.layout.editor_text_editor_widget, null);
        MaterialButton editBtn = v.findViewById(R.id.edit);
        editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftKeyboard(activity);
                openScreen(new TextEditScreen(textProperty, false));
            }
        });
        deleteBtn = v.findViewById(R.id.delete);
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //delete the text
                editText.setText("");
                if (editText.getText().toString().length() > 0) {
                    //if the text is bigger than 0 characters, then show the delete button
                    deleteBtn.setVisibility(View.VISIBLE);
                } else {
                    //else, hide the delete button
                    deleteBtn.setVisibility(View.GONE);
                }

            }
        });
        //load text
        editText = v.findViewById(R.id.text);
        // The initial text is set before the watcher is attached, so loading it neither writes
        // back to the property nor fires the callback.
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

                callback.onSelectedElementEdit();

                // The button shows only while text is shrinking but not yet empty. Going from 5 to
                // 4 characters shows it, typing from 4 to 5 hides it, and deleting the last
                // character hides it.
                if (textCount > editText.getText().toString().length() && editable.toString().length() > 0) {
                    //if we are deleting the text, then show the delete button
                    deleteBtn.setVisibility(View.VISIBLE);
                } else {
                    //else hide it
                    deleteBtn.setVisibility(View.GONE);
                }
                // The length is saved after the comparison, so the next change is measured against
                // this one.
                textCount = editText.getText().toString().length();
            }
        });
        editText.setOnKeyboardListener(new KeyboardEditText.KeyboardListener() {
            @Override
            public void onStateChanged(KeyboardEditText text, boolean isShown) {
                if (!isShown) {
                    //if keyboard hides, then reflect that in the property
                    textProperty.isHighlited = false;
                }
            }
        });
        // Seeds the previous length from the loaded text, so loading "Hello" makes the first
        // deletion compare 4 against 5.
        textCount = editText.getText().toString().length();


        if (openKeyboard) {
            //if this option is enabled, open the keyboard and show the text input window
            editText.requestFocus();
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, so it is not
            // dismissed implicitly.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }

        return v;
    }

    /**
     * Returns without doing anything if there is no activity, no focused view or no input method
     * service. Otherwise it hides the keyboard using the focused view's window token.
     */
    public static void hideSoftKeyboard(Activity activity) {
        if (activity == null)
            return;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        if (view == null) {
            return;
        }
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
