/*
 * Builds the "more" menu screen: onCreateView inflates the layout, looks up each row and attaches
 * a click handler to it. Each handler opens another activity, shows a page inside WebActivity, or
 * starts an email chooser. The schedule row is shown or hidden once, from UserService.isElite,
 * when the view is created. The refer row checks login state at tap time and shows an InfoDialog
 * instead of opening ReferFriendActivity when no user is logged in. openWebPage hands a URL to an
 * external app that can view it.
 */
package com.ixvofen.pinreel.ui.mainScreen.MoreScreen;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.services.UserService;
import com.ixvofen.pinreel.ui.Account.ReferFriendActivity;
import com.ixvofen.pinreel.ui.InfoDialog;
import com.ixvofen.pinreel.ui.Settings.SettingsActivity;
import com.ixvofen.pinreel.ui.WebActivity;
import com.ixvofen.pinreel.ui.calendar.CalendarActivity;
import com.ixvofen.pinreel.ui.schedule.ScheduleActivity;

public class MoreFragment extends Fragment {
    /**
     * Row views, assigned in onCreateView, where each LinearLayout acts as a button; scheduleBtn
     * and referBtn are looked up later than the others but in the same pass.
     */
    LinearLayout videoGuideBtn, helpBtn, feedbackBtn, settingsButton, socialMediaCalendarBtn, scheduleBtn, referBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_more, container, false);
        // When the fragment has no activity, no view is returned and none of the rows are wired;
        // the click handlers below rely on getActivity and getContext being available.
        if (getActivity() == null) return null;
        videoGuideBtn = view.findViewById(R.id.video_guide_layout);
        helpBtn = view.findViewById(R.id.help_layout);
        feedbackBtn = view.findViewById(R.id.feedback_layout);
        settingsButton = view.findViewById(R.id.settings_layout);
        socialMediaCalendarBtn = view.findViewById(R.id.social_media_calendar_layout);

        socialMediaCalendarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CalendarActivity.openActivity(getActivity());
            }
        });
        feedbackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFeedback();
            }
        });
        videoGuideBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebActivity.openActivity(getContext(), "https://app.example/videoguide", getString(R.string.video_guides));
            }
        });
        helpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebActivity.openActivity(getContext(), "https://support.app.example", getString(R.string.knowledge_base));
            }
        });
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SettingsActivity.openActivity(getContext());
            }
        });
        scheduleBtn = view.findViewById(R.id.schedule_layout);
        scheduleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ScheduleActivity.open(getContext());
            }
        });

        // Visibility is decided only here, so a change in the user's status shows up only when the
        // view is recreated.
        if (!UserService.isElite(getContext())) {
            scheduleBtn.setVisibility(View.GONE);
        } else {
            scheduleBtn.setVisibility(View.VISIBLE);
        }
        referBtn = view.findViewById(R.id.refer_layout);
        referBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Login is checked at tap time, so logging in after the screen is built takes
                // effect on the next tap.
                if (!UserService.isLoggedIn(getActivity())) {
                    InfoDialog dialog = new InfoDialog(getActivity(),
                            getString(R.string.refer_no_account_title),
                            getString(R.string.refer_no_account_desc),
                            R.drawable.ic_gift,
                            null, "",
                            true);
                    dialog.show();
                    return;
                }
                ReferFriendActivity.openActivity(getContext());
            }
        });
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    public void openWebPage(String url) {
        if (getActivity() == null) return;
        Uri webpage = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);

        // resolveActivity returns null when no installed app can view the URI; in that case, or
        // when the fragment is detached, the method does nothing instead of throwing.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void openFeedback() {
        // The message/rfc822 type limits the chooser to apps that handle email, and the recipient
        // and subject come from string resources.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] {getResources().getString(R.string.feedback_email)});
        intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.feedback_subject));
        try {
            startActivity(Intent.createChooser(intent, getResources().getString(R.string.feedback_send_email)));
        }
        catch (ActivityNotFoundException ex) {
            Toast.makeText(getContext(), getResources().getString(R.string.feedback_no_email),  Toast.LENGTH_SHORT).show();
        }
    }
}
