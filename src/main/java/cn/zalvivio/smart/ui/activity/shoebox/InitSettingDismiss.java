package cn.zalvivio.smart.ui.activity.shoebox;

import android.widget.PopupWindow;

final /* synthetic */ class InitSettingDismiss implements PopupWindow.OnDismissListener {
    private final DeviceControlActivity activity;

    private InitSettingDismiss(DeviceControlActivity activity) {
        this.activity = activity;
    }

    private static PopupWindow.OnDismissListener createInstance(DeviceControlActivity activity) {
        return new InitSettingDismiss(activity);
    }

    /**
     * Each call yields a separate listener tied to the given activity.
     */
    public static PopupWindow.OnDismissListener create(DeviceControlActivity activity) {
        return new InitSettingDismiss(activity);
    }

    @Override
    public void onDismiss() {
        this.activity._lambda$initSettingView$4();
    }
}
