/*
 * Innermost level of the province, city and area cascade; it holds just the area name.
 */
package com.calsalio.hetloginbizsdk.bean;

import java.io.Serializable;

public class AreasEntity implements Serializable {

    private String areaName;

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }
}
