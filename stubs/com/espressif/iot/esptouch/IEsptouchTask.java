// Stand-in for the Espressif EspTouch library's task interface (not served by Maven Central):
// only the members the app calls.
package com.espressif.iot.esptouch;

public interface IEsptouchTask {
    /**
     * Sends the router to devices until expectCount of them answer, interrupt() or the time-out.
     */
    void executeForResults(int expectCount);

    void interrupt();
}
