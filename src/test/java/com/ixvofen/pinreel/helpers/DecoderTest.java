/*
 * Checks Decoder's lenient readers of JSON values: ints, longs, strings, booleans, dates and
 * string lists. Most cases confirm that missing, null or out-of-form values give 0, false or null
 * instead of throwing. The date tests change the JVM default time zone. restoreZone puts back the
 * zone captured when the test instance was created, so later tests are unaffected.
 */
package com.ixvofen.pinreel.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class DecoderTest {
    /**
     * Captured at construction, before any test changes the default.
     */
    private final TimeZone deviceZone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(deviceZone);
    }

    @Test
    public void numbersAndBooleansReadOnlyTheFormsTheServerSends() throws Exception {
        JSONObject json = new JSONObject("{\"i\":7,\"s\":\"12\",\"d\":2.5,\"big\":3000000000,\"nul\":null,"
                + "\"t\":true,\"one\":1,\"oneText\":\"1\",\"zero\":0,\"f\":false}");
        assertEquals(7, Decoder.getInt(json, "i"));
        assertEquals(12, Decoder.getInt(json, "s"));
        // A numeric string reads as 12, but the double 2.5 and 3000000000 (above int range) both
        // give 0 rather than being truncated or wrapped; getLong reads the large value whole.
        assertEquals(0, Decoder.getInt(json, "d"));
        assertEquals(0, Decoder.getInt(json, "big"));
        assertEquals(0, Decoder.getInt(json, "nul"));
        assertEquals(0, Decoder.getInt(json, "absent"));
        // getInteger marks an absent key with null, where getInt gives 0.
        assertNull(Decoder.getInteger(json, "absent"));
        assertEquals(3000000000L, Decoder.getLong(json, "big"));
        assertNull(Decoder.getString(json, "nul"));

        assertTrue(Decoder.getBoolean(json, "t"));
        assertTrue(Decoder.getBoolean(json, "one"));
        // true, the number 1 and the string "1" read as true; 0, false and an absent key read as
        // false.
        assertTrue(Decoder.getBoolean(json, "oneText"));
        assertFalse(Decoder.getBoolean(json, "zero"));
        assertFalse(Decoder.getBoolean(json, "f"));
        assertFalse(Decoder.getBoolean(json, "absent"));
    }

    @Test
    public void serverDatesAreUtcWhateverTheDeviceZone() throws Exception {
        // A default zone five and a half hours off UTC would make a local-time parse show a
        // different hour and minute.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        Date date = Decoder.getDate(new JSONObject("{\"at\":\"2024-03-05 10:20:30\"}"), "at");

        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.setTime(date);
        // The text is read as UTC, so a UTC calendar shows hour 10 and day 5, and toStringDate
        // formats it back in UTC to the same text.
        assertEquals(10, utc.get(Calendar.HOUR_OF_DAY));
        assertEquals(5, utc.get(Calendar.DAY_OF_MONTH));
        assertEquals("2024-03-05 10:20:30", Decoder.toStringDate(date));

        // Empty or unparseable text gives null, and so does formatting null.
        assertNull(Decoder.getDate(""));
        assertNull(Decoder.getDate("next tuesday"));
        assertNull(Decoder.toStringDate(null));
    }

    @Test
    public void dateInItsOwnFormatGivesNullWhenMissingOrMalformed() throws Exception {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        JSONObject json = new JSONObject("{\"date\":\"2025-12-24\",\"bad\":\"24/12\"}");
        // The caller's formatter is used as given; text in another pattern, or an absent key,
        // gives null.
        assertEquals(day.parse("2025-12-24"), Decoder.getDateCustomFormatter(json, "date", day));
        assertNull(Decoder.getDateCustomFormatter(json, "bad", day));
        assertNull(Decoder.getDateCustomFormatter(json, "absent", day));
    }

    @Test
    public void stringListsRoundTrip() throws Exception {
        JSONArray array = Decoder.toStringArrayJson(Arrays.asList("sale", "summer"));
        assertEquals(Arrays.asList("sale", "summer"), Decoder.toStringArrayList(array.toString()));
        assertEquals(Arrays.asList("sale", "summer"),
                Decoder.getStringArrayList(new JSONObject().put("keywords", array), "keywords"));
        assertNull(Decoder.getStringArrayList(new JSONObject(), "keywords"));
        // A null list serialises as an empty array, whereas reading an absent key gives null, not
        // an empty list.
        assertEquals("[]", Decoder.toStringArrayJson(null).toString());
    }
}
