/*
 * Serializable record of one alarm: alarmName and alarmSol strings plus a long time, each behind a
 * plain getter and setter.
 */
package cn.zalvivio.smart.model;

import java.io.Serializable;

/**
 * @FileName: cn.zalvivio.smart.model.AlarmDesc.java
 * @Description: 故障类
 */
public class AlarmDesc implements Serializable {
    private String alarmName;
    private String alarmSol;
    /**
     * No unit for time is set here, and it stays 0 until setTime runs.
     */
    private long time;

    public String getAlarmName() {
        return alarmName;
    }

    public void setAlarmName(String alarmName) {
        this.alarmName = alarmName;
    }

    public String getAlarmSol() {
        return alarmSol;
    }

    public void setAlarmSol(String alarmSol) {
        this.alarmSol = alarmSol;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
