package com.calsalio.bind.logic;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.constact.AppGlobalHost;
import com.calsalio.basic.data.api.token.TokenManager;
import com.calsalio.basic.data.api.token.model.AuthModel;
import com.calsalio.udp.core.UdpSettings;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.DatagramSocket;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import cloud.BindRoutes;
import cloud.CloudServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper for binding: the cloud stand-in on a free port with seed user 10001 logged in, the
 * LAN settings on 127.0.0.1 with free ports, the phone on WiFi "HomeWiFi" (the only network in the
 * air), permissions granted.
 */
public class BindEnv {
    public static final String SSID = "HomeWiFi";
    public static final String BSSID = "14:75:90:b0:29:c7";
    public static final String USER = "10001";

    public final CloudServer server = CloudServer.start(0);
    public final BindRoutes binds = (BindRoutes) server.state.parts.get("bind");

    public BindEnv() {
        System.setProperty(UdpSettings.LAN_HOST, "127.0.0.1");
        System.setProperty(UdpSettings.APP_PORT, String.valueOf(freePort()));
        System.setProperty(UdpSettings.DEVICE_PORT, String.valueOf(freePort()));
        System.setProperty(UdpSettings.SMARTLINK_PORT, String.valueOf(freePort()));
        System.setProperty(UdpSettings.GATEWAY_PORT, String.valueOf(freePort()));
        // read once per run (ApiApManager's base URL). The port is only taken when the web-form
        // device starts; on 127.0.0.2, no server or connection on 127.0.0.1 can hold it by then.
        if (System.getProperty(UdpSettings.AP_URL) == null) System.setProperty(UdpSettings.AP_URL, "http://127.0.0.2:" + freePort());
        Application app = RuntimeEnvironment.getApplication();
        AppGlobalHost.setHostHttp(server.url());
        // SoLoader (Fresco) needs a native library dir, which Robolectric leaves unset
        if (app.getApplicationInfo().nativeLibraryDir == null) {
            app.getApplicationInfo().nativeLibraryDir = app.getCacheDir().getPath();
        }
        AppDelegate.init(app);
        HeTBindApi.getInstance().init();
        AppDelegate.initActiveAndroid(app);
        TokenManager.getInstance().setAuthModel(new Gson().fromJson(server.state.issueAuth(USER), AuthModel.class));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        onWiFi(SSID, BSSID);
        inTheAir("");
    }

    public void stop() {
        server.stop();
        HeTBindApi.getInstance().release();
    }

    /** The phone is connected to ssid. */
    public static void onWiFi(String ssid, String bssid) {
        Context ctx = RuntimeEnvironment.getApplication();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        shadowOf((WifiManager) ctx.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        NetworkInfo ni = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ni);
        shadowOf(cm).setActiveNetworkInfo(ni);
    }

    /** In the air: the router and device hot spots (SSID, BSSID pairs) with these capabilities. */
    public static void inTheAir(String caps, String... spots) {
        java.util.List<android.net.wifi.ScanResult> list = new java.util.ArrayList<>();
        for (int i = -2; i < spots.length; i += 2) {
            android.net.wifi.ScanResult r = new android.net.wifi.ScanResult();
            r.SSID = i < 0 ? SSID : spots[i];
            r.BSSID = i < 0 ? BSSID : spots[i + 1];
            r.capabilities = i < 0 ? "[WPA2-PSK-CCMP][ESS]" : caps;
            list.add(r);
        }
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setScanResults(list);
    }

    /** The user's device with this MAC in the stand-in, or null. */
    public JsonObject listed(String mac) {
        List<JsonObject> list = server.state.devices(USER);
        synchronized (list) {
            for (JsonObject d : list) {
                if (mac.equals(d.get("macAddress").getAsString())) return d;
            }
        }
        return null;
    }

    /** Runs the main looper, its clock keeping pace with real time, until done holds (at most seconds). */
    public static void waitFor(BooleanSupplier done, int seconds) {
        long end = System.nanoTime() + seconds * 1_000_000_000L;
        shadowOf(Looper.getMainLooper()).idle();
        while (!done.getAsBoolean()) {
            if (System.nanoTime() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
        }
    }

    private static int freePort() {
        try (DatagramSocket s = new DatagramSocket(0)) {
            return s.getLocalPort();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
