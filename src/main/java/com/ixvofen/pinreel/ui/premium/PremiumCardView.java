/*
 * Inflates a dismissible premium promotion card into itself and decides once, when it is built,
 * whether the card is visible. The card is hidden when UserService reports premium or PrefDao
 * reports the card as hidden. The banner is loaded through Glide, and both the action button and
 * the whole card open PremiumActivity. The wording switches on whether the user has already taken
 * part in a trial. The close button hides the view and then calls PrefDao.closePremiumCard.
 */
package com.ixvofen.pinreel.ui.premium;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.google.android.material.button.MaterialButton;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.pref.PrefDao;
import com.ixvofen.pinreel.services.UserService;

public class PremiumCardView extends ConstraintLayout {
    /**
     * Reference to this view, so the anonymous click listeners can change its visibility.
     */
    ConstraintLayout self;
    ImageView premiumBanner, closeBtn;
    MaterialButton goPremiumBtn;
    CardView cardView;
    TextView descriptionView;

    public PremiumCardView(Context context) {
        super(context);
        init(context);
    }

    public PremiumCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PremiumCardView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Every constructor calls this. Because inflate attaches to this (third argument true), the
     * layout's children become children of this ConstraintLayout, and the returned root is this
     * view itself.
     */
    public void init(final Context context) {
        self=this;
        View root = LayoutInflater.from(context).inflate(R.layout.item_premium_card_1, this, true);
        descriptionView=root.findViewById(R.id.go_premium_desc);
        // Visibility is decided only here, from the stored state. Nothing in this class
        // re-evaluates it later.
        if (UserService.isPremium(context) || PrefDao.isPremiumCardHidden(context)){
            self.setVisibility(GONE);

        }else {
            self.setVisibility(VISIBLE);
        }
        premiumBanner = root.findViewById(R.id.premiumBanner);
        // Glide is given the application context, so the image request is not bound to the
        // lifecycle of the hosting Activity.
        Glide.with(context.getApplicationContext()).load(R.drawable.premium_banner).into(premiumBanner);
        goPremiumBtn = root.findViewById(R.id.go_premium_btn);
        goPremiumBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PremiumActivity.openActivity(context, 10);
            }
        });
        // Users who already had a trial get the plain upgrade wording. Everyone else gets the
        // trial wording on both the description and the button.
        if (UserService.hasParticipatedInTrial(context)) {
            descriptionView.setText(R.string.go_premium_more_desc);
            goPremiumBtn.setText(R.string.go_premium_more);
        } else {
            descriptionView.setText(R.string.go_premium_more_desc_trial);
            goPremiumBtn.setText(R.string.go_premium_more_trial);
        }
        closeBtn = root.findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the card right away, then calls PrefDao.closePremiumCard. On later builds,
                // init reads PrefDao.isPremiumCardHidden when choosing visibility.
                self.setVisibility(GONE);
                PrefDao.closePremiumCard(context);
            }
        });
        cardView = root.findViewById(R.id.go_premium_card);
        // A tap anywhere on the card opens the premium screen with the same argument 10 as the
        // button, not just a tap on the button.
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PremiumActivity.openActivity(context, 10);
            }
        });
    }
}
