/*
 * Loads schedules from the shared repository, indexes them by the start of their post day for the
 * calendar, and hands the raw list to one Callback. Deletion goes through ScheduleService. On
 * success it invalidates the repository and forces a reload, and on failure it reports through
 * onError. The callback must be set before init or any refresh, because results call it without a
 * null check.
 */
package com.ixvofen.pinreel.ui.schedule;

import android.app.Application;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;

import com.ixvofen.pinreel.entities.Schedule;
import com.ixvofen.pinreel.listeners.OnDoneListener;
import com.ixvofen.pinreel.listeners.OnEventListener;
import com.ixvofen.pinreel.network.Resource;
import com.ixvofen.pinreel.network.Status;
import com.ixvofen.pinreel.repositories.ScheduleRepository;
import com.ixvofen.pinreel.services.ScheduleService;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ScheduleViewModel extends AndroidViewModel {
    ScheduleRepository scheduleRepository;
    ScheduleService scheduleService;
    /**
     * Keyed by start-of-day post date. When several schedules fall on the same day, the one later
     * in the result list replaces the earlier ones.
     */
    HashMap<Date, Schedule> scheduleMap = new HashMap<>();
    public ScheduleViewModel(Application application) {
        super(application);
        scheduleRepository = ScheduleRepository.getInstance(getApplication());
        scheduleService = new ScheduleService(getApplication());
    }

    Callback callback;

    public void init() {
        refresh(false);
    }

    /**
     * The force flag is passed straight to the repository. The pull-to-refresh and post-delete
     * paths use true, while init uses false.
     */
    public void refresh(boolean force) {
        scheduleRepository.getSchedules(force, new OnDoneListener<Resource<List<Schedule>>>() {
            @Override
            public void onSuccess(Resource<List<Schedule>> result) {
                // Only a first pass with nothing cached has nothing to show. Any other answer, an
                // empty one too, replaces the list and the calendar's days.
                if (result.data == null && result.status == Status.LOADING) return;
                // Cleared before refilling, so schedules missing from the new result stop
                // appearing on the calendar.
                scheduleMap.clear();
                if (result.data != null) {
                    for (Schedule s : result.data) {
                        Log.v("date", "create: " + s.getStartOfDayPostDate());
                        scheduleMap.put(s.getStartOfDayPostDate(), s);
                    }
                }
                // Passes the list even when it is null. The activity shows its empty state in that
                // case.
                callback.onLoaded(result.data);
            }
        });
    }

    public interface Callback {
        void onLoaded(List<Schedule> items);

        void onError(String message);
    }

    public void deleteSchedule(long scheduleID){
        scheduleService.deleteSchedule(scheduleID, new OnEventListener<Long>() {
            @Override
            public void onSuccess(Long id) {
                // Runs before the forced refresh, so the reload follows the invalidation.
                ScheduleRepository.invalidate(getApplication());
                refresh(true);
            }

            @Override
            public void onFailure(String message) {
                callback.onError(message);
            }
        });
    }
}
