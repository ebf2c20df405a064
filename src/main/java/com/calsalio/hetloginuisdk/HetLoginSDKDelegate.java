/*
 * Sets up the login SDK and stores user-agreement texts. init hands an application-level context
 * to the HetLoginSDKContext singleton and then registers HetUserInfoBean as a database model. The
 * two setters write non-empty values into shared preferences under fixed keys.
 */
package com.calsalio.hetloginuisdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.utils.SharePreferencesUtil;
import com.calsalio.hetloginbizsdk.HetLoginSDKContext;
import com.calsalio.hetloginbizsdk.bean.HetUserInfoBean;

/**
 * 代理类
 */
public class HetLoginSDKDelegate {
    public static void init(Context context) {
        Context finalContext = context;
        // An Activity is swapped for its application context so the long-lived singleton does not
        // keep the Activity; any other Context type is passed as given.
        if (finalContext instanceof Activity) {
            finalContext = finalContext.getApplicationContext();
        }

        HetLoginSDKContext.getInstance().init(finalContext);

        initDataBaseModels();
    }

    public static void initDataBaseModels() {
        AppDelegate.addModelClass(HetUserInfoBean.class);
    }

    /**
     * 设置协议个人和公司信息
     *
     * @param context
     * @param name
     * @param company
     */
    public static void setAgreementParams(Context context, String name, String company) {
        // Null or empty arguments are skipped, so a value stored by an earlier call stays in
        // place.
        if (!TextUtils.isEmpty(name)) {
            SharePreferencesUtil.putString(context, "USER_AGREEMENT_NAME", name);
        }

        if (!TextUtils.isEmpty(company)) {
            SharePreferencesUtil.putString(context, "USER_AGREEMENT_COMPANY", company);
        }
    }

    /**
     * 设置协议标题和url信息
     *
     * @param context
     * @param title
     * @param agreementUrl
     */
    public static void setAgreementUrl(Context context, String title, String agreementUrl) {
        // Same rule as above: only non-empty values overwrite what is stored.
        if (!TextUtils.isEmpty(title)) {
            SharePreferencesUtil.putString(context, "USER_AGREEMENT_TITLE", title);
        }

        if (!TextUtils.isEmpty(agreementUrl)) {
            SharePreferencesUtil.putString(context, "USER_AGREEMENT_URL", agreementUrl);
        }
    }
}
