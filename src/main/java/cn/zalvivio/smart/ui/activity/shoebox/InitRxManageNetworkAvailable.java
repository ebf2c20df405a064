package cn.zalvivio.smart.ui.activity.shoebox;

import rx.functions.Action1;

final /* synthetic */ class InitRxManageNetworkAvailable implements Action1 {
    /**
     * Holding this reference keeps the activity alive for as long as whatever owns this action
     * keeps it.
     */
    private final DeviceControlActivity activity;

    private InitRxManageNetworkAvailable(DeviceControlActivity activity) {
        this.activity = activity;
    }

    private static Action1 createInstance(DeviceControlActivity activity) {
        return new InitRxManageNetworkAvailable(activity);
    }

    public static Action1 create(DeviceControlActivity activity) {
        return new InitRxManageNetworkAvailable(activity);
    }

    @Override
    public void call(Object obj) {
        this.activity._lambda$initRxMange$12(obj);
    }
}
