package com.calsalio.message.sdk.utils;

import android.app.Application;
import android.os.SystemClock;

import com.calsalio.message.sdk.MessageDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;

/** The rules the message rows rest on. */
@RunWith(RobolectricTestRunner.class)
public class MessageUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static Date at(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, hour, minute);
        return c.getTime();
    }

    @Test
    public void friendlyTimeGoesFromJustNowToMinutesHoursYesterdayAndDates() {
        SystemClock.setCurrentTimeMillis(at(2024, 6, 15, 12, 0).getTime());
        assertEquals("Just now", MessageUtils.getFriendlyTime(app, at(2024, 6, 15, 12, 5)));
        assertEquals("Just now", MessageUtils.getFriendlyTime(app, new Date(at(2024, 6, 15, 12, 0).getTime() - 59_000)));
        assertEquals("1 min ago", MessageUtils.getFriendlyTime(app, at(2024, 6, 15, 11, 59)));
        assertEquals("59 min ago", MessageUtils.getFriendlyTime(app, at(2024, 6, 15, 11, 1)));
        assertEquals("11 h ago", MessageUtils.getFriendlyTime(app, at(2024, 6, 15, 0, 30)));
        assertEquals("Yesterday 23:40", MessageUtils.getFriendlyTime(app, at(2024, 6, 14, 23, 40)));
        assertEquals("06-13", MessageUtils.getFriendlyTime(app, at(2024, 6, 13, 23, 59)));
        assertEquals("2023-12-31", MessageUtils.getFriendlyTime(app, at(2023, 12, 31, 9, 0)));
    }

    @Test
    public void limitStrLengthCutsWithAnEllipsisAndTakesNull() {
        assertEquals("", MessageUtils.limitStrLength(null, 8));
        assertEquals("12345678", MessageUtils.limitStrLength("12345678", 8));
        assertEquals("12345678...", MessageUtils.limitStrLength("123456789", 8));
    }

    @Test
    public void customTitleAndIconComeFromTheDelegatesSettingsPerType() {
        MessageDelegate.init(app);
        MessageDelegate.setCustomMessage("sys.png", "Notices", null, null, null, "Devices", null, "News");
        assertEquals("Notices", MessageUtils.findCustomValue(app, 0, 1));
        assertEquals("sys.png", MessageUtils.findCustomValue(app, 0, 2));
        assertEquals("", MessageUtils.findCustomValue(app, 1, 1));
        assertEquals("Devices", MessageUtils.findCustomValue(app, 2, 1));
        assertEquals("News", MessageUtils.findCustomValue(app, 3, 1));
        assertEquals("News", MessageUtils.findCustomValue(app, 5, 1));
        assertEquals("", MessageUtils.findCustomValue(app, 4, 1));
    }
}
