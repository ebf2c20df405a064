/*
 * Groups one daily configuration with a list of per-weekday configurations; both are held by
 * reference exactly as set, and either may be null until set.
 */
package cn.zalvivio.smart.model.shoebox;

import java.io.Serializable;
import java.util.List;

public class DeviceCustomConfigBean implements Serializable {

    private DeviceConfigDaysBean days;
    private List<DeviceConfigWeeksBean> weeks;

    public DeviceConfigDaysBean getDays() {
        return days;
    }

    public void setDays(DeviceConfigDaysBean days) {
        this.days = days;
    }

    public List<DeviceConfigWeeksBean> getWeeks() {
        return weeks;
    }

    public void setWeeks(List<DeviceConfigWeeksBean> weeks) {
        this.weeks = weeks;
    }
}
