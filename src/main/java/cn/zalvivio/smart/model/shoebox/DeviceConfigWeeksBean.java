/*
 * Adds a day-of-week number to the daily device configuration fields inherited from
 * DeviceConfigDaysBean.
 */
package cn.zalvivio.smart.model.shoebox;

public class DeviceConfigWeeksBean extends DeviceConfigDaysBean {
    private int week;//代表星期几

    public int getWeek() {
        return week;
    }

    public void setWeek(int week) {
        this.week = week;
    }
}
