/*
 * Describes one kind of shoe for drying: its display name, three image links for the normal,
 * drying and detail views, drying tips, drying time in minutes and an integer HetID. The only
 * constructor takes every field, so each instance is built complete, and the setters allow later
 * changes. toString lists every field for logging.
 */
package cn.zalvivio.smart.model.shoebox;

import java.io.Serializable;

public class ShoeSortBean implements Serializable {
    /**
     * 鞋箱名字
     */
    private String shoeName;

    /**
     * 鞋子图片链接
     */
    private String shoeNormalImaURL;

    /**
     * 烘干时的鞋子图片
     */
    private String shoeDryingImaURL;

    /**
     * 烘干的须知
     */
    private String shoeTips;

    /**
     * 鞋子详情页的图片
     */
    private String shoeDetailImaURL;

    /**
     * 烘干时间
     */
    private int shoeDryTime;//单位：分钟

    /**
     * HetID
     */
    private int HetID;

    /**
     * Parameters go in field order with the five strings first; because this constructor is
     * declared, the class has no no-argument constructor.
     */
    public ShoeSortBean(String shoeName, String shoeNormalImaURL, String shoeDryingImaURL, String shoeTips, String shoeDetailImaURL, int shoeDryTime, int hetID) {
        this.shoeName = shoeName;
        this.shoeNormalImaURL = shoeNormalImaURL;
        this.shoeDryingImaURL = shoeDryingImaURL;
        this.shoeTips = shoeTips;
        this.shoeDetailImaURL = shoeDetailImaURL;
        this.shoeDryTime = shoeDryTime;
        HetID = hetID;
    }

    public String getShoeName() {
        return shoeName;
    }

    public void setShoeName(String shoeName) {
        this.shoeName = shoeName;
    }

    public String getShoeNormalImaURL() {
        return shoeNormalImaURL;
    }

    public void setShoeNormalImaURL(String shoeNormalImaURL) {
        this.shoeNormalImaURL = shoeNormalImaURL;
    }

    public String getShoeDryingImaURL() {
        return shoeDryingImaURL;
    }

    public void setShoeDryingImaURL(String shoeDryingImaURL) {
        this.shoeDryingImaURL = shoeDryingImaURL;
    }

    public String getShoeTips() {
        return shoeTips;
    }

    public void setShoeTips(String shoeTips) {
        this.shoeTips = shoeTips;
    }

    public String getShoeDetailImaURL() {
        return shoeDetailImaURL;
    }

    public void setShoeDetailImaURL(String shoeDetailImaURL) {
        this.shoeDetailImaURL = shoeDetailImaURL;
    }

    public int getShoeDryTime() {
        return shoeDryTime;
    }

    public void setShoeDryTime(int shoeDryTime) {
        this.shoeDryTime = shoeDryTime;
    }

    public int getHetID() {
        return HetID;
    }

    public void setHetID(int hetID) {
        HetID = hetID;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes and a null one prints as 'null'; for a name
        // of Boot and a dry time of 30, the text starts ShoeSortBean{shoeName='Boot' and contains
        // shoeDryTime=30.
        return "ShoeSortBean{" +
                "shoeName='" + shoeName + '\'' +
                ", shoeNormalImaURL='" + shoeNormalImaURL + '\'' +
                ", shoeDryingImaURL='" + shoeDryingImaURL + '\'' +
                ", shoeTips='" + shoeTips + '\'' +
                ", shoeDetailImaURL='" + shoeDetailImaURL + '\'' +
                ", shoeDryTime=" + shoeDryTime +
                ", HetID=" + HetID +
                '}';
    }
}
