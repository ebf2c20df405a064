package com.calsalio.bind.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zalvivio.smart.AppEnv;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.bind.logic.BindEnv;
import com.calsalio.bind.logic.api.bind.callback.IBindCallBack;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The binding screens' start: the bind logic's test setup (cloud stand-in, user 10001 logged in,
 * phone on WiFi "HomeWiFi"), plus camera permission, location and Bluetooth on, and the bind
 * callback the device tab hands over.
 */
final class BindUiEnv implements IBindCallBack {
    final BindEnv bind = new BindEnv();
    final Application app = RuntimeEnvironment.getApplication();
    DeviceBean bound;
    int boundType;
    Throwable failed;

    BindUiEnv() {
        // a tall screen: every product row of the list is laid out
        RuntimeEnvironment.setQualifiers("+h1200dp");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.BLUETOOTH_ADMIN);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    void stop() {
        bind.stop();
    }

    @Override
    public void onSucess(DeviceBean device, int type) {
        bound = device;
        boundType = type;
    }

    @Override
    public void onFaild(Throwable throwable) {
        failed = throwable;
    }

    /** The device tab's "add device": the product list screen as startBind opens it. */
    Activity startBind(int type) {
        Activity host = AppEnv.build(Activity.class).setup().get();
        HetBindUiSdkManager.getInstance().startBind(host, this, type);
        Intent i = shadowOf(host).getNextStartedActivity();
        assertNotNull("nothing started", i);
        return start(i);
    }

    /** From the product list through WiFi input (saved password "secret88") to product's scan screen. */
    com.calsalio.bind.ui.ui.DeviceScanActivity scanFor(String product) {
        return scanFrom(startBind(HetBindUiSdkManager.TYPE_NOMAL), product);
    }

    com.calsalio.bind.ui.ui.DeviceScanActivity scanFrom(Activity list, String product) {
        com.calsalio.bind.logic.HeTBindApi.getInstance().getWiFiInputApi().saveWiFiPassword("secret88", true);
        waitFor(() -> byText(list.getWindow().getDecorView(), product) != null, 5);
        tapRow(list, product);
        Activity input = next(list, com.calsalio.bind.ui.ui.DeviceInputWiFiActivity.class);
        app.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> input.findViewById(R.id.bind_next).isEnabled(), 5);
        input.findViewById(R.id.bind_next).performClick();
        return next(input, com.calsalio.bind.ui.ui.DeviceScanActivity.class);
    }

    /** The activity named by intent i, created and resumed. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T start(Intent i) {
        try {
            Class<T> c = (Class<T>) Class.forName(i.getComponent().getClassName());
            return AppEnv.build(c, i).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The screen that a started next, which must be of class cls. */
    static <T extends Activity> T next(Activity a, Class<T> cls) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertNotNull("no next screen", i);
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return start(i);
    }

    /** The first view under root showing text, or null. */
    static View byText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = byText(g.getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** Taps the list row that shows text. */
    static void tapRow(Activity a, String text) {
        View v = byText(a.getWindow().getDecorView(), text);
        assertNotNull("no row " + text, v);
        while (!(v.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    static void waitFor(BooleanSupplier done, int seconds) {
        BindEnv.waitFor(done, seconds);
    }

    /** Like waitFor, but running out of time is an answer too. */
    static void settle(BooleanSupplier done, int seconds) {
        try {
            BindEnv.waitFor(done, seconds);
        } catch (AssertionError timedOut) {
            // nothing came
        }
    }
}
