/*
 * Shows nearby devices on a radar and hands a tapped one to the bind guide screen. getScanFilter
 * fetches the AP filter list and starts a scan whose target carries the whole list. onScanListener
 * drops MACs already seen, case-insensitively, and matches each new device against the filters by
 * type and subtype. It then puts a per-device copy of the matching filter on the radar. A radar
 * tap goes through gotoAutoBind, which fills in product data and the current Wi-Fi, sets
 * handedOver and opens BindGuideActivity. onDestroy always releases the manager, but stops the
 * scan only if no device was handed over.
 */
package com.calsalio.newbind.ui.third.ui;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.calsalio.bind.logic.HeTBindApi;
import com.calsalio.bind.logic.bean.SSidInfoBean;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.bind.logic.sdk.callback.OnScanListener;
import com.calsalio.log.Logc;
import com.calsalio.newbind.ui.HetNewBindSdkManager;
import com.calsalio.newbind.ui.R;
import com.calsalio.newbind.ui.base.NewBindBaseActivity;
import com.calsalio.newbind.ui.third.bean.Info;
import com.calsalio.newbind.ui.third.callback.IRadarClickListener;
import com.calsalio.newbind.ui.third.view.RadarViewGroup;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;

import rx.functions.Action1;

public class BindMainActivity extends NewBindBaseActivity implements IRadarClickListener<Info<DeviceProductBean>> {

    private RadarViewGroup  radarViewGroup;
    private ImageView       back;
    private ImageView       help;
    private int            mPosition;

    /**
     * Devices already placed on the radar, keyed by upper-cased MAC, so the same device reported
     * with different letter case is added once; a device is stored only after it matched a filter.
     */
    private HashMap<String, DeviceProductBean> deviceMap   = new HashMap<>();
    private Handler                            handler     = new Handler(Looper.getMainLooper());
    /**
     * Filter beans from getScanFilter. This stays null until that callback runs, and while it is
     * null toMatchDevice drops every result without recording it, so the device can still be added
     * on a later scan callback.
     */
    private List<DeviceProductBean>            filters;
    /** Set once a device goes on to the guide: its bind carries on with this screen's scan module. */
    private boolean                            handedOver;

    int index;
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (index >= 16) {
                handler.removeCallbacks(runnable);
            } else {
                handler.postDelayed(runnable, 1000);
                Info<DeviceProductBean> info = new Info<>();
                info.setName(index + "香薰机香薰机");
                info.setDeviceMac("ABCD");
                radarViewGroup.setDatas(info);
                index++;
            }
        }
    };

    @Override
    public void initView() {
        super.initView();
        radarViewGroup = (RadarViewGroup) findViewById(R.id.radar);
        back = (ImageView) findViewById(R.id.back);
        help = (ImageView) findViewById(R.id.help);
        help.setColorFilter(getResources().getColor(R.color.title_text_color));
        back.setColorFilter(getResources().getColor(R.color.title_text_color));
        radarViewGroup.initParam();

        // The scan listener is registered before getScanFilter, whose callback starts the scan, so
        // no early results are missed.
        radarViewGroup.setiRadarClickListener(this);
        HeTBindApi.getInstance().getBindApi().setOnScanListener(onScanListener);
        getScanFilter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.third_main;
    }

    public void onManualMode(View view) {
        // If the manual-mode call throws any of these reflection exceptions, the trace is printed
        // and the remaining steps are skipped, including stopping the scan and closing this
        // screen.
        try {
            HetNewBindSdkManager.getInstance().callManualModel();
            HetNewBindSdkManager.getInstance().release();
            HeTBindApi.getInstance().getBindApi().stopScan();
            closeActivity();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        HetNewBindSdkManager.getInstance().release();
        if (!handedOver)
            HeTBindApi.getInstance().getBindApi().stopScan();
        Logc.e("uu=== BindMainActivity.onDestroy");
    }

    @Override
    public void onRadarItemClick(int position, Info<DeviceProductBean> data) {
        Logc.e("uu ### onRadarItemClick " + data.getDevice());
        gotoAutoBind(data.getDevice());
    }

    private void gotoAutoBind(DeviceProductBean data) {
        // Product code and ID are written onto the SDK's target device, not onto data, before the
        // bean is passed on.
        findProductId(data);
        SSidInfoBean sSidInfoBean = HeTBindApi.getInstance().getWiFiInputApi().getCurrentWiFiInfo();
        if (sSidInfoBean != null) {
            data.setRouter(sSidInfoBean);
        }

        data.setAutoBind(true);
        // Set before closeActivity so that onDestroy leaves the scan running for the guide screen.
        handedOver = true;
        toNextActivityExtra(data, BindGuideActivity.class);
        closeActivity();
    }

    private void findProductId(DeviceProductBean data) {
        if (data == null) return;
        if (filters == null || filters.isEmpty())
            return;
        for (DeviceProductBean filter : filters) {
            if (filter != null && filter.getDeviceTypeId() == data.getDeviceTypeId() &&
                    filter.getDeviceSubtypeId() == data.getDeviceSubtypeId()) {
                DeviceProductBean targetDevice = HeTBindApi.getInstance().getBindApi().getTargetDevice();
                targetDevice.setProductCode(filter.getProductCode());
                targetDevice.setProductId(filter.getProductId());
                return;
            }
        }
    }

    public void onReadMe(View view){
        onReadMe();
    }

    private OnScanListener onScanListener = new OnScanListener() {

        @Override
        public void onScanProgress(int progress) {

        }

        @Override
        public void onScanFailed(String message) {
            Logc.e("=== uuu  onScanFailed " + message);
        }


        @Override
        public void onUpdateScanList(DeviceProductBean... devices) {
            // Each reported device with a MAC is handled once: MACs already placed are skipped,
            // and only a filter match is stored and sent to the radar. The result of notifyData is
            // only logged, so a device the radar rejects stays in deviceMap and is not offered
            // again.
            for (final DeviceProductBean device : devices) {
                if (device != null && !TextUtils.isEmpty(device.getDeviceMacAddr())) {
                    if (deviceMap.keySet().contains(device.getDeviceMacAddr().toUpperCase()))
                        continue;
                    DeviceProductBean deviceProductBean = toMatchDevice(device);
                    if (deviceProductBean != null) {
                        Logc.w("uu @@@@@@@@onUpdateScanList　；" +
                                deviceProductBean.getDeviceMacAddr() + " "
                                + deviceProductBean.getDeviceTypeId() + " " + deviceProductBean.getDeviceSubtypeId());
                        deviceMap.put(device.getDeviceMacAddr().toUpperCase(), deviceProductBean);
                        boolean added = radarViewGroup.notifyData(deviceProductBean);
                        if(added){
                            Logc.w("uu 添加成功 "+deviceProductBean.getProductName()+" "+
                                    deviceProductBean.getDeviceTypeId() + " " + deviceProductBean.getDeviceSubtypeId());
                        }else{
                            Logc.w("uu 添加失败 "+deviceProductBean.getProductName()+" "+
                                    deviceProductBean.getDeviceTypeId() + " " + deviceProductBean.getDeviceSubtypeId());
                        }
                    }
                }
            }
        }
    };
    private void getScanFilter() {
        HeTBindApi.getInstance().getDataApi().getApFilters(new Action1<List<DeviceProductBean>>() {
            @Override
            public void call(List<DeviceProductBean> deviceProductBeen) {
                // The first filter becomes the scan target and carries the whole list through
                // setObject; filters is assigned only after startScan has been called.
                DeviceProductBean target = deviceProductBeen.get(0);
                target.setObject(deviceProductBeen);
                HeTBindApi.getInstance().getBindApi().startScan(BindMainActivity.this, target, null);
                filters = deviceProductBeen;
                Logc.e("uu ### getScanFilter " + filters.toString());
            }
        }, new Action1<Throwable>() {
            // Errors are ignored, so filters stays null and no device can reach the radar.
            @Override
            public void call(Throwable throwable) {

            }
        });
    }

    /**
     * Returns a copy of the matching filter bean with the device's AP SSID, MAC, name and code,
     * so two devices with the same type and subtype each keep their own.
     */
    private DeviceProductBean toMatchDevice(DeviceProductBean devices) {
        // Filters are checked in list order and the first one with equal type and subtype wins;
        // with no match null is returned and the caller skips the device.
        if (filters == null || filters.isEmpty())
            return null;
        for (DeviceProductBean filter : filters) {
            if (filter.getDeviceTypeId() == devices.getDeviceTypeId() &&
                    filter.getDeviceSubtypeId() == devices.getDeviceSubtypeId()) {
                DeviceProductBean match = filter.clone();
                match.setApSsid(devices.getApSsid());
                match.setDeviceMacAddr(devices.getDeviceMacAddr());
                match.setProductName(devices.getProductName());
                match.setProductCode(devices.getProductCode());
                return match;
            }
        }
        return null;
    }


    /**
     * Back only closes the screen; the release and scan stop happen in onDestroy.
     */
    public void onBackArror(View view){
        closeActivity();
    }

}
