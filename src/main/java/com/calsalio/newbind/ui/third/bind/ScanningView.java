/*
 * Radar-style scan panel: each device passed to notifyData becomes an Info entry handed to a
 * RadarViewGroup, and taps on entries go to the listener given at construction. When the radar
 * refuses an entry, a long toast with a no-data message is shown.
 */
package com.calsalio.newbind.ui.third.bind;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.calsalio.basic.utils.ToastUtil;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.newbind.ui.R;
import com.calsalio.newbind.ui.third.bean.Info;
import com.calsalio.newbind.ui.third.callback.IRadarClickListener;
import com.calsalio.newbind.ui.third.view.RadarViewGroup;
import com.calsalio.newbind.ui.view.scan.ApBaseView;

public class ScanningView extends ApBaseView {

    private RadarViewGroup radarViewGroup;
    private Handler handler = new Handler(Looper.getMainLooper());
    private int index;

    public ScanningView(Activity activity, IRadarClickListener<Info> iRadarClickListener) {
        super(activity);
        // radarViewGroup is only assigned in initView, so this line relies on the base constructor
        // having already called it.
        radarViewGroup.setiRadarClickListener(iRadarClickListener);
    }


    @Override
    public int getLayoutId() {
        return R.layout.scanning_view;
    }

    @Override
    public void initView(Context context) {
        radarViewGroup = (RadarViewGroup) view.findViewById(R.id.radar);
        radarViewGroup.initParam();

    }

    public void test() {
    }


    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            Info info = new Info<>();
            info.setDeviceMac("ABCD");
            if (!radarViewGroup.setDatas(info)) {
                handler.removeCallbacks(runnable);
            } else {
                handler.postDelayed(runnable, 1000);
            }
            index++;
        }
    };

    public void notifyData(DeviceProductBean itemData) {

        Info info = new Info<>();
        info.setName(itemData.getProductName());
        info.setDeviceMac(itemData.getDeviceMacAddr());
        // Only a false result from setDatas leads to the toast; a true result needs nothing more
        // here.
        if (!radarViewGroup.setDatas(info)) {
            ToastUtil.showLongToast(activity, activity.getResources().getString(R.string.bind_scannig_nodata));
        }

    }
}
