/*
 * Holds the display data for one shoe entry: two int image ids, a name, a sequence number, a
 * drying time, and two flags for history use and collected state. The seven-argument constructor
 * builds the object whole, and the setters then change single fields. toString prints every field
 * for logging. The class is not Serializable, so it cannot be passed as-is where Java
 * serialization is required.
 */
package cn.zalvivio.smart.model;

/**
 * @FileName: cn.zalvivio.smart.model.ShoeHotDryBean.java
 */
public class ShoeHotDryBean {

    private int shoeImageID;
    private int shoeGreenImageID;//绿色标题前的鞋消毒图标
    private String shoeName;
    private int shoeNum;// 鞋消毒的序号
    private int shoeHotDryTime;
    private boolean isHistoryUse;//历史使用
    private boolean isCollect;//是否收藏

    /**
     * There is no no-argument constructor, so every caller must supply all seven values in this
     * order. Nothing is checked, so a null name or a negative time is stored unchanged.
     */
    public ShoeHotDryBean(int shoeImageID, int shoeGreenImageID, String shoeName, int shoeNum, int shoeHotDryTime, boolean isHistoryUse, boolean isCollect) {
        this.shoeImageID = shoeImageID;
        this.shoeGreenImageID = shoeGreenImageID;
        this.shoeName = shoeName;
        this.shoeNum = shoeNum;
        this.shoeHotDryTime = shoeHotDryTime;
        this.isHistoryUse = isHistoryUse;
        this.isCollect = isCollect;
    }

    public int getShoeImageID() {
        return shoeImageID;
    }

    public void setShoeImageID(int shoeImageID) {
        this.shoeImageID = shoeImageID;
    }

    public int getShoeGreenImageID() {
        return shoeGreenImageID;
    }

    public void setShoeGreenImageID(int shoeGreenImageID) {
        this.shoeGreenImageID = shoeGreenImageID;
    }

    public String getShoeName() {
        return shoeName;
    }

    public void setShoeName(String shoeName) {
        this.shoeName = shoeName;
    }

    public int getShoeNum() {
        return shoeNum;
    }

    public void setShoeNum(int shoeNum) {
        this.shoeNum = shoeNum;
    }

    public int getShoeHotDryTime() {
        return shoeHotDryTime;
    }

    public void setShoeHotDryTime(int shoeHotDryTime) {
        this.shoeHotDryTime = shoeHotDryTime;
    }

    public boolean isHistoryUse() {
        return isHistoryUse;
    }

    /**
     * The setters drop the "is" prefix, so the property pairs are isHistoryUse/setHistoryUse and
     * isCollect/setCollect.
     */
    public void setHistoryUse(boolean historyUse) {
        isHistoryUse = historyUse;
    }

    public boolean isCollect() {
        return isCollect;
    }

    public void setCollect(boolean collect) {
        isCollect = collect;
    }

    @Override
    public String toString() {
        return "ShoeHotDryBean{" +
                "shoeImageID=" + shoeImageID +
                ", shoeGreenImageID=" + shoeGreenImageID +
                ", shoeName='" + shoeName + '\'' +
                ", shoeNum=" + shoeNum +
                ", shoeHotDryTime=" + shoeHotDryTime +
                ", isHistoryUse=" + isHistoryUse +
                ", isCollect=" + isCollect +
                '}';
    }
}
