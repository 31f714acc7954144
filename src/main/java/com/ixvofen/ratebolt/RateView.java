/*
 * A five-icon rating widget that reads its colors, sizes, texts and behaviour flags from XML
 * attributes, inflates a layout with three panels (main icon row, feedback form, rate-us prompt)
 * and reacts to touches on the icons. The constructor fills the fields from the TypedArray, then
 * init builds the icons and views and, if enabled, calls show, which asks
 * RateBolt.canShowWithFrequency whether the view may become visible. Releasing an icon goes
 * through setRating, which sends ratings of 4 or 5 to the rate-us panel and lower ones to the
 * feedback panel, and each completed path ends in processDone, which hides or resets the view.
 * setState keeps the three panels' visibility in step with the state field, and the setVisibility
 * override copies every visibility change onto an optional parent view.
 */
package com.ixvofen.ratebolt;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

/**
 * Extends RelativeLayout so that init can inflate rate_view_root directly into this view, with
 * this view as the root.
 */
public class RateView extends RelativeLayout {

    //Ui
    ImageView[] starViews = new ImageView[NumberOfStars];
    /**
     * Each index holds its own Animation object, loaded separately in init, so an animation
     * running on one icon does not reuse the object of another icon.
     */
    Animation[] scale_back = new Animation[NumberOfStars];
    Animation[] scale_make_larger = new Animation[NumberOfStars];

    LinearLayout mainView;
    LinearLayout rateUsView;
    LinearLayout feedbackView;

    Button rateUsYes;
    Button rateUsNo;
    TextView rateUsTitle;
    Button feedbackSubmitBtn;
    EditText feedbackEdittext;
    TextView feedbackTitle;

    View rootView;
    View parentView;
    Context context;
    ProcessListener processListener;
    RatingTouchListener ratingTouchListener;

    RateBolt ratebolt = null;

    //Params
    static final int NumberOfStars = 5;

    /**
     * The constructor may fill these from the setIcon attributes, but initIcons replaces every
     * slot for rating types 0 to 2 and fills only the null slots for type 3.
     */
    final Drawable[] icons = new Drawable[NumberOfStars];
    final Drawable[] icons_pressed = new Drawable[NumberOfStars];

    int iconColor;
    int iconSelectedColor;
    int textColor;
    int buttonColor;
    int buttonTextColor;

    int iconSize;
    int textSize;
    /**
     * The constructor overwrites this with the textGravity attribute, whose default 0 is the same
     * as CENTER.
     */
    int textGravity = CENTER;

    String title;
    String feedbackDialogTitle;
    String feedbackDialogDesc;
    String feedbackDialogHint;
    String feedbackSubmitText;
    String rateUsDialogTitle;
    String rateUsDialogDesc;
    String rateUsDialogLink;

    /**
     * These three values are passed unchanged to RateBolt.canShowWithFrequency in show.
     */
    int rateShowAfter;
    int rateDialogFrequency;
    boolean rateDialogRateOnce;
    boolean keepVisibleAfterRate;
    /**
     * Has an effect only when keepVisibleAfterRate is true, because processDone otherwise just
     * hides the view.
     */
    boolean clearAfterRate;
    /**
     * 0 stars, 1 smilies, 2 numbers, 3 custom set; a value outside 0 to 3 matches no case in
     * initIcons, so the icons stay as read from the attributes.
     */
    int ratingDialogType;
    /**
     * setState writes the last panel it showed here.
     */
    int state = STATE_MAIN;
    boolean animationExpand = true;
    /**
     * When true, touching an icon highlights it together with every icon before it instead of only
     * the touched one.
     */
    boolean selectPrevious = false;

    boolean showImmediately = true;

    /**
     * Read only in the constructor, and applied only when a RateBolt client is created there.
     */
    boolean disableAutoCounterIncrement = false;
    boolean log = false;

    /**
     * Panel identifiers passed to setState: main icon row, feedback form, rate-us prompt.
     */
    static final int STATE_MAIN = 0;
    static final int STATE_FEEDBACK = 1;
    static final int STATE_RATEUS = 2;

    /**
     * Matched against textGravity in init and mapped to CENTER_HORIZONTAL, START and END for the
     * three title views.
     */
    static final int CENTER = 0;
    static final int LEFT = 1;
    static final int RIGHT = 2;

    /**
     * Resource ids indexed by icon position; initIcons also uses them to fill gaps in a custom
     * icon set.
     */
    static final int[] smilies = new int[]{
            R.drawable.smiley1,
            R.drawable.smiley2,
            R.drawable.smiley3,
            R.drawable.smiley4,
            R.drawable.smiley5,

    };

    static final int[] smilies_pressed = new int[]{
            R.drawable.smiley1_pressed,
            R.drawable.smiley2_pressed,
            R.drawable.smiley3_pressed,
            R.drawable.smiley4_pressed,
            R.drawable.smiley5_pressed,
    };

    /**
     * The same resource sits at every index so the star type can use the same indexed loop as the
     * other types.
     */
    static final int[] stars = new int[]{
            R.drawable.star,
            R.drawable.star,
            R.drawable.star,
            R.drawable.star,
            R.drawable.star,
    };

    static final int[] stars_pressed = new int[]{
            R.drawable.star_pressed,
            R.drawable.star_pressed,
            R.drawable.star_pressed,
            R.drawable.star_pressed,
            R.drawable.star_pressed,
    };

    boolean disableAnalytics;

    /**
     * May be null; each click handler checks it before calling and calls it only after processDone
     * has run.
     */
    public void setProcessListener(ProcessListener processListener) {
        this.processListener = processListener;
    }

    public void setRatingTouchListener(RatingTouchListener ratingTouchListener) {
        this.ratingTouchListener = ratingTouchListener;
    }

    /**
     * Copies the current visibility at once so the parent matches from the start; later changes
     * reach it through the setVisibility override.
     */
    public void setParentView(View parentView){
        this.parentView = parentView;
        if(parentView!=null)
         parentView.setVisibility(getVisibility());
    }

    public RateView(Context context) {
        // Delegates with no attributes, so every attribute takes its default value and no RateBolt
        // client is created.
        this(context, null);
    }

    /**
     * Every attribute must be read before init, because init uses the colors, sizes, texts and
     * flags while it builds the views.
     */
    public RateView(final Context context, AttributeSet attrs) {
        super(context, attrs);

        // Fallback sizes in pixels: on a density of 2 with font scale 1, 35dp becomes 70px and
        // 21sp becomes 42px.
        final int defaultIconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, context.getResources().getDisplayMetrics());
        final int defaultTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 21, context.getResources().getDisplayMetrics());

        // The finally block recycles the TypedArray even if reading an attribute throws.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RateView, 0, 0);
        try {
            // params
            iconColor = a.getColor(R.styleable.RateView_iconColor, ContextCompat.getColor(context, R.color.default_iconColor));
            iconSelectedColor = a.getColor(R.styleable.RateView_iconSelectedColor, ContextCompat.getColor(context, R.color.default_iconSelectedColor));
            textColor = a.getColor(R.styleable.RateView_textColor, ContextCompat.getColor(context, R.color.default_textColor));
            buttonColor = a.getColor(R.styleable.RateView_buttonColor, ContextCompat.getColor(context, R.color.default_buttonColor));
            // The button text falls back to the same default color resource as the normal text.
            buttonTextColor = a.getColor(R.styleable.RateView_buttonTextColor, ContextCompat.getColor(context, R.color.default_textColor));
            iconSize = a.getDimensionPixelSize(R.styleable.RateView_iconSize, defaultIconSize);
            textSize = a.getDimensionPixelSize(R.styleable.RateView_textSize, defaultTextSize);

            // getDrawable returns null for an attribute that is not set; only rating type 3 keeps
            // these values, and initIcons fills its null slots.
            icons[0] = a.getDrawable(R.styleable.RateView_setIcon1);
            icons[1] = a.getDrawable(R.styleable.RateView_setIcon2);
            icons[2] = a.getDrawable(R.styleable.RateView_setIcon3);
            icons[3] = a.getDrawable(R.styleable.RateView_setIcon4);
            icons[4] = a.getDrawable(R.styleable.RateView_setIcon5);

            icons_pressed[0] = a.getDrawable(R.styleable.RateView_setIconPressed1);
            icons_pressed[1] = a.getDrawable(R.styleable.RateView_setIconPressed2);
            icons_pressed[2] = a.getDrawable(R.styleable.RateView_setIconPressed3);
            icons_pressed[3] = a.getDrawable(R.styleable.RateView_setIconPressed4);
            icons_pressed[4] = a.getDrawable(R.styleable.RateView_setIconPressed5);

            //text
            title = a.getString(R.styleable.RateView_title);
            // Each missing text attribute falls back to a string resource, so these fields are
            // non-null by the time init runs.
            if (title == null)
                title = context.getString(R.string.default_title);

            feedbackDialogTitle = a.getString(R.styleable.RateView_feedbackTitle);
            if (feedbackDialogTitle == null)
                feedbackDialogTitle = context.getString(R.string.default_feedback_dialog_title);

            feedbackDialogDesc = a.getString(R.styleable.RateView_feedbackDescription);
            if (feedbackDialogDesc == null)
                feedbackDialogDesc = context.getString(R.string.default_feedback_dialog_desc);

            feedbackDialogHint = a.getString(R.styleable.RateView_feedbackHint);
            if (feedbackDialogHint == null)
                feedbackDialogHint = context.getString(R.string.default_feedback_dialog_hint);

            feedbackSubmitText = a.getString(R.styleable.RateView_feedbackSubmitText);
            if (feedbackSubmitText == null)
                feedbackSubmitText = context.getString(R.string.default_feedback_dialog_submit);

            rateUsDialogTitle = a.getString(R.styleable.RateView_rateUsTitle);
            if (rateUsDialogTitle == null)
                rateUsDialogTitle = context.getString(R.string.default_rate_us_dialog_title);

            rateUsDialogDesc = a.getString(R.styleable.RateView_rateUsDescription);
            if (rateUsDialogDesc == null)
                rateUsDialogDesc = context.getString(R.string.default_rate_us_dialog_desc);

            // An empty link makes openGooglePlayPage open the market URI built from the package
            // name instead of a web page.
            rateUsDialogLink = a.getString(R.styleable.RateView_rateUsLink);
            if (rateUsDialogLink == null)
                rateUsDialogLink = "";

            // Defaults: shown after 0, frequency 5, rate only once true; the rating type and text
            // gravity default to 0.
            rateShowAfter = a.getInteger(R.styleable.RateView_showAfter, 0);
            rateDialogFrequency = a.getInteger(R.styleable.RateView_frequency, 5);
            rateDialogRateOnce = a.getBoolean(R.styleable.RateView_rateOnlyOnce, true);
            keepVisibleAfterRate = a.getBoolean(R.styleable.RateView_keepVisibleAfterRate, false);
            clearAfterRate = a.getBoolean(R.styleable.RateView_clearAfterRate, false);
            ratingDialogType = a.getInteger(R.styleable.RateView_ratingType, 0);
            textGravity = a.getInteger(R.styleable.RateView_textGravity, 0);
            animationExpand = a.getBoolean(R.styleable.RateView_animationExpand, true);
            showImmediately = a.getBoolean(R.styleable.RateView_showImmediately, true);
            selectPrevious = a.getBoolean(R.styleable.RateView_selectPrevious, false);
            log = a.getBoolean(R.styleable.RateView_log, false);
            disableAutoCounterIncrement = a.getBoolean(R.styleable.RateView_disableAutoCounterIncrement, false);
            disableAnalytics = a.getBoolean(R.styleable.RateView_disableAnalytics, false);

            final String apiKey = a.getString(R.styleable.RateView_apiKey);

            // The client is created only when apiKeyCorrect accepts the key; otherwise ratebolt
            // stays null, each later call through it is skipped, and low ratings end without the
            // feedback panel.
            if (RateBolt.apiKeyCorrect(apiKey)) {
                ratebolt = new RateBolt(context, apiKey);
                ratebolt.setLog(log);
                // Called on the RateBolt class rather than on the new instance.
                if (disableAutoCounterIncrement)
                    RateBolt.disableAutoCounterIncrement();
                if (disableAnalytics) ratebolt.disableAnalytics();
            }
        } finally {
            a.recycle();
        }

        // Runs after the TypedArray is recycled, because init needs only the copied fields.
        init(context);
    }

    /**
     * context must be stored first, since initIcons loads drawables through it.
     */
    private void init(final Context context) {
        this.context = context;
        initIcons();

        if (log) Log.v("RateBolt", "init");
        // The view starts hidden so nothing appears until show decides; through the override this
        // also hides any parent view already set.
        setVisibility(View.GONE);


        rootView = inflate(context, R.layout.rate_view_root, this);

        // Two animations per icon: one grows the icon on touch down, the other restores it on
        // release or cancel.
        for (int i = 0; i < NumberOfStars; i++) {
            scale_back[i] = AnimationUtils.loadAnimation(context, R.anim.scale_back);
            scale_make_larger[i] = AnimationUtils.loadAnimation(context, R.anim.scale_make_larger);
        }

        final TextView titleTextView = rootView.findViewById(R.id.title);
        titleTextView.setTextColor(textColor);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        // A textGravity outside 0 to 2 leaves the gravity set by the layout.
        if (textGravity == CENTER)
            titleTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        else if (textGravity == LEFT)
            titleTextView.setGravity(Gravity.START);
        else if (textGravity == RIGHT)
            titleTextView.setGravity(Gravity.END);

        mainView = rootView.findViewById(R.id.main_view);
        feedbackView = rootView.findViewById(R.id.feedback_view);
        rateUsView = rootView.findViewById(R.id.rate_us_view);


        rateUsYes = rootView.findViewById(R.id.rate_us_yes);
        rateUsYes.setBackgroundColor(buttonColor);
        rateUsYes.setTextColor(buttonTextColor);
        rateUsNo = rootView.findViewById(R.id.rate_us_no);
        rateUsNo.setBackgroundColor(buttonColor);
        rateUsNo.setTextColor(buttonTextColor);

        rateUsTitle = rootView.findViewById(R.id.rate_us_title);
        rateUsTitle.setTextColor(textColor);
        rateUsTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        if (textGravity == CENTER)
            rateUsTitle.setGravity(Gravity.CENTER_HORIZONTAL);
        else if (textGravity == LEFT)
            rateUsTitle.setGravity(Gravity.START);
        else if (textGravity == RIGHT)
            rateUsTitle.setGravity(Gravity.END);

        feedbackSubmitBtn = rootView.findViewById(R.id.feedback_submit);
        feedbackSubmitBtn.setBackgroundColor(buttonColor);
        feedbackSubmitBtn.setTextColor(buttonTextColor);
        feedbackEdittext = rootView.findViewById(R.id.feedback_edittext);
        feedbackEdittext.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        feedbackTitle = rootView.findViewById(R.id.feedback_title);
        feedbackTitle.setTextColor(textColor);
        feedbackTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        if (textGravity == CENTER)
            feedbackTitle.setGravity(Gravity.CENTER_HORIZONTAL);
        else if (textGravity == LEFT)
            feedbackTitle.setGravity(Gravity.START);
        else if (textGravity == RIGHT)
            feedbackTitle.setGravity(Gravity.END);

        if (title != null)
            titleTextView.setText(title);
        if (feedbackDialogDesc != null)
            feedbackTitle.setText(feedbackDialogDesc);
        if (feedbackDialogHint != null)
            feedbackEdittext.setHint(feedbackDialogHint);
        if (rateUsDialogDesc != null)
            rateUsTitle.setText(rateUsDialogDesc);

        if (feedbackSubmitText != null)
            feedbackSubmitBtn.setText(feedbackSubmitText);

        // Built after initIcons so that addImages can place the unpressed drawables in the row.
        setStarContainer(context, (LinearLayout) rootView.findViewById(R.id.star_container), starViews);

        // With showImmediately false, the view stays hidden until the caller calls show.
        if (showImmediately) show();
    }

    /**
     * Shows Rating view if Conditions are met.
     */
    public void show() {
        // Resets to the main panel first, so a view reopened after the feedback or rate-us panel
        // shows the icon row again.
        setState(STATE_MAIN);
        if (log) Log.v("RateBolt", "try show");
        if (RateBolt.canShowWithFrequency(context, rateShowAfter, rateDialogFrequency, rateDialogRateOnce, log)) {
            // The rating request is sent only when the view is actually shown, and only if a
            // client exists.
            if (ratebolt != null) ratebolt.sendRatingReq();
            setVisibility(View.VISIBLE);
        } else
            setVisibility(View.GONE);
    }

    /**
     * Checks only this view; INVISIBLE counts as not open, just like GONE.
     */
    public boolean isOpen() {
        return getVisibility() == VISIBLE;
    }

    /**
     * Close The RateView Immediately
     */
    public void close() {
        setVisibility(View.GONE);
    }

    /**
     * Initialise All the icons; for a custom icon set, missing icons fall back to the default ones
     */
    private void initIcons() {
        // Types 0 to 2 ignore any icons from attributes; only type 3 keeps them.
        switch (ratingDialogType) {
            case 0: //STAR

                for (int i = 0; i < NumberOfStars; i++) {

                    icons[i] = ContextCompat.getDrawable(context, stars[i]);
                    icons_pressed[i] = ContextCompat.getDrawable(context, stars_pressed[i]);

                    // Only stars are tinted, with iconColor for normal and iconSelectedColor for
                    // pressed; smilies are drawn untinted.
                    icons[i] = setTint(icons[i], iconColor);
                    icons_pressed[i] = setTint(icons_pressed[i], iconSelectedColor);
                }
                break;
            case 1: //SMILIES

                for (int i = 0; i < NumberOfStars; i++) {

                    icons[i] = ContextCompat.getDrawable(context, smilies[i]);
                    icons_pressed[i] = ContextCompat.getDrawable(context, smilies_pressed[i]);

                }
                break;
            case 2: //1-2-3

                for (int i = 0; i < NumberOfStars; i++) {

                    TextDrawable.Builder builder = TextDrawable.builder();
                    builder.textColor(iconColor);

                    // i + 1 is added first and then joined to the empty string, so index 0 gives
                    // the label "1" and index 4 gives "5".
                    icons[i] = builder.buildRound(i + 1 + "", 0);
                    // A fresh builder is used so the pressed drawable gets its own text color.
                    builder = TextDrawable.builder();

                    builder.textColor(iconSelectedColor);

                    icons_pressed[i] = builder.buildRound(i + 1 + "", 0);
                }
                break;
            case 3: // CUSTOM ICON SET
                // Any slot left null by the attributes gets the smiley at the same index, e.g. a
                // missing third icon becomes smiley3.
                for (int i = 0; i < NumberOfStars; i++) {
                    //Setting icons if no icon supplied
                    if (icons[i] == null)
                        icons[i] = ContextCompat.getDrawable(context, smilies[i]);

                    if (icons_pressed[i] == null)
                        icons_pressed[i] = ContextCompat.getDrawable(context, smilies_pressed[i]);
                }
                break;
        }
    }

    /**
     * Sets The State of the RateView
     *
     * @param state {@link #STATE_MAIN},{@link #STATE_FEEDBACK},{@link #STATE_RATEUS}
     * */
    private void setState(int state) {
        // An unknown value matches no case, so the panels stay as they are, but the value is still
        // stored in state.
        switch (state) {
            case STATE_MAIN:
                mainView.setVisibility(View.VISIBLE);
                feedbackView.setVisibility(View.GONE);
                rateUsView.setVisibility(View.GONE);
                break;
            case STATE_FEEDBACK:
                // The old text is cleared each time the feedback panel opens.
                feedbackEdittext.setText("");
                mainView.setVisibility(View.GONE);
                feedbackView.setVisibility(View.VISIBLE);
                rateUsView.setVisibility(View.GONE);
                break;
            case STATE_RATEUS:
                mainView.setVisibility(View.GONE);
                feedbackView.setVisibility(View.GONE);
                rateUsView.setVisibility(View.VISIBLE);
                break;
        }
        this.state = state;
    }

    /**
     * Static util Function to set tint for a drawable and returns modified drawable
     * @param drawable Drawable instance to perform this operation on
     * @param color Tint color
     * */
    public static Drawable setTint(Drawable drawable, int color) {
        // The caller must use the returned drawable, since the tint is set on the wrapped drawable
        // d.
        Drawable d = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(d, color);
        return d;
    }

    /**
     * Sets up the star container in RateView (the icons).
     * Initialise and presents icons on the view with animation and touch listener
     *
     **/
    private void setStarContainer(final Context context, LinearLayout layout, final ImageView[] starViews) {

        // Creates the five ImageViews with the unpressed icons before the listeners are attached.
        addImages(context, starViews, layout, icons);

        for (int i = 0; i < NumberOfStars; i++) {
            // The tag stores the 0-based position, which the listener reads back because one
            // listener class serves all five views.
            starViews[i].setTag(i);
            starViews[i].setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    final int pos = (int) view.getTag(); //get pos from tag. set during initial setup
                    switch (event.getAction()) {
                        case (MotionEvent.ACTION_DOWN):
                            setUIRatingTouchDown(pos, starViews);
                            if (ratingTouchListener != null) ratingTouchListener.onTouch(pos);
                            // Returning true on ACTION_DOWN makes the view receive the later
                            // ACTION_UP or ACTION_CANCEL of the same gesture.
                            return true;

                        case (MotionEvent.ACTION_UP):
                            setUIRatingTouchUp(pos, starViews);
                            if (ratingTouchListener != null) ratingTouchListener.onRelease(pos);
                            // The rating is sent after the release animation and the touch
                            // callback, with pos still 0-based.
                            setRating(pos, context);
                            return true;

                        case MotionEvent.ACTION_CANCEL:
                            setUIRatingTouchCancel(pos, starViews);
                            return true;
                    }
                    // Other actions, such as moves, are consumed without any change.
                    return true;
                }
            });
        }
    }

    private void addImages(Context context, final ImageView[] starViews, LinearLayout layout, Drawable[] drawables) {
        // 4dp margin on every side of each icon.
        int dimensionPixelSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics());
        int maxWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 85, context.getResources().getDisplayMetrics());
        // One LayoutParams object serves all five icons: each is iconSize square with weight 1, so
        // spare row width is shared equally.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(iconSize, iconSize, 1);
        lp.setMargins(dimensionPixelSize, dimensionPixelSize, dimensionPixelSize, dimensionPixelSize);
        for (int i = 0; i < NumberOfStars; i++) {
            starViews[i] = new ImageView(context);
            starViews[i].setImageDrawable(drawables[i]);

            starViews[i].setLayoutParams(lp);

            layout.addView(starViews[i]);
        }
    }

    /**
     * pos is 0-based, so the value sent is pos + 1; touching the fourth icon gives pos 3, sends 4
     * and takes the rate-us branch.
     */
    private void setRating(int pos, Context context) {
        if (ratebolt != null) ratebolt.sendRating(pos + 1);

        if (pos >= 3) //If Rating is good ask user to rate the app on google market
        {
            // Without internet the flow ends at once, and no ProcessListener callback is made.
            if (RateBolt.isInternetAvailable(context))
                showRateUsOnMarketDialog(context);
            else
                processDone();
        } else //If Rating is low, ask user what can we improve
        {
            // The feedback panel also needs a client, since the submitted text is sent through
            // ratebolt.
            if (RateBolt.isInternetAvailable(context) && ratebolt != null)
                showFeedbackDialog(context);
            else
                processDone();
        }
    }

    /**
     * With selectPrevious, pos 2 sets pressed drawables on indices 0, 1 and 2; otherwise only
     * index 2 changes.
     */
    private void setUIRatingTouchDown(int pos, final ImageView[] starViews) {
        if (selectPrevious) {
            for (int i = 0; i <= pos; i++) {
                starViews[i].setImageDrawable(icons_pressed[i]);
            }
        } else {
            starViews[pos].setImageDrawable(icons_pressed[pos]);
        }
        if (animationExpand)
            starViews[pos].startAnimation(scale_make_larger[pos]);
    }

    /**
     * Only the scale is restored; the pressed drawables stay until a cancel or a processDone with
     * clearAfterRate resets them.
     */
    private void setUIRatingTouchUp(int pos, final ImageView[] starViews) {
        if (animationExpand)
            starViews[pos].startAnimation(scale_back[pos]);
    }

    /**
     * Undoes the touch down: the scale and the same set of drawables return to the unpressed
     * icons.
     */
    private void setUIRatingTouchCancel(int pos, final ImageView[] starViews) {
        //okay revert back changes
        if (animationExpand)
            starViews[pos].startAnimation(scale_back[pos]);

        if (selectPrevious) {
            for (int i = 0; i <= pos; i++) {
                starViews[i].setImageDrawable(icons[i]);
            }
        } else {
            starViews[pos].setImageDrawable(icons[pos]);
        }
    }

    /**
     * @param context Fragment context or Activity Context
     * */
    public void showRateUsOnMarketDialog(final Context context) {
        // The click listeners are set again each time, replacing those from an earlier call.
        setState(RateView.STATE_RATEUS);

        rateUsYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The store page opens before processDone hides or resets the view, and the
                // listener hears about it last.
                openGooglePlayPage(context);
                processDone();
                if (processListener != null) processListener.onRatedOnMarket();
            }
        });
        rateUsNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processDone();
                if (processListener != null) processListener.onCancel();
            }
        });
    }

    public void openGooglePlayPage(Context context) {
        // With rate-only-once, -1 is passed to Save.saveInt under the key "rate" before the link
        // opens, so it is saved even when no app can open the link.
        if (rateDialogRateOnce)
            Save.saveInt(-1, "rate", context);

        if (rateUsDialogLink.length() > 0) openWebPage(rateUsDialogLink);
        else {

            Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
            Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
            try {
                context.startActivity(myAppLinkToMarket);
            } catch (ActivityNotFoundException e) {
                // Shown when no installed app handles the market URI.
                Toast.makeText(context, context.getString(R.string.unable_to_reach_market), Toast.LENGTH_LONG).show();
            }
        }
    }

    private void openWebPage(String url) {
        Uri webpage = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
        // If no activity resolves the URL, nothing happens; this uses the stored context, not the
        // argument passed to openGooglePlayPage.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }

    /**
     * The submit listener is attached before the feedback request is sent, and it replaces any
     * listener from an earlier call.
     */
    public void showFeedbackDialog(final Context context) {
        setState(STATE_FEEDBACK);

        feedbackSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is sent as typed, including an empty string.
                if (ratebolt != null)
                    ratebolt.sendFeedback(feedbackEdittext.getText().toString());
                processDone();
                // The keyboard is closed through rootView's window token after the panel has been
                // hidden or reset.
                forceCloseKeyboard(rootView);
                if (processListener != null) processListener.onFeedback();
            }
        });
        if (ratebolt != null) ratebolt.sendFeedbackReq();
    }

    /**
     * Called when the rating process is finished: hides the view or resets it to the main state
     * */
    private void processDone() {
        // With keepVisibleAfterRate false the whole view, and any parent view, is hidden;
        // otherwise it returns to the main panel.
        if (!keepVisibleAfterRate)
            setVisibility(View.GONE);
        else {
            setState(STATE_MAIN);

            if (clearAfterRate) {
                // Reset all icons
                switch (ratingDialogType) {
                    case 0: //STAR
                    // default shares the star branch, so type 3 and unknown types also get their
                    // unpressed icons back; all three branches do the same reset.
                    default:
                        for (int i = 0; i < NumberOfStars; i++) {
                            starViews[i].setImageDrawable(icons[i]);
                        }
                        break;
                    case 1: //SMILIES
                        for (int i = 0; i < NumberOfStars; i++) {
                            starViews[i].setImageDrawable(icons[i]);
                        }
                        break;
                    case 2: //1-2-3
                        for (int i = 0; i < NumberOfStars; i++) {
                            starViews[i].setImageDrawable(icons[i]);
                        }
                        break;
                }
            }
        }
    }

    public static void forceCloseKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService may return null, so the keyboard is hidden only when a manager is
        // available.
        if (imm != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Each callback fires only after its button's click has run processDone: rate on market for
     * yes, cancel for no, feedback for submit.
     */
    public interface ProcessListener {
        public void onRatedOnMarket();

        public void onCancel();

        public void onFeedback();
    }

    /**
     * Both methods get the 0-based index of the touched icon.
     */
    public interface RatingTouchListener {
        public void onTouch(int point);

        public void onRelease(int point);
    }

    @Override
    public void setVisibility(int visibility) {
        // Sets this view first, then copies the value to the parent view if one is set, so both
        // stay in step for every visibility change.
        super.setVisibility(visibility);
        if(parentView!=null){
            parentView.setVisibility(visibility);
        }
    }
}
