package com.calsalio.ui.sdk.nulldataview;

import android.content.Context;

/**
 * Hands out an app-supplied empty-state view. No app in this tree supplies one, so callers get
 * null and fall back to CommonNullDataView.
 */
public class NullDataViewManager {

    private static final NullDataViewManager INSTANCE = new NullDataViewManager();

    public static NullDataViewManager getInstance() {
        return INSTANCE;
    }

    public INullDataView getNullDataView(Context context, NullDataViewListener listener) {
        return null;
    }
}
