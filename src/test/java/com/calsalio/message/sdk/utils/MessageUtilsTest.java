/*
 * Pins the rules MessageUtils applies to message rows: getFriendlyTime's wording by age,
 * limitStrLength's cut and its null case, and findCustomValue's per-type lookup of what
 * MessageDelegate.setCustomMessage stored. The time test changes the JVM default time zone.
 * restoreZone then sets back the zone that was read when the test instance was made, so later
 * tests see the zone they started with.
 */
package com.calsalio.message.sdk.utils;

import android.app.Application;

import com.calsalio.message.sdk.MessageDelegate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;

/** The rules the message rows rest on. */
@RunWith(RobolectricTestRunner.class)
public class MessageUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final TimeZone zone = TimeZone.getDefault();
    private long now;

    /**
     * Negative minutes give a time in the future, so ago(-5) is five minutes ahead.
     */
    private Date ago(long minutes) {
        return new Date(now - minutes * 60_000L);
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void friendlyTimeGoesFromJustNowToMinutesHoursYesterdayAndDates() {
        // now is read once so every ago() counts from the same instant. The next line sets the
        // zone offset to 12:00:30 minus the UTC time of day, and that offset fits in an int
        // because both terms are under a day.
        now = System.currentTimeMillis();
        // a zone in which it is now 12:00:30
        TimeZone.setDefault(new SimpleTimeZone((int) (12 * 3600_000L + 30_000 - now % (24 * 3600_000L)), "noon"));
        // A time five minutes ahead still reads as just now, as does one 50 s old.
        assertEquals("Just now", MessageUtils.getFriendlyTime(app, ago(-5)));
        assertEquals("Just now", MessageUtils.getFriendlyTime(app, new Date(now - 50_000)));
        assertEquals("1 min ago", MessageUtils.getFriendlyTime(app, ago(1)));
        assertEquals("59 min ago", MessageUtils.getFriendlyTime(app, ago(59)));
        // 11 h 50 min back is 00:10:30 today, so it is still counted in hours; 12 h 10 min back is
        // 23:50:30 yesterday, which switches to the yesterday form with a clock time.
        assertEquals("11 h ago", MessageUtils.getFriendlyTime(app, ago(11 * 60 + 50)));
        assertEquals("Yesterday 23:50", MessageUtils.getFriendlyTime(app, ago(12 * 60 + 10)));

        Date older = ago(3 * 24 * 60);
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        c.setTime(older);
        // Three days back falls in last year early in January, so the expected pattern follows the
        // year: month-day within this year, full date otherwise.
        String pattern = c.get(Calendar.YEAR) == year ? "MM-dd" : "yyyy-MM-dd";
        assertEquals(new SimpleDateFormat(pattern, Locale.getDefault()).format(older), MessageUtils.getFriendlyTime(app, older));
        // 400 days back is always in an earlier year, so the full date is expected.
        Date lastYear = ago(400 * 24 * 60);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(lastYear), MessageUtils.getFriendlyTime(app, lastYear));
    }

    @Test
    public void limitStrLengthCutsWithAnEllipsisAndTakesNull() {
        assertEquals("", MessageUtils.limitStrLength(null, 8));
        assertEquals("12345678", MessageUtils.limitStrLength("12345678", 8));
        // A string one char over the limit keeps its first 8 chars and gains three dots; one at
        // the limit is unchanged.
        assertEquals("12345678...", MessageUtils.limitStrLength("123456789", 8));
    }

    @Test
    public void customTitleAndIconComeFromTheDelegatesSettingsPerType() {
        MessageDelegate.init(app);
        MessageDelegate.setCustomMessage("sys.png", "Notices", null, null, null, "Devices", null, "News");
        // Per these checks, the second argument picks the field (1 title, 2 icon). Type 0 takes
        // the first two settings, type 2 the sixth, and types 3 and 5 both the eighth. A type
        // whose setting is null gives an empty string.
        assertEquals("Notices", MessageUtils.findCustomValue(app, 0, 1));
        assertEquals("sys.png", MessageUtils.findCustomValue(app, 0, 2));
        assertEquals("", MessageUtils.findCustomValue(app, 1, 1));
        assertEquals("Devices", MessageUtils.findCustomValue(app, 2, 1));
        assertEquals("News", MessageUtils.findCustomValue(app, 3, 1));
        assertEquals("News", MessageUtils.findCustomValue(app, 5, 1));
        assertEquals("", MessageUtils.findCustomValue(app, 4, 1));
    }
}
