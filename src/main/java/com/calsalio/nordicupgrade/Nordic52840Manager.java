/*
 * Drives one OTA run. `prepare` stores the config and queues a switch-to-DFU task followed by a
 * scan task. `startOta` connects through the `BleManager` singleton, and after notifications are
 * set the tasks run one at a time, each started when the previous one reports finish. When the
 * scan task finishes, its message description becomes the target address for a
 * `DfuServiceInitiator`, which uploads the zip at the config's file path through `DfuService`.
 * Connection events, task events and progress events from the DFU library are forwarded to the
 * `IOtaProcedure`. Calls must follow the order `init`, `prepare`, `startOta`.
 */
package com.calsalio.nordicupgrade;

import android.content.Context;
import android.net.Uri;

import com.calsalio.hetbleotasdk.callback.IOtaProcedure;
import com.calsalio.hetbleotasdk.manager.IOtaManager;
import com.calsalio.hetbleotasdk.model.OtaConfig;
import com.calsalio.nordicupgrade.bean.BleGattConfig;
import com.calsalio.nordicupgrade.bean.BleMessage;
import com.calsalio.nordicupgrade.bletask.BaseBleTask;
import com.calsalio.nordicupgrade.bletask.ScanDfuTask;
import com.calsalio.nordicupgrade.bletask.SwitchToDfuTask;
import com.calsalio.nordicupgrade.callback.IBleResponse;
import com.calsalio.nordicupgrade.callback.IConnectCallback;

import java.io.File;
import java.util.LinkedList;
import java.util.Queue;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceController;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

/**
 * NordicDfuManager
 *
 */
public class Nordic52840Manager implements IOtaManager,IBleResponse,IConnectCallback {
    private BleManager bleManager;
    private DfuServiceInitiator starter;
    private DfuServiceController controller;
    private IOtaProcedure iOtaProcedure;
    private OtaConfig config;
    private Context mContext;
    private BaseBleTask currentTask;
    /**
     * Tasks in run order; `currentTask` holds the one most recently started.
     */
    private Queue<BaseBleTask> queue =new LinkedList<>();

    @Override
    public void init(Context context) {
        mContext = context.getApplicationContext();
        bleManager =BleManager.getInstance();
        bleManager.init(mContext);
        // Progress events from the DFU library reach `mDfuProgressListener` only while it is
        // registered; `destroy` unregisters it.
        DfuServiceListenerHelper.registerProgressListener(context, mDfuProgressListener);
    }

    @Override
    public void startOta(IOtaProcedure iOtaProcedure) {
        this.iOtaProcedure=iOtaProcedure;
        // Needs `prepare` first, because `config` is dereferenced here. The return value is
        // ignored, and the outcome arrives through `onConnected` or `onConnectFail`.
        bleManager.connect(config.getOtaDevice(),this,false);

    }

    @Override
    public void prepare(OtaConfig config) {
        this.config=config;
        // Clearing lets `prepare` be called again without stale tasks left in the queue.
        queue.clear();
        queue.add(new SwitchToDfuTask(mContext,this));
        queue.add(new ScanDfuTask(mContext,this));
    }

    @Override
    public void onConnected() {
        // A freshly constructed `BleGattConfig` supplies the UUIDs. When a lookup fails, the
        // procedure hears about it twice: first from `BleManager` with the specific cause, then as
        // this generic error. No task is started in that case.
        if(!bleManager.setCharacteristicNotification(true,new BleGattConfig(),iOtaProcedure)){
            onError("set characteristic fail");
            return;
        }
        doNextWork();
    }

    /**
     * The queue advances only through this method, called after a connection and after each
     * finished task. An empty queue clears `currentTask`.
     */
    private void doNextWork() {
        if(!queue.isEmpty()){
            currentTask =queue.poll();
            currentTask.work();
        }else{
            currentTask=null;
        }
    }


    @Override
    public void onDisconnect() {
        // A disconnect is reported as a plain message, not an error, and it does not stop or clear
        // the queue.
        onMessage("Disconnected");
    }

    @Override
    public void onConnectFail(String reason) {
            onError("connet fail:"+reason);
    }

    @Override
    public void cancel() {
        // Aborts a running DFU; the listener stays registered until the abort is reported, then it
        // is released. With no DFU running, only the listener is unregistered. The connection and
        // queued tasks are left as they are.
        if(controller!=null){
            controller.abort();
        }else{
            destroy();
        }
    }

    /**
     * Only unregisters the progress listener; the BLE connection and the queue are left untouched.
     */
    @Override
    public void destroy() {
        DfuServiceListenerHelper.unregisterProgressListener(mContext, mDfuProgressListener);
    }

    public void onError(String error){
       if(iOtaProcedure!=null){
           iOtaProcedure.onError(error);
       }
    }

    public void onMessage(String message){
        if(iOtaProcedure!=null){
            iOtaProcedure.onMessage(message);
        }
    }

    @Override
    public void onFailMessage(BleMessage bleMessage) {
        // The error text starts with the failing task's simple class name, for example
        // "ScanDfuTask : " followed by the description. The queue does not advance after a
        // failure.
        onError(bleMessage.target.getClass().getSimpleName()+" : "+bleMessage.description);
    }

    @Override
    public void onStartMessage(BleMessage bleMessage) {

    }


    @Override
    public void onFinishMessage(BleMessage bleMessage) {
        // Tasks are matched by simple class name, ignoring case. A finished `SwitchToDfuTask` only
        // advances the queue.
        if(bleMessage.target.getClass().getSimpleName().equalsIgnoreCase(ScanDfuTask.class.getSimpleName())) {
            //success
            final Uri fileUri = Uri.fromFile(new File(config.getFilePath()));

            final DfuServiceInitiator starter = new DfuServiceInitiator(bleMessage.description)
                    .setDeviceName("DfuTarg")
                    .setDisableNotification(true)
                    .setZip(fileUri, config.getFilePath());
            // `controller` is kept so that `cancel` can abort the transfer. It is cleared when the
            // DFU library reports completion or an error.
            controller = starter.start(mContext, DfuService.class);
        }
        // After the scan task the queue is empty, so this call only clears `currentTask`.
        doNextWork();

    }

    @Override
    public void onProgressMessage(BleMessage bleMessage) {

    }

    @Override
    public int getType() {
        return 1;
    }


    /**
     * Translates DFU library events into string resources, progress percentages and completion or
     * error calls on the procedure.
     */
    private final DfuProgressListener mDfuProgressListener = new DfuProgressListenerAdapter() {
        @Override
        public void onDeviceConnecting(final String deviceAddress) {
            if(iOtaProcedure!=null){
                iOtaProcedure.onMessage(mContext.getResources().getString(R.string.dfu_status_connecting));
            }
        }

        @Override
        public void onDfuProcessStarting(final String deviceAddress) {
            if(iOtaProcedure!=null) {
                iOtaProcedure.onStartUpgrade();
                iOtaProcedure.onMessage(mContext.getResources().getString(R.string.dfu_status_starting));
            }
        }

        @Override
        public void onEnablingDfuMode(final String deviceAddress) {
            if(iOtaProcedure!=null) {
                iOtaProcedure.onMessage(mContext.getResources().getString(R.string.dfu_status_switching_to_dfu));
            }
        }

        @Override
        public void onFirmwareValidating(final String deviceAddress) {
            if(iOtaProcedure!=null) {
                iOtaProcedure.onMessage(mContext.getResources().getString(R.string.dfu_status_validating));
            }
        }

        @Override
        public void onDeviceDisconnecting(final String deviceAddress) {
            if(iOtaProcedure!=null) {
                iOtaProcedure.onMessage(mContext.getResources().getString(R.string.dfu_status_disconnecting));
            }
        }

        @Override
        public void onDfuCompleted(final String deviceAddress) {
            if(iOtaProcedure!=null) {
                if(mContext!=null){
                    iOtaProcedure.onMessage(mContext.getResources().getString(R.string.dfu_status_completed));
                }
                // `controller` is cleared after completion, so a later `cancel` only unregisters
                // the listener.
                iOtaProcedure.onCompleted();
            }
            controller=null;
        }

        @Override
        public void onDfuAborted(final String deviceAddress) {
            if(iOtaProcedure!=null) {
                iOtaProcedure.onMessage(mContext.getResources().getString(R.string.dfu_status_aborted));
            }
            // The aborted run is over, so the listener is released.
            destroy();
        }

        @Override
        public void onProgressChanged(final String deviceAddress, final int percent, final float speed, final float avgSpeed, final int currentPart, final int partsTotal) {
            if(iOtaProcedure!=null){
                iOtaProcedure.onProgress(percent);
            }
        }

        @Override
        public void onError(final String deviceAddress, final int error, final int errorType, final String message) {
            if(iOtaProcedure!=null){
                // The library's message text is forwarded as it is. `controller` is cleared, but
                // the listener stays registered until `destroy` is called.
                iOtaProcedure.onError(message);
            }
            controller=null;
        }
    };


}
