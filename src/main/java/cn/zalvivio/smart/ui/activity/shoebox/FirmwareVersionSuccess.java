package cn.zalvivio.smart.ui.activity.shoebox;

import com.calsalio.device.logic.detail.bean.FirmwareUpdateBean;

import rx.functions.Action1;

final /* synthetic */ class FirmwareVersionSuccess implements Action1 {
    /**
     * Bound per instance, so create builds a fresh object each time instead of sharing one the way
     * FirmwareVersionError does.
     */
    private final DeviceControlActivity activity;

    private FirmwareVersionSuccess(DeviceControlActivity activity) {
        this.activity = activity;
    }

    private static Action1 createInstance(DeviceControlActivity activity) {
        return new FirmwareVersionSuccess(activity);
    }

    public static Action1 create(DeviceControlActivity activity) {
        return new FirmwareVersionSuccess(activity);
    }

    @Override
    public void call(Object obj) {
        this.activity._lambda$checkFirewareVerion$20((FirmwareUpdateBean) obj);
    }
}
