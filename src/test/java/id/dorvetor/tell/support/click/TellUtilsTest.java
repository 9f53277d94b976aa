/*
 * Checks TellUtils' date parsing and formatting, its "time ago" text and its text size lookup. The
 * date test moves the JVM default zone to New York and restores it in finally, so a helper that
 * followed the device zone would give different text. The text size test stores a theme through
 * AppPreferences and compares each result with the dimension resource it should resolve to, read
 * from the same resources.
 */
package id.dorvetor.tell.support.click;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import id.dorvetor.tell.R;
import id.dorvetor.tell.data.analytics.AppPreferences;

import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
// the data layer needs no more of the app than its context
@Config(application = Application.class)
public class TellUtilsTest {
    // "2020-01-02 03:04:05" at +07:00
    private static final long TIME = 1577909045000L;

    @Test
    public void datesAreReadAndWrittenAtPlusSevenWhateverTheDeviceZone() throws Exception {
        // The device zone is saved so the finally block can put it back; otherwise later tests in
        // the same JVM would run in New York time.
        TimeZone deviceZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            // "03:04:05" at +07:00 is 20:04:05 UTC on 1 January, 1577909045 seconds after the
            // epoch; read in New York time it would be 15:04:05 on 1 January instead.
            assertEquals(TIME, TellUtils.INSTANCE.parseTimestamp("2020-01-02 03:04:05"));
            // A zone-following formatter would print "01 Jan 15:04" here.
            assertEquals("02 Jan 03:04", TellUtils.INSTANCE.formatDate("dd MMM HH:mm", TIME));
            // paging cursors: one second before the given time
            assertEquals("2020-01-02 03:04:04", TellUtils.INSTANCE.formatTimestamp(TIME));
            // One second before midnight on the first of January crosses the day, month and year
            // in one step.
            assertEquals("2019-12-31 23:59:59", TellUtils.INSTANCE.formatDateString("2020-01-01 00:00:00"));
            // Text that does not parse gives an empty string rather than an exception.
            assertEquals("", TellUtils.INSTANCE.formatDateString("yesterday"));
        } finally {
            TimeZone.setDefault(deviceZone);
        }
    }

    @Test
    public void timeAgoCountsWholeUnits() {
        // The offsets sit in the middle of each unit (30 s, 90 s, 90 min, 50 h, 45 days), so the
        // milliseconds between reading now and the call cannot move a result across a boundary.
        long now = System.currentTimeMillis();
        long minute = 60 * 1000L;
        assertEquals("Few seconds ago", TellUtils.INSTANCE.timeAgo(now - 30 * 1000L));
        // 90 seconds reads as 1 minute, and 50 hours below as 2 days: whole units are counted and
        // the remainder dropped.
        assertEquals("1 minute ago", TellUtils.INSTANCE.timeAgo(now - 90 * 1000L));
        assertEquals("1 hour ago", TellUtils.INSTANCE.timeAgo(now - 90 * minute));
        assertEquals("2 days ago", TellUtils.INSTANCE.timeAgo(now - 50 * 60 * minute));
        assertEquals("1 month ago", TellUtils.INSTANCE.timeAgo(now - 45 * 24 * 60 * minute));
    }

    @Test
    public void textSizeComesFromTheStoredThemeAndTheSizeName() {
        Context context = RuntimeEnvironment.getApplication();
        // The accessor gets the context before any theme is stored.
        AppPreferences.accessor.initialize(context);

        AppPreferences.accessor.setTextTheme("text_theme_large");
        // The theme is stored in lower case and the size name given in upper case, yet they
        // resolve to the large theme's large size.
        assertEquals(dimen(context, R.dimen.large_large_text), TellUtils.INSTANCE.getTextSizeDimension(context, "LARGE"), 0f);
        // A size name with no dimension falls back to the theme's normal size.
        assertEquals(dimen(context, R.dimen.large_normal_text), TellUtils.INSTANCE.getTextSizeDimension(context, "huge"), 0f);
        AppPreferences.accessor.setTextTheme("text_theme_small");
        assertEquals(dimen(context, R.dimen.small_very_small_text), TellUtils.INSTANCE.getTextSizeDimension(context, "very_small"), 0f);
        AppPreferences.accessor.setTextTheme("text_theme_normal");
        assertEquals(dimen(context, R.dimen.normal_xlarge_text), TellUtils.INSTANCE.getTextSizeDimension(context, "x_large"), 0f);
        // An unknown theme falls back to the normal theme, here with its normal size.
        AppPreferences.accessor.setTextTheme("unknown");
        assertEquals(dimen(context, R.dimen.normal_normal_text), TellUtils.INSTANCE.getTextSizeDimension(context, "huge"), 0f);
    }

    /**
     * Reads the dimension in pixels from the same resources, so an exact match with a zero delta
     * is expected.
     */
    private static float dimen(Context context, int id) {
        return context.getResources().getDimension(id);
    }
}
