package cn.zalvivio.smart.app;


import cn.zalvivio.smart.AppEnv;
import org.robolectric.TestLifecycleApplication;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.ServerSocket;

/**
 * The app's Application as Robolectric hosts it (Robolectric picks the "Test" class of the manifest's
 * one). Robolectric leaves the native library folder unset, which Fresco's SoLoader reads at start,
 * so it is pointed at the cache folder. Web addresses off this machine (the analytics reports) go
 * through a proxy setting to a closed local port, so they fail here at once;
 * the cloud stand-in on 127.0.0.1 is reached directly. At each test's end, the screens that it built
 * are destroyed.
 */
public class TestSmartApplication extends SmartApplication implements TestLifecycleApplication {

    @Override
    public void onCreate() {
        if (System.getProperty("http.proxyHost") == null) {
            try (ServerSocket closed = new ServerSocket(0)) {
                String port = String.valueOf(closed.getLocalPort());
                System.setProperty("http.proxyHost", "127.0.0.1");
                System.setProperty("http.proxyPort", port);
                System.setProperty("https.proxyHost", "127.0.0.1");
                System.setProperty("https.proxyPort", port);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        if (getApplicationInfo().nativeLibraryDir == null) {
            getApplicationInfo().nativeLibraryDir = getCacheDir().getPath();
        }
        super.onCreate();
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        AppEnv.closeScreens();
    }
}
