package cn.zalvivio.smart.ui.activity.shoebox;

import android.widget.RadioGroup;

import cn.zalvivio.smart.ui.widget.CustomSeekBar;

import com.zhy.autolayout.AutoLinearLayout;

final /* synthetic */ class InitCustomizeStepChange implements CustomSeekBar.OnStepChangedListener {
    private final DeviceControlActivity activity;
    /**
     * These two views are fixed when the listener is built; a different pair needs a new listener
     * from create.
     */
    private final RadioGroup radioGroup;
    private final AutoLinearLayout autoLinearLayout;

    private InitCustomizeStepChange(DeviceControlActivity activity, RadioGroup radioGroup, AutoLinearLayout autoLinearLayout) {
        this.activity = activity;
        this.radioGroup = radioGroup;
        this.autoLinearLayout = autoLinearLayout;
    }

    private static CustomSeekBar.OnStepChangedListener createInstance(DeviceControlActivity activity, RadioGroup radioGroup, AutoLinearLayout autoLinearLayout) {
        return new InitCustomizeStepChange(activity, radioGroup, autoLinearLayout);
    }

    public static CustomSeekBar.OnStepChangedListener create(DeviceControlActivity activity, RadioGroup radioGroup, AutoLinearLayout autoLinearLayout) {
        return new InitCustomizeStepChange(activity, radioGroup, autoLinearLayout);
    }

    @Override
    public void onStepChanged(int i, boolean z) {
        // Captured views go first and the seek bar's values last, matching the parameter order of
        // _lambda$initCustomizeView$6.
        this.activity._lambda$initCustomizeView$6(this.radioGroup, this.autoLinearLayout, i, z);
    }
}
