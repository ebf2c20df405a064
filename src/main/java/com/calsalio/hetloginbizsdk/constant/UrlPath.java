package com.calsalio.hetloginbizsdk.constant;

public class UrlPath {
    /** Province/city/area cascade of a country. */
    public static final String PROVINCIALCASCADE = "/v1/web/env/location/provincialCascade";
}
