package cn.zalvivio.smart.ui.activity.shoebox;

import rx.functions.Action1;

final /* synthetic */ class SaveCustomizeError implements Action1 {
    private final DeviceControlActivity activity;

    private SaveCustomizeError(DeviceControlActivity activity) {
        this.activity = activity;
    }

    private static Action1 createInstance(DeviceControlActivity activity) {
        return new SaveCustomizeError(activity);
    }

    public static Action1 create(DeviceControlActivity activity) {
        return new SaveCustomizeError(activity);
    }

    @Override
    public void call(Object obj) {
        // A non-Throwable value fails the cast before the handler is reached.
        this.activity._lambda$saveCustomizeData$15((Throwable) obj);
    }
}
