package com.calsalio.bind.ui.utils;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import com.calsalio.basic.utils.SystemInfoUtils;
import com.calsalio.bind.logic.api.ApiBind;
import com.calsalio.bind.logic.bean.ParamValueBean;

import java.util.HashSet;
import java.util.Set;

import rx.functions.Action1;

/**
 * Phone models that cannot switch to a device's hotspot by themselves: the user joins it by hand.
 * The list is the cloud parameter "apFitModels" (model names, comma separated).
 */
public class ApFitManager {
    private static final String PARAM_NAME = "apFitModels";
    private static volatile ApFitManager instance;
    private final Set<String> models = new HashSet<>();

    public static ApFitManager getInstance() {
        if (instance == null) {
            synchronized (ApFitManager.class) {
                if (instance == null) {
                    instance = new ApFitManager();
                }
            }
        }
        return instance;
    }

    /**
     * Fetches the model list; until it arrives (or when it fails) no model fits.
     */
    public void getModels() {
        ApiBind.getInstance().getValueForKey(PARAM_NAME).subscribe(new Action1<ParamValueBean>() {
            @Override
            public void call(ParamValueBean bean) {
                synchronized (models) {
                    models.clear();
                    if (bean != null && !TextUtils.isEmpty(bean.getValue())) {
                        for (String m : bean.getValue().split(",")) {
                            if (!TextUtils.isEmpty(m.trim())) {
                                models.add(m.trim().toLowerCase());
                            }
                        }
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    /**
     * True when this phone's model is on the list.
     */
    public boolean isFit() {
        synchronized (models) {
            return models.contains(SystemInfoUtils.getModelName().toLowerCase());
        }
    }

    /**
     * Opens the system WiFi list so the user can join the device's hotspot.
     */
    public void gotoWiFiSetting(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }
}
