package cn.zalvivio.smart.ui.activity.shoebox;

import rx.functions.Action1;

/**
 * Untyped Action1. Whatever the stream emits, including null, goes to the activity method without
 * checking.
 */
final /* synthetic */ class InitRxManageCallback13 implements Action1 {
    private final DeviceControlActivity activity;

    private InitRxManageCallback13(DeviceControlActivity activity) {
        this.activity = activity;
    }

    private static Action1 createInstance(DeviceControlActivity activity) {
        return new InitRxManageCallback13(activity);
    }

    public static Action1 lambdaFactory$(DeviceControlActivity activity) {
        return new InitRxManageCallback13(activity);
    }

    @Override
    public void call(Object obj) {
        this.activity._lambda$initRxMange$13(obj);
    }
}
