/*
 * Reads the user's referral code and shows it. On a tap, it asks Firebase Dynamic Links for a
 * short link wrapping a URL that carries the code, then opens the share chooser with text
 * containing both the code and the link. Link creation is asynchronous, and only a success
 * listener is attached.
 */
package com.ixvofen.pinreel.ui.Account;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.helpers.Share;
import com.ixvofen.pinreel.services.UserService;

/**
 * Shows the signed-in user's referral code and shares it as a link through the chooser. The link
 * carries the code as its "r" parameter, which MainActivity stores as the referrer of whoever opens
 * it, and registration and login send it on.
 */
public class ReferFriendActivity extends AppCompatActivity {

    public static void openActivity(Context context) {
        context.startActivity(new Intent(context, ReferFriendActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refer_friend);

        // Read once in onCreate; the button's listener captures this value.
        String code = UserService.getReferralCode(this);
        TextView codeView = findViewById(R.id.code);
        codeView.setText(code);

        findViewById(R.id.share_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new short link is requested on every tap; nothing is kept between taps.
                FirebaseDynamicLinks.getInstance().createDynamicLink()
                        .setLink(Uri.parse("https://app.example/?r=" + code))
                        .setDomainUriPrefix("https://link.app.example")
                        .setAndroidParameters(new DynamicLink.AndroidParameters.Builder().build())
                        .buildShortDynamicLink()
                        .addOnSuccessListener(new OnSuccessListener<ShortDynamicLink>() {
                            @Override
                            public void onSuccess(ShortDynamicLink link) {
                                // The share text is formatted from the code and the short link;
                                // the subject is passed both as a string and as a resource id.
                                Share.openShareDialog(ReferFriendActivity.this,
                                        getString(R.string.refer_share_text, code, link.getShortLink().toString()),
                                        getString(R.string.refer_share_subject), R.string.refer_share_subject);
                            }
                        });
            }
        });
    }
}
