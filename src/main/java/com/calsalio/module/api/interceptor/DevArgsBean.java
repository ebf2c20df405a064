package com.calsalio.module.api.interceptor;

import android.content.Context;

/**
 * What an interceptor is set up with for a tapped product: its id and the screen's context.
 */
public class DevArgsBean {
    private int productId;
    private Context context;

    public DevArgsBean(int productId) {
        this.productId = productId;
    }

    public int getProductId() {
        return productId;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
