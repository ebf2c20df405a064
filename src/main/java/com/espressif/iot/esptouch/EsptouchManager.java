/*
 * Holds the router SSID, BSSID, password and local address, and runs one EsptouchTask at a time
 * with them. startScan interrupts any running task, builds a new one from the current fields and
 * runs executeForResults(1) on a new thread. stopScan interrupts the task and clears the
 * reference.
 */
package com.espressif.iot.esptouch;

public class EsptouchManager {
    private String ssid;
    private String bssid;
    private String localInetAddress;
    private String password;

    public EsptouchManager(){

    }

    public EsptouchManager(String ssid, String bssid, String localInetAddress) {
        this.ssid = ssid;
        this.bssid = bssid;
        this.localInetAddress = localInetAddress;
    }

    public void setSsid(String ssid){
        this.ssid = ssid;
    }

    public void setBssid(String bssid){
        this.bssid = bssid;
    }

    public void setLocalInetAddress(String localInetAddress){
        this.localInetAddress = localInetAddress;
    }

    public void setRouterPassWord(String pass){
        this.password = pass;
    }


    private static final String TAG = "uu.HeTSmartlink";
    private IEsptouchTask mEsptouchTask;

    public void startScan(){
        if (mEsptouchTask != null) {
            mEsptouchTask.interrupt();
        }
        // The task takes the field values at this moment, so setters called afterwards affect only
        // the next startScan.
        final IEsptouchTask task = new EsptouchTask(ssid, bssid, password, false, localInetAddress);
        mEsptouchTask = task;
        System.out.println("##### ssid:" + ssid + " bssid:" + bssid + " ip:" + localInetAddress);
       new Thread(new Runnable() {
           @Override
           public void run() {
               System.out.println("##uu ##EsptouchManager.startScan ssis:" + ssid + " ip:" + localInetAddress);
               // The blocking call runs on the captured local task, not the field, so a later
               // startScan or stopScan cannot swap the task out of this thread.
               task.executeForResults(1);
           }
       }).start();

    }
    public void stopScan() {
        // Does nothing when no task was started or the last one was already stopped.
        if (mEsptouchTask != null){
            mEsptouchTask.interrupt();
            mEsptouchTask = null;
            System.out.println("##uu## EsptouchManager.stopScan.");
        }
    }
}
