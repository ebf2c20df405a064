package cn.zalvivio.smart;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import cn.zalvivio.smart.ui.activity.MainActivity;

import com.calsalio.basic.utils.permissions.PermissionsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Locale;
import java.util.Properties;

import cloud.CloudServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (not a test of the suite): the cloud stand-in, the launcher screen through its
 * permission prompt to the main screen, whose shown texts are printed by view id and drawn to
 * target/start-0.png. -Dlogin=10001 logs that stand-in user in first; -Dtaps=id1,id2,... taps views by
 * id name ("back" presses back), printing and drawing each screen reached (target/start-N.png); an
 * implicit action opens the manifest's screen for it, and the main screen (singleTask) closes those above it.
 * It draws in Robolectric's native graphics mode where their library exists for this machine; elsewhere
 * (Arm Linux) it runs in the legacy mode and says that the drawing was skipped.
 * <pre>mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Dlogin=10001] [-Dtaps=rb_find,rb_my]</pre>
 */
@RunWith(StartApp.Runner.class)
public class StartApp {

    /** Robolectric with robolectric.graphicsMode (unless set) NATIVE where the native library exists, for StartApp only. */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass, defaultInjector().bind(Properties.class, properties()).build());
        }

        private static Properties properties() {
            Properties properties = new Properties();
            properties.putAll(System.getProperties());
            properties.putIfAbsent("robolectric.graphicsMode", nativeLibrary() ? "NATIVE" : "LEGACY");
            return properties;
        }

        /** nativeruntime-dist-compat's library for this system and processor: x86_64 Linux, macOS, Windows; none for Arm Linux. */
        private static boolean nativeLibrary() {
            String os = System.getProperty("os.name").toLowerCase(Locale.ROOT);
            String arch = System.getProperty("os.arch").replace("amd64", "x86_64");
            String system = os.startsWith("mac") ? "mac" : os.startsWith("windows") ? "windows" : "linux";
            return Runner.class.getClassLoader().getResource("native/" + system + "/" + arch + "/" + System.mapLibraryName("robolectric-nativeruntime")) != null;
        }
    }

    @Test
    public void start() throws IOException {
        CloudServer cloud = AppEnv.start();
        System.out.println("cloud stand-in on " + cloud.url());
        if (!drawing()) {
            System.out.println("(drawing skipped: Robolectric's native graphics are not available here)");
        }
        String user = System.getProperty("login", "");
        if (user.matches("\\d+")) {
            AppEnv.loginAs(cloud, user);
        }
        Deque<Activity> screens = new ArrayDeque<>();
        screens.push(AppEnv.startMain());
        settle();
        show(screens.peek(), 0);
        int n = 0;
        for (String tap : System.getProperty("taps", "").split(",")) {
            tap = tap.trim();
            Activity screen = screens.peek();
            if (tap.isEmpty() || screen == null) {
                continue;
            }
            System.out.println("\n> tap " + tap);
            if (tap.equals("back")) {
                screen.onBackPressed();
            } else {
                int id = screen.getResources().getIdentifier(tap, "id", screen.getPackageName());
                View v = id == 0 ? null : screen.getWindow().getDecorView().findViewById(id);
                if (v == null) {
                    System.out.println("no view " + tap + " on " + screen.getClass().getSimpleName());
                    continue;
                }
                v.performClick();
            }
            settle();
            Intent next = shadowOf(screen).getNextStartedActivity();
            while (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(PermissionsActivity.class.getName())) {
                next = shadowOf(screen).getNextStartedActivity();
            }
            if (next != null && next.getComponent() == null) { // an implicit action: the manifest's activity for it, if any
                ResolveInfo target = screen.getPackageManager().resolveActivity(next, 0);
                next = target == null ? null : next.setClassName(target.activityInfo.packageName, target.activityInfo.name);
            }
            if (screen.isFinishing()) {
                System.out.println("(" + screen.getClass().getSimpleName() + " closed)");
                screens.pop();
            }
            if (next != null && next.getComponent().getClassName().equals(MainActivity.class.getName())) {
                while (screens.size() > 1) { // the main screen is singleTask: the screens above it close
                    System.out.println("(" + screens.pop().getClass().getSimpleName() + " closed)");
                }
            } else if (next != null) {
                screens.push(AppEnv.build(classOf(next), next).setup().get());
                settle();
            }
            if (!screens.isEmpty()) {
                show(screens.peek(), ++n);
            }
        }
    }

    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets the screen's requests answer (about a second). */
    private static void settle() {
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            AppEnv.idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static boolean drawing() {
        return ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE;
    }

    private static void show(Activity screen, int n) throws IOException {
        View root = screen.getWindow().getDecorView();
        System.out.println("\n== " + screen.getClass().getSimpleName());
        for (String line : AppEnv.texts(root)) {
            System.out.println("  " + line);
        }
        if (!drawing()) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("build.dir", "target"), "start-" + n + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  (drawn to " + png.getPath() + ")");
    }
}
