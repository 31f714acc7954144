/*
 * Fetches the social media calendar and single events through SimpleCache, then turns the raw JSON
 * text into entity objects. Each getter builds a SimpleCache with a string key and a createCall
 * override that asks SocialMediaCalendarService for the JSON. The resulting string goes to an
 * inner listener, which decodes it and forwards a new Resource with the same status to the caller.
 * The decode methods return null on null or malformed input, so callers must accept a Resource
 * whose data is null.
 */
package com.ixvofen.pinreel.repositories;

import android.app.Application;

import com.ixvofen.pinreel.entities.Event;
import com.ixvofen.pinreel.entities.SocialMediaCalendar;
import com.ixvofen.pinreel.helpers.AppExecutors;
import com.ixvofen.pinreel.listeners.OnDoneListener;
import com.ixvofen.pinreel.listeners.OnEventListener;
import com.ixvofen.pinreel.network.Resource;
import com.ixvofen.pinreel.network.SimpleCache;
import com.ixvofen.pinreel.services.SocialMediaCalendarService;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialMediaCalendarRepository {

    AppExecutors mAppExecutors = AppExecutors.getInstance();
    Application application;
    SocialMediaCalendarService service;

    //singleton
    static SocialMediaCalendarRepository repoInstance;

    /**
     * The first call creates the shared instance with the given application; later calls return
     * that instance and ignore their argument.
     */
    public static SocialMediaCalendarRepository getInstance(Application application) {
        if (repoInstance == null)
            repoInstance = new SocialMediaCalendarRepository(application);
        return repoInstance;
    }

    public SocialMediaCalendarRepository(Application application) {
        this.application = application;
        this.service = new SocialMediaCalendarService(application);
    }

    /**
     * Returns without ever calling the listener when application is null, so a caller waiting on
     * the listener gets no reply in that case. Decoding runs for every status passed through, not
     * only for success.
     */
    public void getSocialMediaCalendar(boolean forceRefresh, OnDoneListener<Resource<SocialMediaCalendar>> onDoneListener) {
        if (application == null) {
            return;
        }

        // The SimpleCache instance is not kept in any field, and the key is fixed, so every
        // calendar request uses the same key.
        new SimpleCache<String, SocialMediaCalendar>(
                "social_media_calendar",
                forceRefresh,
                application,
                mAppExecutors,
                new OnDoneListener<Resource<String>>() {
                    @Override
                    public void onSuccess(Resource<String> data) {
                        onDoneListener.onSuccess(
                                new Resource<>(
                                        data.status,
                                        decodeSocialMediaCalendars(data.data),
                                        null
                                ));
                    }
                }
        ) {
            @Override
            protected void createCall(String u, OnEventListener onEventListener) {
                // The service reports its JSON text or its failure through the OnEventListener
                // that SimpleCache supplies.
                service.getCalendarJSON(onEventListener);
            }
        };

    }

    /**
     * Null input gives null. Text that is not a JSON object makes the JSONObject constructor
     * throw, so the trace is printed and null is returned. A null result therefore does not show
     * which of these cases happened.
     */
    public SocialMediaCalendar decodeSocialMediaCalendars(String rawData) {
        if (rawData == null) return null;
        try {
            JSONObject jsonObject = new JSONObject(rawData);
            SocialMediaCalendar calendar = new SocialMediaCalendar();
            calendar.fromJSON(jsonObject);
            return calendar;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void getEvent(long id, int month, boolean forceRefresh, OnDoneListener<Resource<Event>> onDoneListener) {
        if (application == null) {
            return;
        }

        // The key includes both id and month, so each event and month pair gets its own key; for
        // example, id 7 and month 3 give "event_7_3".
        new SimpleCache<String, Event>(
                "event_" + id + "_" + month,
                forceRefresh,
                application,
                mAppExecutors,
                new OnDoneListener<Resource<String>>() {
                    @Override
                    public void onSuccess(Resource<String> data) {
                        onDoneListener.onSuccess(
                                new Resource<>(
                                        data.status,
                                        decodeEvent(data.data),
                                        null
                                ));
                    }
                }
        ) {
            @Override
            protected void createCall(String u, OnEventListener onEventListener) {
                service.getEventJSON(id, month, onEventListener);
            }
        };

    }

    /**
     * Follows the same rules as decodeSocialMediaCalendars, returning null on null input or on a
     * parse failure, but builds a single Event.
     */
    public Event decodeEvent(String rawData) {
        if (rawData == null) return null;
        try {
            JSONObject jsonObject = new JSONObject(rawData);
            Event event = new Event();
            event.fromJSON(jsonObject);
            return event;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


}
