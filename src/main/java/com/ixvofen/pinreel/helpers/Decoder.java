/*
 * Static helpers that read typed values from org.json objects, returning a default (0, false or
 * null) when a key is absent or holds JSON null. They also convert between Date and UTC
 * "yyyy-MM-dd HH:mm:ss" text, and between string lists and JSON arrays. Each getter checks the key
 * before calling the JSONObject accessor, so a present value of an unexpected type can still throw
 * JSONException. getDate and toStringDate share DATE_FORMATTER and reset it to UTC before each
 * use, so text written by one reads back through the other to the same second.
 */
package com.ixvofen.pinreel.helpers;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Decoder {

    static DateFormat DATE_FORMATTER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

    public static  long currentTimeUTCMillis(){
        return System.currentTimeMillis();
    }
    /**
     * A JSON boolean is returned as it is. Any other value goes through getInt and counts as true
     * only when it equals 1, so 1 or "1" give true, while 2, "0" or an absent key give false.
     */
    public static boolean getBoolean(JSONObject data, String key) throws JSONException {

        if(data.has(key) && !data.isNull(key)) {
            if(data.get(key) instanceof Boolean)
                return data.optBoolean(key);

            int value = getInt(data, key);
            if (value == 1) return true;
        }
        return false;
    }


    public static TimeZone getCurrentTimeZone() {
        Calendar cal = Calendar.getInstance();
        return cal.getTimeZone();
    }
    /**
     * Null or empty text gives null before the parser is touched, and a parse failure is logged
     * and also gives null. The shared formatter's zone is reset on every call, so the text is read
     * as UTC whatever zone it last held.
     */
    public static Date getDate(String inputDate){

        DATE_FORMATTER.setTimeZone(TimeZone.getTimeZone("UTC"));
        if(inputDate == null || inputDate.length() == 0)
            return null;
        try{
            return DATE_FORMATTER.parse(inputDate);
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }
    public static Date getDate(JSONObject data, String key) throws JSONException {
        if(data.has(key) && !data.isNull(key))
            return getDate(data.getString(key));
        return null;
    }
    /**
     * Reads a date written in the given format, in the formatter's own time zone. Absent, null or
     * unparseable gives null.
     */
    public static Date getDateCustomFormatter(JSONObject data, String key, DateFormat formatter) throws JSONException {
        if (!data.has(key) || data.isNull(key))
            return null;
        try {
            return formatter.parse(data.getString(key));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Gives epoch milliseconds of the UTC date under the key. It gives 0 when the key is absent,
     * null or unparseable, so 0 cannot be told apart from a missing date.
     */
    public static long getDateTimestamp(JSONObject data, String key) throws JSONException {
        Date date = getDate(data, key);
        if(date == null)
            return 0;
        return date.getTime();
    }
    /**
     * Absent or JSON null gives 0. A present value that cannot be converted to a number makes
     * getDouble throw JSONException.
     */
    public static double getDouble(JSONObject data,
                                      String key) throws JSONException {

        if(data.has(key) && !data.isNull(key))
            return data.getDouble(key);
        return 0;
    }
    /**
     * Only Integer and String values are converted, and a String goes through Integer.parseInt, so
     * "42" gives 42. Any other stored type, such as a Long or a Double, falls through to 0.
     */
    public static int getInt(JSONObject data,
                             String key) throws JSONException {

        if(data.has(key) && !data.isNull(key))
        {
            Object obj = data.get(key);
            if(obj instanceof  Integer)
                return data.getInt(key);
            if(obj instanceof String)
                return Integer.parseInt(data.getString(key));
        }

        return 0;
    }
    /**
     * Unlike getInt, this returns null rather than 0 for an absent or null key, so callers can
     * tell a missing value from zero.
     */
    public static Integer getInteger(JSONObject data,
                                      String key) throws JSONException {

        if(data.has(key) && !data.isNull(key))
            return data.getInt(key);
        return null;
    }
    /**
     * Serializes the nested object back to JSON text. A present value that is not an object throws
     * JSONException.
     */
    public static String getJson(JSONObject data,
                                      String key) throws JSONException {

        if(data.has(key) && !data.isNull(key))
            return data.getJSONObject(key).toString();
        return null;
    }

    public static long getLong(JSONObject data,
                               String key) throws JSONException {

        if(data.has(key) && !data.isNull(key))
            return data.getLong(key);
        return 0;
    }
    public static String getString(JSONObject data,
                                  String key) throws JSONException {

        if(data.has(key) && !data.isNull(key))
            return data.getString(key);
        return null;
    }
    public static String[] getStringArray(JSONObject data,
                                       String key) throws JSONException {

        if(data.has(key) && !data.isNull(key))
        {
            JSONArray array = data.getJSONArray(key);
            String[] resArray = new String[array.length()];
            for(int i=0;i<array.length();i++)
                resArray[i] = array.getString(i);
            return resArray;
        }

        return null;
    }
    public static List<String> getStringArrayList(JSONObject data,
                                                  String key) throws JSONException {
        String[] array = getStringArray(data, key);
        if (array == null)
            return null;
        List<String> list = new ArrayList<>();
        for (String s : array)
            list.add(s);
        return list;
    }
    /**
     * c.getTime() is an instant with no zone, and the new formatter uses the default time zone, so
     * "Z" renders the device's current offset as a sign and four digits. The substrings then turn
     * "+0530" into "+05" and "30", giving "+05:30".
     */
    public static String getTimezoneOffset(){
        TimeZone tz = TimeZone.getTimeZone("UTC");
        Calendar c = Calendar.getInstance(tz, Locale.getDefault());
        SimpleDateFormat sdt = new SimpleDateFormat("Z");
        String str = sdt.format(c.getTime());
        return str.substring(0, 3) + ":" + str.substring(3,5);
    }
    /**
     * Reads a nested object's "value" field, so for key "k", {"k":{"value":3}} gives 3. A missing
     * key, JSON null, or a nested object without "value" gives 0.
     */
    public static int getValue(JSONObject data,
                                      String key) throws JSONException {

        if(data.has(key) && !data.isNull(key)) {
            JSONObject obj = data.getJSONObject(key);
            if(obj.has("value"))
                return obj.getInt("value");
        }

        return 0;

    }
    /**
     * Milliseconds are dropped because the pattern stops at seconds.
     */
    public static String toStringDate(Date date){
        if(date == null)
            return null;
        DATE_FORMATTER.setTimeZone(TimeZone.getTimeZone("UTC"));
        return DATE_FORMATTER.format(date);
    }
    /**
     * A null list gives an empty array.
     */
    public static JSONArray toStringArrayJson(List<String> list){
        JSONArray array = new JSONArray();
        if (list != null)
            for (String s : list)
                array.put(s);
        return array;
    }
    /**
     * Parses JSON array text: malformed text or a non-array throws JSONException, and "[]" gives
     * an empty list.
     */
    public static List<String> toStringArrayList(String json) throws JSONException {
        JSONArray array = new JSONArray(json);
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++)
            list.add(array.getString(i));
        return list;
    }
}
