package cn.zalvivio.smart.ui.activity.shoebox;

import com.calsalio.basic.model.ApiResult;

import rx.functions.Action1;

final /* synthetic */ class LocationInfoSuccess implements Action1 {
    private final DeviceControlActivity activity;

    private LocationInfoSuccess(DeviceControlActivity activity) {
        this.activity = activity;
    }

    private static Action1 createInstance(DeviceControlActivity activity) {
        return new LocationInfoSuccess(activity);
    }

    public static Action1 create(DeviceControlActivity activity) {
        return new LocationInfoSuccess(activity);
    }

    @Override
    public void call(Object obj) {
        // A value of any other type fails the cast with ClassCastException before the handler
        // runs.
        this.activity._lambda$getLocationInfo$16((ApiResult) obj);
    }
}
