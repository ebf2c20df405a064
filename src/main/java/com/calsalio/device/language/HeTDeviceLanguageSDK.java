/*
 * Maps a default name from the server to its name in the current language. A lazily created
 * singleton looks the name up in two parallel string arrays from the app's resources.
 */
package com.calsalio.device.language;

import android.content.Context;
import android.content.res.Resources;

import com.calsalio.basic.AppDelegate;
import com.calsalio.device.ui.R;

/**
 * 把服务器给的默认名称（房间、设备）换成当前语言的名称
 */
public class HeTDeviceLanguageSDK {
    private static volatile HeTDeviceLanguageSDK instance;

    public static HeTDeviceLanguageSDK getInstance() {
        // The volatile field and the second check inside the lock let only one instance be built
        // when several threads call this at once.
        if (instance == null) {
            synchronized (HeTDeviceLanguageSDK.class) {
                if (instance == null) {
                    instance = new HeTDeviceLanguageSDK();
                }
            }
        }
        return instance;
    }

    /**
     * 默认名称（device_lang_names）对应的当前语言名称（device_lang_trans）；不是默认名称时返回 null
     */
    public String transDevName(String name) {
        Context context = AppDelegate.getAppContext();
        // A null name, or no app context yet, returns null without touching resources.
        if (name == null || context == null) {
            return null;
        }
        Resources res = context.getResources();
        String[] names = res.getStringArray(R.array.device_lang_names);
        String[] trans = res.getStringArray(R.array.device_lang_trans);
        // The two arrays are matched by index, so their entries must stay in the same order. Extra
        // entries in the longer array are ignored. Example: a name equal to names[2] returns
        // trans[2].
        for (int i = 0; i < names.length && i < trans.length; i++) {
            if (names[i].equals(name)) {
                return trans[i];
            }
        }
        return null;
    }
}
