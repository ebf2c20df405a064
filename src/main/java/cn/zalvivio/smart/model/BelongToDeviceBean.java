/*
 * A mutable row item: icon, name and product id describe the product, and checked holds whether
 * the user has picked it for the feedback.
 */
package cn.zalvivio.smart.model;

/**
 * A product the user owns, to pick for a hardware feedback.
 */
public class BelongToDeviceBean {
    private String icon;
    private String name;
    private int productId;
    /**
     * checked starts false and changes only through setChecked.
     */
    private boolean checked;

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

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
