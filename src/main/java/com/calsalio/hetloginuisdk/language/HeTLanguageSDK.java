/*
 * Lazily created, double-checked shared instance that holds one agreement listener and passes
 * agreement-URL lookups on to it.
 */
package com.calsalio.hetloginuisdk.language;

import android.text.TextUtils;

public class HeTLanguageSDK {

    private static volatile HeTLanguageSDK instance;
    private IAgreementListener agreementListener;

    public static HeTLanguageSDK getInstance() {
        if (instance == null) {
            synchronized (HeTLanguageSDK.class) {
                if (instance == null) {
                    instance = new HeTLanguageSDK();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null without calling the listener when none is set or the key is null or empty;
     * otherwise returns whatever the listener gives back.
     */
    public String getAgreementUrl(String key) {
        return agreementListener != null && !TextUtils.isEmpty(key) ? agreementListener.onAgreementUrl(key) : null;
    }

    public void setAgreementListener(IAgreementListener agreementListener) {
        this.agreementListener = agreementListener;
    }
}
