/*
 * Runs a firmware upgrade over Bluetooth as a fixed chain of three tasks: handshake, sending the
 * total package count, then transferring the file data. prepare builds the device and fills the
 * task queue. startOta connects. Once the connection reports ready, each task's onFinish starts
 * the next one. Task results come back through IBleResponse and are forwarded to the caller's
 * IOtaProcedure. Completion is reported only when the disconnect that follows the data transfer
 * arrives.
 */
package com.calsalio.mcuota.manager;

import android.bluetooth.BluetoothGatt;
import android.content.Context;

import com.calsalio.bluetoothbase.callback.IDeviceConnectCallback;
import com.calsalio.bluetoothbase.exception.BleException;
import com.calsalio.hetbleotasdk.callback.IOtaProcedure;
import com.calsalio.hetbleotasdk.manager.IOtaManager;
import com.calsalio.hetbleotasdk.model.OtaConfig;
import com.calsalio.hetbleotasdk.model.SpeedType;
import com.calsalio.mcuota.bean.BleMessage;
import com.calsalio.mcuota.bletask.BaseBleTask;
import com.calsalio.mcuota.bletask.HandclaspTask;
import com.calsalio.mcuota.bletask.SetTotalPackagesTask;
import com.calsalio.mcuota.bletask.TransportDataTask;
import com.calsalio.mcuota.callback.IBleResponse;

import java.util.LinkedList;
import java.util.Queue;


public class McuOtaManager implements IOtaManager, IDeviceConnectCallback, IOtaProcedure, IBleResponse {

    /**
     * Holds the pending tasks in run order; prepare rebuilds it and destroy empties it.
     */
    Queue<BaseBleTask> queue = new LinkedList<>();

    IOtaProcedure iOtaProcedure;
    OtaConfig config;

    private McuBluetoothDevice mcuBluetoothDevice;

    /**
     * The task now running, or null once the queue has run dry; destroy uses it to stop work in
     * progress.
     */
    BaseBleTask currentTask;
    private boolean isIndication;
    /**
     * Set only when the data-transfer task finishes, so the disconnect that destroy then causes is
     * reported as completion rather than as a plain message; startOta clears it again.
     */
    private boolean isPredictCompleted = false;

    /**
     * Requires prepare to have run first, because it connects the device that prepare creates. The
     * first task starts from onReady, not from onConnectSuccess.
     */
    @Override
    public void startOta(IOtaProcedure iOtaProcedure) {
        this.iOtaProcedure = iOtaProcedure;
        isPredictCompleted=false;
        mcuBluetoothDevice.connect(this, 15000);
    }


    /**
     * Clears any old queue, then creates the device from the config's MAC and the current
     * indication flag. NORMAL speed passes false as the third argument, and any other speed passes
     * true. Both file tasks read the same file path.
     */
    @Override
    public void prepare(OtaConfig config) {
        queue.clear();
        String mac = config.getMac();
        if (config.getSpeedType() == SpeedType.NORMAL) {
            mcuBluetoothDevice = new McuBluetoothDevice(mac,isIndication,false);
        } else {
            mcuBluetoothDevice = new McuBluetoothDevice(mac,isIndication,true);
        }
        queue.add(new HandclaspTask(mcuBluetoothDevice,this));

        queue.add(new SetTotalPackagesTask(mcuBluetoothDevice,this,config.getFilePath()));

        queue.add(new TransportDataTask(mcuBluetoothDevice,this,config.getFilePath()));

        this.config=config;
    }

    /**
     * Must be called before prepare to take effect, since prepare reads the flag when it builds
     * the device; it returns this for chaining.
     */
    public McuOtaManager setIndication(boolean isIndication) {
        this.isIndication=isIndication;
        return this;
    }

    /**
     * Takes and runs the next task. With an empty queue it only clears currentTask, so a call
     * after destroy starts nothing.
     */
    private void doNextWork(){
        if(!queue.isEmpty()){
            currentTask=queue.poll();
            currentTask.work();
        }else{
            currentTask=null;
        }
    }


    @Override
    public void cancel() {
        destroy();
    }

    /**
     * Empties the queue before stopping the running task, so that a later onFinish cannot start
     * another task; then it disconnects.
     */
    @Override
    public void destroy() {
         queue.clear();
        if(currentTask!=null){
            currentTask.stopSyncTask();
        }
        if(mcuBluetoothDevice!=null) {
            mcuBluetoothDevice.disconnect();
        }
    }

    @Override
    public void init(Context context) {

    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public void onConnectSuccess(BluetoothGatt gatt, int status) {

    }

    @Override
    public void onConnectFailure(BleException exception) {
        onError("connect fail:" + exception.getDescription());
    }

    @Override
    public void onReady() {
           doNextWork();
    }

    /**
     * An unexpected disconnect goes to onMessage, not onError, so the caller gets no error for it.
     */
    @Override
    public void onDisconnect(String message) {
        if(isPredictCompleted){
            onCompleted();
        }else{
            onMessage("Disconnected :" + message);
        }
   }

    @Override
    public void onReconnect(String message) {

    }

    @Override
    public void onDenied(String message) {

    }

    @Override
    public void onStartUpgrade() {
        if (iOtaProcedure != null) {
            iOtaProcedure.onStartUpgrade();
        }
    }

    @Override
    public void onProgress(int progress) {
        if (iOtaProcedure != null) {
            iOtaProcedure.onProgress(progress);
        }
    }

    @Override
    public void onCompleted() {
        if (iOtaProcedure != null) {
            iOtaProcedure.onCompleted();
        }
    }

    @Override
    public void onError(String message) {
        if (iOtaProcedure != null) {
            iOtaProcedure.onError(message);
        }
    }

    @Override
    public void onMessage(String message) {
        if (iOtaProcedure != null) {
            iOtaProcedure.onMessage(message);
        }
    }

    /**
     * Reports the failing task's class name and description as an error. It does not advance the
     * queue, so the remaining tasks never run.
     */
    @Override
    public void onFailed(BleMessage msg) {
        if(msg!=null){
            onError(msg.target.getClass().getSimpleName()+" : "+msg.description);
        }
    }

    /**
     * Only progress from the data-transfer task reaches the caller, with msg.what passed as the
     * progress value.
     */
    @Override
    public void onProgress(BleMessage msg) {
        if(msg.target.getClass().getSimpleName().equalsIgnoreCase(TransportDataTask.class.getSimpleName())){
            onProgress(msg.what);
        }
    }

    /**
     * Matches tasks by their simple class name. After the handshake the caller gets
     * onStartUpgrade. After the data transfer the flag is set and destroy disconnects, which makes
     * onDisconnect report completion; the doNextWork that follows then finds an empty queue.
     */
    @Override
    public void onFinish(BleMessage msg) {
        if(msg.target.getClass().getSimpleName().equalsIgnoreCase(HandclaspTask.class.getSimpleName())){
            onStartUpgrade();
        }
        if (msg.target.getClass().getSimpleName().equalsIgnoreCase(TransportDataTask.class.getSimpleName())){
            isPredictCompleted=true;
            destroy();
        }
        doNextWork();
    }
}
