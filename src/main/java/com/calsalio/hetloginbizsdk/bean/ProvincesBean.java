/*
 * Second level of the location cascade: a province name and its cities, reached through the
 * CountryCityBean partitions.
 */
package com.calsalio.hetloginbizsdk.bean;

import java.io.Serializable;
import java.util.List;

public class ProvincesBean implements Serializable {

    private String provinceName;
    /**
     * Null until set.
     */
    private List<CitiesEntity> cities;

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public List<CitiesEntity> getCities() {
        return cities;
    }

    public void setCities(List<CitiesEntity> cities) {
        this.cities = cities;
    }
}
