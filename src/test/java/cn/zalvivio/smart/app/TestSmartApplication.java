package cn.zalvivio.smart.app;

/**
 * The app's Application as Robolectric hosts it: Robolectric leaves the native library folder unset,
 * which Fresco's SoLoader reads at start, so it is pointed at the cache folder first.
 */
public class TestSmartApplication extends SmartApplication {

    @Override
    public void onCreate() {
        if (getApplicationInfo().nativeLibraryDir == null) {
            getApplicationInfo().nativeLibraryDir = getCacheDir().getPath();
        }
        super.onCreate();
    }
}
