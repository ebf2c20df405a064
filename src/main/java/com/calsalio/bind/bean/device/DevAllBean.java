/*
 * ActiveAndroid row for a device-type catalogue header that holds a data version, a user id and an
 * app id, and owns DevTypeIdBean children that are loaded lazily. One static field, data, caches a
 * single row for both getData overloads. The no-arg form fills it once from any row. The userId
 * form reloads it when the cached row does not match the user and AppConstant.APPID. clear empties
 * the product, brand, type and catalogue tables and resets the cache.
 */
package com.calsalio.bind.bean.device;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.calsalio.basic.constact.AppConstant;

import android.util.Log;

import java.io.Serializable;
import java.util.List;

/**
 * 所有的产品类型
 */

@Table(name = "devallbean")
public class DevAllBean extends Model implements Serializable {

    /**
     * Double-checked locking on the volatile field. The query picks one row at random, so with
     * several rows the choice is arbitrary, and once cached that row is returned whatever its
     * user. A failed query is logged and leaves data null, so the next call queries again.
     */
    public static DevAllBean getData() {
        if (data == null) {
            synchronized (DevAllBean.class) {
                if (data == null) {
                    try {
                        data = new Select().from(DevAllBean.class).orderBy("RANDOM()").executeSingle();
                    } catch (Exception e) {
                        Log.e("DevAllBean", "getData query failed", e);
                    }

                }
            }
        }
        return data;
    }

    /**
     * @param userId 用户ID
     */
    public static DevAllBean getData(String userId) {
        // Filters by user and the app constant but shares the same cache as getData(). The stored
        // instance is only reused when it belongs to the given userId and the app constant.
        DevAllBean cached = data;
        if (cached != null && isFor(cached, userId)) {
            return cached;
        }
        // Checked again under the lock so that a load finished by another thread is reused. If the
        // query throws, data keeps its earlier value, which may be null or another user's row, and
        // that value is returned.
        synchronized (DevAllBean.class) {
            if (data == null || !isFor(data, userId)) {
                try {
                    data = new Select().from(DevAllBean.class).where("userId = ?", userId).and("appId = ?", AppConstant.APPID).orderBy("RANDOM()").executeSingle();
                } catch (Exception e) {
                    Log.e("DevAllBean", "getData(userId) query failed", e);
                }
            }
            return data;
        }
    }

    /**
     * A null userId matches only a row whose userId is null. APPID is compared as text:
     * String.valueOf(APPID) against the stored appId string.
     */
    private static boolean isFor(DevAllBean bean, String userId) {
        return (userId == null ? bean.userId == null : userId.equals(bean.userId))
                && String.valueOf(AppConstant.APPID).equals(bean.appId);
    }


    /**
     * Public, so code outside these methods can also replace or null the shared cache.
     */
    public static volatile DevAllBean data;


    private List<DevTypeIdBean> deviceTypeVos;

    @Column
    private int dataVersion; // 数据版本

    @Column
    private String userId;//用户ID

    @Column
    private String appId;//产品ID

    /**
     * Deletes every row in four tables, not just this instance, and then drops the cached
     * instance.
     */
    public void clear() {
        new Delete().from(DevProductBean.class).execute();
        new Delete().from(DevBrandBean.class).execute();
        new Delete().from(DevTypeIdBean.class).execute();
        new Delete().from(DevAllBean.class).execute();
        data = null;
    }


    /**
     * Loads once: getMany returns DevTypeIdBean rows whose devallbean column holds this row's id,
     * and an empty list is cached as well, so later calls never query again.
     */
    public List<DevTypeIdBean> getDeviceTypeVos() {
        if (deviceTypeVos == null) {
            deviceTypeVos = items();
        }
        return deviceTypeVos;
    }

    private List<DevTypeIdBean> items() {
        return getMany(DevTypeIdBean.class, "devallbean");
    }

    public void setDeviceTypeVos(List<DevTypeIdBean> deviceTypeVos) {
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
        return "DevAllBean{" +
                "deviceTypeVos=" + deviceTypeVos +
                ", dataVersion=" + dataVersion +
                ", userId='" + userId + '\'' +
                ", appId='" + appId + '\'' +
                '}';
    }
}
