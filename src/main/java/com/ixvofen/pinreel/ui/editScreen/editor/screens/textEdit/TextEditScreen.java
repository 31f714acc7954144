/*
 * Builds the main editing panel for a text element: a text field bound to the TextProperty, a
 * clear button, a next button and a horizontal row of style buttons. Typing writes each change
 * into textProperty and calls onSelectedElementEdited. Bold and italic toggle in place, while
 * font, color, size and background open further EditorScreen instances on the same property. The
 * text watcher shows or hides the clear button by comparing the new length with textCount. The
 * keyboard can be opened on inflate and is hidden again when the screen closes.
 */
package com.ixvofen.pinreel.ui.editScreen.editor.screens.textEdit;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.helpers.KeyboardEditText;
import com.ixvofen.pinreel.properties.TextProperty;
import com.ixvofen.pinreel.ui.editScreen.editor.screens.EditorScreen;
import com.ixvofen.pinreel.ui.editScreen.editor.screens.SliderScreen;
import com.ixvofen.pinreel.ui.editScreen.editor.screens.colorEdit.ColorScreen;
import com.ixvofen.pinreel.ui.editScreen.editor.screens.elementScreen.EditBtn;
import com.ixvofen.pinreel.ui.editScreen.editor.screens.elementScreen.EditButtonAdapter;

import java.util.ArrayList;
import java.util.List;

public class TextEditScreen extends EditorScreen {

    TextProperty textProperty;
    KeyboardEditText editText;
    MaterialButton deleteBtn;
    MaterialButton nextBtn;
    List<EditBtn> editBtns = new ArrayList<>();
    EditButtonAdapter editButtonAdapter;
    RecyclerView btnList;
    /**
     * Text length after the previous edit. The watcher compares the new length with it to tell a
     * deletion from an insertion.
     */
    int textCount = 0;
    int outlineImg[] = new int[3];

    /**
     * When true, inflate focuses the text field and forces the soft keyboard open.
     */
    boolean openKeyboard = false;

    /**
     * Unlike TextBackgroundScreen, this screen shows the full back button instead of the small
     * one.
     */
    public TextEditScreen(TextProperty textProperty, boolean openKeyboard) {
        this.textProperty = textProperty;
        hideTimeline = false;
        expandMenu = true;
        showSmallBackBtn = false;
        showBackBtn = true;
        this.openKeyboard = openKeyboard;
    }

    @Override
    public View inflate() {
        View view = LayoutInflater.from(activity).inflate(R.layout.editor_text_edit, null);

        outlineImg[0] = R.drawable.ic_text_background_01;
        outlineImg[1] = R.drawable.ic_text_background_02;
        outlineImg[2] = R.drawable.ic_text_background_03;

        editText = view.findViewById(R.id.text);
        // The text is set before the watcher is attached. Loading it therefore neither writes back
        // to textProperty nor touches deleteBtn, which is still unassigned at this point.
        editText.setText(textProperty.getText());
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                textProperty.setText(editable.toString());
                onSelectedElementEdited();
                // The clear button shows only right after the text got shorter and is still not
                // empty. For example, going from 5 to 4 characters shows it. Typing back to 5
                // hides it again, because 4 is not greater than 5. Deleting the last character
                // hides it because the text is empty.
                if (textCount > editText.getText().toString().length() && editable.toString().length() > 0) {
                    deleteBtn.setVisibility(View.VISIBLE);
                } else {
                    deleteBtn.setVisibility(View.GONE);
                }
                // Stored after the check, so the next edit compares against this length.
                textCount = editText.getText().toString().length();
            }
        });
        deleteBtn = view.findViewById(R.id.delete);
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing fires the watcher, which stores the empty text in textProperty, reports
                // the edit and resets textCount to 0. The length check below then sees 0 and hides
                // the button.
                editText.setText("");
                if (editText.getText().toString().length() > 0) {
                    deleteBtn.setVisibility(View.VISIBLE);
                } else {
                    deleteBtn.setVisibility(View.GONE);
                }
            }
        });
        nextBtn = view.findViewById(R.id.nextBtn);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToNextText(textProperty);
            }
        });
        // Seeds textCount with the loaded length. Without it, the first deletion would compare
        // against 0 and never show the clear button.
        textCount = editText.getText().toString().length();


        editBtns = new ArrayList<>();
        editBtns.add(new EditBtn(EditBtn.TEXT_FONT, activity, R.string.font, R.drawable.ic_format_font));
        editBtns.add(new EditBtn(EditBtn.TEXT_COLOR, activity, R.string.edit_color, R.drawable.ic_palette));
        // A font size of 0 shows no value on the size button; any other size is shown as its
        // number.
        if (textProperty.fontSize != 0) {
            editBtns.add(new EditBtn(EditBtn.TEXT_SIZE, activity, R.string.text_size, R.drawable.ic_format_size_white_24dp, textProperty.fontSize + ""));
        } else {
            editBtns.add(new EditBtn(EditBtn.TEXT_SIZE, activity, R.string.text_size, R.drawable.ic_format_size_white_24dp));
        }
        // The bold and italic buttons start with the on label only when the flag is already set,
        // matching the labels the click handler writes when toggling.
        if (textProperty.bold) {
            editBtns.add(new EditBtn(EditBtn.TEXT_BOLD, activity, R.string.bold, R.drawable.ic_format_bold_white_24dp, activity.getString(R.string.on)));
        } else {
            editBtns.add(new EditBtn(EditBtn.TEXT_BOLD, activity, R.string.bold, R.drawable.ic_format_bold_white_24dp));
        }
        if (textProperty.italic) {
            editBtns.add(new EditBtn(EditBtn.TEXT_Italics, activity, R.string.italics, R.drawable.ic_format_italic_white_24dp, activity.getString(R.string.on)));
        } else {
            editBtns.add(new EditBtn(EditBtn.TEXT_Italics, activity, R.string.italics, R.drawable.ic_format_italic_white_24dp));
        }
        editBtns.add(new EditBtn(EditBtn.TEXT_BACKGROUND, activity, R.string.background, R.drawable.ic_text_background_02));

        btnList = view.findViewById(R.id.btnList);
        editButtonAdapter = new EditButtonAdapter(activity);
        editButtonAdapter.setClickListener(new EditButtonAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position, EditBtn button) {
                switch (button.tag) {
                    case EditBtn.TEXT_COLOR:
                        // This color screen is built from colorProperty directly, unlike the
                        // callback form that TextBackgroundScreen uses for the background color.
                        openScreen(new ColorScreen(textProperty.colorProperty));
                        break;
                    case EditBtn.TEXT_BACKGROUND:
                        openScreen(new TextBackgroundScreen(textProperty));
                        break;
                    case EditBtn.TEXT_FONT:
                        openScreen(new FontScreen(textProperty));
                        break;
                    case EditBtn.TEXT_SIZE:
                        // The font size slider runs from -50 to 50 and applies each value through
                        // setFontSize rather than assigning the field.
                        openScreen(new SliderScreen(new SliderScreen.Callback() {
                            @Override
                            public void onValueChanged(int value) {
                                textProperty.setFontSize(value);
                                onSelectedElementEdited();
                            }
                        }, textProperty.fontSize, R.string.font_size, -50, 50, R.string.blank, 0));
                        break;
                    case EditBtn.TEXT_BOLD:
                        // Each toggle flips its flag and reports the edit. It then sets the state
                        // label to on or empty and redraws only this button via update(position).
                        textProperty.bold = !textProperty.bold;
                        onSelectedElementEdited();
                        if (textProperty.bold) {
                            button.state = activity.getString(R.string.on);
                        } else {
                            button.state = "";
                        }
                        editButtonAdapter.update(position);
                        break;
                    case EditBtn.TEXT_Italics:
                        textProperty.italic = !textProperty.italic;
                        onSelectedElementEdited();
                        if (textProperty.italic) {
                            button.state = activity.getString(R.string.on);
                        } else {
                            button.state = "";
                        }
                        editButtonAdapter.update(position);
                        break;
                }
            }
        });
        btnList.setAdapter(editButtonAdapter);
        editButtonAdapter.setBtns(editBtns);

        LinearLayoutManager manager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        btnList.setLayoutManager(manager);

        // Focus is requested first so that the forced keyboard opens for the text field.
        if (openKeyboard) {
            editText.requestFocus();
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
        return view;
    }

    @Override
    public boolean canClose() {
        hideSoftKeyboard(activity);
        return super.canClose();
    }

    /**
     * Returns early for a null activity and skips hiding when nothing has focus, since there is
     * then no window token to pass.
     */
    public static void hideSoftKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view != null && imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
