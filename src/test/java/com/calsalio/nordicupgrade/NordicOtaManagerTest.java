package com.calsalio.nordicupgrade;

import android.app.Application;
import android.content.Intent;

import com.calsalio.hetbleotasdk.callback.IOtaProcedure;
import com.calsalio.hetbleotasdk.model.OtaConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import no.nordicsemi.android.dfu.DfuBaseService;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 11: the Nordic DFU update is handed to DfuService for the device and file, and the
 * service's progress broadcasts reach the caller (the DFU itself needs a real DFU target).
 */
@RunWith(RobolectricTestRunner.class)
public class NordicOtaManagerTest {

    @Test
    public void updateStartsTheDfuServiceAndReportsItsProgress() {
        Application app = RuntimeEnvironment.getApplication();
        String mac = "C0:FF:EE:20:00:01";
        OtaConfig config = new OtaConfig();
        config.setMac(mac);
        config.setFilePath(app.getFilesDir() + "/fw.zip");
        List<String> events = new CopyOnWriteArrayList<>();
        NordicOtaManager manager = new NordicOtaManager();
        manager.init(app);
        manager.prepare(config);
        manager.startOta(new IOtaProcedure() {
            @Override
            public void onStartUpgrade() {
                events.add("start");
            }

            @Override
            public void onProgress(int progress) {
                events.add(String.valueOf(progress));
            }

            @Override
            public void onCompleted() {
                events.add("done");
            }

            @Override
            public void onError(String message) {
                events.add("error");
            }

            @Override
            public void onMessage(String message) {
                events.add(message);
            }
        });

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DfuService.class.getName(), started.getComponent().getClassName());
        assertEquals(mac, started.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
        assertEquals(config.getFilePath(), started.getStringExtra(DfuBaseService.EXTRA_FILE_PATH));

        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(app);
        lbm.sendBroadcast(new Intent(DfuBaseService.BROADCAST_PROGRESS)
                .putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, mac).putExtra(DfuBaseService.EXTRA_DATA, 40));
        lbm.sendBroadcast(new Intent(DfuBaseService.BROADCAST_PROGRESS)
                .putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, mac).putExtra(DfuBaseService.EXTRA_DATA, DfuBaseService.PROGRESS_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertEquals("[40, done, " + app.getString(R.string.dfu_status_completed) + "]", events.toString());
        manager.destroy();
    }
}
