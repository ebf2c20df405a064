package cn.zalvivio.smart.ui.activity.shoebox;

import cn.zalvivio.smart.ui.widget.CustomSeekBar;

final /* synthetic */ class InitSettingStepChange implements CustomSeekBar.OnStepChangedListener {
    private final DeviceControlActivity activity;

    private InitSettingStepChange(DeviceControlActivity activity) {
        this.activity = activity;
    }

    private static CustomSeekBar.OnStepChangedListener createInstance(DeviceControlActivity activity) {
        return new InitSettingStepChange(activity);
    }

    public static CustomSeekBar.OnStepChangedListener create(DeviceControlActivity activity) {
        return new InitSettingStepChange(activity);
    }

    @Override
    public void onStepChanged(int i, boolean z) {
        // Values pass through unchanged, so any range limit on i has to come from CustomSeekBar or
        // the handler, not from here.
        this.activity._lambda$initSettingView$3(i, z);
    }
}
