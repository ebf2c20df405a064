package cn.zalvivio.smart.ui.activity.shoebox;

import android.view.View;

final /* synthetic */ class InitCustomizeClick implements View.OnClickListener {
    private final DeviceControlActivity activity;

    private InitCustomizeClick(DeviceControlActivity activity) {
        this.activity = activity;
    }

    private static View.OnClickListener createInstance(DeviceControlActivity activity) {
        return new InitCustomizeClick(activity);
    }

    /**
     * Each call yields a new listener bound to the given activity.
     */
    public static View.OnClickListener create(DeviceControlActivity activity) {
        return new InitCustomizeClick(activity);
    }

    @Override
    public void onClick(View view) {
        this.activity._lambda$initCustomizeView$5(view);
    }
}
