package com.calsalio.h5.sdk.manager;

import com.calsalio.h5.sdk.biz.HetH5SdkBaseManager;

/**
 * The SDK's start and web cache calls: the one manager is HetH5SdkBaseManager.
 */
public class HetH5SdkManager {

    public static HetH5SdkBaseManager getInstance() {
        return HetH5SdkBaseManager.getInstance();
    }
}
