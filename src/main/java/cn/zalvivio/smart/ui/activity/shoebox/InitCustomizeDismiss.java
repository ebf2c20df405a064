package cn.zalvivio.smart.ui.activity.shoebox;

import android.widget.PopupWindow;

/**
 * Runs the activity's customize dismiss handler when the popup closes. The activity stays
 * referenced for as long as the popup keeps this listener.
 */
final /* synthetic */ class InitCustomizeDismiss implements PopupWindow.OnDismissListener {
    private final DeviceControlActivity activity;

    private InitCustomizeDismiss(DeviceControlActivity activity) {
        this.activity = activity;
    }

    private static PopupWindow.OnDismissListener createInstance(DeviceControlActivity activity) {
        return new InitCustomizeDismiss(activity);
    }

    public static PopupWindow.OnDismissListener create(DeviceControlActivity activity) {
        return new InitCustomizeDismiss(activity);
    }

    @Override
    public void onDismiss() {
        this.activity._lambda$initCustomizeView$10();
    }
}
