package com.calsalio.thirdlogin.constant;

import com.calsalio.hetloginbizsdk.constant.HetLoginSDKRequestURL;

public class HetThirdLoginConstant {

    public static class RequestURL {
        /** Vendor query of a third-party account. */
        public static final String QUERY = HetLoginSDKRequestURL.ThirdAccount.QUERY;
    }
}
