/*
 * Offers the export choices for a render: go premium, remove the watermark by single purchase or
 * with credits, or export with the watermark. Each choice finishes with RESULT_OK and an intent
 * that carries the option code and the render type the activity was opened with, so a caller that
 * used openActivityForResult learns both. The remove-watermark label shows the user's credit count
 * when it is above zero and the stored price otherwise. For a logged-in user the label is
 * refreshed once more after the user data is fetched.
 */
package com.ixvofen.pinreel.ui.editScreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.google.android.material.button.MaterialButton;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.entities.User;
import com.ixvofen.pinreel.pref.PrefDao;
import com.ixvofen.pinreel.services.UserService;

public class PremiumExportActivity extends Activity {
    /**
     * Stays 0 unless the launching intent carries KEY_RENDER_TYPE, and is returned unchanged in
     * the result.
     */
    int renderType = 0;
    public static final String KEY_RENDER_TYPE = "key_render_type";
    public static final String KEY_EXPORT_OPTION = "key_export_option";
    /**
     * Option codes returned under KEY_EXPORT_OPTION: DRAFT 0 for exporting with the watermark,
     * GOPREMIUM 1, BUY_SINGLE 2.
     */
    public static int GOPREMIUM = 1;
    public static int BUY_SINGLE = 2;
    public static int DRAFT = 0;
    Activity activity;
    ImageView closeBtn;
    MaterialButton goPremiumBtn;
    MaterialButton removeWatermarkBtn;
    MaterialButton exportWithWatermarkBtn;
    PrefDao prefDao;
    UserService userService;


    /**
     * Starts the activity without KEY_RENDER_TYPE and not for a result, so the caller does not
     * receive the chosen option.
     */
    public static void openActivity(Context context) {
        Intent intent = new Intent(context, PremiumExportActivity.class);
        context.startActivity(intent);
    }

    public static void openActivityForResult(Activity activity, int request_code, int renderType) {
        Intent intent = new Intent(activity, PremiumExportActivity.class);
        intent.putExtra(KEY_RENDER_TYPE, renderType);
        activity.startActivityForResult(intent, request_code);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium_export);
        activity = this;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        prefDao = new PrefDao(this);

        closeBtn = findViewById(R.id.closeBtn);
        // Finishing without setResult leaves the result as RESULT_CANCELED, with no option extra.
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
        // Must run after prefDao and removeWatermarkBtn are assigned above, because it reads both;
        // it labels the button from UserService.getCredits before the user fetch below completes.
        refreshCredits();
        exportWithWatermarkBtn = findViewById(R.id.export_with_watermark_btn);
        exportWithWatermarkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack(DRAFT);
            }
        });
        if (getIntent().hasExtra(KEY_RENDER_TYPE)) {
            renderType = getIntent().getIntExtra(KEY_RENDER_TYPE, 0);
        }
        //Check for credits
        userService = new UserService(this);
        if (UserService.isLoggedIn(this)) {
            // Once the user is fetched, the label is recomputed in case the credit count changed;
            // on an error the first label stays in place.
            userService.getUser(new UserService.UserListener() {
                @Override
                public void onDone(User user) {
                    refreshCredits();
                }

                @Override
                public void onError(String error) {

                }
            });
        }
    }

    private void refreshCredits() {
        int credits = UserService.getCredits(activity);
        // For example, 3 credits give the credits string with "3", while 0 or a negative count
        // falls back to the price stored under remove_watermark.
        if (credits > 0) {
            removeWatermarkBtn.setText(getString(R.string.one_time_payment_credits, "" + credits));
        } else {
            removeWatermarkBtn.setText(getString(R.string.one_time_payment, prefDao.getPrice("remove_watermark")));
        }
    }

    /**
     * RESULT_OK and both extras are set before finish, so they reach onActivityResult of the
     * launching activity.
     */
    public void goBack(int option) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra(KEY_RENDER_TYPE, renderType);
        returnIntent.putExtra(KEY_EXPORT_OPTION, option);
        setResult(Activity.RESULT_OK, returnIntent);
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
