package com.calsalio.h5.sdk.bean;

import java.io.Serializable;

/**
 * The H5 virtual device package of an app sign (upgrade/get data, appType 5); no field is read.
 */
public class H5VirtualBean implements Serializable {
}
