/*
 * Stores the downloaded product catalogue header (data version, user id and app id) as an
 * ActiveAndroid row, with one instance cached in the static field data. Both getData overloads
 * fill that cache from the table, and clear() empties it. The type list comes from
 * DeviceTypeIdBean rows linked through their deviceAllDataBean column.
 */
package com.calsalio.bind.logic.bean.device;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.calsalio.basic.constact.AppConstant;

import java.io.Serializable;
import java.util.List;

/**
 * 所有的产品类型
 */

@Table(name = "deviceallbean")
public class DeviceAllDataBean extends Model implements Serializable {

    /**
     * Returns the cached instance whichever user or app it was loaded for. Only an empty cache
     * triggers a query for one row in random order, so with several stored rows any of them may
     * come back. A failed query is ignored and the result stays null.
     */
    public static DeviceAllDataBean getData() {
        if (data == null) {
            synchronized (DeviceAllDataBean.class) {
                if (data == null) {
                    try {
                        data = new Select().from(DeviceAllDataBean.class).orderBy("RANDOM()").executeSingle();
                    } catch (Exception e) {

                    }

                }
            }
        }
        return data;
    }

    /**
     * @param userId 用户ID
     */
    public static DeviceAllDataBean getData(String userId) {
        // Filters by user and the app constant but shares the same cache as getData(). The stored
        // instance is reused only when it belongs to the given userId and app; otherwise it is re-queried.
        if (!isCachedFor(userId)) {
            synchronized (DeviceAllDataBean.class) {
                if (!isCachedFor(userId)) {
                    // Cleared before the query so that a failing or empty query returns null
                    // instead of another user's row.
                    data = null;
                    try {
                        data = new Select().from(DeviceAllDataBean.class).where("userId = ?", userId).and("appId = ?", AppConstant.APPID).orderBy("RANDOM()").executeSingle();
                    } catch (Exception e) {

                    }

                }
            }
        }
        return data;
    }


    /**
     * Shared by both getData overloads and clear(); null means nothing is loaded.
     */
    public static DeviceAllDataBean data;

    /**
     * A null userId matches only a cached row whose userId is null. The appId column is compared
     * with AppConstant.APPID as text, so APPID 31 matches the string "31".
     */
    private static boolean isCachedFor(String userId) {
        DeviceAllDataBean d = data;
        return d != null
                && (userId == null ? d.getUserId() == null : userId.equals(d.getUserId()))
                && String.valueOf(AppConstant.APPID).equals(d.getAppId());
    }


    /**
     * Not a column; rows are linked from DeviceTypeIdBean through its "deviceAllDataBean" column.
     */
    private List<DeviceTypeIdBean> deviceTypeVos;

    @Column
    private int dataVersion; // 数据版本

    @Column
    private String userId;//用户ID

    @Column
    private String appId;//产品ID

    /**
     * Deletes every row of the four catalogue tables for all users, not only the cached one. It
     * also drops the cache, so the next getData queries again.
     */
    public void clear() {
        new Delete().from(DeviceProductBean.class).execute();
        new Delete().from(DeviceBrandBean.class).execute();
        new Delete().from(DeviceTypeIdBean.class).execute();
        new Delete().from(DeviceAllDataBean.class).execute();
        data = null;
    }


    /**
     * Loads the list once and keeps it. A list given to setDeviceTypeVos is returned as is,
     * without a query.
     */
    public List<DeviceTypeIdBean> getDeviceTypeVos() {
        if (deviceTypeVos == null) {
            deviceTypeVos = items();
        }
        return deviceTypeVos;
    }

    private List<DeviceTypeIdBean> items() {
        return getMany(DeviceTypeIdBean.class, "deviceAllDataBean");
    }

    public void setDeviceTypeVos(List<DeviceTypeIdBean> deviceTypeVos) {
        this.deviceTypeVos = deviceTypeVos;
    }

    public int getDataVersion() {
        return dataVersion;
    }

    public void setDataVersion(int dataVersion) {
        this.dataVersion = dataVersion;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    @Override
    public String toString() {
        return "DeviceAllDataBean{" +
                "deviceTypeVos=" + deviceTypeVos +
                ", dataVersion=" + dataVersion +
                ", userId='" + userId + '\'' +
                ", appId='" + appId + '\'' +
                '}';
    }
}
