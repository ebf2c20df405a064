/*
 * Runs one device-binding session on screen. It reads the target device and Wi-Fi info from the
 * launching intent, registers scan and bind listeners on the shared bind API, and starts either a
 * scan or a direct bind, chosen by the device's bind mode and auto-bind flag. Scan results are
 * de-duplicated by MAC address in a map, sorted into a list and shown in a recycler view. A tapped
 * item, a QR-code MAC match, or the first device in modes without a list is then bound, and the
 * list is swapped for a ripple animation and a step timeline. The isBinding flag stops scan
 * updates, item taps and startBind once a bind is under way; success fades the ripple, closes
 * earlier setup screens and reports the result, while failure moves to a failure screen.
 */
package com.calsalio.bind.ui.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.basic.utils.ActivityManager;
import com.calsalio.bind.logic.api.ApiBind;
import com.calsalio.bind.logic.api.bind.ModuleManager;
import com.calsalio.bind.logic.api.bind.modules.ap.callback.NetWorkConnectListener;
import com.calsalio.bind.logic.api.bind.modules.ble.BleModuleManager;
import com.calsalio.bind.logic.bean.SSidInfoBean;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.bind.logic.constant.BindMode;
import com.calsalio.bind.logic.sdk.callback.OnBindListener;
import com.calsalio.bind.logic.sdk.callback.OnScanListener;
import com.calsalio.bind.ui.HetBindUiSdkManager;
import com.calsalio.bind.ui.R;
import com.calsalio.bind.ui.adpter.DeviceScanAdpter;
import com.calsalio.bind.ui.base.BaseBindActivity;
import com.calsalio.bind.ui.language.HeTBindLanguageSDK;
import com.calsalio.bind.ui.utils.ApFitManager;
import com.calsalio.bind.ui.widget.binding.DevBindingView;
import com.calsalio.bind.ui.widget.dlg.BindAlertDialog;
import com.calsalio.bind.ui.widget.dlg.SucessAlertDialog;
import com.calsalio.bind.ui.widget.progressbar.BindProgressBar;
import com.calsalio.bind.ui.widget.ripple.RippleBackground;
import com.calsalio.log.Logc;
import com.calsalio.module.api.ModuleApiService;
import com.calsalio.module.api.bind.IBindSucessInterceptor;
import com.calsalio.module.api.bind.OnBindInterceptotListaner;
import com.calsalio.newbind.ui.activity.BindChooseWiFiActivity;
import com.calsalio.newbind.ui.util.BindConst;
import com.calsalio.recyclerview.XRecyclerView;
import com.calsalio.recyclerview.recycler.BaseRecyclerViewAdapter;
import com.calsalio.ui.sdk.BaseAbstractDialog;
import com.calsalio.ui.sdk.CommonDialog;
import com.calsalio.ui.sdk.CommonSaveDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.functions.Action1;

public class DeviceScanActivity extends BaseBindActivity {

    /**
     * Wi-Fi details handed over by the previous screen. They are passed unchanged to every
     * startScan call and to the failure screen, and stay null when the intent has no extras.
     */
    private SSidInfoBean sSidInfoBean = null;
    private BindAlertDialog loadingDlg;
    private RippleBackground rl_ripple;
    private LinearLayout view_step;
    private BindProgressBar bar_scanning;
    private XRecyclerView mRecyclerView;
    private DeviceScanAdpter scanAdpter;
    private DevBindingView bindingView;
    /**
     * Acquired in initPowerManager and released in onDestroy, so the screen stays awake for the
     * whole scan and bind.
     */
    private PowerManager.WakeLock wakeLock;
    private TextView tv_caption, tv_type;
    private LinearLayout ll_bind_scanning, ll_bind_success;

    /**
     * The scanning header, looked up in initRecyclerView. disableTextProgress reads it directly,
     * so initRecyclerView must run before any scan or bind callback hides the header.
     */
    private View header = null;
    /**
     * 扫描出来的设备列表
     */
    private List<DeviceProductBean> list = new ArrayList<>();
    /**
     * 用于去除重复
     */
    private HashMap<String, DeviceProductBean> deviceMap = new HashMap<>();

    /**
     * Becomes true when a bind starts. Scan updates, item taps and startBind return early while it
     * is set, and only reStartScan clears it again.
     */
    private boolean isBinding = false;

    /**
     * Millisecond timestamps used only for timing logs. scanstart to scanend measures scan start
     * to bind start, and bindstart to bindend measures bind start to success; each pair is zeroed
     * after it is logged.
     */
    private long scanstart = 0;
    private long scanend = 0;
    private long bindstart = 0;
    private long bindend = 0;

    @Override
    public int getLayoutId() {
        return R.layout.bind_device_scan_activity;
    }

    @Override
    public void initView() {
        super.initView();
        setTopTitle(getResources().getString(R.string.bind_top_sanning));
        registerNetworkListener();
        // With no extras, currentDevice keeps whatever value it already had; startScan does
        // nothing when it is null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            sSidInfoBean = (SSidInfoBean) bundle.getSerializable("SSidInfoBean");
            currentDevice = (DeviceProductBean) bundle.getSerializable("DeviceProductBean");
        }

        bar_scanning = (BindProgressBar) findViewById(R.id.bar_scanning);
        // setTextProgress ignores the call while the bar is missing or hidden.
        setTextProgress(0);
        rl_ripple = (RippleBackground) findViewById(R.id.rl_ripple);
        view_step = (LinearLayout) findViewById(R.id.view_step);
        LinearLayout timeline_view = (LinearLayout) findViewById(R.id.timeline_id);
        // The timeline wrapper whose steps onBindState marks as done and onBindFailed marks as
        // failed.
        bindingView = new DevBindingView(timeline_view);
        tv_caption = (TextView) findViewById(R.id.tv_caption);
        tv_type = (TextView) findViewById(R.id.tv_type);
        ll_bind_scanning = (LinearLayout) findViewById(R.id.ll_bind_scanning);
        ll_bind_success = (LinearLayout) findViewById(R.id.ll_bind_success);
        // Both listeners are registered on the shared bind API before startScan, so the first
        // callbacks reach this screen.
        com.calsalio.bind.logic.HeTBindApi.getInstance().getBindApi().setOnBindListener(onBindListener);
        com.calsalio.bind.logic.HeTBindApi.getInstance().getBindApi().setOnScanListener(onScanListener);
        initRecyclerView();
        initLoadingDialog();
        initPowerManager();

        // Must come last, because startScan can call showBindDialog and disableRecycleView, which
        // need the views, the adapter and the header set up above.
        startScan();
    }

    @Override
    public void onBackPressed() {
        // After the normal back handling, the Wi-Fi listener is removed and the screen is closed.
        super.onBackPressed();
        unregisterNetworkListener();
        closeActivity();
    }

    @Override
    protected void onLoginoutListener(String message) {
        super.onLoginoutListener(message);
        // A forced logout is reported to the bind API as a bind failure carrying the logout
        // message.
        com.calsalio.bind.logic.HeTBindApi.getInstance().getBindApi().bindFailed(message);
    }

    private void initPowerManager() {
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // FULL_WAKE_LOCK keeps the screen on at full brightness. It is acquired with no timeout,
        // so it holds until onDestroy releases it.
        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "TAG");
        wakeLock.acquire();
    }

    private void setTextProgress(final int progress) {
        // No-op after onDestroy nulls the bar, or while the bar is hidden, so late progress
        // callbacks are harmless.
        if (bar_scanning == null || bar_scanning.getVisibility() == View.GONE) {
            return;
        }

        bar_scanning.setProgress(progress);
    }

    private void disableTextProgress() {
        // Hides the scanning header. The visibility check avoids setting GONE again when it is
        // already hidden.
        if (header.getVisibility() != View.GONE) {
            header.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the list and empties the adapter. The list and deviceMap fields are left intact, so
     * the next list update rebuilds the adapter from them.
     */
    private void disableRecycleView() {
        if (mRecyclerView.getVisibility() != View.GONE) {
            mRecyclerView.setVisibility(View.GONE);
        }
        scanAdpter.clear();
    }

    private void enableRecycleView() {
        // Showing the list always hides the progress header, so the two never show together after
        // a list update.
        if (mRecyclerView.getVisibility() != View.VISIBLE) {
            mRecyclerView.setVisibility(View.VISIBLE);
        }
        disableTextProgress();
    }

    private void inableTextProgress() {
        // The reverse of showBindDialog: it stops and hides the ripple and step views and shows
        // the scanning header again. reStartScan uses it before a fresh scan.
        if (rl_ripple.getVisibility() != View.GONE) {
            rl_ripple.stopRippleAnimation();
            rl_ripple.setVisibility(View.GONE);
            view_step.setVisibility(View.GONE);
        }
        if (ll_bind_scanning.getVisibility() != View.VISIBLE) {
            ll_bind_scanning.setVisibility(View.VISIBLE);
        }
    }

    private void showBindDialog() {
        // Switches the screen from scanning to binding: it clears and hides the list, hides the
        // header, changes the title and starts the ripple before filling the caption and type
        // lines.
        disableRecycleView();
        disableTextProgress();
        setTopTitle(getResources().getString(R.string.bind_top_binding));
        rl_ripple.setVisibility(View.VISIBLE);
        view_step.setVisibility(View.VISIBLE);
        rl_ripple.startRippleAnimation();
        // In QR mode the caption defaults to the BLE text and is replaced for IMEI, MAC and Zigbee
        // bind types, and the type line shows the device MAC. Other modes show the product name
        // and product code.
        if (currentDevice.getBindMode() == BindMode.QRCODE) {
            tv_caption.setText(getString(R.string.bind_ble_device));
            if (currentDevice.getBindType() == BindConst.BIND_TYPE_IMEI) {
                tv_caption.setText(getString(R.string.bind_gsm_device));
            }
            else if (currentDevice.getBindType() == BindConst.BIND_TYPE_MAC) {
                tv_caption.setText(getString(R.string.bind_android_device));

            }
            else if (currentDevice.getBindType() == BindConst.BIND_TYPE_ZIGBEE) {
                tv_caption.setText(getString(R.string.bind_zigbee_device));
            }
            tv_type.setText(currentDevice.getDeviceMacAddr());

        } else {
            String devName = currentDevice.getProductName();
            //在外部设定了名称，则使用外部的
            String uiDevName = HeTBindLanguageSDK.getInstance().transDevName(devName);
            if (!TextUtils.isEmpty(uiDevName)) {
                devName = uiDevName;
            }

            tv_caption.setText(devName);
            tv_type.setText(currentDevice.getProductCode());
        }
    }

    private void initLoadingDialog() {
        loadingDlg = new BindAlertDialog(this);
        // A back key on the loading dialog asks for confirmation through showKeyBackAlert instead
        // of closing straight away.
        loadingDlg.setOnKeyBack(new BindAlertDialog.OnKeyBack() {
            @Override
            public void onClose() {
                showKeyBackAlert();
            }
        });
    }

    private void showKeyBackAlert() {
        showMsgWithTwoButtonAlertDialog(getResources().getString(R.string.bind_bindding_over),
                getResources().getString(R.string.bind_over_bind), getResources().getString(R.string.bind_cancel),
                new BaseAbstractDialog.CommonDialogCallBack() {
                    @Override
                    public void onCancelClick() {
                        // Cancelling sets the loading dialog's back count to zero and leaves the
                        // bind running.
                        loadingDlg.setBackCount(0);
                    }

                    @Override
                    public void onConfirmClick(String... contents) {
                        // Confirming stops the scan. In QR mode the screen closes; in BLE mode a
                        // fresh scan starts under the scanning title; every other mode closes.
                        loadingDlg.hideProgressDialog();
                        com.calsalio.bind.logic.HeTBindApi.getInstance().getBindApi().stopScan();
                        if (currentDevice.getBindMode() == BindMode.QRCODE) {
                            closeActivity();
                            return;
                        }
                        if (isBle()) {
                            setTopTitle(getResources().getString(R.string.bind_top_sanning));
                            reStartScan();
                        } else {
                            closeActivity();
                        }
                    }
                });
    }

    /**
     * 开始
     */
    private void startScan() {
        //如果有直接绑定报可以无需扫描列表 autobind
        if (currentDevice != null) {
            // Auto-bind skips the list entirely: the adapter is emptied and currentDevice itself
            // is passed to startBind.
            if (currentDevice.isAutoBind()) {

                disableRecycleView();
                startBind(currentDevice);
            } else {

                // All four timers are cleared and the scan start time is recorded, to be logged
                // later by startBind.
                bindstart = 0;
                bindend = 0;
                scanstart = 0;
                scanend = 0;
                scanstart = System.currentTimeMillis();
                // Dispatch by mode. NORMAL scans with the Wi-Fi info. QRCODE first shows the bind
                // view, then uses a QR bind when the module id is 1, a direct bind for MAC or IMEI
                // types, and otherwise sets module id 16 and scans. BLE also sets module id 16 and
                // scans. Any other mode starts nothing.
                if (currentDevice.getBindMode() == BindMode.NORMAL) {
                    //正常扫描流程
                    com.calsalio.bind.logic.HeTBindApi.getInstance().getBindApi().startScan(this, currentDevice, sSidInfoBean);
                } else if (currentDevice.getBindMode() == BindMode.QRCODE) {
                    showBindDialog();

                    if (currentDevice.getModuleId() == 1) {
                        com.calsalio.bind.logic.HeTBindApi.getInstance().getBindApi().qrbind(currentDevice);

                    } else if (BindConst.isBindTypeMacOrIMEI(currentDevice.getBindType())) {
                        com.calsalio.bind.logic.HeTBindApi.getInstance().getBindApi().macAndImeiBind(currentDevice);
                    } else {
                        currentDevice.setModuleId(16);
                        com.calsalio.bind.logic.HeTBindApi.getInstance().getBindApi().startScan(this, currentDevice, sSidInfoBean);
                    }
                } else if (currentDevice.getBindMode() == BindMode.BLE) {
                    currentDevice.setModuleId(16);
                    com.calsalio.bind.logic.HeTBindApi.getInstance().getBindApi().startScan(this, currentDevice, sSidInfoBean);
                }
            }
        }

    }

    private void reStartScan() {
        // Full reset before scanning again. Because deviceMap is cleared, devices that were
        // already listed are accepted again as new entries.
        isBinding = false;
        deviceMap.clear();
        list.clear();
        scanAdpter.clear();
        inableTextProgress();
        startScan();
    }

    @Override
    protected void onDestroy() {
        // The collections and adapter are cleared first, and the bar is destroyed and nulled so
        // that later setTextProgress calls do nothing. The bind API singleton is released before
        // super.onDestroy, and the wake lock is released last.
        deviceMap.clear();
        list.clear();
        scanAdpter.clear();
        scanAdpter.release();
        if (bar_scanning != null) {
            bar_scanning.onDestroy();
            bar_scanning = null;
        }
        com.calsalio.bind.logic.HeTBindApi.getInstance().release();
        super.onDestroy();
        if (wakeLock != null) {
            wakeLock.release();
        }

    }

    private boolean showSuceuss() {
        SucessAlertDialog dialog = new SucessAlertDialog(this);
        dialog.showProgressDialog();
        return true;
    }

    private void showSucessAlertDialog(final DeviceBean bean) {
        if (loadingDlg != null) {
            loadingDlg.hideProgressDialog();
        }
        final CommonSaveDialog dialog = new CommonSaveDialog(this);
        dialog.setContentView(R.layout.bind_binding_sucess);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        if (showSuceuss()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    HetBindUiSdkManager.getInstance().onSucess(bean, 2);
                    ActivityManager.getInstance().finishActivity(DeviceInputWiFiActivity.class);
                    ActivityManager.getInstance().finishActivity(DeviceTypeActivity.class);
                    closeActivity();
                    dialog.dismiss();
                }
            }, 1000);
        }
    }


    /**
     * A title-only dialog with confirm and cancel buttons that cannot be dismissed by touching
     * outside it; clicks go to the given callback.
     */
    private void showMsgWithTwoButtonAlertDialog(String title, String confirmText, String cancleText, BaseAbstractDialog.CommonDialogCallBack mDialogCallBack) {
        CommonDialog cdialog = new CommonDialog(this);
        cdialog.setDialogType(CommonDialog.DialogType.OnlyTitle);
        cdialog.setTitle(title);
        cdialog.setConfirmText(confirmText);
        cdialog.setCancleText(cancleText);
        cdialog.setCanceledOnTouchOutside(false);
        cdialog.setCommonDialogCallBack(mDialogCallBack);
        cdialog.show();
    }

    /**
     * A title-plus-message dialog with two buttons. It returns the callback it was given, so the
     * caller can also pass it to the test API.
     */
    private BaseAbstractDialog.CommonDialogCallBack showTitleMsgTwoButtonAlertDialog(String title, String content, String confirmText, String cancleText, BaseAbstractDialog.CommonDialogCallBack mDialogCallBack) {
        CommonDialog cdialog = new CommonDialog(this);
        cdialog.setDialogType(CommonDialog.DialogType.TitleWithMes);
        cdialog.setTitle(title);
        cdialog.setMessage(content);
        cdialog.setMessageGravity(Gravity.CENTER);
        cdialog.setConfirmText(confirmText);
        cdialog.setCanceledOnTouchOutside(false);
        cdialog.setCancleText(cancleText);
        cdialog.setCommonDialogCallBack(mDialogCallBack);
        // The back key skips the callbacks: it dismisses the dialog, finishes the Wi-Fi input
        // screen and closes this one. Returning true consumes the key, and other keys return false
        // for default handling.
        cdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    ActivityManager.getInstance().finishActivity(DeviceInputWiFiActivity.class);
                    closeActivity();
                    return true;
                }
                return false;
            }
        });
        cdialog.show();
        return mDialogCallBack;
    }

    /**
     * Same as the two-button variant, but the cancel button is hidden so only confirm is offered.
     * The back key is handled the same way.
     */
    private BaseAbstractDialog.CommonDialogCallBack showTitleMsgOneButtonAlertDialog(String title, String content, String confirmText, BaseAbstractDialog.CommonDialogCallBack mDialogCallBack) {
        CommonDialog cdialog = new CommonDialog(this);
        cdialog.setDialogType(CommonDialog.DialogType.TitleWithMes);
        cdialog.setTitle(title);
        cdialog.setMessage(content);
        cdialog.setMessageGravity(Gravity.CENTER);
        cdialog.setConfirmText(confirmText);
        cdialog.setCanceledOnTouchOutside(false);
        cdialog.setCancleVisiable(View.GONE);
        cdialog.setCommonDialogCallBack(mDialogCallBack);
        cdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    ActivityManager.getInstance().finishActivity(DeviceInputWiFiActivity.class);
                    closeActivity();
                    return true;
                }
                return false;
            }
        });
        cdialog.show();

        return mDialogCallBack;
    }

    /**
     * Receives scan batches, progress and failures from the bind API. Each batch takes one of
     * three paths, chosen by bind mode and module type.
     */
    private OnScanListener onScanListener = new OnScanListener() {
        @Override
        public void onUpdateScanList(DeviceProductBean... devices) {
            // Batches that arrive after a bind has started are dropped.
            if (isBinding) {
                return;
            }
            //二维码方式下，只绑定MAC与二维码一致的设备
            if (currentDevice.getBindMode() == BindMode.QRCODE) {
                // QR mode binds the first device whose BLE MAC equals the QR MAC, ignoring case
                // (for example "AA:BB" matches "aa:bb"). If the batch has no match, the scan fails
                // at once. Each device here must carry a BLE bean.
                for (DeviceProductBean bean : devices) {
                    if (bean.getBleBean().getMac().equalsIgnoreCase(currentDevice.getDeviceMacAddr())) {
                        isBinding = true;
                        bind(bean);
                        return;
                    }
                }
                onScanFailed("device not find!");
                return;
            } else if (isBle() || isAp() || isHyBird() || isBleWiFi()) {
                System.err.println("uu ########### 展示扫描列表 " + currentDevice.getModuleId());
                for (DeviceProductBean device : devices) {
                    // The MAC is the de-duplication key, so null devices and devices without a MAC
                    // are skipped.
                    if (device == null || TextUtils.isEmpty(device.getDeviceMacAddr())) {
                        continue;
                    }
                    // A MAC already in the map is ignored, so the first bean seen for a MAC is the
                    // one kept. filterDeviceType accepts every device in BLE mode and otherwise
                    // needs the type and subtype to match.
                    if (!deviceMap.keySet().contains(device.getDeviceMacAddr()) && filterDeviceType(device)) {
                        deviceMap.put(device.getDeviceMacAddr(), device);

                        // For devices with a known product id, the server is asked whether the
                        // device is already bound. The success callback gets the MAC back, flags
                        // that entry, then rebuilds and re-sorts the list and refreshes the
                        // adapter.
                        if(device.getProductId()!=0) {
                            com.calsalio.bind.logic.HeTBindApi
                                    .getInstance().getDataApi().isBind(device.getProductId(), device.getDeviceMacAddr(), new Action1<String>() {
                                @Override
                                public void call(String macAddress) {
                                    DeviceProductBean findDevice = deviceMap.get(macAddress);
                                    if (findDevice != null) {
                                        findDevice.setIsBind(true);
                                        list.clear();
                                        list.addAll(deviceMap.values());
                                        Collections.sort(list);
                                        scanAdpter.setListAll(list);
                                        scanAdpter.notifyDataSetChanged();
                                    }
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    throwable.printStackTrace();
                                    System.err.println("uu #######isBind.Throwable " + throwable.getMessage());
                                }
                            });
                        }
                    }
                }
                // The list is rebuilt from the whole map on each batch. An empty map returns here,
                // which also skips the header hiding at the end, so the progress header stays on
                // screen.
                list.clear();
                list.addAll(deviceMap.values());
                if (list.isEmpty()) {
                    return;
                }

                // Sorting uses DeviceProductBean's natural order, so the list order is steady
                // across batches.
                Collections.sort(list);
                scanAdpter.setListAll(list);
                enableRecycleView();
                // The test API receives the raw batch, including any entries that were skipped
                // above.
                com.calsalio.bind.logic.HeTBindApi.getInstance().getTestApi().scanResult(devices);
            } else {
                // Modes without a list bind the first device of the batch straight away through
                // startBind.
                System.err.println("uu ########### 不展示扫描列表 " + currentDevice.getModuleId());
                disableRecycleView();
                startBind(devices);
            }
            // Reached by the list and direct-bind paths only; the QR path returns earlier.
            disableTextProgress();
        }

        @Override
        public void onScanProgress(int progress) {
            // At 100 percent, in modes other than BLE and BLE-WiFi, an empty adapter list counts
            // as a failed scan. For example, an AP scan that reaches 100 with nothing listed shows
            // the rescan dialog. The local list shadows the field and is read from the adapter.
            setTextProgress(progress);
            if (progress == 100 && !isBle() && !isBleWiFi()) {
                List<DeviceProductBean> list = scanAdpter.getList();
                if (list == null || list.isEmpty()) {
                    onScanFailed("list is null");
                }
            }
        }

        @Override
        public void onScanFailed(final String reason) {
            // Logs the reason and offers rescan or exit. Exit stops the scan, finishes the Wi-Fi
            // input screen and closes this one. Rescan stops the scan, then starts a fresh one in
            // BLE mode or closes in any other mode.
            Logc.e(Logc.HetLogRecordTag.DEVICE_BIND_ERROR,rl_ripple.getVisibility()+"uu===== DeviceScanActivity onScanFailed "+reason);
            BaseAbstractDialog.CommonDialogCallBack commonDialogCallBack = showTitleMsgTwoButtonAlertDialog(getResources().getString(R.string.bind_scanning_failed), getResources().getString(R.string.bind_scanning_do_rescan), getResources().getString(R.string.bind_scanning_rescan), getResources().getString(R.string.bind_exit), new BaseAbstractDialog.CommonDialogCallBack() {
                @Override
                public void onCancelClick() {
                    com.calsalio.bind.logic.HeTBindApi.getInstance().getBindApi().stopScan();
                    ActivityManager.getInstance().finishActivity(DeviceInputWiFiActivity.class);
                    closeActivity();
                }

                @Override
                public void onConfirmClick(String... contents) {
                    com.calsalio.bind.logic.HeTBindApi.getInstance().getBindApi().stopScan();
                    if (isBle()) {
                        reStartScan();
                    } else {
                        closeActivity();
                    }
                }
            });
            // The same callback is handed to the test API.
            com.calsalio.bind.logic.HeTBindApi.getInstance().getTestApi().scanFailed(commonDialogCallBack);

            // The header, the list and any running ripple are hidden, so only the dialog remains.
            disableTextProgress();
            disableRecycleView();
            if (rl_ripple.getVisibility() == View.VISIBLE) {
                rl_ripple.setVisibility(View.GONE);
                view_step.setVisibility(View.GONE);
                rl_ripple.stopRippleAnimation();
            }
        }
    };

    /**
     * 开始绑定
     *
     * @param devices
     */
    public void startBind(DeviceProductBean... devices) {
        // Returns early if a bind is already in progress.
        if (isBinding) {
            return;
        }
        // The flag is set before the length check, so later scan batches are dropped from here on.
        isBinding = true;
        if (devices.length > 0) {
            // Only the first device is bound; any others in the array are ignored.
            DeviceProductBean bean = devices[0];
            try {
                showBindDialog();
                // Logs the time from scan start to bind start, then starts the bind timer that
                // showBindSuccess reads.
                scanend = System.currentTimeMillis();

                Logc.d("==uutime 从扫描到开始绑定耗时："+(scanend- scanstart)+" 毫秒");

                scanstart=0;
                scanend = 0;
                bindstart = System.currentTimeMillis();
                com.calsalio.bind.logic.HeTBindApi.getInstance().getBindApi().bind(bean);
            } catch (Exception e) {
                tips(e.getMessage());
                e.printStackTrace();
                onBindListener.onBindFailed(e.getMessage());
            }
        }
    }

    /**
     * Receives bind progress, step states and the final result from the bind API.
     */
    private OnBindListener onBindListener = new OnBindListener() {

        @Override
        public void onBindProgress(int bindProgress) {
            // The text updates only while the loading dialog is showing. The progress value and a
            // literal percent sign are the two format arguments.
            if (loadingDlg != null && loadingDlg.isShowing()) {
                String content = String.format(getResources().getString(R.string.bind_bindding_text), bindProgress, "%");
                loadingDlg.setContent(content);
            }
        }

        @Override
        public void onBindSucess(final DeviceBean device) {
            Logc.i("############### 绑定成功");
            disableTextProgress();
            disableRecycleView();
            // After a 1000 ms delay on the main looper, the step view is hidden and the success
            // animation starts.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    view_step.setVisibility(View.GONE);
                    showBindSuccess(device);
                }
            }, 1000);
        }

        @Override
        public void onBindFailed(String failMsg) {
            // Hides the list and header, closes the loading dialog, stops scanning and marks the
            // timeline as failed before the delayed move to the failure screen.
            disableTextProgress();
            disableRecycleView();
            if (loadingDlg != null) {
                Logc.e(Logc.HetLogRecordTag.DEVICE_BIND_ERROR, "uuonBindFailed 关闭loading "+failMsg+"\r\n "+ModuleManager.getInstance().getBindFailedReason());
                loadingDlg.hideProgressDialog();
            }
            com.calsalio.bind.logic.HeTBindApi.getInstance().getBindApi().stopScan();
            if (bindingView != null) {
                bindingView.showFailed();
            }
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    Bundle bundle = new Bundle();
                    // currentDevice is changed in place. The BLE bean is removed before the device
                    // and Wi-Fi info are placed in the bundle for DeviceBindFailedActivity, and
                    // this screen then closes after 500 ms.
                    currentDevice.setBleBean(null);
                    bundle.putSerializable("DeviceProductBean", currentDevice);
                    bundle.putSerializable("SSidInfoBean", sSidInfoBean);
                    jumpToTarget(DeviceBindFailedActivity.class, bundle);
                    closeActivity();
                }
            }, 500);
        }

        @Override
        public void onBindState(int state, String msg) {
            if (bindingView != null) {
                // States 2, 3 and 4 mark timeline steps one to three as done; any other state
                // leaves the timeline unchanged.
                if (state == 2) {
                    bindingView.showStep1Sucess();
                } else if (state == 3) {
                    bindingView.showStep2Sucess();
                } else if (state == 4) {
                    bindingView.showStep3Sucess();
                }
            }
        }
    };


    /**
     * 展示绑定成功界面
     *
     * @param device
     */
    private void showBindSuccess(final DeviceBean device) {
        // Logs the time from bind start to success and clears the bind timers.
        bindend = System.currentTimeMillis();
        Logc.d("==uutime 从开始绑定到绑定成功耗时："+(bindend- bindstart)+" 毫秒");
        bindstart=0;
        bindend = 0;
        // Fades the ripple from full to 0.1 opacity over 1000 ms. Everything else happens when the
        // fade ends.
        final AlphaAnimation aa = new AlphaAnimation(1, 0.1f);
        aa.setDuration(1000);
        aa.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The ripple and step views are hidden and the success panel is shown. The screens
                // close and the result is reported one second later.
                if (rl_ripple.getVisibility() == View.VISIBLE) {
                    rl_ripple.setVisibility(View.GONE);
                    view_step.setVisibility(View.GONE);
                }
                ll_bind_success.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Finishes the Wi-Fi input, type and type-in-category screens, then closes
                        // this one.
                        ActivityManager.getInstance().finishActivity(DeviceInputWiFiActivity.class);
                        ActivityManager.getInstance().finishActivity(DeviceTypeActivity.class);
                        ActivityManager.getInstance().finishActivity(DeviceTypeInCategoryActivity.class);
                        closeActivity();
                        aa.setAnimationListener(null);
                        // Success interceptors are checked in order. The first non-null one that
                        // returns true takes over, and success is reported only when its
                        // onComplete fires. For example, with two interceptors where the first
                        // returns false and the second true, only the second one's completion
                        // reports.
                        List<IBindSucessInterceptor> interceptors = ModuleApiService.getInstances(
                                IBindSucessInterceptor.class);
                        if (interceptors != null && !interceptors.isEmpty()) {
                            for (IBindSucessInterceptor interceptor : interceptors) {
                                if (interceptor != null && interceptor
                                        .onBindSucessInterceptor(currentDevice.getModuleId(),DeviceScanActivity.this,
                                                new OnBindInterceptotListaner() {
                                                    @Override
                                                    public void onComplete(String result) {
                                                        HetBindUiSdkManager.getInstance().onSucess(device, 2);
                                                    }
                                                })) {
                                    return;
                                }
                            }
                        }
                        // When no interceptor claims the result, success is reported directly with
                        // code 2.
                        HetBindUiSdkManager.getInstance().onSucess(device, 2);

                    }
                }, 1000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        rl_ripple.stopRippleAnimation();
        rl_ripple.startAnimation(aa);
    }

    /**
     * 设置满列表list
     */
    private void initRecyclerView() {
        mRecyclerView = (XRecyclerView) findViewById(R.id.scan_recyclerview);
        //扫描进度所在的头部
        header = findViewById(R.id.ll_bind_scanning);
        // The progress bar is looked up again inside the header, then reset to zero.
        if (header != null) {
            bar_scanning = (BindProgressBar) header.findViewById(R.id.bar_scanning);
        }
        setTextProgress(0);
        //禁用下拉刷新
        mRecyclerView.setPullRefreshEnabled(false);
        // A vertical layout, with pull-to-refresh switched off on the line above.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        scanAdpter = new DeviceScanAdpter(this, R.layout.bind_device_scan_item);
        // The adapter starts with the list field, which onUpdateScanList later refills from the
        // map.
        scanAdpter.setListAll(list);
        mRecyclerView.setAdapter(scanAdpter);
        scanAdpter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object item, final int position) {
                // The tapped row is highlighted and the adapter refreshed before the null and
                // binding checks, so taps still move the highlight while a bind is running.
                scanAdpter.setOnClickItemPosition(position);
                scanAdpter.notifyDataSetChanged();
                if (item == null) {
                    return;
                }

                if (item instanceof DeviceProductBean) {
                    // Reads the list field by position; it holds the same entries that setListAll
                    // gave the adapter.
                    final DeviceProductBean bean = list.get(position);
                    String devName = bean.getProductName();
                    //在外部设定了名称，则使用外部的
                    String uiDevName = HeTBindLanguageSDK.getInstance().transDevName(devName);
                    if (!TextUtils.isEmpty(uiDevName)) {
                        devName = uiDevName;
                    }

                    if (isBinding) {
                        return;
                    }
                    // The chosen product's name and code are copied to currentDevice, so
                    // showBindDialog shows the chosen product.
                    currentDevice.setProductName(devName);
                    currentDevice.setProductCode(bean.getProductCode());
                    isBinding = true;
                    bind(bean);

                }
            }
        });
    }

    private void bind(DeviceProductBean bean) {
        if (bean != null) {
            // Beans with a BLE bind type that either share communication (mergeComm 1) or are in
            // BLE mode have their product id cleared and looked up again by MAC before binding. If
            // their MAC is empty, nothing is bound. All other beans are bound directly.
            int mergeComm = bean.getMergeComm();
            BindMode bindMode = bean.getBindMode();
            if ((mergeComm == 1 || bindMode == BindMode.BLE)
                    && BleModuleManager.isBle(bean.getBindType())) {
                /**
                 * 蓝牙共用Token的，获取蓝牙MAC对应产品的相关信息，进行绑定。
                 */
                bean.setProductId(0);
                if (!TextUtils.isEmpty(bean.getDeviceMacAddr())) {
                    getProductIdByMac(bean);
                }
            } else {
                gotoBind(bean);
            }
        }
    }

    /**
     * Looks up the product id for the bean's MAC on the server and then binds.
     */
    private void getProductIdByMac(final DeviceProductBean item) {
        ApiBind.getInstance()
                .getProductIdByMac(
                        item.getDeviceMacAddr()).subscribe(new Action1<ApiResult<Map>>() {
            @Override
            public void call(ApiResult<Map> mapApiResult) {
                // The result map is keyed by the MAC. Its value is cast to Double and cut down to
                // an int, so 1234.0 becomes 1234.
                int productId =((Double)mapApiResult.getData().get(item.getDeviceMacAddr())).intValue();
                item.setProductId(productId);
                gotoBind(item);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                //获取出错直接绑定。
                gotoBind(item);
            }
        });

    }

    /**
     * 开始绑定设备
     *
     * @param bean
     */
    private void gotoBind(DeviceProductBean bean) {
        // A null bean is ignored. Otherwise the bind view is shown and the bind started, and any
        // exception is turned into onBindFailed.
        if (bean == null) {
            return;
        }
        try {
            showBindDialog();
            com.calsalio.bind.logic.HeTBindApi.getInstance().getBindApi().bind(bean);
        } catch (Exception e) {
            e.printStackTrace();
            tips(e.getMessage());
            onBindListener.onBindFailed(e.getMessage());
        }
    }

    /**
     * 列表过滤
     */
    private boolean filterDeviceType(DeviceProductBean bean) {
        // BLE mode accepts every device. Other modes need a non-null bean and current device, with
        // equal type and subtype ids. For example, type 5 subtype 2 is rejected when the current
        // device is type 5 subtype 3.
        if (isBle()) {
            return true;
        }
        return bean != null
                && currentDevice != null
                && (bean.getDeviceTypeId() == currentDevice.getDeviceTypeId()
                && bean.getDeviceSubtypeId() == currentDevice.getDeviceSubtypeId()) ;
    }


    private void gotoNewBindInputWiFiActivity() {
        if (HetBindUiSdkManager.getInstance().getType() == HetBindUiSdkManager.TYPE_AP) {
            Bundle bundle = new Bundle();
            currentDevice.setBleBean(null);
            bundle.putSerializable("DeviceProductBean", currentDevice);
            jumpToTarget(BindChooseWiFiActivity.class, bundle);
        }
    }

    /**
     * 注册wifi改变的处理
     */
    private void registerNetworkListener() {
        // Nothing is registered unless ApFitManager reports isFit.
        if (!ApFitManager.getInstance().isFit()) {
            return;
        }
        com.calsalio.bind.logic.HeTBindApi.getInstance().getBindApi().setOnNetworkListener(new NetWorkConnectListener(0, 0) {
            @Override
            public void onDeviceConfigComplete(Context context) {
                // Configuration completion only shows a tip; the connected and timeout callbacks
                // below do nothing.
                tips(getResources().getString(R.string.bind_please_jump_mainapp));
            }

            @Override
            public void onNetworkConnected(Context context) {

            }

            @Override
            public void onNetworkConnTimeout(Context context) {

            }

            @Override
            public boolean onConnDeviceApTimeout(Context context, final String ssid) {
                // The tip and dialog are built inside runOnUiThread, so the callback's own thread
                // does not matter.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        String tip = getResources().getString(R.string.bind_please_conn_ap) + ssid;
                        DeviceProductBean bean = com.calsalio.bind.logic.HeTBindApi.getInstance().getBindApi().getTargetDevice();
                        // When the target device has an AP password, it is added to the tip after
                        // a comma.
                        if (bean != null && !TextUtils.isEmpty(bean.getApPassword())) {
                            tip += ",";
                            tip += getResources().getString(R.string.bind_please_conn_ap_pass) + bean.getApPassword();
                        }

                        Logc.i("==onConnDeviceApTimeout:" + tip);


                        // The single confirm button opens the system Wi-Fi settings through
                        // ApFitManager.
                        showTitleMsgOneButtonAlertDialog(getResources().getString(R.string.bind_reminder), tip,
                                getResources().getString(R.string.bind_togo_conn_ap), new BaseAbstractDialog.CommonDialogCallBack() {
                                    @Override
                                    public void onConfirmClick(String... contents) {
                                        ApFitManager.getInstance().gotoWiFiSetting(DeviceScanActivity.this);
                                    }

                                    @Override
                                    public void onCancelClick() {

                                    }
                                });
                    }
                });


                return true;
            }
        });
    }

    /**
     * 注销wifi监听
     */
    private void unregisterNetworkListener() {
        // Uses the same isFit check as registration, so the listener is cleared only when it was
        // set.
        if (!ApFitManager.getInstance().isFit()) {
            return;
        }
        com.calsalio.bind.logic.HeTBindApi.getInstance().getBindApi().setOnNetworkListener(null);
    }

}
