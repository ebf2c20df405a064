/*
 * AP-mode discovery screen: it fetches product filters, scans, and lets the user pick one found
 * device to bind. getScanFilter obtains the filter list, then starts the scan with its first
 * entry, which carries the whole list. onScanListener matches each new device to a filter by type
 * and subtype. The first match is stored under its upper-cased MAC, and the result list is
 * refreshed. The container shows exactly one view at a time: searching, results or failed, and
 * each goto method replaces it. Picking a device hands it to DeviceScanActivity for auto-bind when
 * a Wi-Fi password is known, otherwise to BindChooseWiFiActivity; either way this screen then
 * closes.
 */
package com.calsalio.newbind.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.calsalio.bind.logic.HeTBindApi;
import com.calsalio.bind.logic.bean.SSidInfoBean;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.bind.logic.sdk.callback.OnScanListener;
import com.calsalio.log.Logc;
import com.calsalio.newbind.ui.HetNewBindSdkManager;
import com.calsalio.newbind.ui.R;
import com.calsalio.newbind.ui.base.NewBindBaseActivity;
import com.calsalio.newbind.ui.view.scan.ApSearchFailedView;
import com.calsalio.newbind.ui.view.scan.ApSearchSucessView;
import com.calsalio.newbind.ui.view.scan.ApSearchView;
import com.calsalio.recyclerview.recycler.BaseRecyclerViewAdapter;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.functions.Action1;

/**
 * AP扫描
 */
public class BindApScanActivity extends NewBindBaseActivity {
    /**
     * Bundle key for the chosen device on both exits from gotoBind.
     */
    public static final String VALUE_KEY = "DeviceProductBean";
    private LinearLayout contant;
    private ApSearchSucessView apSearchSucessView = null;
    private ApSearchFailedView apSearchFailedView = null;
    private ApSearchView apSearchView = null;
    /**
     * True only while the results view is showing. It lets gotoScanListAnim skip re-adding that
     * view on each new device.
     */
    private boolean hasScanScuess = false;
    /**
     * Null until getApFilters succeeds. It is used for matching and for restarting the scan
     * without another fetch.
     */
    private List<DeviceProductBean> filters;
    /** Set when DeviceScanActivity takes the device; it binds with the same bind API. */
    private boolean handedOver;
    /**
     * Keys are upper-cased MACs, so one device reported with different letter case counts once.
     * Values are filter clones, and HashMap iteration means the list order need not follow
     * discovery order.
     */
    private HashMap<String, DeviceProductBean> deviceMap = new HashMap<String, DeviceProductBean>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_bind_ap_scan;
    }

    @Override
    public void initView() {
        super.initView();
        setTopTitle(getResources().getString(R.string.bind_ap_scan_title));
        apSearchSucessView = new ApSearchSucessView(this);
        apSearchFailedView = new ApSearchFailedView(this);
        apSearchView = new ApSearchView(this);
        contant = (LinearLayout) findViewById(R.id.contant);

        // Both views share one re-search handler.
        apSearchSucessView.setReSearchClick(research);
        apSearchFailedView.setReSearchClick(research);

        apSearchSucessView.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<DeviceProductBean>() {
            @Override
            public void onItemClick(View view, DeviceProductBean deviceBean, int position) {
                // Copies product data onto the bind API's target device before gotoBind closes
                // this screen.
                findProductId(deviceBean);
                gotoBind(deviceBean);
            }
        });

        apSearchFailedView.setSearchFailedClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Loaded by name; if the class is absent, the exception is printed and the
                    // click does nothing.
                    Class mClass = Class.forName("com.calsalio.bind.ui.ui.DeviceReadmeActivity");
                    jumpToTarget(mClass);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }

            }
        });

        gotoScanAnim();
        // Registered before getScanFilter starts the scan, so the earliest callbacks reach this
        // listener.
        HeTBindApi.getInstance().getBindApi().setOnScanListener(onScanListener);
        getScanFilter();
    }

    private void findProductId(DeviceProductBean deviceProductBean) {
        if (null == deviceProductBean) {
            return;
        }

        if (null == filters || filters.isEmpty()) {
            return;
        }

        // The first filter with equal type and subtype wins. With no match, the target device
        // keeps its current product code and id.
        for (DeviceProductBean attr : filters) {
            if (null == attr)
                continue;

            if (attr.getDeviceTypeId() == deviceProductBean.getDeviceTypeId() && attr.getDeviceSubtypeId() == deviceProductBean.getDeviceSubtypeId()) {
                DeviceProductBean targetDevice = HeTBindApi.getInstance().getBindApi().getTargetDevice();
                targetDevice.setProductCode(attr.getProductCode());
                targetDevice.setProductId(attr.getProductId());
                break;
            }
        }
    }


    /**
     * 获取Ap搜索过滤列表
     *
     */
    private void getScanFilter() {
        HeTBindApi.getInstance().getDataApi().getApFilters(new Action1<List<DeviceProductBean>>() {
            @Override
            public void call(List<DeviceProductBean> beans) {
                // An empty list or a failed request both show the failed view, and no scan is
                // started.
                if (beans == null || beans.isEmpty()) {
                    gotoScanFailedAnim();
                    return;
                }
                //开始扫描
                DeviceProductBean deviceFilter = beans.get(0);
                deviceFilter.setObject(beans);//保存过滤的设备
                HeTBindApi.getInstance().getBindApi().startScan(BindApScanActivity.this, deviceFilter, null);
                filters = beans;
                Logc.e("uu ### getScanFilter " + filters.toString());
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                gotoScanFailedAnim();
            }
        });
    }

    private OnScanListener onScanListener = new OnScanListener() {
        @Override
        public void onUpdateScanList(DeviceProductBean... devices) {

            // Each device in one callback is handled on its own.
            for (DeviceProductBean device : devices) {
                //过滤过了已经扫描过的设备
                if (null != device && !TextUtils.isEmpty(device.getDeviceMacAddr()) && !deviceMap.keySet().contains(device.getDeviceMacAddr().toUpperCase())) {
                    // A device that matches no filter is not stored, so a later callback reporting
                    // it is checked again.
                    final DeviceProductBean deviceBean = toMatchDevice(device);
                    if (deviceBean != null) {
                        Logc.w("uu @@@@@@@@onUpdateScanList　；" + deviceBean.getDeviceMacAddr() + " " + deviceBean.getDeviceTypeId() + " " + deviceBean.getDeviceSubtypeId());
                        //加入到已扫描列表
                        deviceMap.put(device.getDeviceMacAddr().toUpperCase(), deviceBean);
                        // Rebuilt from the whole map each time, so the adapter always shows every
                        // device collected since the last re-search.
                        List<DeviceProductBean> adpterList = new ArrayList();
                        adpterList.addAll(deviceMap.values());
                        apSearchSucessView.setList(adpterList);
                        gotoScanListAnim();
                    }
                }
            }
        }

        @Override
        public void onScanProgress(int totalSecond) {
            // Only a report equal to 100 triggers the check. The failed view appears then only if
            // no device has reached the list.
            if (totalSecond == 100) {
                if (apSearchSucessView != null) {
                    List<DeviceProductBean> adpterList = apSearchSucessView.getList();
                    if (adpterList == null || adpterList.isEmpty())
                        gotoScanFailedAnim();
                }

            }
        }

        @Override
        public void onScanFailed(String error) {
            Logc.e("=== uuu  onScanFailed " + error);
            gotoScanFailedAnim();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hasScanScuess = false;
        // DeviceScanActivity is created before this screen is destroyed, and binds with the same
        // API.
        if (!handedOver) {
            HeTBindApi.getInstance().getBindApi().stopScan();
            HeTBindApi.getInstance().getBindApi().setOnScanListener(null);
        }
    }

    /**
     * 绑定
     */
    private void gotoBind(DeviceProductBean deviceBean) {

        SSidInfoBean sSidInfoBean = HeTBindApi.getInstance().getWiFiInputApi().getCurrentWiFiInfo();
        // Both a stored Wi-Fi entry and a non-empty password are required for the auto-bind path.
        if (sSidInfoBean != null && !TextUtils.isEmpty(sSidInfoBean.getPass())) {
            Bundle bundle = new Bundle();
            deviceBean.setRouter(sSidInfoBean);
            //是否自动绑定
            deviceBean.setAutoBind(true);
            bundle.putSerializable(VALUE_KEY, deviceBean);
            try {
                Class mClass = Class.forName("com.calsalio.bind.ui.ui.DeviceScanActivity");
                // Set only after the class lookup succeeds. If the lookup fails, onDestroy still
                // stops the scan.
                handedOver = true;
                jumpToTarget(mClass, bundle);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            Bundle bundle = new Bundle();
            bundle.putSerializable(VALUE_KEY, deviceBean);
            jumpToTarget(BindChooseWiFiActivity.class, bundle);

        }
        // Runs on both paths, including a failed class lookup, so the user leaves this screen
        // either way.
        closeActivity();
    }

    /**
     * 点击了重新搜索按钮
     */
    private View.OnClickListener research = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clearing lets previously found devices be listed again after the new scan.
            deviceMap.clear();
            gotoScanAnim();
            //获取扫描的过滤设备
            if (filters == null || filters.isEmpty()) {
                // Filters are refetched only when they are not yet available. Otherwise the saved
                // first filter, which still carries the list, restarts the scan.
                getScanFilter();
            } else {
                //开始扫描
                HeTBindApi.getInstance().getBindApi().startScan(BindApScanActivity.this, filters.get(0), null);
            }
        }
    };

    /**
     * 去扫描动画
     */
    private void gotoScanAnim() {
        hasScanScuess = false;
        // The container holds one child at a time, so each switch removes the previous view first.
        contant.removeAllViews();
        contant.addView(apSearchView.toView());
    }

    /**
     * 去扫描列表
     */
    private void gotoScanListAnim() {
        if (!hasScanScuess) {
            hasScanScuess = true;
            contant.removeAllViews();
            contant.addView(apSearchSucessView.toView());
        }
    }

    /**
     * 去扫描失败动画
     */
    private void gotoScanFailedAnim() {
        hasScanScuess = false;
        contant.removeAllViews();
        contant.addView(apSearchFailedView.toView());
    }

    /**
     * 匹配设备
     */
    private DeviceProductBean toMatchDevice(DeviceProductBean deviceBean) {

        // Returns a copy of the filter bean with the scanned device's AP SSID, MAC, name and
        // code, so two devices of the same type and subtype each keep their own.
        if (filters == null || filters.isEmpty()) return null;
        // Filter entries are never modified here. Null is returned when no type and subtype pair
        // matches, and the caller then ignores the device.
        for (DeviceProductBean device : filters) {
            if (device.getDeviceTypeId() == deviceBean.getDeviceTypeId() && device.getDeviceSubtypeId() == deviceBean.getDeviceSubtypeId()) {
                DeviceProductBean match = device.clone();
                match.setApSsid(deviceBean.getApSsid());
                match.setDeviceMacAddr(deviceBean.getDeviceMacAddr());
                match.setProductName(deviceBean.getProductName());
                match.setProductCode(deviceBean.getProductCode());
                return match;
            }
        }
        return null;
    }

    public void onManualMode(View view) {

        // Order matters: the UI SDK's bind runs first, then the bind screens are finished and the
        // scan stopped. Any reflection failure prints its stack trace and skips the last two
        // steps.
        try {
            HetNewBindSdkManager.getInstance().callManualModel();
            HetNewBindSdkManager.getInstance().release();
            HeTBindApi.getInstance().getBindApi().stopScan();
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
}
