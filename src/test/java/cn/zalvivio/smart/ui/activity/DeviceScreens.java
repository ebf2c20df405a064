package cn.zalvivio.smart.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import cn.zalvivio.smart.AppEnv;
import cn.zalvivio.smart.R;
import cn.zalvivio.smart.api.DeviceApi;
import cn.zalvivio.smart.ui.widget.wheelpicker.WheelTimePicker;

import com.calsalio.device.DeviceCloud;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import cloud.AppDeviceRoutes;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper for the device screens: the cloud stand-in with seed user 10001 logged in, the
 * screens started with the intent DeviceFragment sends ("device_bean").
 */
public class DeviceScreens {
    public static final String CABINET = "10001-cabinet";
    public static final String HUMIDIFIER = "10001-humidifier";
    public static final String MINI = "10001-mini";

    public final DeviceCloud cloud = new DeviceCloud();
    public final AppDeviceRoutes app = (AppDeviceRoutes) cloud.server.state.parts.get("appdev");

    public DeviceScreens() {
        // The app's DeviceApi keeps the Retrofit of the first server it saw: make it meet this one.
        try {
            Field f = DeviceApi.class.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public void stop() {
        AppEnv.awaitLoadingClosed();
        cloud.stop();
    }

    public Intent intent(Class<? extends Activity> screen, String deviceId) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("device_bean", cloud.device(deviceId));
    }

    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return AppEnv.build(screen, intent).setup().get();
    }

    /** The device's stored config ("config"), run data ("run"). */
    public JsonObject data(String deviceId, String part) {
        return cloud.devices.data(deviceId, part);
    }

    public int config(String deviceId, String key) {
        return data(deviceId, "config").get(key).getAsInt();
    }

    /**
     * Runs the main looper, its clock moving with real time, until done holds (at most 12 s: the
     * screens' data comes by polls 5 s apart).
     */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 12_000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
        }
    }

    /** A private field of the screen (state the screen keeps but doesn't show). */
    public static Object field(Object target, String name) {
        try {
            Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Picks a time on the screen's time popup and presses sure. */
    public static void pickTime(Activity a, int hour, int minute) {
        turnTime(a, hour, minute).getContentView().findViewById(R.id.time_picker_popwindow_sure).performClick();
    }

    /** Turns the wheels of the screen's time popup: hours on the left half, minutes on the right; returns the popup. */
    public static PopupWindow turnTime(Activity a, int hour, int minute) {
        PopupWindow popup = (PopupWindow) field(a, "popupWindowSetTime");
        WheelTimePicker wheels = popup.getContentView().findViewById(R.id.time_set_wtpSelect);
        shadowOf(Looper.getMainLooper()).idle();
        int unit = 8 * a.getResources().getDimensionPixelSize(R.dimen.WheelPadding);
        drag(wheels, wheels.getWidth() / 4f, wheels.getHeight() / 2f, 0, -hour * unit);
        drag(wheels, wheels.getWidth() * 3 / 4f, wheels.getHeight() / 2f, 0, -minute * unit);
        return popup;
    }

    /** A drag on the view from (x, y) by (dx, dy), in steps. */
    public static void drag(View v, float x, float y, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }
}
