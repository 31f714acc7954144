/*
 * Shows three buttons for the element's animate-in, middle and animate-out animations, in a
 * horizontal list. Each button is marked with the "on" label when the element already has an
 * animation of that type. Tapping a button opens SelectAnimationScreen for the matching Animation
 * type. The button list is rebuilt on each inflate, so the labels reflect the element's state at
 * that moment.
 */
package com.ixvofen.pinreel.ui.editScreen.editor.screens.animate;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.entities.Animation;
import com.ixvofen.pinreel.entities.AnimationElement;
import com.ixvofen.pinreel.ui.editScreen.editor.screens.EditorScreen;
import com.ixvofen.pinreel.ui.editScreen.editor.screens.elementScreen.EditBtn;
import com.ixvofen.pinreel.ui.editScreen.editor.screens.elementScreen.EditButtonAdapter;

import java.util.ArrayList;
import java.util.List;

public class AnimateScreen extends EditorScreen {
    public static final int RESULT_OPEN_ELEMENTS = 8724;
    RecyclerView btnList;
    EditButtonAdapter editButtonAdapter;
    AnimationElement element;
    List<EditBtn> editBtns = new ArrayList<>();

    public AnimateScreen(AnimationElement element) {
        this.element = element;
        hideTimeline = false;
        expandMenu = true;
        showSmallBackBtn = true;
        showBackBtn = false;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.animate);
    }

    /**
     * Replaces the callback field inherited from EditorScreen.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public View inflate() {
        View parentView = LayoutInflater.from(activity).inflate(R.layout.editor_animate_screen, null);
        // A fresh list on every inflate keeps repeated inflates from appending a second set of
        // buttons.
        editBtns = new ArrayList<>();
        if (element.hasAnimation(Animation.TYPE_IN)) {
            // The five-argument EditBtn form adds the "on" status text. The four-argument form in
            // the else branch shows the button without a status.
            editBtns.add(new EditBtn(EditBtn.EDIT_ANIMATE_IN, activity, R.string.animate_in, R.drawable.ic_animate, activity.getString(R.string.on)));
        } else {
            editBtns.add(new EditBtn(EditBtn.EDIT_ANIMATE_IN, activity, R.string.animate_in, R.drawable.ic_animate));
        }
        if (element.hasAnimation(Animation.TYPE_NORMAL)) {
            editBtns.add(new EditBtn(EditBtn.EDIT_ANIMATE_MIDDLE, activity, R.string.animate_middle, R.drawable.ic_animate_middle, activity.getString(R.string.on)));
        } else {
            editBtns.add(new EditBtn(EditBtn.EDIT_ANIMATE_MIDDLE, activity, R.string.animate_middle, R.drawable.ic_animate_middle));
        }
        if (element.hasAnimation(Animation.TYPE_OUT)) {
            editBtns.add(new EditBtn(EditBtn.EDIT_ANIMATE_OUT, activity, R.string.animate_out, R.drawable.ic_animate_out, activity.getString(R.string.on)));
        } else {
            editBtns.add(new EditBtn(EditBtn.EDIT_ANIMATE_OUT, activity, R.string.animate_out, R.drawable.ic_animate_out));
        }
        //list
        btnList = parentView.findViewById(R.id.btnList);
        editButtonAdapter = new EditButtonAdapter(activity);
        editButtonAdapter.setClickListener(new EditButtonAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position, EditBtn editBtn) {
                // Dispatch uses the button's tag rather than its position, so the order in which
                // the buttons were added does not matter here.
                switch (editBtn.tag) {
                    case EditBtn.EDIT_ANIMATE_IN:
                        //animate in
                        openScreen(new SelectAnimationScreen(element, Animation.TYPE_IN));
                        break;
                    case EditBtn.EDIT_ANIMATE_MIDDLE:
                        //middle animation
                        openScreen(new SelectAnimationScreen(element, Animation.TYPE_NORMAL));
                        break;
                    case EditBtn.EDIT_ANIMATE_OUT:
                        //animate out
                        openScreen(new SelectAnimationScreen(element, Animation.TYPE_OUT));
                        break;
                }

            }
        });
        // The adapter is attached before setBtns and before the layout manager is set. The buttons
        // appear horizontally and keep the add order: in, middle, out.
        btnList.setAdapter(editButtonAdapter);
        editButtonAdapter.setBtns(editBtns);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        btnList.setLayoutManager(layoutManager);

        return parentView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

}
