package com.calsalio.bind.logic.api.bind.bean;

import android.app.Activity;

/**
 * What a bind factory scans for, and the screen it runs from.
 */
public class BindBean<T> {
    private T data;
    private Activity activity;

    public BindBean(T data, Activity activity) {
        this.data = data;
        this.activity = activity;
    }

    public T getData() {
        return data;
    }

    public Activity getActivity() {
        return activity;
    }
}
