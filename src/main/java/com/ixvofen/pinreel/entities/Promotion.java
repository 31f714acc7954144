/*
 * Models a time-limited promotion with an end instant. isActive and shouldShow compare the current
 * clock against endDate, and getSecondsLeft counts down to it.
 */
package com.ixvofen.pinreel.entities;

import com.ixvofen.pinreel.helpers.Decoder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Promotion {
    static DateFormat DATE_FORMATTER = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    public long id;
    public String title;
    public Date endDate;

    public String getTitle() {
        if (title == null) {
            return "";
        } else {
            return title;
        }
    }

    /**
     * endDate must be non-null.
     */
    public Calendar getEndDateCalendar() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(endDate);
        return cal;
    }

    public boolean isActive() {
        if (endDate == null) {
            return false;
        }
        // Still counts as active at the exact end millisecond.
        return System.currentTimeMillis() <= endDate.getTime();
    }

    /**
     * Requires at least one full hour left. For example, with 59 minutes left isActive is true but
     * this returns false, and with exactly 60 minutes left it returns true.
     */
    public boolean shouldShow() {

        if (endDate == null) {
            return false;
        }
        //check if promotion is ended
        if (!isActive()) {
            return false;
        }
        //check if promotion will end soon
        final long oneHourInMS = 60 * 60 * 1000;
        return System.currentTimeMillis() + oneHourInMS <= endDate.getTime();
    }

    /**
     * endDate must be non-null. Integer division truncates toward zero, so 90.9 seconds left gives
     * 90. Once the end has passed, the result is negative.
     */
    public long getSecondsLeft() {
        return (this.endDate.getTime() - System.currentTimeMillis()) / 1000;
    }

    public void fromJSON(JSONObject json) {
        try {
            id = Decoder.getLong(json, "id");
            title = Decoder.getString(json, "title");
            endDate = Decoder.getDate(json, "end_date");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
