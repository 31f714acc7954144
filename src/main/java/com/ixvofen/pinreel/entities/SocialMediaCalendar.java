/*
 * Merges one-off events with yearly repeated events into a single date-sorted list. fromJSON fills
 * both lists, keeping only events that have templates. getAllEvents builds the merged list on its
 * first call and caches it in allEvents, and getUpcomingEventIndex searches that list. The cache
 * is never cleared, so fromJSON must run before the first getAllEvents call.
 */
package com.ixvofen.pinreel.entities;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialMediaCalendar {
    public List<Event> repeatedEvents = new ArrayList<>();
    public List<Event> events = new ArrayList<>();

    /**
     * Built lazily by getAllEvents and then reused as is.
     */
    List<Event> allEvents;

    //returns the index of the upcoming event
    public int getUpcomingEventIndex() {
        // Returns the index of the first event strictly after now. If no event is later, or the
        // list is empty, it returns 0, the earliest event.
        Date now = new Date();
        List<Event> allEvents = getAllEvents();
        for (int i = 0; i < allEvents.size(); i++) {
            Event e = allEvents.get(i);
            if (e.date.after(now)) {
                return i;
            }
        }
        return 0;
    }

    public List<Event> getAllEvents() {
        if (allEvents != null) {
            return allEvents;
        } else {
            //create all events
            //add the 'repeated events dates' to this year, and the next year

            int year = Calendar.getInstance().get(Calendar.YEAR);
            allEvents = new ArrayList<>(events);
            // Each repeated event is copied twice, into the current year and the next, keeping its
            // month and day. With 4 one-off and 3 repeated events, the list has 4 + 2 × 3 = 10
            // entries.
            for (int i = 0; i < 2; i++) {
                for (int j = 0; j < repeatedEvents.size(); j++) {
                    Event e = new Event(repeatedEvents.get(j));
                    Calendar cal = e.getDateCalendar();
                    // Calendar is lenient by default, so a February 29 moved into a non-leap year
                    // becomes March 1.
                    cal.set(Calendar.YEAR, year + i);
                    e.date = cal.getTime();
                    allEvents.add(e);
                }
            }
            //sort allEvents into chronological order
            Collections.sort(allEvents, new Comparator<Event>() {
                @Override
                public int compare(Event e1, Event e2) {
                    // An event without a date compares equal to every other event, so the sort
                    // does not place it by date.
                    if (e1.date != null && e2.date != null) {
                        return e1.date.compareTo(e2.date);
                    } else {
                        return 0;
                    }
                }
            });
            return allEvents;
        }
    }

    public void fromJSON(JSONObject json) {
        try {
            // Both lists are replaced rather than appended to, so reparsing drops the old events.
            // A cached allEvents is not rebuilt.
            repeatedEvents = new ArrayList<>();
            if (json.has("repeated")) {
                JSONArray multipleJson = (JSONArray) json.get("repeated");
                for (int i = 0; i < multipleJson.length(); i++) {
                    Event e = new Event();
                    e.fromJSON(multipleJson.getJSONObject(i));
                    if (e.templates.size() > 0)
                        repeatedEvents.add(e);
                }
            }
            events = new ArrayList<>();
            if (json.has("events")) {
                JSONArray multipleJson = (JSONArray) json.get("events");
                for (int i = 0; i < multipleJson.length(); i++) {
                    Event e = new Event();
                    e.fromJSON(multipleJson.getJSONObject(i));
                    if (e.templates.size() > 0)
                        events.add(e);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
