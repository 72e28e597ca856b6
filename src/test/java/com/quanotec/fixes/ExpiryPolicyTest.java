/*
 * Checks the expiry rules: parsing an end date from several text formats into epoch milliseconds,
 * with -1 for anything else; counting calendar days left in a given zone; deciding when a reminder
 * is due; and building its text. The default zone is set to UTC for each test and restored
 * afterwards, so date-only and zone-less inputs parse as UTC.
 */
package com.quanotec.fixes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.time.Instant;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ExpiryPolicyTest {
    private TimeZone saved;

    @Before public void utc() {
        saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After public void restore() { TimeZone.setDefault(saved); }

    private static long at(String instant) { return Instant.parse(instant).toEpochMilli(); }

    @Test public void parsesEachAcceptedFormatAndRejectsOthers() {
        // Ten digits are read as seconds and thirteen as milliseconds, with surrounding spaces
        // trimmed; the nine-digit value in the rejected set below returns -1.
        assertEquals(1700000000000L, ExpiryPolicy.parse(" 1700000000 "));
        assertEquals(1700000000123L, ExpiryPolicy.parse("1700000000123"));
        assertEquals(at("2024-05-01T10:00:00Z"), ExpiryPolicy.parse("2024-05-01T10:00:00Z"));
        assertEquals(at("2024-05-01T07:00:00.250Z"), ExpiryPolicy.parse("2024-05-01T10:00:00.250+03:00"));
        // A space-separated date-time with no zone is taken in the default zone, UTC here, so it
        // equals the Z form above.
        assertEquals(at("2024-05-01T10:00:00Z"), ExpiryPolicy.parse("2024-05-01 10:00:00"));
        for (String day : new String[] {"2024-05-01", "01/05/2024", "01-05-2024", "2024/05/01"})
            assertEquals(day, at("2024-05-01T00:00:00Z"), ExpiryPolicy.parse(day));
        for (String bad : new String[] {null, "", "2024-13-01", "2024-05-01 soon", "170000000"})
            assertEquals(-1, ExpiryPolicy.parse(bad));
    }

    @Test public void countsWholeCalendarDaysAcrossDst() {
        // remaining takes the expiry first and the current time second, and the zone decides which
        // local date each one falls on.
        TimeZone york = TimeZone.getTimeZone("America/New_York");
        // Midnight to midnight over the spring change is 23 hours, still one day.
        assertEquals(1, ExpiryPolicy.remaining(at("2024-03-11T04:00:00Z"), at("2024-03-10T05:00:00Z"), york));
        // 23:30 to 00:30 local the next day is one calendar day; 00:30 to 23:30 the same day is none.
        assertEquals(1, ExpiryPolicy.remaining(at("2024-03-10T05:30:00Z"), at("2024-03-10T04:30:00Z"), york));
        assertEquals(0, ExpiryPolicy.remaining(at("2024-11-04T04:30:00Z"), at("2024-11-03T04:30:00Z"), york));
    }

    @Test public void dueFromFiveDaysBeforeThroughExpiryDay() {
        assertTrue(ExpiryPolicy.due(0));
        assertTrue(ExpiryPolicy.due(5));
        assertFalse(ExpiryPolicy.due(6));
        assertFalse(ExpiryPolicy.due(-1));
        // "never" parses to -1, one millisecond before time 0 and so on the previous UTC day,
        // which gives a negative count that is not due.
        assertFalse(ExpiryPolicy.due(ExpiryPolicy.remaining(ExpiryPolicy.parse("never"), 0, TimeZone.getDefault())));
    }

    @Test public void messageNamesTheDaysAndTheDate() {
        // Noon UTC keeps the formatted date at 2024-05-01 in the default zone set above; the
        // Arabic line carries the same count as the English one.
        long expiry = at("2024-05-01T12:00:00Z");
        assertTrue(ExpiryPolicy.message(0, expiry).contains("expires today.\nExpiry date: 2024-05-01\n"));
        assertTrue(ExpiryPolicy.message(1, expiry).contains("expires in 1 day."));
        String three = ExpiryPolicy.message(3, expiry);
        assertTrue(three.contains("expires in 3 days."));
        assertTrue(three.contains("خلال 3 أيام."));
    }
}
