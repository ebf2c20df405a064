package cn.zalvivio.smart.ui.activity.shoebox;

import rx.functions.Action1;

final /* synthetic */ class LocationInfoError implements Action1 {
    /**
     * The target is an instance method, so each activity needs its own object, unlike the static
     * error relays.
     */
    private final DeviceControlActivity activity;

    private LocationInfoError(DeviceControlActivity activity) {
        this.activity = activity;
    }

    private static Action1 createInstance(DeviceControlActivity activity) {
        return new LocationInfoError(activity);
    }

    public static Action1 create(DeviceControlActivity activity) {
        return new LocationInfoError(activity);
    }

    @Override
    public void call(Object obj) {
        this.activity._lambda$getLocationInfo$17((Throwable) obj);
    }
}
