package cn.zalvivio.smart.ui.activity.shoebox;

import rx.functions.Action1;

final /* synthetic */ class FirmwareVersionError implements Action1 {
    /**
     * Stateless, so create always returns this same object.
     */
    private static final FirmwareVersionError instance = new FirmwareVersionError();

    private FirmwareVersionError() {
    }

    public static Action1 create() {
        return instance;
    }

    @Override
    public void call(Object obj) {
        DeviceControlActivity._lambda$checkFirewareVerion$21((Throwable) obj);
    }
}
