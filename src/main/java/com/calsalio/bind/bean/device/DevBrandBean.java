/*
 * ActiveAndroid row for a brand. It links to its DevTypeIdBean through the devTypeIdBean column
 * and owns DevProductBean rows that refer back to it through their devbrandbean column. Getters
 * and setters carry the stored fields, and getProduct loads the products lazily.
 */
package com.calsalio.bind.bean.device;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;
import java.util.List;

@Table(name = "devbrandbean")
public class DevBrandBean extends Model implements Serializable {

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
    @Column
    private int deviceTypeId;

    /**
     * Not a column. It is either set directly or filled on the first getProduct call.
     */
    private List<DevProductBean> product;





    /**
     * The related DevTypeIdBean is kept in a column explicitly named devTypeIdBean.
     */
    @Column(name = "devTypeIdBean")
    private DevTypeIdBean devTypeIdBean;

    /**
     * Runs a new query on every call, selecting DevProductBean rows whose devbrandbean column
     * equals this row's id.
     */
    public List<DevProductBean> products()
    {
        return getMany(DevProductBean.class, "devbrandbean");
    }



    /**
     * ActiveAndroid builds rows from query results through this no-argument constructor.
     */
    public DevBrandBean() {
        super();
    }


    public DevTypeIdBean getDevTypeIdBean() {
        return devTypeIdBean;
    }

    public void setDevTypeIdBean(DevTypeIdBean devTypeIdBean) {
        this.devTypeIdBean = devTypeIdBean;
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

    public void setProduct(List<DevProductBean> product) {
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
     * The first result, even an empty list, is cached. Product rows added later are not seen until
     * setProduct replaces the list.
     */
    public List<DevProductBean> getProduct() {

        if (product == null)
        {
            product = products();
        }

        return product;
    }

    /**
     * Prints the product field as it stands, so it shows null when nothing has been loaded; it
     * does not trigger a query.
     */
    @Override
    public String toString() {
        return "DevBrandBean{" +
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
