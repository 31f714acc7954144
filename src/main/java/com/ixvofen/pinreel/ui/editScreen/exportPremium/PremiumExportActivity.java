/*
 * Shows a choice screen before an export, then reports the user's pick back to the caller. A
 * caller starts it with openActivityForResult, passing a render type that picks the title text.
 * Every button except close calls goBack, which returns that render type along with one of DRAFT,
 * GOPREMIUM or BUY_SINGLE as the result. The one-time payment card shows the credit count when it
 * is above zero and a stored price otherwise, and it is redrawn after a logged-in user's data
 * loads.
 */
package com.ixvofen.pinreel.ui.editScreen.exportPremium;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.google.android.material.button.MaterialButton;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.entities.User;
import com.ixvofen.pinreel.pref.PrefDao;
import com.ixvofen.pinreel.services.UserService;

public class PremiumExportActivity extends Activity {
    public final static String KEY_RENDER_TYPE = "key_render_type";
    public final static String KEY_PREMIUM_ELEMENT_NAMES = "key_premium_element_names";
    public final static String KEY_EXPORT_OPTION = "key_export_option";

    /**
     * Export options returned under KEY_EXPORT_OPTION: DRAFT is sent by the export-with-watermark
     * button, GOPREMIUM by the premium button and BUY_SINGLE by the remove-watermark card.
     */
    public static int DRAFT = 0;
    public static int GOPREMIUM = 1;
    public static int BUY_SINGLE = 2;

    Activity activity;

    ImageView closeBtn, dropdownIcon;

    MaterialButton exportWithWatermarkBtn, goPremiumBtn;
    CardView removeWatermarkBtn;
    TextView title, premiumElementsCountView, oneTimePaySub, getOneTimePayTitle;

    /**
     * Stays 0 when the intent carries no render type, as with openActivity, so the title then
     * reads as a video download.
     */
    int renderType = 0;
    PrefDao prefDao;
    UserService userService;

    /**
     * Starts the screen without extras and not for a result, so renderType stays 0 and any result
     * set by goBack reaches no caller.
     */
    public static void openActivity(Context context) {
        Intent intent = new Intent(context, PremiumExportActivity.class);
        context.startActivity(intent);
    }

    public static void openActivityForResult(Activity activity, int requestCode, int rendertype, String[] premiumElementNames) {
        Intent intent = new Intent(activity, PremiumExportActivity.class);
        intent.putExtra(KEY_PREMIUM_ELEMENT_NAMES, premiumElementNames);
        intent.putExtra(KEY_RENDER_TYPE, rendertype);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium_export);
        // This must be set before refreshCredits runs near the end of setup, because that method
        // reads credits through this field.
        this.activity = this;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.prefDao = new PrefDao(this);

        if (getIntent().hasExtra(KEY_RENDER_TYPE)) {
            renderType = getIntent().getIntExtra(KEY_RENDER_TYPE, 0);
        }

        closeBtn = findViewById(R.id.closeBtn);

        // Closing finishes without calling setResult, so the caller receives RESULT_CANCELED and
        // no export option.
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        goPremiumBtn = findViewById(R.id.go_premium_btn);
        goPremiumBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack(GOPREMIUM);
            }
        });

        removeWatermarkBtn = findViewById(R.id.remove_watermark_btn);
        removeWatermarkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack(BUY_SINGLE);
            }
        });

        oneTimePaySub = findViewById(R.id.one_time_payment_sub);
        getOneTimePayTitle = findViewById(R.id.one_time_payment_title);

        title = findViewById(R.id.title);
        // Render types 0, 1 and 2 select the video, GIF and image titles; any other value leaves
        // the layout's own title text.
        if (renderType == 0) {
            title.setText(R.string.download_video);
        } else if (renderType == 1) {
            title.setText(R.string.download_gif);
        } else if (renderType == 2) {
            title.setText(R.string.download_image);
        }

        // Runs only after both payment views have been looked up, because refreshCredits writes to
        // them; this first pass uses whatever credit count is already available.
        refreshCredits();

        exportWithWatermarkBtn = findViewById(R.id.export_with_watermark_btn);
        exportWithWatermarkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack(DRAFT);
            }
        });
        // OR-ing the underline flag into the current paint flags keeps any flags the button
        // already has.
        exportWithWatermarkBtn.setPaintFlags(exportWithWatermarkBtn.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);


        userService = new UserService(this);
        //Load user data
        if (UserService.isLoggedIn(this)) {
            // When the user request succeeds, the card is redrawn from UserService.getCredits; on
            // error it keeps the values from the first pass.
            userService.getUser(new UserService.UserListener() {
                @Override
                public void onDone(User user) {
                    refreshCredits();
                }

                @Override
                public void onError(String errorMsg) {

                }
            });

        }
    }

    private void refreshCredits() {
        //Show credits details if available, otherwise the one time payment price

        int credits = UserService.getCredits(activity);
        // For example, 3 credits gives the credits title with "3" in the subtitle, while 0 or
        // fewer falls back to the price stored under "remove_watermark".
        if (credits > 0) {
            oneTimePaySub.setText(getString(R.string.one_time_payment_credits_sub, "" + credits));
            getOneTimePayTitle.setText(getString(R.string.one_time_payment_credits));
        } else {
            oneTimePaySub.setText(getString(R.string.one_time_payment_sub, prefDao.getPrice("remove_watermark")));
            getOneTimePayTitle.setText(getString(R.string.one_time_payment));
        }
    }

    public void goBack(int exportOption) {
        //return a result to the calling activity
        Intent resultIntent = new Intent();

        // The render type is echoed back so the caller can tell which kind of export the chosen
        // option applies to.
        resultIntent.putExtra(KEY_RENDER_TYPE, renderType);
        resultIntent.putExtra(KEY_EXPORT_OPTION, exportOption);

        //Set Returns.
        setResult(RESULT_OK, resultIntent);
        // setResult has to come before finish so the result is delivered to the caller.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
