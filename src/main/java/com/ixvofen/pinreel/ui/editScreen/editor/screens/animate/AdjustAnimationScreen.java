/*
 * Shows two sliders that tune the element's animation of one type (in, middle or out), its
 * intensity and its duration. Each slider change writes straight into element.getAnimation(type)
 * and then calls onSelectedElementEdited so the edit takes effect. If the element has no animation
 * of that type, the layout is returned with neither slider wired.
 */
package com.ixvofen.pinreel.ui.editScreen.editor.screens.animate;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.entities.AnimationElement;
import com.ixvofen.pinreel.ui.editScreen.editor.screens.EditorScreen;
import com.ixvofen.pinreel.ui.editScreen.editor.screens.elementScreen.EditBtn;
import com.ixvofen.pinreel.ui.editScreen.editor.screens.elementScreen.EditButtonAdapter;

import java.util.ArrayList;
import java.util.List;

public class AdjustAnimationScreen extends EditorScreen {
    SliderView intensitySlider;
    SliderView durationSlider;
    RecyclerView btnList;
    EditButtonAdapter editButtonAdapter;
    AnimationElement element;
    int type = 0;
    List<EditBtn> editBtns = new ArrayList<>();

    /**
     * The type is stored and later passed to hasAnimation and getAnimation, so it must be one of
     * the Animation type constants.
     */
    public AdjustAnimationScreen(AnimationElement element, int type) {
        this.element = element;
        this.type = type;
        hideTimeline = false;
        expandMenu = true;
        showSmallBackBtn = true;
        showBackBtn = false;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.adjust);
    }

    @Override
    public View inflate() {
        View parentView = LayoutInflater.from(activity).inflate(R.layout.editor_adjust_animation, null);

        //load from element
        if (!element.hasAnimation(type)) {
            // Returning early leaves intensitySlider and durationSlider null, so any later code
            // that touches them must expect this case.
            return parentView;
        }
        intensitySlider = parentView.findViewById(R.id.intensity);
        // Both sliders use the range 0 to 500, with a default of 100 that a double tap restores.
        // The value is shown followed by the R.string.percent text; for example, 150 displays as
        // "150" plus that suffix.
        intensitySlider.setup(new SliderView.Callback() {
            @Override
            public void onValueChanged(int value) {
                element.getAnimation(type).intensity = value;
                onSelectedElementEdited();
            }
        }, element.getAnimation(type).intensity, R.string.intensity, 0, 500, R.string.percent, 100, R.drawable.ic_volume);

        durationSlider = parentView.findViewById(R.id.duration);
        durationSlider.setup(new SliderView.Callback() {
            @Override
            public void onValueChanged(int value) {
                // Duration is written through setDuration rather than by assigning the field,
                // unlike intensity, so the setter's own handling applies.
                element.getAnimation(type).setDuration(value);
                onSelectedElementEdited();
            }
        }, element.getAnimation(type).duration, R.string.duration, 0, 500, R.string.percent, 100, R.drawable.ic_baseline_timer_24);

        return parentView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }
}
