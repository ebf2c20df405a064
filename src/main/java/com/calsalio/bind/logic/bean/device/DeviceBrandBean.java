/*
 * Maps one brand of the catalogue to an ActiveAndroid row. A brand points to its device type
 * through the deviceTypeIdBean column, which DeviceTypeIdBean.brands() queries. Its products point
 * back to it through their deviceBrandBean column, which getProduct reads lazily.
 */
package com.calsalio.bind.logic.bean.device;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;
import java.util.List;

@Table(name = "devicebrandbean")
public class DeviceBrandBean extends Model implements Serializable {

    @Column
    private int brandId;
    @Column
    private int developerId;
    @Column
    private String fullName;
    @Column
    private String shortName;
    @Column
    private String logo;
    @Column
    private long createTime;
    @Column
    private long modifyTime;
    /**
     * A plain number kept apart from the deviceTypeIdBean reference below; setting one does not
     * change the other.
     */
    @Column
    private int deviceTypeId;

    /**
     * Not a column; filled lazily from DeviceProductBean rows linked by their "deviceBrandBean" column.
     */
    private List<DeviceProductBean> product;





    /**
     * Stored as a reference to a DeviceTypeIdBean row under this column name.
     */
    @Column(name = "deviceTypeIdBean")
    private DeviceTypeIdBean deviceTypeIdBean;

    /**
     * Queries the linked products on every call; getProduct is the cached path.
     */
    public List<DeviceProductBean> products()
    {
        return getMany(DeviceProductBean.class, "deviceBrandBean");
    }



    public DeviceBrandBean() {
        super();
    }


    public DeviceTypeIdBean getDeviceTypeIdBean() {
        return deviceTypeIdBean;
    }

    /**
     * Sets the category row whose brands() lists this brand once it is saved.
     */
    public void setDeviceTypeIdBean(DeviceTypeIdBean deviceTypeIdBean) {
        this.deviceTypeIdBean = deviceTypeIdBean;
    }

    public void setBrandId(int brandId) {
        this.brandId = brandId;
    }


    public void setDeveloperId(int developerId) {
        this.developerId = developerId;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public void setDeviceTypeId(int deviceTypeId) {
        this.deviceTypeId = deviceTypeId;
    }

    /**
     * Passing null makes the next getProduct query again; an empty list is kept and not replaced.
     */
    public void setProduct(List<DeviceProductBean> product) {
        this.product = product;
    }

    public int getBrandId() {
        return brandId;
    }

    public int getDeveloperId() {
        return developerId;
    }

    public String getFullName() {
        return fullName;
    }

    public String getShortName() {
        return shortName;
    }

    public String getLogo() {
        return logo;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public int getDeviceTypeId() {
        return deviceTypeId;
    }

    /**
     * Returns the cached list and fills it with products() only when it is null. Rows saved after
     * the first call stay unseen until setProduct(null) is called.
     */
    public List<DeviceProductBean> getProduct() {

        if (product == null)
        {
            product = products();
        }

        return product;
    }

    @Override
    public String toString() {
        // Leaves out the deviceTypeIdBean reference and prints the product field without loading
        // it.
        return "DeviceBrandBean{" +
                "brandId=" + brandId +
                ", developerId=" + developerId +
                ", fullName='" + fullName + '\'' +
                ", shortName='" + shortName + '\'' +
                ", logo='" + logo + '\'' +
                ", createTime=" + createTime +
                ", modifyTime=" + modifyTime +
                ", deviceTypeId=" + deviceTypeId +
                ", product=" + product +
                '}';
    }
}
