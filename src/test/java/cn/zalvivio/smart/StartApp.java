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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;

import cloud.CloudServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (not a test of the suite): the cloud stand-in, the launcher screen through its
 * permission prompt to the main screen, whose shown texts are printed by view id and drawn to
 * target/start-0.png. -Dlogin=10001 logs that stand-in user in first; -Dtaps=id1,id2,... taps views by
 * id name ("back" presses back), printing and drawing each screen reached (target/start-N.png); an
 * implicit action opens the manifest's screen for it, and the main screen (singleTask) closes those above it.
 * <pre>mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Dlogin=10001] [-Dtaps=rb_find,rb_my]</pre>
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws IOException {
        CloudServer cloud = AppEnv.start();
        System.out.println("cloud stand-in on " + cloud.url());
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

    private static void show(Activity screen, int n) throws IOException {
        View root = screen.getWindow().getDecorView();
        System.out.println("\n== " + screen.getClass().getSimpleName());
        for (String line : AppEnv.texts(root)) {
            System.out.println("  " + line);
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
