package cn.zalvivio.smart.ui.activity.shoebox;

import com.calsalio.basic.model.ApiResult;

import rx.functions.Action1;

final /* synthetic */ class SaveCustomizeSuccess implements Action1 {
    private final DeviceControlActivity activity;

    private SaveCustomizeSuccess(DeviceControlActivity activity) {
        this.activity = activity;
    }

    private static Action1 createInstance(DeviceControlActivity activity) {
        return new SaveCustomizeSuccess(activity);
    }

    /**
     * A new action is made per call, since each one is tied to a specific activity instance.
     */
    public static Action1 create(DeviceControlActivity activity) {
        return new SaveCustomizeSuccess(activity);
    }

    @Override
    public void call(Object obj) {
        this.activity._lambda$saveCustomizeData$14((ApiResult) obj);
    }
}
