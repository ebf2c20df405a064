/*
 * Root of the location cascade: partitions hold provinces, provinces hold cities, and cities hold
 * areas.
 */
package com.calsalio.hetloginbizsdk.bean;

import java.util.List;

/**
 * A country's province cascade, grouped in partitions.
 */
public class CountryCityBean {

    private List<PartitionsEntity> partitions;

    public List<PartitionsEntity> getPartitions() {
        return partitions;
    }

    public void setPartitions(List<PartitionsEntity> partitions) {
        this.partitions = partitions;
    }

    /**
     * Static, so it can be created without a CountryCityBean instance.
     */
    public static class PartitionsEntity {
        private List<ProvincesBean> provinces;

        public List<ProvincesBean> getProvinces() {
            return provinces;
        }

        public void setProvinces(List<ProvincesBean> provinces) {
            this.provinces = provinces;
        }
    }
}
