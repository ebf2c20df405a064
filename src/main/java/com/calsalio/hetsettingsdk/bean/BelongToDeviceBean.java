/*
 * Plain holder with getter and setter pairs for the icon, name, checked flag and product id of one
 * device row.
 */
package com.calsalio.hetsettingsdk.bean;

/**
 * A row of the device picker of a hardware feedback.
 */
public class BelongToDeviceBean {

    private String icon;
    private String name;
    /**
     * Selection state of the row, changed through setChecked.
     */
    private boolean checked;
    private int productId;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }
}
