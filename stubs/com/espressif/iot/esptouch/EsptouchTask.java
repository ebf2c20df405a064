// Stand-in for the Espressif EspTouch library's task (not served by Maven Central): sends the
// router with the app's own length-coded smartlink (SmartLinkSender) until interrupted or 60 s
// pass; it collects no device answers.
package com.espressif.iot.esptouch;

import com.calsalio.bind.logic.api.bind.modules.wifi.SmartLinkSender;

public class EsptouchTask implements IEsptouchTask {
    private static final long TIMEOUT_MS = 60000;
    private final String ssid;
    private final String password;
    private final SmartLinkSender sender = new SmartLinkSender("Esptouch", 1399);
    private final Object lock = new Object();
    private boolean interrupted;

    public EsptouchTask(String ssid, String bssid, String password, boolean hidden, String localIp) {
        this.ssid = ssid;
        this.password = password;
    }

    @Override
    public void executeForResults(int expectCount) {
        sender.start(ssid, password);
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        synchronized (lock) {
            while (!interrupted && System.currentTimeMillis() < end) {
                try {
                    lock.wait(Math.max(1, end - System.currentTimeMillis()));
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        sender.stop();
    }

    @Override
    public void interrupt() {
        synchronized (lock) {
            interrupted = true;
            lock.notifyAll();
        }
        sender.stop();
    }
}
