/*
 * Shows scheduled posts both as a scrollable month calendar and as a list, both fed by
 * ScheduleViewModel. onCreate wires the views, installs the view model's callback and then calls
 * init. Each load result goes through refresh, which fills the adapter, toggles the empty-state
 * view and re-binds the calendar days so they read the updated scheduleMap. Tapping a day either
 * returns that day to the caller (select-date mode) or opens the share screen for the post
 * scheduled on it. A row menu offers deletion, which the view model performs before forcing a
 * reload.
 */
package com.ixvofen.pinreel.ui.schedule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.kizitonwose.calendar.core.CalendarDay;
import com.kizitonwose.calendar.core.CalendarMonth;
import com.kizitonwose.calendar.core.ExtensionsKt;
import com.kizitonwose.calendar.view.CalendarView;
import com.kizitonwose.calendar.view.MonthDayBinder;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.Utils;
import com.ixvofen.pinreel.entities.Schedule;
import com.ixvofen.pinreel.ui.dialogs.ListSheetDialog;
import com.ixvofen.pinreel.ui.shareScreen.ShareActivity;

import java.time.DayOfWeek;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class ScheduleActivity extends AppCompatActivity {
    public static final int RESULT_SHARE_DIALOG = 8769;
    Activity activity;
    Toolbar toolbar;
    CalendarView calendarView;
    TextView calendarMonthTxt;
    ScheduleViewModel viewModel;
    /**
     * Computed once, when the activity object is built. bind compares each day's start-of-day Date
     * to it to give today's number a different colour.
     */
    Date startOfToday = Utils.atStartOfDay(new Date());
    RecyclerView list;
    ScheduleAdapter scheduleAdapter;
    SwipeRefreshLayout swipeContainer;
    FrameLayout noSchedule;
    Context context;
    /**
     * Formats the calendar header as a short month name followed by a four-digit year.
     */
    DateTimeFormatter MonthFormatter = DateTimeFormatter.ofPattern("MMM yyyy");
    final int MODE_NORMAL = 0;
    final int MODE_SELECT_DATA = 1;
    /**
     * Set to MODE_SELECT_DATA at the end of onCreate when the launching intent carries mode
     * "selectDate" (case ignored). It decides what a day tap does.
     */
    int mode = MODE_NORMAL;

    public static void open(Context context) {
        Intent intent = new Intent(context, ScheduleActivity.class);
        context.startActivity(intent);
    }

    /**
     * Select-date launch. The caller receives RESULT_OK under requestCode, with the chosen day's
     * start-of-day time in milliseconds as the long extra "date".
     */
    public static void open(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ScheduleActivity.class);
        intent.putExtra("mode", "selectDate");
        activity.startActivityForResult(intent, requestCode);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule);
        activity = this;
        context = this;
        // Tied to this activity's ViewModel scope, so the schedule map and callback live on the
        // view model rather than in the activity's fields.
        viewModel = ViewModelProviders.of(this).get(ScheduleViewModel.class);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.post_scheduler);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Index i counts every child, not just TextViews, so the header's TextViews must sit at
        // positions that match daysOfWeek(). That same list's first entry is also passed to setup
        // as the first day of the week.
        ViewGroup titlesContainer = findViewById(R.id.calendarTitleContainer);
        for (int i = 0; i < titlesContainer.getChildCount(); i++) {
            View child = titlesContainer.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setText(ExtensionsKt.daysOfWeek().get(i).getDisplayName(TextStyle.SHORT, Locale.getDefault()));
            }
        }
        calendarMonthTxt = findViewById(R.id.calendarMonth);
        calendarView = findViewById(R.id.calendarView);
        calendarView.setDayBinder(new MonthDayBinder<DayViewContainer>() {
            @Override
            public DayViewContainer create(View view) {
                DayViewContainer dayViewContainer = new DayViewContainer(view);
                dayViewContainer.callback = new DayViewContainer.Callback() {
                    @Override
                    public void onTap(CalendarDay calendarDay) {
                        // Turns the calendar's LocalDate into midnight in the system zone and
                        // normalises it the same way as the map keys. Date equality compares exact
                        // milliseconds, so the lookup only hits when both sides produce the same
                        // instant.
                        Date date = Utils.atStartOfDay(Date.from(calendarDay.getDate().atStartOfDay(ZoneId.systemDefault()).toInstant()));
                        // Select mode returns any tapped day, with or without a post, and closes
                        // the screen without consulting the map.
                        if (mode == MODE_SELECT_DATA) {
                            Intent intent = new Intent();
                            intent.putExtra("date", date.getTime());
                            ScheduleActivity.this.setResult(RESULT_OK, intent);
                            ScheduleActivity.this.finish();
                        } else {
                            Log.v("date", "tap: " + date);
                            // In normal mode only days that have a scheduled post react. Taps on
                            // other days do nothing.
                            if (viewModel.scheduleMap.containsKey(date))
                            {
                                Log.v("date", "cont: " + date.toString());
                                ShareActivity.open(context,viewModel.scheduleMap.get(date));
                            }
                        }
                    }
                };
                return dayViewContainer;
            }

            @Override
            public void bind(DayViewContainer container, CalendarDay calendarDay) {
                container.day = calendarDay;
                Date date = Utils.atStartOfDay(Date.from(calendarDay.getDate().atStartOfDay(ZoneId.systemDefault()).toInstant()));
                // Containers are reused for different days, so both overlays are hidden first.
                // Without this, a day with no post could keep a previous day's image.
                container.highlight.setVisibility(View.GONE);
                container.postImg.setVisibility(View.GONE);
                if (viewModel.scheduleMap != null) {
                    Log.v("date", date.toString());
                    if (viewModel.scheduleMap.containsKey(date)) {
                        Log.v("date", "cont: " + date.toString());
                        // The map holds at most one schedule per day, so only that one post's
                        // preview appears on the day cell.
                        Glide.with(context).load(viewModel.scheduleMap.get(date).postPreviewUrl).fitCenter().into(container.postImg);
                        container.highlight.setVisibility(View.VISIBLE);
                        container.postImg.setVisibility(View.VISIBLE);
                    }
                }
                // Only today's number gets colorSecondary. Every other day, including days with
                // posts, uses textOnPrimaryMain.
                if (date.equals(startOfToday)) {
                    container.calendarDayText.setTextColor(ContextCompat.getColor(context, R.color.colorSecondary));
                } else {
                    container.calendarDayText.setTextColor(ContextCompat.getColor(context, R.color.textOnPrimaryMain));
                }
                container.calendarDayText.setText(calendarDay.getDate().getDayOfMonth() + "");
            }
        });
        // Updates the header text whenever the visible month changes, including the initial
        // scrollToMonth below.
        calendarView.setMonthScrollListener(new Function1<CalendarMonth, Unit>() {
            @Override
            public Unit invoke(CalendarMonth calendarMonth) {
                calendarMonthTxt.setText(calendarMonth.getYearMonth().format(MonthFormatter));
                return null;
            }
        });
        // The calendar spans 100 months before and 100 months after the current month, 201 months
        // in all, and opens on the current month.
        YearMonth currentMonth = YearMonth.now();
        YearMonth startMonth = currentMonth.minusMonths(100);
        YearMonth endMonth = currentMonth.plusMonths(100);
        DayOfWeek firstDayOfWeek = ExtensionsKt.daysOfWeek().get(0);
        calendarView.setup(startMonth, endMonth, firstDayOfWeek);
        calendarView.scrollToMonth(currentMonth);
        noSchedule = findViewById(R.id.noSchedule);
        noSchedule.setVisibility(View.GONE);
        list = findViewById(R.id.list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        list.setLayoutManager(linearLayoutManager);
        // Pull-to-refresh stays enabled only while the first fully visible row is position 0, or
        // when no row is fully visible (-1). For example, with row 2 at the top the position is 2,
        // so the swipe is disabled. A drag that starts at the top while a refresh is running is
        // stopped.
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@androidx.annotation.NonNull RecyclerView recyclerView, int newState) {
                try {
                    if (linearLayoutManager.findFirstCompletelyVisibleItemPosition() > 0) {
                        swipeContainer.setEnabled(false);
                    } else {
                        swipeContainer.setEnabled(true);
                        if (list.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING) {
                            if (swipeContainer.isRefreshing())
                                list.stopScroll();
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
        // A row tap opens the share screen for that schedule, the row menu opens the delete sheet,
        // and a long press does nothing.
        scheduleAdapter = new ScheduleAdapter(context);
        scheduleAdapter.setClickListener(new ScheduleAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Schedule item) {
                ShareActivity.open(context, item);
            }

            @Override
            public void onItemLongClick(View view, int position, Schedule item) {
            }

            @Override
            public void onMenu(int position, Schedule item) {
                showScheduleMenu(item);
            }

        });
        list.setAdapter(scheduleAdapter);
        swipeContainer = findViewById(R.id.swipeContainer);
        // A manual pull asks the view model to reload with force set to true. refresh() later
        // clears the spinner when the result arrives.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                viewModel.refresh(true);
            }
        });
        // Must be assigned before init, because the view model calls onLoaded without checking for
        // null.
        viewModel.callback = new ScheduleViewModel.Callback() {
            @Override
            public void onLoaded(List<Schedule> items) {
                refresh(items);
            }

            @Override
            public void onError(String message) {

            }
        };
        viewModel.init();
        //open with different mode
        if (getIntent().hasExtra("mode") && getIntent().getStringExtra("mode").equalsIgnoreCase("selectDate")) {
            mode = MODE_SELECT_DATA;
            toolbar.setTitle(R.string.select_date);
        }
    }

    /**
     * Receives every load result. It stops the pull spinner and hands the same list reference to
     * the adapter. A null or empty list hides the list and shows the noSchedule view.
     * notifyCalendarChanged re-runs bind for the visible days so the post markers follow the view
     * model's rebuilt map.
     */
    public void refresh(List<Schedule> items) {
        swipeContainer.setRefreshing(false);
        scheduleAdapter.setItems(items);
        if (items == null || items.size() == 0) {
            list.setVisibility(View.GONE);
            noSchedule.setVisibility(View.VISIBLE);
        } else {
            list.setVisibility(View.VISIBLE);
            noSchedule.setVisibility(View.GONE);
        }
        calendarView.notifyCalendarChanged();
    }

    /**
     * Opens a one-entry bottom sheet titled with the post's formatted date. Tag 3 identifies the
     * delete entry in onTap. The deletion runs through the view model, and the screen updates only
     * when its forced reload reports back.
     */
    public void showScheduleMenu(Schedule schedule) {
        if (context == null) return;
        List<ListSheetDialog.Item> items = new ArrayList();
        items.add(new ListSheetDialog.Item(getString(R.string.delete), R.drawable.ic_delete_white_24dp, 3));
        ListSheetDialog bottomSheetDialog = new ListSheetDialog(context, Utils.formatDate(schedule.postDate,context), items, new ListSheetDialog.Callback() {
            @Override
            public void onTap(ListSheetDialog.Item item) {

                if (item.tag == 3) {//delete
                    viewModel.deleteSchedule(schedule.id);
                }
            }
        });
        bottomSheetDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
