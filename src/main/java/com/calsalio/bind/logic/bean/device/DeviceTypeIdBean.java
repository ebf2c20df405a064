/*
 * Maps one device category of the catalogue to an ActiveAndroid row, owned by a DeviceAllDataBean
 * through the deviceAllDataBean column. Its showType decides how the category's contents are read.
 * For types 1 and 3, getBrand loads the brands linked through their deviceTypeIdBean column; for
 * the other types, getProduct loads the products linked the same way. Both lists and the expanded
 * flag are plain fields kept only in memory.
 */
package com.calsalio.bind.logic.bean.device;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;
import java.util.List;

/**
 * 设备大类别Type Bean
 */

@Table(name = "devicetypeidbean")
public class DeviceTypeIdBean extends Model implements Serializable {

    /**
     * 设备类型ID
     */
    @Column
    private int deviceTypeId;
    /**
     * 设备大类名称
     */
    @Column
    private String deviceTypeName;
    /**
     * 设备大类图标
     */
    @Column
    private String deviceIcon;
    /**
     * 创建时间
     */
    @Column
    private long createTime;
    /**
     * 修改时间
     */
    @Column
    private long modifyTime;
    /**
     * 是否展开
     */
    private boolean isExpanded;
    /**
     * 该设备大类下的产品列表
     */
    private List<DeviceProductBean> product;
    /**
     * 展示类型：0：一对一； 1：一对多(带品牌)； 2：多对一；3：多对多(带品牌)
     */
    @Column
    private int showType;
    /**
     * 所在的列表
     */
    @Column(name = "deviceAllDataBean")
    private DeviceAllDataBean deviceAllDataBean;

    /**
     * Not a column; filled by getBrand or setBrand.
     */
    private List<DeviceBrandBean> brand;

    public DeviceTypeIdBean() {
    }

    /**
     * Loads the DeviceProductBean rows whose deviceTypeIdBean column refers to this bean.
     */
    public List<DeviceProductBean> products() {
        return getMany(DeviceProductBean.class, "deviceTypeIdBean");
    }

    public List<DeviceBrandBean> brands() {
        return getMany(DeviceBrandBean.class, "deviceTypeIdBean");
    }

    public DeviceAllDataBean getDeviceAllDataBean() {
        return deviceAllDataBean;
    }

    public void setDeviceAllDataBean(DeviceAllDataBean deviceAllDataBean) {
        this.deviceAllDataBean = deviceAllDataBean;
    }

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public void setDeviceTypeId(int deviceTypeId) {
        this.deviceTypeId = deviceTypeId;
    }

    public void setDeviceTypeName(String deviceTypeName) {
        this.deviceTypeName = deviceTypeName;
    }

    public void setDeviceIcon(String deviceIcon) {
        this.deviceIcon = deviceIcon;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public void setProduct(List<DeviceProductBean> product) {
        this.product = product;
    }

    public int getDeviceTypeId() {
        return deviceTypeId;
    }

    public String getDeviceTypeName() {
        return deviceTypeName;
    }

    public String getDeviceIcon() {
        return deviceIcon;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public List<DeviceProductBean> getProduct() {
        // Loads only for non-brand types and keeps the result. For showType 1 or 3 it returns only
        // what setProduct stored, which is null by default. A cached list is not reloaded if
        // showType changes later.
        if (product == null && showType != 1 && showType != 3) {
            product = products();
        }
        return product;
    }

    public List<DeviceBrandBean> getBrand() {
        // The mirror of getProduct: showType 3 loads brands() here, while showType 0 or 2 returns
        // null unless setBrand was called.
        if (brand == null && (showType == 1 || showType == 3)) {
            brand = brands();
        }
        return brand;
    }

    /**
     * The same test that getBrand and getProduct use to choose between brands and products.
     */
    public boolean isShowBrand() {
        return (showType == 1 || showType == 3);
    }

    /**
     * Worked example: showType 3 gives true here and in isShowBrand, 2 gives true here only, and 0
     * gives false in both.
     */
    public boolean isMerge() {
        return showType == 2 || showType == 3;
    }

    public void setBrand(List<DeviceBrandBean> brand) {
        this.brand = brand;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    /**
     * Only UI state: isExpanded has no column, so it is lost when the row is loaded again.
     */
    public void setIsExpanded(boolean isExpanded) {
        this.isExpanded = isExpanded;
    }

    @Override
    public String toString() {
        // Leaves out both lists and the owning DeviceAllDataBean, so printing runs no query.
        return "DeviceTypeIdBean{" +
                "showType=" + showType +
                ", deviceTypeId=" + deviceTypeId +
                ", deviceTypeName='" + deviceTypeName + '\'' +
                ", deviceIcon='" + deviceIcon + '\'' +
                ", createTime=" + createTime +
                ", modifyTime=" + modifyTime +
                ", isExpanded=" + isExpanded +
                '}';
    }
}
