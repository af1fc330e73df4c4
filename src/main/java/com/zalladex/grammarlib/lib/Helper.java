/*
 * Static helpers that share no state. The display conversions read the system display metrics. The
 * date helpers cut times to local midnight through getDateWithoutTime before counting days. The
 * string helpers format durations, escape SQL text and check e-mail addresses.
 */
package com.zalladex.grammarlib.lib;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * General static utilities: colours, dp/px, screen size, HTML text, dates and small string helpers.
 */
public class Helper {

    /**
     * 86,400,000 ms. Day counts divide by it and round, because a local day that crosses a
     * daylight saving change lasts 23 or 25 hours.
     */
    private static final long MILLIS_PER_DAY = 24L * 60 * 60 * 1000;

    public static int getColor(Context context, int colorResId) {
        return ContextCompat.getColor(context, colorResId);
    }

    /** Converts density-independent pixels to pixels of the screen. */
    public static int dpToPx(int dp) {
        // Resources.getSystem() gives the device's display metrics, not those of an app context.
        // E.g. at density 2.75, 16 dp becomes 44 px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /** Converts screen pixels to density-independent pixels. */
    public static int pxToDp(int px) {
        // Float division, then rounding: 44 px at density 2.75 gives 16 dp.
        return Math.round(px / Resources.getSystem().getDisplayMetrics().density);
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static Spanned fromHtml(String html) {
        // LEGACY mode separates block elements such as <p> with blank lines.
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    }

    public static AlertDialog.Builder getAlertDialogBuider(Activity activity) {
        return new AlertDialog.Builder(activity);
    }

    public static void setBackground(Drawable drawable, Button button) {
        button.setBackground(drawable);
    }

    public static int min(int a, int b) {
        return Math.min(a, b);
    }

    /** Joins the items with ", ", e.g. [a, b] gives "a, b". */
    public static String getListAsString(List<String> list) {
        // An empty list gives an empty string.
        return TextUtils.join(", ", list);
    }

    /**
     * Escapes text for use inside a single-quoted SQL string literal: each ' becomes ''.
     */
    public static String prepareForSQL(String text) {
        // E.g. O'Neil becomes O''Neil. Nothing else is escaped, so the result only fits inside
        // '...'.
        return text.replace("'", "''");
    }

    public static boolean isValidEmail(String email) {
        // isEmpty catches null and "" before the regex, whose matcher would not take null.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Formats a duration in milliseconds: "MS" gives minutes and seconds "mm:ss" (minutes may
     * exceed 59), any other format gives "HH:mm:ss". E.g. 83500 ms gives "01:23" or "00:01:23".
     */
    public static String getTimeDurationAsString(long durationMS, String format) {
        // Integer division drops the milliseconds, so 999 ms gives 00:00.
        long totalSeconds = durationMS / 1000;
        long seconds = totalSeconds % 60;
        if ("MS".equals(format)) {
            // Minutes are not wrapped here: 3723000 ms (1 h 2 min 3 s) gives "62:03".
            return String.format(Locale.US, "%02d:%02d", totalSeconds / 60, seconds);
        }
        long minutes = (totalSeconds / 60) % 60;
        // Hours are not wrapped at 24: 90000000 ms gives "25:00:00".
        long hours = totalSeconds / 3600;
        return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
    }

    /** Today at midnight (local time). */
    public static Date getTodayDateWithoutTime() {
        return getDateWithoutTime(System.currentTimeMillis()).getTime();
    }

    /**
     * Returns the number of days from today to the date of millis: 0 for today, positive for a
     * future day, negative for a past day (time of day ignored).
     */
    public static int daysFromToday(long millis) {
        long today = getDateWithoutTime(System.currentTimeMillis()).getTimeInMillis();
        long day = getDateWithoutTime(millis).getTimeInMillis();
        // Both ends are at local midnight, so only daylight saving makes the gap differ from whole
        // days. E.g. 23 hours / 24 = 0.96, which rounds to 1.
        return (int) Math.round((day - today) / (double) MILLIS_PER_DAY);
    }

    /**
     * Whole days from d2 to d1 (d1 - d2), negative when d1 is before d2. Rounded, so a daylight
     * saving change between two midnights still counts as one day.
     */
    public static Long dayDiffDays(Date d1, Date d2) {
        // Times of day are not cut off. 36 hours gives 2 (1.5 rounds up), and -36 hours gives -1,
        // because Math.round rounds halves toward positive infinity.
        return Math.round((d1.getTime() - d2.getTime()) / (double) MILLIS_PER_DAY);
    }

    /**
     * Returns whether date lies between dateFrom and dateTo, both included; all three are parsed
     * with pattern, e.g. "yyyyMMdd".
     */
    public static boolean dateWithinRange(String dateFrom, String dateTo, String date, String pattern) throws ParseException {
        // A new SimpleDateFormat is made per call because instances are not thread-safe. Locale.US
        // fixes the digits and month names. The format is lenient, so a day past the end of its
        // month rolls into the next month instead of failing.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
        Date from = sdf.parse(dateFrom);
        Date to = sdf.parse(dateTo);
        // parse throws ParseException when a string does not start with text the pattern can read;
        // any text after that is ignored.
        Date current = sdf.parse(date);
        // Testing "not before and not after" makes both ends inclusive.
        return !current.before(from) && !current.after(to);
    }

    private static Calendar getDateWithoutTime(long millis) {
        // Uses the default time zone, so the result is local midnight.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        // HOUR_OF_DAY is needed: HOUR would leave the AM/PM field as it is and give noon for
        // afternoon times.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }
}
