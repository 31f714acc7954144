/*
 * Builds the first editing panel for a selected animation element of a design: a horizontal row of
 * buttons chosen from what the element contains, each leading to a narrower editor. init runs
 * first. It stores the activity and callback, can jump straight into a text editor for a given
 * property, and sends single-image elements directly to ImageScreen. inflate then builds the
 * EditBtn list from the element's property counts and the background flag, wires an
 * EditButtonAdapter whose click handler switches on the button tag, and returns the view. Activity
 * results are passed on to every entry of widgets when that array is set.
 */
package com.ixvofen.pinreel.ui.editScreen.editor.screens.elementScreen;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.entities.AnimationElement;
import com.ixvofen.pinreel.entities.Design;
import com.ixvofen.pinreel.entities.Element;
import com.ixvofen.pinreel.properties.ImageProperty;
import com.ixvofen.pinreel.properties.Property;
import com.ixvofen.pinreel.properties.TextProperty;
import com.ixvofen.pinreel.ui.editScreen.editor.screens.EditorScreen;
import com.ixvofen.pinreel.ui.editScreen.editor.screens.SliderScreen;
import com.ixvofen.pinreel.ui.editScreen.editor.screens.animate.AnimateScreen;
import com.ixvofen.pinreel.ui.editScreen.editor.screens.colorEdit.MultipleColorScreen;
import com.ixvofen.pinreel.ui.editScreen.editor.screens.imageedit.ImageScreen;
import com.ixvofen.pinreel.ui.editScreen.editor.screens.imageedit.MultipleImageScreen;
import com.ixvofen.pinreel.ui.editScreen.editor.screens.textEdit.MultipleTextScreen;
import com.ixvofen.pinreel.ui.editScreen.editor.screens.textEdit.TextEditScreen;
import com.ixvofen.pinreel.ui.editScreen.editor.screens.trimScreen.TrimScreen;
import com.ixvofen.pinreel.ui.editScreen.editor.widgets.EditorWidget;

import java.util.ArrayList;
import java.util.List;

public class ElementScreen extends EditorScreen {
    Design design;
    /**
     * Element being edited; sub-screens receive it and edits such as transparency are written
     * straight into its fields.
     */
    AnimationElement selectedElement;

    /**
     * Rebuilt from scratch on every inflate call.
     */
    List<EditBtn> editBtns = new ArrayList<>();
    EditButtonAdapter editButtonAdapter;
    RecyclerView btnList;

    /**
     * May be null; onActivityResult checks before forwarding.
     */
    EditorWidget[] widgets;
    //set this to a Text Property to open the text editing screen right away, or leave it null
    Property quickOpenProperty;
    /**
     * When true, the quick-open text property goes directly to TextEditScreen instead of the
     * MultipleTextScreen list.
     */
    Boolean quickOpenPropertySkipMultiText = false;
    /**
     * Background elements get no trim, animate or opacity buttons.
     */
    Boolean isBackground = false;


    /**
     * Quick-open constructor: always marks this as the element base screen and hides the small
     * back button.
     */
    public ElementScreen(Design design, AnimationElement element, Property propertyToQuickOpen, boolean skipMultiText) {
        this.selectedElement = element;
        this.design = design;
        this.quickOpenProperty = propertyToQuickOpen;
        quickOpenPropertySkipMultiText = skipMultiText;
        isElementBaseScreen = true;
        showSmallBackBtn = false;
    }

    /**
     * Caller decides whether this is the element base screen; not treated as a background.
     */
    public ElementScreen(Design design, AnimationElement element, boolean isElementBaseScreen) {
        this.selectedElement = element;
        this.design = design;
        this.isElementBaseScreen = isElementBaseScreen;
        showSmallBackBtn = false;

    }

    /**
     * As above, plus the background flag that trims the button list in inflate.
     */
    public ElementScreen(Design design, AnimationElement element, boolean isElementBaseScreen, boolean isBackground) {
        this.selectedElement = element;
        this.design = design;
        this.isBackground = isBackground;
        this.isElementBaseScreen = isElementBaseScreen;
        showSmallBackBtn = false;

    }

    @Override
    public boolean init(Activity activity, Callback callback) {
        this.callback = callback;
        this.activity = activity;

        // Only a TextProperty triggers the quick open; any other Property type is ignored here.
        if (quickOpenProperty != null && quickOpenProperty instanceof TextProperty) {
            if (quickOpenPropertySkipMultiText)
                openScreen(new TextEditScreen((TextProperty) quickOpenProperty, true));
            else openScreen(new MultipleTextScreen(selectedElement, (TextProperty) quickOpenProperty));
        }

        // an element made of a single image goes straight to the image screen
        if (selectedElement.properties != null && selectedElement.properties.length == 1 && selectedElement.properties[0] instanceof ImageProperty) {
            // Replaces this screen instead of stacking on top of it. The last back-stack entry is
            // removed, the ImageScreen is flagged as the element base screen so it takes over that
            // role, and false is returned in place of the normal true.
            removeLastFromBackStack();
            ImageScreen imageScreen = new ImageScreen((ImageProperty) selectedElement.properties[0], selectedElement);
            imageScreen.isElementBaseScreen = true;
            openScreen(imageScreen);
            return false;
        }
        return true;
    }

    @Override
    public View inflate() {
        // A fresh list, so inflating again does not append duplicate buttons to the old one.
        editBtns = new ArrayList<>();


        // Button order follows the checks: edit text, colors, text effect, images, then the
        // non-background buttons.
        if (selectedElement.getPropertiesCount().totalText > 0) {
            editBtns.add(new EditBtn(EditBtn.EDIT_TEXT, activity, R.string.edit_text, R.drawable.ic_add_titles));
        }
        if (selectedElement.getPropertiesCount().hasColors()) {
            editBtns.add(new EditBtn(EditBtn.EDIT_COLORS, activity, R.string.edit_color, R.drawable.ic_palette));
        }
        if (selectedElement.getPropertiesCount().totalText > 0) {
            editBtns.add(new EditBtn(EditBtn.TEXT_EFFECT, activity, R.string.change_text_effect, R.drawable.text_effect_icon));
        }
        if (selectedElement.getPropertiesCount().totalImg > 0) {
            editBtns.add(new EditBtn(EditBtn.EDIT_IMAGES, activity, R.string.edit_image, R.drawable.ic_add_images));
        }
        if (!isBackground) {
            editBtns.add(new EditBtn(EditBtn.TRIM, activity, R.string.trim, R.drawable.ic_trim));
            // An animated element gets the on label under its animate button; otherwise the label
            // is hidden.
            if (selectedElement.hasAnimation()) {
                editBtns.add(new EditBtn(EditBtn.ANIMATE, activity, R.string.animate, R.drawable.ic_animate, activity.getString(R.string.on)));
            } else {
                editBtns.add(new EditBtn(EditBtn.ANIMATE, activity, R.string.animate, R.drawable.ic_animate));
            }
            // Example: transparency 40 gives a label of 40 followed by the percent string; at
            // exactly 100 no label is shown.
            if (selectedElement.transparency != 100) {
                editBtns.add(new EditBtn(EditBtn.OPACITY, activity, R.string.transparency, R.drawable.ic_opacity, selectedElement.transparency + activity.getString(R.string.percent)));
            } else {
                editBtns.add(new EditBtn(EditBtn.OPACITY, activity, R.string.transparency, R.drawable.ic_opacity));
            }
        }

        // Inflated without a parent, so the layout root's own layout_ attributes are not applied
        // here.
        View view = LayoutInflater.from(activity).inflate(R.layout.editor_buttons_general, null);

        btnList = view.findViewById(R.id.btnList);

        editButtonAdapter = new EditButtonAdapter(activity);
        editButtonAdapter.setClickListener(new EditButtonAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position, EditBtn b) {
                // Every tag added above has a case. TEXT_EFFECT is the only one that opens no
                // sub-screen; it asks the callback to change the element to Element.TYPE_TITLE
                // instead.
                switch (b.tag) {
                    case EditBtn.EDIT_TEXT:
                        openScreen(new MultipleTextScreen(selectedElement));
                        break;
                    case EditBtn.EDIT_COLORS:
                        openScreen(new MultipleColorScreen(selectedElement));
                        break;
                    case EditBtn.EDIT_IMAGES:
                        openScreen(new MultipleImageScreen(selectedElement));
                        break;
                    case EditBtn.TRIM:
                        openScreen(new TrimScreen(selectedElement));
                        break;
                    case EditBtn.ANIMATE:
                        openScreen(new AnimateScreen(selectedElement));
                        break;
                    case EditBtn.TEXT_EFFECT:
                        callback.changeElement(Element.TYPE_TITLE);
                        break;
                    case EditBtn.OPACITY:
                        // The slider starts from the current transparency. Each value it reports
                        // is written into the element and followed by onSelectedElementEdited, so
                        // the element updates while the slider moves.
                        openScreen(new SliderScreen(new SliderScreen.Callback() {
                            @Override
                            public void onValueChanged(int i) {
                                selectedElement.transparency = i;
                                onSelectedElementEdited();
                            }
                        }, selectedElement.transparency, R.string.transparency, 0, 100, R.string.percent, 100));

                        break;
                }
            }
        });

        btnList.setAdapter(editButtonAdapter);

        // setBtns stores the list and calls notifyDataSetChanged, so the rows are drawn from the
        // list built above.
        editButtonAdapter.setBtns(editBtns);

        // Horizontal, not reversed, so the buttons read left to right in the order they were
        // added.
        LinearLayoutManager ln = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        btnList.setLayoutManager(ln);

        return view;
    }


    /**
     * Nothing in this panel depends on the measured size.
     */
    @Override
    public void onMeasure(int w, int h) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without widgets nothing is forwarded; otherwise each widget receives the result in array
        // order.
        if (widgets == null) return;
        for (int i = 0; i < widgets.length; i++) {
            widgets[i].onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean canClose() {
        return true;
    }

}
