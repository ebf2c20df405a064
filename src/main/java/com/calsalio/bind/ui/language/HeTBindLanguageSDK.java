/*
 * Process-wide holder for two optional callbacks that localize the binding UI. One maps the
 * device's current language to a help URL, and the other translates a device name. Callers
 * register them with the setters. Both lookups return null until their callback is set, or when
 * their input is empty.
 */
package com.calsalio.bind.ui.language;

import android.text.TextUtils;

import java.util.Locale;

public class HeTBindLanguageSDK {

    private static volatile HeTBindLanguageSDK instance;

    public static HeTBindLanguageSDK getInstance() {
        if (instance == null) {
            synchronized (HeTBindLanguageSDK.class) {
                if (instance == null) {
                    instance = new HeTBindLanguageSDK();
                }
            }
        }
        return instance;
    }

    private IBindHelpLinstener bindHelpLinstener;

    private ITransDevName transDevName;

    public String getBindHelpUrl() {
        // Only the language code, such as "en", is passed to the callback, not the country.
        String language = Locale.getDefault().getLanguage();
        if (bindHelpLinstener != null && !TextUtils.isEmpty(language)) {
            return bindHelpLinstener.onBindHelpUrl(language);
        }
        return null;
    }

    public void setBindHelpLinstener(IBindHelpLinstener bindHelpLinstener) {
        this.bindHelpLinstener = bindHelpLinstener;
    }

    public void setTransDevName(ITransDevName transDevName) {
        this.transDevName = transDevName;
    }

    public String transDevName(String devName) {
        if (transDevName != null && !TextUtils.isEmpty(devName)) {
            return transDevName.onTransName(devName);
        }
        return null;
    }

}
