/*
 * Builds the sub-menu for a text element's background. It shows a horizontal row of five buttons:
 * one cycles the background type, and the others open color and slider screens for the
 * background's color, corner radius, margin and outline width. Each edit writes straight into the
 * shared TextProperty's textBackground and then calls onSelectedElementEdited. refresnBtns enables
 * or disables the last four buttons according to the current background type. It has to run after
 * the adapter exists, because it ends with notifyDataSetChanged. Closing the screen hides the soft
 * keyboard first.
 */
package com.ixvofen.pinreel.ui.editScreen.editor.screens.textEdit;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.TextBackground;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.properties.TextProperty;
import com.ixvofen.pinreel.ui.editScreen.editor.screens.EditorScreen;
import com.ixvofen.pinreel.ui.editScreen.editor.screens.SliderScreen;
import com.ixvofen.pinreel.ui.editScreen.editor.screens.colorEdit.ColorScreen;
import com.ixvofen.pinreel.ui.editScreen.editor.screens.elementScreen.EditBtn;
import com.ixvofen.pinreel.ui.editScreen.editor.screens.elementScreen.EditButtonAdapter;

import java.util.ArrayList;
import java.util.List;

public class TextBackgroundScreen extends EditorScreen {

    List<EditBtn> editBtns = new ArrayList<>();
    EditButtonAdapter editButtonAdapter;
    RecyclerView btnList;
    /**
     * Drawable ids indexed by textBackground.backgroundType, so that type must stay within 0 to 2
     * or the lookups in inflate and the click handler throw.
     */
    int outlineImg[] = new int[3];

    TextProperty textProperty;
    /**
     * Display names from the background_types array resource, indexed by the same backgroundType
     * value as outlineImg.
     */
    String backgroundType[];


    /**
     * Keeps the TextProperty that every button edits in place and sets the inherited EditorScreen
     * flags, showing the small back button in place of the full one.
     */
    public TextBackgroundScreen(TextProperty textProperty) {
        this.textProperty = textProperty;
        hideTimeline = false;
        expandMenu = true;
        showSmallBackBtn = true;
        showBackBtn = false;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.edit_background);
    }

    @Override
    public View inflate() {
        View view = LayoutInflater.from(activity).inflate(R.layout.editor_buttons_general, null);

        outlineImg[0] = R.drawable.ic_text_background_01;
        outlineImg[1] = R.drawable.ic_text_background_02;
        outlineImg[2] = R.drawable.ic_text_background_03;

        backgroundType = activity.getResources().getStringArray(R.array.background_types);

        // Button order matters because refresnBtns addresses the buttons by index: 0 is the type
        // toggle, 1 color, 2 corner radius, 3 margin and 4 outline width.
        editBtns = new ArrayList<>();
        // The type button starts with the icon of the property's current backgroundType rather
        // than a fixed icon.
        editBtns.add(new EditBtn(EditBtn.TEXT_BACKGROUND, activity, R.string.background, outlineImg[textProperty.textBackground.backgroundType]));
        // Tag 43 is matched by the same literal in the click switch below, so both must change
        // together.
        editBtns.add(new EditBtn(43, activity, R.string.edit_color, R.drawable.ic_palette));
        editBtns.add(new EditBtn(EditBtn.TEXT_CORNER_RADIUS, activity, R.string.corner_radius, R.drawable.ic_baseline_rounded_corner_24));
        editBtns.add(new EditBtn(EditBtn.TEXT_MARGIN, activity, R.string.margin, R.drawable.ic_baseline_margin));
        editBtns.add(new EditBtn(EditBtn.TEXT_STROKE, activity, R.string.outline_width, R.drawable.ic_baseline_outline));


        btnList = view.findViewById(R.id.btnList);
        editButtonAdapter = new EditButtonAdapter(activity);
        editButtonAdapter.setClickListener(new EditButtonAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position, EditBtn btn) {
                switch (btn.tag) {
                    case EditBtn.TEXT_BACKGROUND:
                        // switchBack changes backgroundType on the shared property. The button's
                        // icon and name are then re-read from the new type, and refresnBtns
                        // re-applies the enabled states that the new type allows.
                        textProperty.textBackground.switchBack();
                        onSelectedElementEdited();
                        btn.imgRes = outlineImg[textProperty.textBackground.backgroundType];
                        btn.name = backgroundType[textProperty.textBackground.backgroundType];
                        editButtonAdapter.update(position);
                        refresnBtns();
                        break;
                    case 43:
                        // With backgroundType 0 the click opens nothing; any other type opens a
                        // color picker seeded with the current backColor.
                        if (textProperty.textBackground.backgroundType == 0) {//Not Applicable

                        } else {
                            openScreen(new ColorScreen(new ColorScreen.Callback() {
                                @Override
                                public void onColorChanged(int color) {
                                    textProperty.textBackground.backColor = color;
                                    onSelectedElementEdited();
                                }
                            }, textProperty.textBackground.backColor));
                        }
                        break;
                    case EditBtn.TEXT_CORNER_RADIUS:
                        // The corner radius slider runs from 0 to 200 and writes backCorner on
                        // each change.
                        openScreen(new SliderScreen(new SliderScreen.Callback() {
                            @Override
                            public void onValueChanged(int value) {
                                textProperty.textBackground.backCorner = value;
                                onSelectedElementEdited();
                            }
                        }, textProperty.textBackground.backCorner, R.string.corner_radius, 0, 200, R.string.blank, 0));
                        break;
                    case EditBtn.TEXT_MARGIN:
                        // The margin slider allows -50 to 200, so backPadding may become negative.
                        openScreen(new SliderScreen(new SliderScreen.Callback() {
                            @Override
                            public void onValueChanged(int value) {
                                textProperty.textBackground.backPadding = value;
                                onSelectedElementEdited();
                            }
                        }, textProperty.textBackground.backPadding, R.string.margin, -50, 200, R.string.blank, 0));
                        break;

                    case EditBtn.TEXT_STROKE:
                        // The outline width slider runs from 0 to 100 and writes backStrokeWidth.
                        openScreen(new SliderScreen(new SliderScreen.Callback() {
                            @Override
                            public void onValueChanged(int value) {
                                textProperty.textBackground.backStrokeWidth = value;
                                onSelectedElementEdited();
                            }
                        }, textProperty.textBackground.backStrokeWidth, R.string.outline_width, 0, 100, R.string.blank, 1));
                        break;
                }
            }
        });
        btnList.setAdapter(editButtonAdapter);
        editButtonAdapter.setBtns(editBtns);

        LinearLayoutManager manager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        btnList.setLayoutManager(manager);

        // Applies the enabled states for the type the property already has before the view is
        // returned.
        refresnBtns();

        return view;
    }

    /**
     * Button 0 is never touched, so the type can always be changed. With BACK_NONE, buttons 1 to 4
     * are disabled. With BACK_FILL, buttons 1 to 3 are enabled and button 4 (outline width) is
     * disabled. Any other type enables all of them. For example, switching from none to fill turns
     * on color, corner radius and margin but leaves outline width off. The loops run to
     * editBtns.size(), but index 4 is fixed, so the list needs at least five buttons.
     */
    public void refresnBtns() {
        if (textProperty.textBackground.backgroundType == TextBackground.BACK_NONE) {//None
            for (int i = 1; i < editBtns.size(); i++) {
                editBtns.get(i).isDisabled = true;
            }
        } else {
            for (int i = 1; i < editBtns.size(); i++) {
                editBtns.get(i).isDisabled = false;
            }
            if (textProperty.textBackground.backgroundType == TextBackground.BACK_FILL) {//fill
                editBtns.get(4).isDisabled = true;
            } else {//Outline
                editBtns.get(4).isDisabled = false;
            }
        }
        editButtonAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean canClose() {
        hideSoftKeyboard(activity);
        return super.canClose();
    }

    /**
     * Does nothing when activity is null or no view has focus; otherwise it asks the input method
     * manager to hide the keyboard for the focused view's window.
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
