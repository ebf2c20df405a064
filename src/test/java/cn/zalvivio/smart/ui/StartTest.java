package cn.zalvivio.smart.ui;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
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
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: the launcher screen, its permission prompt and the main screen with the device tab. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        AppEnv.start();
    }

    @Test
    public void splashFallsBackToItsArtAndLeadsToTheDeviceTab() {
        SplashActivity splash = AppEnv.build(SplashActivity.class).setup().get();
        // the picture fetch fails here: the placeholder art is the background
        AppEnv.await(() -> splash.findViewById(R.id.splash).getBackground() != null);
        AppEnv.answerPrompt(splash, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(splash.isFinishing());

        MainActivity main = AppEnv.next(splash, MainActivity.class);
        AppEnv.idle();
        assertTrue(((RadioButton) main.findViewById(R.id.rb_device)).isChecked());
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.layout);
        assertTrue(shown instanceof DeviceFragment);
        assertTrue(main.findViewById(R.id.lv_device).isShown());
    }

    @Test
    public void deniedPermissionsEndTheStart() {
        SplashActivity splash = AppEnv.build(SplashActivity.class).setup().get();
        AppEnv.answerPrompt(splash, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertEquals(splash.getString(R.string.permissions_denied), ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
        for (Intent i; (i = shadowOf(splash).getNextStartedActivity()) != null; ) {
            assertNotEquals(MainActivity.class.getName(), i.getComponent() == null ? "" : i.getComponent().getClassName());
        }
    }

    @Test
    public void jumpGoesStraightToTheMainScreen() {
        SplashActivity splash = AppEnv.build(SplashActivity.class).setup().get();
        splash.findViewById(R.id.jump).performClick();
        assertNotNull(AppEnv.nextIntent(splash, MainActivity.class));
        assertTrue(splash.isFinishing());
    }
}
