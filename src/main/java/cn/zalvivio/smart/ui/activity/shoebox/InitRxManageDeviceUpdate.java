package cn.zalvivio.smart.ui.activity.shoebox;

import rx.functions.Action1;

final /* synthetic */ class InitRxManageDeviceUpdate implements Action1 {
    private final DeviceControlActivity activity;

    private InitRxManageDeviceUpdate(DeviceControlActivity activity) {
        this.activity = activity;
    }

    private static Action1 createInstance(DeviceControlActivity activity) {
        return new InitRxManageDeviceUpdate(activity);
    }

    public static Action1 create(DeviceControlActivity activity) {
        return new InitRxManageDeviceUpdate(activity);
    }

    @Override
    public void call(Object obj) {
        // No cast happens here, so a value of any type reaches the handler without failing at this
        // point.
        this.activity._lambda$initRxMange$13(obj);
    }
}
