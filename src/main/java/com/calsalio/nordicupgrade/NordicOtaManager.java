/*
 * Adapts the Nordic DFU library to the IOtaManager interface: prepare builds a DfuServiceInitiator
 * for the target address and firmware zip, startOta launches DfuService with it, and a progress
 * listener registered in init turns library events into IOtaProcedure callbacks with localized
 * status text. Calls must come in the order init, prepare, startOta, because startOta uses the
 * starter built by prepare and the listener reads the context stored by init. The controller kept
 * from startOta lets cancel abort a running upgrade. It is cleared when the upgrade completes or
 * fails, so a later cancel only releases the listener.
 */
package com.calsalio.nordicupgrade;

import android.content.Context;
import android.net.Uri;

import com.calsalio.hetbleotasdk.callback.IOtaProcedure;
import com.calsalio.hetbleotasdk.manager.IOtaManager;
import com.calsalio.hetbleotasdk.model.OtaConfig;

import java.io.File;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceController;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

public class NordicOtaManager implements IOtaManager {
    /**
     * Receives all upgrade events. It is set by startOta, so the null checks below drop any event
     * that arrives before that call.
     */
    private IOtaProcedure iOtaProcedure;
    private Context mContext;
    /**
     * Built by prepare and reused by each startOta call.
     */
    private DfuServiceInitiator starter;
    /**
     * Non-null only while a run started by startOta has neither completed nor failed; cancel uses
     * it to choose between aborting and releasing the listener.
     */
    private DfuServiceController controller;


    /**
     * Maps each library event to a status message. onDfuProcessStarting and onDfuCompleted also
     * fire the start and completion callbacks before their message.
     */
    private final DfuProgressListener mDfuProgressListener = new DfuProgressListenerAdapter() {
        @Override
        public void onDeviceConnecting(final String deviceAddress) {
            if (iOtaProcedure != null) {
                iOtaProcedure.onMessage(mContext.getResources()
                        .getString(R.string.dfu_status_connecting));
            }
        }

        @Override
        public void onDfuProcessStarting(final String deviceAddress) {
            if (iOtaProcedure != null) {
                iOtaProcedure.onStartUpgrade();
                iOtaProcedure.onMessage(mContext.getResources()
                        .getString(R.string.dfu_status_starting));
            }
        }

        @Override
        public void onEnablingDfuMode(final String deviceAddress) {
            if (iOtaProcedure != null) {
                iOtaProcedure.onMessage(mContext.getResources()
                        .getString(R.string.dfu_status_switching_to_dfu));
            }
        }

        @Override
        public void onFirmwareValidating(final String deviceAddress) {
            if (iOtaProcedure != null) {
                iOtaProcedure.onMessage(mContext.getResources()
                        .getString(R.string.dfu_status_validating));
            }
        }

        @Override
        public void onDeviceDisconnecting(final String deviceAddress) {
            if (iOtaProcedure != null) {
                iOtaProcedure.onMessage(mContext.getResources()
                        .getString(R.string.dfu_status_disconnecting));
            }
        }

        @Override
        public void onDfuCompleted(final String deviceAddress) {
            if (iOtaProcedure != null) {
                iOtaProcedure.onCompleted();
                iOtaProcedure.onMessage(mContext.getResources()
                        .getString(R.string.dfu_status_completed));
            }
            // With the controller cleared, a later cancel no longer tries to abort a finished run
            // and releases the listener instead.
            controller = null;
        }

        @Override
        public void onDfuAborted(final String deviceAddress) {
            if (iOtaProcedure != null) {
                iOtaProcedure.onMessage(mContext.getResources()
                        .getString(R.string.dfu_status_aborted));
            }
            // The aborted run is over, so the listener is released.
            destroy();
        }

        @Override
        public void onProgressChanged(final String deviceAddress, final int percent, final float speed, final float avgSpeed, final int currentPart, final int partsTotal) {
            if (iOtaProcedure != null) {
                // Only the overall percentage is forwarded; speed and part counts are dropped.
                iOtaProcedure.onProgress(percent);
            }
        }

        @Override
        public void onError(final String deviceAddress, final int error, final int errorType, final String message) {
            if (iOtaProcedure != null) {
                // Only the library's message text is forwarded, not the numeric error code or
                // type.
                iOtaProcedure.onError(message);
            }
            controller = null;
        }


    };

    @Override
    public void init(Context context) {
        this.mContext = context;
        // The listener stays registered until destroy or an abort, so progress from any DFU run
        // reaches this manager in the meantime.
        DfuServiceListenerHelper.registerProgressListener(context, mDfuProgressListener);
    }


    @Override
    public void startOta(IOtaProcedure iOtaProcedure) {
        this.iOtaProcedure = iOtaProcedure;
        // The returned controller is kept so that cancel can abort this run.
        controller = starter.start(mContext, DfuService.class);
    }

    /**
     * 配置进入ota对象
     *
     * @param otaConfig
     */
    @Override
    public void prepare(OtaConfig otaConfig) {
        String mac = otaConfig.getMac();
        // An explicit MAC in the config takes precedence over the address of the config's device
        // object.
        if (mac != null) {
            starter = new DfuServiceInitiator(mac);
        } else {
            starter = new DfuServiceInitiator(otaConfig.getOtaDevice().getAddress());
        }
        Uri uri = Uri.fromFile(new File(otaConfig.getFilePath()));
        // The same file is passed both as a Uri and as a path. Notifications are disabled, as
        // DfuService gives no notification target (the library refuses to run without one).
        starter.setDisableNotification(true).setZip(uri, otaConfig.getFilePath());
    }

    /**
     * 停止升级
     */
    @Override
    public void cancel() {
        // Cancelling aborts the running DFU; the listener stays registered until the abort is
        // reported, then it is released. With no DFU running, the listener is released at once.
        if (controller != null) {
            controller.abort();
        } else {
            destroy();
        }
    }

    /**
     * 销毁
     */
    @Override
    public void destroy() {
        // Uses the same listener instance that init registered, which is what lets the library
        // match and remove it.
        DfuServiceListenerHelper.unregisterProgressListener(mContext, mDfuProgressListener);
        this.mContext = null;

    }

    @Override
    public int getType() {
        return 1;
    }


}
