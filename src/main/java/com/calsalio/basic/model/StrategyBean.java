package com.calsalio.basic.model;

/**
 * Client strategy from the cloud; hetTest is kept as the "strategy" preference.
 */
public class StrategyBean {
    private String hetTest;

    public String getHetTest() {
        return hetTest;
    }

    public void setHetTest(String hetTest) {
        this.hetTest = hetTest;
    }
}
