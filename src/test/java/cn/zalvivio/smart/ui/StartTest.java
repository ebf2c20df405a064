/*
 * Robolectric tests of SplashActivity and of the MainActivity it leads to. A fresh cloud server is
 * started before each test. The splash fetches a picture from the server, or falls back to its own
 * art when no answer comes, and then asks for permissions. A granted prompt leads to the device
 * tab. A denied prompt ends the app with a toast. The jump button skips straight to the main
 * screen.
 */
package cn.zalvivio.smart.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RadioButton;

import cn.zalvivio.smart.AppEnv;
import cn.zalvivio.smart.R;
import cn.zalvivio.smart.ui.activity.MainActivity;
import cn.zalvivio.smart.ui.activity.SplashActivity;
import cn.zalvivio.smart.ui.fragment.DeviceFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Locale;

import cloud.AppRoutes;
import cloud.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher screen, its permission prompt and the main screen with the device tab. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Set anew before each test by setUp.
     */
    private CloudServer cloud;

    @Before
    public void setUp() {
        cloud = AppEnv.start();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void splashShowsTheCloudPictureAndLeadsToTheDeviceTab() {
        // Cleared so the request check below sees only the requests the splash itself makes.
        cloud.requests.clear();
        SplashActivity splash = AppEnv.build(SplashActivity.class).setup().get();
        AppEnv.await(() -> splash.findViewById(R.id.splash).getBackground() != null);
        // The picture's path is built from the default locale's text, for example
        // /self/App/en_US.jpg when the locale is en_US.
        assertTrue(cloud.requests.stream().anyMatch(r -> r.path.equals("/self/App/" + Locale.getDefault() + ".jpg")));
        // the stand-in's picture is what the splash shows at its centre
        View root = splash.getWindow().getDecorView();
        // The NATIVE graphics mode makes draw paint real pixels. The decor view is drawn into a
        // bitmap of its own size, and the pixel at its centre is read.
        Bitmap drawn = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(drawn));
        int pixel = drawn.getPixel(root.getWidth() / 2, root.getHeight() / 2);
        // Shifts of 0, 8 and 16 pick the blue, green and red bytes of the ARGB value. Each byte
        // must be within 4 of the same byte of BOOT_COLOR, and alpha is not compared.
        for (int shift = 0; shift <= 16; shift += 8) { // JPEG keeps the colour to a few steps
            assertEquals(AppRoutes.BOOT_COLOR >> shift & 0xff, pixel >> shift & 0xff, 4);
        }
        // A granted prompt plus three seconds of looper time must finish the splash and start
        // MainActivity.
        AppEnv.answerPrompt(splash, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(splash.isFinishing());

        MainActivity main = AppEnv.next(splash, MainActivity.class);
        AppEnv.idle();
        assertTrue(((RadioButton) main.findViewById(R.id.rb_device)).isChecked());
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.layout);
        assertTrue(shown instanceof DeviceFragment);
        assertTrue(main.findViewById(R.id.lv_device).isShown());

        // turned, the main screen is made again and the app goes on
        MainActivity turned = AppEnv.turn(main);
        AppEnv.idle();
        assertTrue(turned.findViewById(R.id.lv_device).isShown());
    }

    @Test
    public void splashKeepsItsArtWhenTheCloudDoesNotAnswer() throws IOException {
        String closed; // a port of this machine where nothing answers once the socket is closed
        // Port 0 takes any free port on loopback, and the try-with-resources block closes the
        // socket, so the URL names a port where nothing listens.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = "https://" + s.getInetAddress().getHostAddress() + ":" + s.getLocalPort();
        }
        // The picture host is pointed at that closed port. The finally block clears the property
        // so later tests in the same JVM use the normal host.
        System.setProperty("smart.img.host", closed);
        try {
            View root = AppEnv.build(SplashActivity.class).setup().get().findViewById(R.id.splash);
            AppEnv.await(() -> root.getBackground() != null);
            // With no answer, the background must be the splash_en mipmap.
            assertEquals(R.mipmap.splash_en, shadowOf(root.getBackground()).getCreatedFromResId());
        } finally {
            System.clearProperty("smart.img.host");
        }
    }

    @Test
    public void deniedPermissionsEndTheStart() {
        SplashActivity splash = AppEnv.build(SplashActivity.class).setup().get();
        AppEnv.await(() -> splash.findViewById(R.id.splash).getBackground() != null); // the picture's answer, before the test ends
        AppEnv.answerPrompt(splash, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertEquals(splash.getString(R.string.permissions_denied), ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
        // Every started intent is drained, and none may name MainActivity. An intent without a
        // component is compared as an empty class name.
        for (Intent i; (i = shadowOf(splash).getNextStartedActivity()) != null; ) {
            assertNotEquals(MainActivity.class.getName(), i.getComponent() == null ? "" : i.getComponent().getClassName());
        }
    }

    @Test
    public void jumpGoesStraightToTheMainScreen() {
        SplashActivity splash = AppEnv.build(SplashActivity.class).setup().get();
        AppEnv.await(() -> splash.findViewById(R.id.splash).getBackground() != null);
        splash.findViewById(R.id.jump).performClick();
        assertNotNull(AppEnv.nextIntent(splash, MainActivity.class));
        assertTrue(splash.isFinishing());
    }
}
