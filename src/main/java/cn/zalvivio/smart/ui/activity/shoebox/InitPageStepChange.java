package cn.zalvivio.smart.ui.activity.shoebox;

import cn.zalvivio.smart.ui.widget.CustomSeekBar;

final /* synthetic */ class InitPageStepChange implements CustomSeekBar.OnStepChangedListener {
    private final DeviceControlActivity activity;

    private InitPageStepChange(DeviceControlActivity activity) {
        this.activity = activity;
    }

    private static CustomSeekBar.OnStepChangedListener createInstance(DeviceControlActivity activity) {
        return new InitPageStepChange(activity);
    }

    public static CustomSeekBar.OnStepChangedListener create(DeviceControlActivity activity) {
        return new InitPageStepChange(activity);
    }

    @Override
    public void onStepChanged(int i, boolean z) {
        // Shares its interface with the setting and customize step listeners, but each targets a
        // different handler, so swapping them reroutes events.
        this.activity._lambda$initPageView$1(i, z);
    }
}
