/*
 * Pure helpers for subscription expiry: parse turns the stored string into epoch milliseconds,
 * remaining counts whole calendar days left in a time zone, and due decides whether a reminder
 * applies. message builds the English and Arabic text. -1 from parse and Integer.MIN_VALUE from
 * remaining mark an unknown expiry and carry through to a false due.
 */
package com.quanotec.fixes;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class ExpiryPolicy {
    /**
     * How long the reminder overlay stays on screen before it is removed.
     */
    public static final long DISPLAY_MS = 10000L;

    public static long parse(String value) {
        if (value == null) return -1;
        String raw = value.trim();
        // Ten digits are taken as seconds and thirteen as milliseconds, so "1700000000" becomes
        // 1700000000000.
        if (raw.matches("[0-9]{10}|[0-9]{13}")) {
            try {
                long epoch = Long.parseLong(raw);
                return raw.length() == 10 ? epoch * 1000L : epoch;
            } catch (Exception ignored) { }
        }
        // A trailing Z becomes +0000 and an offset like +03:00 becomes +0300, the form the Z
        // pattern parses.
        String normalized = raw.replaceAll("Z$", "+0000")
            .replaceAll("([+-][0-9]{2}):([0-9]{2})$", "$1$2");
        String[] formats = {
            "yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
            "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "dd/MM/yyyy", "dd-MM-yyyy",
            "yyyy/MM/dd"
        };
        // The first format that parses strictly and consumes the whole string wins; formats
        // without a zone use the default time zone.
        for (String format : formats) {
            SimpleDateFormat parser = new SimpleDateFormat(format, Locale.US);
            parser.setLenient(false);
            ParsePosition position = new ParsePosition(0);
            Date date = parser.parse(normalized, position);
            if (date != null && position.getIndex() == normalized.length())
                return date.getTime();
        }
        return -1;
    }

    /**
     * Reduces an instant to its local calendar date, then to a day count from UTC midnights.
     * Differences therefore ignore time of day and DST: 23:00 tomorrow minus 08:00 today gives 1.
     */
    private static long day(long millis, TimeZone zone) {
        Calendar local = Calendar.getInstance(zone, Locale.US);
        local.setTimeInMillis(millis);
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.US);
        utc.clear();
        utc.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DAY_OF_MONTH));
        return utc.getTimeInMillis() / 86400000L;
    }

    public static int remaining(long expiryMillis, long nowMillis, TimeZone zone) {
        if (expiryMillis < 0) return Integer.MIN_VALUE;
        long days = day(expiryMillis, zone) - day(nowMillis, zone);
        return days < Integer.MIN_VALUE || days > Integer.MAX_VALUE
            ? Integer.MIN_VALUE : (int) days;
    }

    /**
     * Due from 0 to 5 days inclusive; already expired (negative) and unknown (Integer.MIN_VALUE)
     * are not due.
     */
    public static boolean due(int days) { return days >= 0 && days <= 5; }

    public static String date(long millis) {
        // Formatted in the default time zone; also used as the once-a-day marker.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(millis));
    }

    public static String message(int days, long expiryMillis) {
        // English has its own wording for 0 and 1 day; Arabic has separate forms for 0, 1 and 2.
        String englishDays = days == 0 ? "today"
            : days == 1 ? "in 1 day" : "in " + days + " days";
        String arabicDays = days == 0 ? "اليوم"
            : days == 1 ? "يوم واحد" : days == 2 ? "يومين"
            : days + " أيام";
        String englishPrefix = "Your subscription expires ";
        String arabicPrefix = days == 0 ? "ينتهي اشتراكك "
            : "ينتهي اشتراكك خلال ";
        String expiryDate = date(expiryMillis);
        return "Subscription reminder\n" + englishPrefix + englishDays + ".\n"
            + "Expiry date: " + expiryDate + "\n"
            + "Please renew your subscription.\n\n"
            + "تذكير بانتهاء الاشتراك\n" + arabicPrefix + arabicDays + ".\n"
            + "تاريخ الانتهاء: " + expiryDate + "\n"
            + "يرجى تجديد اشتراكك.";
    }
}
