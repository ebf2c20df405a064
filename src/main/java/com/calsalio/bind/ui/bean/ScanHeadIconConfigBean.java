package com.calsalio.bind.ui.bean;

import java.io.Serializable;

/**
 * Header of the add-device screen: whether the category banner shows, and which product line's
 * banner images are used.
 */
public class ScanHeadIconConfigBean implements Serializable {

    public enum ProductLine {
        APPLIANCES, BEAUTY, HEALTHY, SLEEP
    }

    private boolean supportCategory;
    private ProductLine productLine;

    public boolean isSupportCategory() {
        return supportCategory;
    }

    public void setSupportCategory(boolean supportCategory) {
        this.supportCategory = supportCategory;
    }

    public ProductLine getProductLine() {
        return productLine;
    }

    public void setProductLine(ProductLine productLine) {
        this.productLine = productLine;
    }
}
