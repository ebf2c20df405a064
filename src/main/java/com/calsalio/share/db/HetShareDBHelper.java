package com.calsalio.share.db;

import android.content.Context;

/**
 * The platform configs (WX/Sina/QQShareModel). Nothing stores one, so the defaults apply.
 */
public class HetShareDBHelper {

    public static <T> T select(Context context, Class<T> cls) {
        try {
            return cls.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalArgumentException(cls + " needs a public no-arg constructor", e);
        }
    }
}
