package cn.zalvivio.smart.ui.activity.shoebox;

import com.calsalio.basic.model.ApiResult;

import rx.functions.Action1;

final /* synthetic */ class CustomConfigSuccess implements Action1 {
    /**
     * Because the activity is captured per object, create returns a new instance on each call
     * rather than a shared one like CustomConfigError.
     */
    private final DeviceControlActivity activity;

    private CustomConfigSuccess(DeviceControlActivity activity) {
        this.activity = activity;
    }

    private static Action1 createInstance(DeviceControlActivity activity) {
        return new CustomConfigSuccess(activity);
    }

    public static Action1 create(DeviceControlActivity activity) {
        return new CustomConfigSuccess(activity);
    }

    @Override
    public void call(Object obj) {
        this.activity._lambda$getCustomConfigInfo$18((ApiResult) obj);
    }
}
