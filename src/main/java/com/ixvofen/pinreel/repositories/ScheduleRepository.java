/*
 * Loads the list of schedules through SimpleCache under the key "schedules" and decodes the JSON
 * array into Schedule objects. getSchedules lets createCall fetch the JSON from ScheduleService
 * and forwards the status with the decoded list. invalidate clears the PrefCache entry with the
 * same name. getInstance hands out one shared instance.
 */
package com.ixvofen.pinreel.repositories;

import android.app.Application;
import android.content.Context;

import com.ixvofen.pinreel.entities.Schedule;
import com.ixvofen.pinreel.helpers.AppExecutors;
import com.ixvofen.pinreel.listeners.OnDoneListener;
import com.ixvofen.pinreel.listeners.OnEventListener;
import com.ixvofen.pinreel.network.Resource;
import com.ixvofen.pinreel.network.SimpleCache;
import com.ixvofen.pinreel.pref.PrefCache;
import com.ixvofen.pinreel.services.ScheduleService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleRepository {

    Application application;
    AppExecutors mAppExecutors;
    ScheduleService scheduleService;

    List<Schedule> memCache = null;
    static ScheduleRepository repo;

    public static ScheduleRepository getInstance(Application application) {
        if (repo == null) repo = new ScheduleRepository(application);
        return repo;
    }

    public ScheduleRepository(Application application) {
        mAppExecutors = AppExecutors.getInstance();
        this.application = application;
        scheduleService = new ScheduleService(application);
    }

    /**
     * Returns without calling the listener when no Application is set. refresh is passed straight
     * to SimpleCache.
     */
    public void getSchedules(boolean refresh, final OnDoneListener<Resource<List<Schedule>>> onDoneListener) {
        if (application == null)
            return;

        new SimpleCache("schedules", refresh, application, mAppExecutors, new OnDoneListener<Resource<String>>() {
            @Override
            public void onSuccess(Resource<String> resource) {
                onDoneListener.onSuccess(new Resource<>(resource.status, decodeSchedules(resource.data), null));
            }
        }) {
            @Override
            protected void createCall(String cacheKey, final OnEventListener callback) {
                scheduleService.getAllSchedulesJSON(callback);
            }
        };
    }

    /**
     * Null input or any JSONException yields null instead of a partial list. An empty array yields
     * an empty list.
     */
    public List<Schedule> decodeSchedules(String json) {
        if (json == null)
            return null;
        JSONArray ja = null;
        try {
            ja = new JSONArray(json);
            List<Schedule> schedules = new ArrayList<>();
            for (int i = 0; i < ja.length(); i++) {
                Schedule schedule = new Schedule();
                schedule.fromJSON((JSONObject) ja.get(i));
                schedules.add(schedule);
            }

            return schedules;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Static, so it needs no instance. It clears the PrefCache entry "schedules", the same key
     * that getSchedules passes to SimpleCache.
     */
    public static void invalidate(Context context) {
        PrefCache.clear(context, "schedules");
    }

}
