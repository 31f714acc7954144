/*
 * Shows a portrait-locked vertical list of calendar events, each with a horizontal strip of
 * templates, ending in a footer row. CalendarViewModel.init loads the SocialMediaCalendar, and
 * onData puts its events into EventAdapter and jumps to the upcoming event index. A manual scroll
 * makes the upcoming button appear once scrolling settles. Tapping it hides the button, sets
 * isScrollingToUpcoming and smooth-scrolls back, and that flag keeps the button hidden when this
 * scroll ends. Adapter callbacks open template previews, the per-event screen or an Instagram
 * page.
 */
package com.ixvofen.pinreel.ui.calendar;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.ixvofen.pinreel.Analytics;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.entities.Event;
import com.ixvofen.pinreel.entities.SocialMediaCalendar;
import com.ixvofen.pinreel.entities.Template;
import com.ixvofen.pinreel.ui.PreviewTemplate.PreviewTemplateActivity;
import com.ixvofen.pinreel.ui.calendar.event.EventActivity;

public class CalendarActivity extends AppCompatActivity {
    //Toolbar
    Toolbar toolbar;
    //Views
    RecyclerView eventList;
    MaterialButton upcomingBtn;

    //Data
    CalendarViewModel viewModel;
    /**
     * True only between an upcoming-button tap and the next idle scroll state, so the scroll that
     * the button itself starts does not bring the button back.
     */
    boolean isScrollingToUpcoming = false;
    //Adapters
    EventAdapter eventAdapter;

    //Other
    Activity activity;
    Analytics analytics;

    public static void openActivity(Activity activity) {
        Intent intent = new Intent(activity, CalendarActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_media_calendar);
        // Locks the screen to portrait while this activity is shown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //Init View model
        viewModel = ViewModelProviders.of(this).get(CalendarViewModel.class);
        //Init Analytics
        analytics = new Analytics(CalendarActivity.this);

        //Save reference to activity
        activity = CalendarActivity.this;
        //Find View by Id (Views)
        upcomingBtn = findViewById(R.id.upcoming);
        //Toolbar
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.social_media_calendar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        //Initiate Views
        eventList = activity.findViewById(R.id.eventList);
        //Initiate layout manager
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        //Assign layout manager
        eventList.setLayoutManager(linearLayoutManager);
        //Initiate Adapter
        eventAdapter = new EventAdapter(activity, new EventAdapter.Callback() {
            @Override
            public void openDesignTemplate(Template template) {
                // The preview opens even when the template has no design; analytics are logged
                // only when one exists, because the size and id come from it.
                openDesign(template);
                if (template.getDesign() != null)
                    analytics.openTemplate(template.getDesign().getSize(),template.getDesign().id);
            }

            @Override
            public void viewAll(Event event, int maxItems) {
                // maxItems is not forwarded; EventActivity gets the event's id and name to
                // identify the event.
                EventActivity.openActivity(activity, 1, event.id, event.getName());
            }

            @Override
            public void openInstagram() {
                openInsta();
            }

            @Override
            public void onDesignLongClick(Template template) {

            }
        });
        //Assign Adapter
        eventList.setAdapter(eventAdapter);
        //Set onScroll listener
        eventList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When scrolling stops, a stop that ends the button's own scroll just clears the
                // flag and returns, leaving the button hidden; any other stop shows the button.
                if (newState == recyclerView.SCROLL_STATE_IDLE) {
                    if (isScrollingToUpcoming) {
                        isScrollingToUpcoming = false;
                        return;
                    }
                    upcomingBtn.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });
        //Jump to upcoming
        upcomingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // calendar is null until the view model has stored loaded data, so taps before
                // then do nothing.
                if(viewModel.calendar==null)return;
                isScrollingToUpcoming=true;
                upcomingBtn.setVisibility(View.GONE);
                // Scrolls to the same index that onData jumped to, taken from the calendar the
                // view model stored last.
                eventList.smoothScrollToPosition(viewModel.calendar.getUpcomingEventIndex());
            }
        });

        //Call to init data
        viewModel.init(new CalendarViewModel.Callback() {
            // Loading, success and error statuses are received but not acted on here; only onData
            // changes the screen.
            @Override
            public void onLoading() {

            }

            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(String message) {

            }

            @Override
            public void onData(SocialMediaCalendar calendar) {
                // Fills the list, hides the button and jumps without animation to the upcoming
                // event's position.
                eventAdapter.setItems(calendar.getAllEvents());
                upcomingBtn.setVisibility(View.GONE);
                eventList.scrollToPosition(calendar.getUpcomingEventIndex());
            }
        });
    }

    public void openDesign(Template template) {
        PreviewTemplateActivity.open(activity, template);
    }

    public void openInsta() {
        // Analytics are logged before the intent is started, so the tap is counted even if no app
        // can open the page; any exception from startActivity is swallowed.
        analytics.logInstagramPageHome();
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/example_account"));
            startActivity(intent);
        } catch (Exception e) {

        }
    }
}
