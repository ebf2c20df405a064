/*
 * Collects the router SSID and password a device needs before binding, then hands off to the scan
 * screen. initView reads the device from the intent and picks a module interceptor by module id.
 * It shows or hides the password area according to the bind type, loads a guide page into the
 * WebView, and subscribes to WiFi status so the SSID and password fields fill in by themselves.
 * Pressing start runs onStartBind, then Bluetooth and location-permission checks for BLE types,
 * then startBind, which requires location services. After that gotoScanActivity, an optional
 * interceptor and jumpToScanActivity save the credentials and open DeviceScanActivity. Results
 * from the Bluetooth and location settings screens come back through onActivityResult, which only
 * reports them.
 */
package com.calsalio.bind.ui.ui;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.utils.SystemInfoUtils;
import com.calsalio.basic.utils.permissions.RxPermissions;
import com.calsalio.bind.logic.HeTBindApi;
import com.calsalio.bind.logic.api.bind.modules.ap.ApModuleManager;
import com.calsalio.bind.logic.api.bind.modules.ap.utils.WifiUtils;
import com.calsalio.bind.logic.api.bind.modules.ble.BleModuleManager;
import com.calsalio.bind.logic.bean.SSidInfoBean;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.bind.logic.utils.BindUtil;
import com.calsalio.bind.logic.utils.Utils;
import com.calsalio.bind.ui.HetBindUiSdkManager;
import com.calsalio.bind.ui.Log.LogAgent;
import com.calsalio.bind.ui.R;
import com.calsalio.bind.ui.base.BaseBindActivity;
import com.calsalio.bind.ui.widget.edittext.HidePwdEditText;
import com.calsalio.bluetoothbase.utils.BleUtil;
import com.calsalio.log.Logc;
import com.calsalio.module.api.ModuleApiService;
import com.calsalio.module.api.interceptor.DevGuideArgsBean;
import com.calsalio.module.api.interceptor.IWiFiInputActivityInterceptor;
import com.calsalio.module.api.interceptor.OnWiFiInoutActivityCallback;
import com.calsalio.module.api.interceptor.WiFiInputParamBean;
import com.calsalio.ui.sdk.BaseAbstractDialog;
import com.calsalio.ui.sdk.CommonDialog;

import java.util.List;

import rx.functions.Action1;

public class DeviceInputWiFiActivity extends BaseBindActivity {

    /**
     * Request code for the system Bluetooth-enable dialog; it is matched in onActivityResult.
     */
    private final int OPEN_BLE= 0xBE;

    /**
     * Request code for the location settings screen; it is matched in onActivityResult.
     */
    private int SETTING_GPS=3;

    private CheckBox savepas;

    private Button bind_next;

    private TextView tv_ssid;

    private HidePwdEditText et_pass;

    private View bind_wifi_main;

    /**
     * One dialog instance is reused for every prompt. The WiFi status listener dismisses it once
     * an SSID arrives.
     */
    private CommonDialog commonDialog;

    private WebView webview;

    /**
     * The module interceptor whose args carry this device's module id, or null when none matches.
     * It can hide the input area and defer the move to the scan screen.
     */
    private IWiFiInputActivityInterceptor interceptor = null;

    private WebSettings webSetting;

    @Override
    public int getLayoutId() {
        return R.layout.device_input_ssid_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void initView() {
        super.initView();
        setTopTitle(getResources().getString(R.string.bind_type_top_name));
        // Assumes the intent has extras; a missing extras bundle throws here.
        currentDevice= (DeviceProductBean) getIntent().getExtras().getSerializable("DeviceProductBean");

        initWebView();

        Thread.currentThread().getName();
        tv_ssid= (TextView) findViewById(R.id.ssid);
        et_pass= (HidePwdEditText) findViewById(R.id.pass);
        savepas= (CheckBox) findViewById(R.id.remeber);
        bind_wifi_main=findViewById(R.id.bind_wifi_main);
        bind_next= (Button) findViewById(R.id.bind_next);
        // The button starts enabled. The branches below, the password watcher and checkWiFiStatus
        // may disable it later.
        bind_next.setEnabled(true);

        if (currentDevice != null) {
            interceptor = getInterceptor(currentDevice.getModuleId());
        }

        try {
            // Any BLE bind type, or bind type 2, needs no router password, so the input area is
            // hidden. If currentDevice is null this line throws, and the catch shows the message
            // as a tip. In that case the password field gets no watcher or filter.
            boolean isBleWifi= BleModuleManager.isBle(currentDevice.getBindType())||currentDevice.getBindType() == 2;
            if (isBleWifi) {
                bind_wifi_main.setVisibility(View.GONE);
                bind_next.setEnabled(true);
                BindUtil.isBle(this,currentDevice.getBindType());
            }else {
                et_pass.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                        // The button state is recomputed on every edit. The length rule runs after
                        // the character rule, so its result stands unless WiFi is disconnected.
                        if (Utils.isChineseChar(charSequence.toString())) {
                            tips(getResources().getString(R.string.bind_wifi_pass_no_chinese));
                            bind_next.setEnabled(false);
                        } else {
                            bind_next.setEnabled(true);
                        }
                        // Seven characters disable the button; zero or eight and more enable it.
                        // An empty field is allowed, presumably for open networks.
                        if (charSequence == null || (charSequence.length() < 8 && charSequence.length() != 0)) {
                            bind_next.setEnabled(false);
                        } else {
                            bind_next.setEnabled(true);
                        }

                        if (!Utils.isWifiConnected(DeviceInputWiFiActivity.this)) {
                            bind_next.setEnabled(false);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                    }
                });
                // Rejects any inserted text that contains Chinese characters by replacing it with
                // an empty string, so such characters never reach the field.
                et_pass.setFilters(new InputFilter[]{new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end,
                                               Spanned dest, int dstart, int dend) {
                        Logc.d("len-" + source.length() + "-start-" + start + "-end-" + end + "-dstart-" + dstart + "-dend-" + dend);
                        if (Utils.isChineseChar(source.toString())) {
                            tips(getResources().getString(R.string.bind_wifi_pass_no_chinese));
                            return "";
                        }
                        return source;
                    }
                }});
            }
        }catch(Exception e){
            e.printStackTrace();
            tips(e.getMessage());
        }
        // 拦截器不需要WiFi输入时，隐藏输入区域
        if (interceptor != null) {
            // This check runs after the bind-type branch, so an interceptor that needs no WiFi
            // input hides the area even for non-BLE types.
            DevGuideArgsBean param = interceptor.getArgs();
            if (param != null && !param.isNeedWiFiInputView()) {
                bind_wifi_main.setVisibility(View.GONE);
                bind_next.setEnabled(true);
            }
        }

        // Loads the guide page for the device asynchronously. The load is skipped for an empty URL
        // or when the WebView was already destroyed. Errors are only printed.
        HeTBindApi.getInstance().getDataApi().getGuideHtmlFiveUrl(new Action1<String>() {
            @Override
            public void call(String url) {

                if(TextUtils.isEmpty(url) || webview == null) return;

                webview.loadUrl(url);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        },currentDevice);


        // On each status update, the SSID and any saved password are copied into the fields and an
        // open prompt is dismissed. The error callback clears the fields and re-runs
        // checkWiFiStatus only if an SSID was showing, so the prompt appears once when the
        // connection is lost.
        HeTBindApi.getInstance().getWiFiInputApi().setOnWiFiStatusListener(this, new Action1<SSidInfoBean>() {
            @Override
            public void call(SSidInfoBean sSidInfoBean) {

                if (sSidInfoBean == null) return;

                tv_ssid.setText(sSidInfoBean.getSsid() == null ? "" : sSidInfoBean.getSsid());
                et_pass.setText(sSidInfoBean.getPass() == null ? "" : sSidInfoBean.getPass());

                if (commonDialog != null) {
                    commonDialog.dismiss();
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                if (!TextUtils.isEmpty(tv_ssid.getText())) {
                    tv_ssid.setText("");
                    et_pass.setText("");
                    checkWiFiStatus();
                }
            }
        });

        // Created after the listener is registered. showTitleMsgTwoButtonAlertDialog also creates
        // a dialog itself if this field is still null.
        commonDialog = new CommonDialog(this);

    }

    /**
     * Applies only to non-BLE flows. With no WiFi, it disables the button and offers the settings
     * screen. When an AP or hybrid module has the phone joined to the device hotspot, it asks the
     * user to switch networks. Otherwise an empty password disables the button.
     */
    private void checkWiFiStatus(){

        if (!isBle()) {
            //没连接WiFi弹Dialog
            if (!Utils.isWifiConnected(this)) {
                bind_next.setEnabled(false);
                showTitleMsgTwoButtonAlertDialog(getResources().getString(R.string.bind_wifi_tips),
                        getResources().getString(R.string.bind_wifi_check_wifi),
                        getResources().getString(R.string.bind_wifi_oh_yes),
                        new BaseAbstractDialog.CommonDialogCallBack() {
                            @Override
                            public void onConfirmClick(String... editValue) {
                                gotoWiFiSetting();
                            }

                            @Override
                            public void onCancelClick() {
                            }
                        });
            } else {

                // The phone must be on the home router, not on the device's own hotspot, because
                // the entered SSID is sent to the device.
                if ((isAp()||ApModuleManager.isHyBird(currentDevice.getModuleId()))&& isApConnected()) {
                    bind_next.setEnabled(false);
                    showTitleMsgTwoButtonAlertDialog(getResources().getString(R.string.bind_wifi_tips),
                            getResources().getString(R.string.bind_wifi_check_wifi_not_ap),
                            getResources().getString(R.string.bind_wifi_oh_yes),
                            new BaseAbstractDialog.CommonDialogCallBack() {
                                @Override
                                public void onConfirmClick(String... editString) {
                                    gotoWiFiSetting();
                                }

                                @Override
                                public void onCancelClick() {
                                }
                            });
                } else {
                    if (et_pass != null && TextUtils.isEmpty(et_pass.getText().toString())) {
                        bind_next.setEnabled(false);
                    }
                }
            }
        } else {
            bind_next.setEnabled(true);
        }

    }

    //当前连接的WiFi是否为设备热点
    private boolean isApConnected() {
        // A substring match. For example, a current SSID of "Dev_A1B2" and a broadcast name of
        // "Dev" gives true. A null SSID or a null device gives false.
        String currentSsid = WifiUtils.getSSid(this);
        if(currentSsid !=null && currentDevice != null && currentSsid.contains(currentDevice.getRadioCastName())){
            return true;
        }else{
            return false;
        }
    }

    private void initWebView() {
        webview = (WebView) findViewById(R.id.bind_webview);
        webview.setHorizontalScrollBarEnabled(false);

        webSetting = webview.getSettings();
        webSetting.setDefaultTextEncodingName("GBK");
        // 设置缓存模式
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 开启Javascript支持
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setJavaScriptEnabled(true);
        // 关闭页面的缩放功能
        webSetting.setSupportZoom(false);
        webSetting.setBuiltInZoomControls(false);
        // 支持内容重新布局
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setAppCacheEnabled(true);

        // 开启DOM storage API 功能
        webSetting.setDomStorageEnabled(true);

        webview.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

    }


    /**
     * A start failure never crashes the screen. Exceptions, including the
     * missing-Bluetooth-hardware one from checkBleSwitch, are shown as tips. BLE and BLE-WiFi
     * types go through the Bluetooth switch and then the location permission. Other types go
     * straight to startBind.
     */
    public void onStartBind(View view) {

        try {
            LogAgent.onEvent(this, UM_ID_AFTER_WIFI_CONFIG);
            if (!isBle()&&!isBleWiFi()) {
                startBind();
            } else {
                if (!checkBleSwitch()) {
                    openBle();
                } else {
                    checkLocationPermission();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            tips(e.getMessage());
        }
    }

    /**
     * Throws when the phone has no BLE support. Otherwise it returns whether Bluetooth is
     * currently on.
     */
    public boolean checkBleSwitch() throws Exception{
        if(!BleUtil.isSupportBle(AppDelegate.getAppContext())){
            throw new Exception("本机没有找到蓝牙硬件或驱动");
        }
        if (BleUtil.isBleEnable(AppDelegate.getAppContext())) {
            return true;
        } else {
            return false;
        }
    }

    private void checkLocationPermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From API 23 on, location permission is requested at runtime before BLE scanning. A
            // grant continues to startBind; a denial only shows a tip, and the user must press
            // start again.
            RxPermissions.getInstance(AppDelegate.getAppContext())
                    .request(Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION)
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean isGrant) {

                            if (isGrant) {
                                Logc.i("@@@@@@@@@@@@@定位权限:申请成功");
                                startBind();
                            } else {
                                Logc.i("@@@@@@@@@@@@@定位权限:申请失败");
                                tips(getResources().getString(R.string.bind_loc_permission_faild));
                            }

                        }
                    });
        } else {
            // Below API 23 the permissions were granted at install time, so binding starts
            // directly.
            startBind();
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful Bluetooth enable is only logged. The bind flow is not resumed from here.
        if(OPEN_BLE==requestCode){
            if (resultCode == Activity.RESULT_OK) {
                Logc.i("@@@@@@@@@@@@@ inoput 蓝牙开启成功");
            }else if (resultCode == Activity.RESULT_CANCELED) {
                tips(getResources().getString(R.string.bind_open_ble_faild));
            }
        }

        // On return from location settings, the screen only reports whether location is still off.
        if(SETTING_GPS==requestCode){
            if (BleUtil.isLocationOff(this)){
                tips(getResources().getString(R.string.bind_open_loc_faild));
            }else{
                Logc.i("============ 打开定位成功");
            }
        }
    }

    private void gotoScanActivity() {
        //获取密码
        String pass = et_pass.getText().toString();

        String ssid = tv_ssid.getText().toString();

        // Checked again here because a password can also arrive through setPassAndScan or the
        // status listener, not only from typing.
        if(Utils.isChineseChar(pass)) {
            tips(getResources().getString(R.string.bind_wifi_pass_no_chinese));
            return;
        }

        // A device with a non-empty QR code skips the module interceptor and goes straight to the
        // scan screen.
        boolean isQrCode = !TextUtils.isEmpty(currentDevice.getQrCode());
        if(isQrCode) {
            jumpToScanActivity(pass);
        }else{
            interceptor(currentDevice.getModuleId(),ssid,pass);
        }
    }

    private void jumpToScanActivity(String pass){

        // The checkbox decides whether saveWiFiPassword keeps the password for next time. The
        // returned SSidInfoBean is what the scan screen receives.
        boolean isSavePas = savepas.isChecked();

        //保存WiFi信息
        SSidInfoBean sSidInfo =HeTBindApi.getInstance().getWiFiInputApi().saveWiFiPassword(pass,isSavePas);
        Bundle bundle = new Bundle();
        bundle.putSerializable("SSidInfoBean", sSidInfo);
        bundle.putSerializable("DeviceProductBean", currentDevice);
        // The WiFi input API is released before leaving, so the status listener stops updating
        // this screen.
        HeTBindApi.getInstance().getWiFiInputApi().onDestroy();

        //去判断拦截器是否消费
        if(HetBindUiSdkManager.getInstance().getInputWifiUiInterceptor()!=null){
            // A global UI interceptor gets the device with its router info attached. If it returns
            // true it has handled navigation, and this screen just finishes without opening
            // DeviceScanActivity.
            currentDevice.setRouter(sSidInfo);
            if(HetBindUiSdkManager.getInstance().getInputWifiUiInterceptor().onItemOnclick(currentDevice)){
                finish();
                return;
            }
        }

        jumpToTarget(DeviceScanActivity.class, bundle);
    }

    private void interceptor(int moduleId, String ssid, final String pass) {

        if (interceptor != null) {
            final WiFiInputParamBean wiFiParamBean = new WiFiInputParamBean(moduleId, this, ssid, pass);

            // A true return means the interceptor has taken over. It later calls onResultCallback,
            // which attaches its result object to currentDevice and continues to the scan screen.
            // A false return continues at once.
            boolean flag = interceptor.onInterceptor(
                    wiFiParamBean,
                    new OnWiFiInoutActivityCallback() {
                        @Override
                        public void onResultCallback(Object object) {
                            currentDevice.setObject(object);
                            jumpToScanActivity(pass);
                        }
                    });

            if (flag) {
                return;
            } else {
                jumpToScanActivity(pass);
            }
        }else{
            jumpToScanActivity(pass);
        }
    }


    private void startBind() {

        // Location services must be on for binding to proceed. If they are off, the user is sent
        // to location settings, whose result onActivityResult only reports.
        if(BleUtil.isLocationOff(this)) {
            tips(getResources().getString(R.string.bind_wifi_turn_on_gps));
            gotoGpsSetting();
        }else {
            gotoScanActivity();
        }
    }

    private void openBle(){
        // For the one model name checked here, the adapter is enabled directly with no result
        // callback. Every other model shows the system dialog, whose answer returns under
        // OPEN_BLE.
        if(SystemInfoUtils.getModelName().equalsIgnoreCase("ZTE B2015")){
            BluetoothAdapter.getDefaultAdapter().enable();
        }else {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent,OPEN_BLE);
        }
    }


    private void gotoWiFiSetting(){
        LogAgent.onEvent(this, UM_ID_SELECT_WIFI);
        // Above API 10 the general settings screen opens; older versions open the wireless
        // settings screen.
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            startActivity(new Intent(Settings.ACTION_SETTINGS));
        } else {
            startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
        }
    }

    public void onWiFiSetting(View view) {
        gotoWiFiSetting();
    }



    /**
     * 标题消息确认/两个按钮Dialog
     *
     * @param title
     * @param msg
     * @param confirmText
     */
    @SuppressWarnings("static-access")
    private void showTitleMsgTwoButtonAlertDialog(String title, String msg, String confirmText,
                                                  BaseAbstractDialog.CommonDialogCallBack commonDialogCallBack) {
        // An existing dialog is dismissed before being reconfigured, so one prompt shows at a
        // time. Only the confirm button acts; cancel just closes it.
        if (commonDialog != null) {
            commonDialog.dismiss();
        } else {
            commonDialog = new CommonDialog(this);
        }

        commonDialog.setDialogType(CommonDialog.DialogType.TitleWithMes);
        commonDialog.setTitle(title);
        commonDialog.setMessage(msg);
        commonDialog.setConfirmText(confirmText);
        commonDialog.setTitleGravity(Gravity.CENTER);
        commonDialog.setMessageGravity(Gravity.CENTER);
        commonDialog.setCanceledOnTouchOutside(false);
        commonDialog.setCancleText(getString(R.string.bind_cancel));
        commonDialog.setCommonDialogCallBack(commonDialogCallBack);

        commonDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(webview != null){
            webview.destroy();
            webview=null;
        }
        // Releases the WiFi input API here too, for the case where the screen closes without
        // reaching jumpToScanActivity.
        HeTBindApi.getInstance().getWiFiInputApi().onDestroy();
    }

    private class HetChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {

        }


    }

    public void gotoGpsSetting(){
        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),SETTING_GPS);
    }


    /**
     * 设置密码,并发起绑定请求
     * @param waringPass
     */
    public void setPassAndScan(String waringPass) {
        // Setting the text runs the password watcher. onStartBind then runs with a null view,
        // which it never reads.
        if(et_pass!=null) {
            et_pass.setText(waringPass);
            onStartBind(null);
        }
    }

    private IWiFiInputActivityInterceptor getInterceptor(int moduleId) {
        // Returns the first registered interceptor whose args carry this module id. Entries with
        // null args are skipped, and null is returned when the list is null, empty or has no
        // match.
        List<IWiFiInputActivityInterceptor> list = ModuleApiService.getInstances(IWiFiInputActivityInterceptor.class);

        if (list == null || list.isEmpty()) {
            return null;
        }

        IWiFiInputActivityInterceptor searchInterceptor = null;

        for (IWiFiInputActivityInterceptor interceptor : list) {
            DevGuideArgsBean param = interceptor.getArgs();
            if (param == null) {
                continue;
            }
            if (param.getModuleId() == moduleId) {
                searchInterceptor = interceptor;
                break;
            }
        }

        return searchInterceptor;

    }

}
