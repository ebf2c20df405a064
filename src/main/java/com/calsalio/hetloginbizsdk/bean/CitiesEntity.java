/*
 * Middle level of the cascade: a city name and its areas. It is Serializable, so it can be
 * serialized along with ProvincesBean.
 */
package com.calsalio.hetloginbizsdk.bean;

import java.io.Serializable;
import java.util.List;

public class CitiesEntity implements Serializable {

    private String cityName;
    private List<AreasEntity> areas;

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public List<AreasEntity> getAreas() {
        return areas;
    }

    public void setAreas(List<AreasEntity> areas) {
        this.areas = areas;
    }
}
