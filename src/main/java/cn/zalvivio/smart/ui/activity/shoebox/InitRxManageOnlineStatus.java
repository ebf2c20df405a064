package cn.zalvivio.smart.ui.activity.shoebox;

import rx.functions.Action1;

final /* synthetic */ class InitRxManageOnlineStatus implements Action1 {
    private final DeviceControlActivity activity;

    private InitRxManageOnlineStatus(DeviceControlActivity activity) {
        this.activity = activity;
    }

    private static Action1 createInstance(DeviceControlActivity activity) {
        return new InitRxManageOnlineStatus(activity);
    }

    /**
     * create returns a new action per call; if two of them are subscribed, the handler runs once
     * for each.
     */
    public static Action1 create(DeviceControlActivity activity) {
        return new InitRxManageOnlineStatus(activity);
    }

    @Override
    public void call(Object obj) {
        this.activity._lambda$initRxMange$11(obj);
    }
}
