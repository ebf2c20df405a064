/*
 * Hands an RxJava error to a static handler on DeviceControlActivity after casting the emitted
 * object to Throwable.
 */
package cn.zalvivio.smart.ui.activity.shoebox;

import rx.functions.Action1;

final /* synthetic */ class CustomConfigError implements Action1 {
    /**
     * Holds no state, so one instance is shared by every caller of create.
     */
    private static final CustomConfigError instance = new CustomConfigError();

    private CustomConfigError() {
    }

    public static Action1 create() {
        return instance;
    }

    @Override
    public void call(Object obj) {
        DeviceControlActivity._lambda$getCustomConfigInfo$19((Throwable) obj);
    }
}
