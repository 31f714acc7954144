/*
 * A card that urges non-premium users to upgrade and shows how many free saves they have left.
 * Every constructor runs init, which inflates the card into this layout. init then sets visibility
 * from the premium status and the hidden flag stored under key 2, and fills the text with a count
 * of 1. Callers use setSavesLeft to put in the real count and show to recheck visibility; both do
 * nothing when Utils.isContextValid rejects the context.
 */
package com.ixvofen.pinreel.ui.mainScreen.myDesignsScreen;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.Utils;
import com.ixvofen.pinreel.pref.PrefDao;
import com.ixvofen.pinreel.services.UserService;
import com.ixvofen.pinreel.ui.premium.PremiumActivity;

public class PremiumMyDesignsLimitView extends ConstraintLayout {
    TextView descriptionView;
    ConstraintLayout self;
    ImageView closeBtn;
    CardView cardView;

    public PremiumMyDesignsLimitView(Context context) {
        super(context);
        init(context);
    }

    public PremiumMyDesignsLimitView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PremiumMyDesignsLimitView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Run by all three constructors, so the fields are set before any public method is called.
     */
    public void init(Context context) {
        self = this;
        //inflate card view
        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot true the inflater adds the card to this layout and returns this view,
        // so the findViewById calls below search the card's children.
        View view = inflater.inflate(R.layout.item_premium_my_designs_limit_card, this, true);

        descriptionView = view.findViewById(R.id.go_premium_desc);

        //if not premium and card not hidden, show card
        if (!UserService.isPremium(context) && !PrefDao.isPremiumCardHidden(context, 2))
            self.setVisibility(View.VISIBLE);
        else
            self.setVisibility(View.GONE);

        //display the line with the number of saves left
        if (UserService.hasParticipatedInTrial(context)) {
            // A user who has taken part in the trial gets the left_free_saves text and any other
            // user the trial variant. Both are formatted with the count and rendered as HTML, and
            // the 1 stays until setSavesLeft replaces it.
            descriptionView.setText(Html.fromHtml(context.getString(R.string.left_free_saves, 1)));
        } else {
            descriptionView.setText(Html.fromHtml(context.getString(R.string.left_free_saves_trial, 1)));
        }

        closeBtn = view.findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                self.setVisibility(View.GONE);
                // Records the close under the same key 2 that init and show read when they decide
                // visibility.
                PrefDao.closePremiumCard(context, 2);
            }
        });

        cardView = view.findViewById(R.id.go_premium_card);
        cardView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The card opens the premium screen with the fixed code 12.
                PremiumActivity.openActivity(context, 12);
            }
        });
    }

    public void setSavesLeft(int numberOfSaves, Context context) {

        // Leaves the current text as it is when the context fails the validity check.
        if (!Utils.isContextValid(context))
            return;

        //display the line with the number of saves left
        if (UserService.hasParticipatedInTrial(context)) {
            descriptionView.setText(Html.fromHtml(context.getString(R.string.left_free_saves, numberOfSaves)));
        } else {
            descriptionView.setText(Html.fromHtml(context.getString(R.string.left_free_saves_trial, numberOfSaves)));
        }
    }

    /**
     * Applies the same visibility rule as init, so call it after the premium status or the hidden
     * flag may have changed.
     */
    public void show(Context context) {
        if (!Utils.isContextValid(context))
            return;

        if (self == null)
            return;
        //if not premium and card not hidden, show card
        if (!UserService.isPremium(context) && !PrefDao.isPremiumCardHidden(context, 2))
            self.setVisibility(View.VISIBLE);
        else
            self.setVisibility(View.GONE);
    }
}
