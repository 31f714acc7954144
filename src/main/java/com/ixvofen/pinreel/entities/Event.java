/*
 * Represents a dated calendar event and the templates attached to it, parsed from JSON. Dates use
 * the yyyy-MM-dd pattern in DATE_FORMATTER. The copy constructor lets callers move an event to
 * another year without changing the source event's date.
 */
package com.ixvofen.pinreel.entities;

import com.ixvofen.pinreel.helpers.Decoder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Event {
    public long id;
    public String name;
    public Date date;
    private boolean isStatic;
    public List<Template> templates = new ArrayList<>();
    public String slug;

    static DateFormat DATE_FORMATTER = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);


    public Event() {
    }

    public String getName() {
        if (name == null) {
            return "untitled";
        } else {
            return name;
        }
    }

    /**
     * Returns a new Calendar on each call, so setting fields on it leaves date unchanged. date
     * must be non-null.
     */
    public Calendar getDateCalendar() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }

    /**
     * Copies field by field. templates ends up as the same list object as in the source, and date
     * as the same Date object, so only reassigning date or templates on the copy keeps the two
     * events apart.
     */
    public Event(Event other) {
        this.id = other.id;
        this.name = other.name;
        this.slug = other.slug;
        this.isStatic = other.isStatic;
        this.date = other.date;
        this.templates = other.templates;
    }

    public void fromJSON(JSONObject json) {
        try {
            id = Decoder.getLong(json, "id");
            name = Decoder.getString(json, "name");
            slug = Decoder.getString(json, "slug");
            isStatic = Decoder.getBoolean(json, "static");
            date = Decoder.getDateCustomFormatter(json, "date", DATE_FORMATTER);
            // Parsed templates are appended to the existing list, so a second fromJSON call on the
            // same Event adds to the templates from the first call.
            if (json.has("templates") && !json.isNull("templates")) {
                JSONArray multipleJson = (JSONArray) json.get("templates");
                for (int i = 0; i < multipleJson.length(); i++) {
                    Template t = new Template();
                    t.fromJSON(multipleJson.getJSONObject(i));
                    templates.add(t);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
