/*
 * Lists the available animations of one type for the element in a horizontal list. Tapping a row
 * fetches that animation and applies it to the element. Tapping the selected row again opens
 * AdjustAnimationScreen. The "none" row clears the animation of this type. Premium animations open
 * a premium dialog instead when UserService reports the user as not premium. refresh loads the
 * list from AnimationRepository and preselects the element's current animation of this type.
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
import com.ixvofen.pinreel.listeners.OnDoneListener;
import com.ixvofen.pinreel.network.Resource;
import com.ixvofen.pinreel.repositories.AnimationRepository;
import com.ixvofen.pinreel.services.AnimationService;
import com.ixvofen.pinreel.services.UserService;
import com.ixvofen.pinreel.ui.dialogs.AnimationPremiumDialog;
import com.ixvofen.pinreel.ui.editScreen.editor.screens.EditorScreen;
import com.ixvofen.pinreel.ui.premium.PremiumActivity;

import java.util.List;

public class SelectAnimationScreen extends EditorScreen {
    public static final int RESULT_OPEN_ELEMENTS = 8724;
    RecyclerView animationList;
    AnimationAdapter animationAdapter;
    AnimationElement element;
    int type;
    AnimationRepository animationRepository;
    AnimationService animationService;

    @Override
    public String getTitle(Context context) {
        // Any type other than the three known constants gets an empty title.
        if (type == Animation.TYPE_IN) {
            return context.getString(R.string.select_in_animation);
        } else if (type == Animation.TYPE_NORMAL) {
            return context.getString(R.string.select_middle_animation);
        } else if (type == Animation.TYPE_OUT) {
            return context.getString(R.string.select_out_animation);
        }
        return "";
    }

    public SelectAnimationScreen(AnimationElement element, int type) {
        this.element = element;
        this.type = type;
        hideTimeline = false;
        expandMenu = true;
        showSmallBackBtn = true;
        showBackBtn = false;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public View inflate() {
        View parentView = LayoutInflater.from(activity).inflate(R.layout.editor_select_animation, null);

        // The repository comes from a getInstance call on the application, while a new
        // AnimationService is created on each inflate.
        animationRepository = AnimationRepository.getInstance(activity.getApplication());
        animationService = new AnimationService(activity);
        //list
        animationList = parentView.findViewById(R.id.btnList);
        animationAdapter = new AnimationAdapter(activity);
        animationAdapter.setClickListener(new AnimationAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position, Animation animation) {
                // The premium check comes before loading, so a locked animation is neither applied
                // nor selected.
                if(animation.premium && !UserService.isPremium(activity.getApplicationContext())){
                    //show premium dialog
                    showPremiumAnimateDialog();
                    return;
                }
                // The row is highlighted at once, but the element changes only when the
                // asynchronous fetch in loadAnimation succeeds.
                loadAnimation(animation.id);
                animationAdapter.select(position);
            }

            @Override
            public void onSet(int position, Animation animation) {
                if(animation.premium && !UserService.isPremium(activity.getApplicationContext())){
                    //show premium dialog
                    showPremiumAnimateDialog();
                    return;
                }
                // The premium check is repeated here because onSet can fire for a row that was
                // selected by id in refresh. AdjustAnimationScreen wires its sliders only if the
                // element has an animation of this type at the time it inflates.
                openScreen(new AdjustAnimationScreen(element,type));
            }

            @Override
            public void onNone() {
                // The animation is cleared and the change reported before the "none" row is
                // highlighted.
                element.clearAnimation(type);
                onSelectedElementEdited();
                animationAdapter.selectNone();
            }
        });
        animationList.setAdapter(animationAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        animationList.setLayoutManager(layoutManager);
        // refresh runs only after the adapter exists and is attached, because its callback writes
        // into animationAdapter.
        refresh();

        return parentView;
    }

    //Load Animation
        public void loadAnimation(long id){
        // The full animation is fetched by id, and no type is passed to setAnimation, so the
        // fetched item alone determines which slot it fills. Only success is handled here.
        animationService.getAnimation(id, new OnDoneListener<Animation>() {
            @Override
            public void onSuccess(Animation item) {
                element.setAnimation(item);
                onSelectedElementEdited();
            }
        });
        }

    @Override
    public void refresh() {
        // Called from inflate, and available as an override for the screen host to reload the
        // list.
        animationRepository.getAnimations(type, false, new OnDoneListener<Resource<List<Animation>>>() {
            @Override
            public void onSuccess(Resource<List<Animation>> item) {
                // A result with no data leaves the current list and selection unchanged.
                if (item.data == null) return;
                animationAdapter.setAnimations(item.data);
                //select current animation
                if (element.hasAnimation(type))
                    animationAdapter.selectById(element.getAnimation(type).id);
            }
        });
    }

    /**
     * Clicking go-premium opens PremiumActivity, and the cancel branch does nothing.
     */
    public void showPremiumAnimateDialog() {
        new AnimationPremiumDialog(activity, new AnimationPremiumDialog.Callback() {
            @Override
            public void onGoPremium(Object data) {
                PremiumActivity.openActivity(activity, 7);
            }

            @Override
            public void onCancel(Object data) {

            }
        }, "").show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }
}
