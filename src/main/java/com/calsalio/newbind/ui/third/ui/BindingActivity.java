/*
 * Runs one bind attempt for the base class's currentDevice and swaps the content area between
 * scanning, binding, failed and success views to match. initView reads router info from the
 * "SSidInfoBean" extra, builds the four views and registers bind, scan and step listeners with the
 * SDK. It then calls start, which picks a direct bind, a QR bind or a scan from the auto-bind flag
 * and the bind mode. Scan results either fill the scanning list or go straight to startBind, whose
 * isBinding flag lets only the first call bind. Success is reported to HetNewBindSdkManager before
 * the screen closes.
 */
package com.calsalio.newbind.ui.third.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.LinearLayout;

import com.calsalio.basic.model.DeviceBean;
import com.calsalio.bind.logic.HeTBindApi;
import com.calsalio.bind.logic.api.bind.ModuleManager;
import com.calsalio.bind.logic.bean.SSidInfoBean;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.bind.logic.constant.BindMode;
import com.calsalio.bind.logic.sdk.callback.OnBindListener;
import com.calsalio.bind.logic.sdk.callback.OnScanListener;
import com.calsalio.bind.logic.sdk.callback.OnStepListener;
import com.calsalio.newbind.ui.HetNewBindSdkManager;
import com.calsalio.newbind.ui.R;
import com.calsalio.newbind.ui.base.NewBindBaseActivity;
import com.calsalio.newbind.ui.third.bean.Info;
import com.calsalio.newbind.ui.third.bind.BindFailedView;
import com.calsalio.newbind.ui.third.bind.BindSucessView;
import com.calsalio.newbind.ui.third.bind.BindingView;
import com.calsalio.newbind.ui.third.bind.ScanningView;
import com.calsalio.newbind.ui.third.callback.IRadarClickListener;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.functions.Action1;

/**
 * 配网界面
 */
public class BindingActivity extends NewBindBaseActivity implements BindFailedView.FailedOnClick, IRadarClickListener<Info>{

    private LinearLayout contant;
    private ScanningView scanningView;
    private BindFailedView bindFailedView;
    private BindingView bindingView;
    private BindSucessView bindSucessView;
    /**
     * Set once the success view is shown. While true, gotoBindAnim leaves the content alone;
     * gotoBindFailedAnim clears it.
     */
    private boolean hasBindScuess=false;
    private SSidInfoBean sSidInfoBean=null;
    /**
     * Set by the first startBind and never cleared in this class, so later bind calls and scan
     * updates are ignored.
     */
    private boolean isBinding=false;
    //过滤重复 设备
    private HashMap<String,DeviceProductBean> deviceMap=new HashMap<>();


    private List<DeviceProductBean> list = new ArrayList<>();


    @Override
    public int getLayoutId() {
        return R.layout.activity_binding;
    }

    @Override
    public void initView() {
        super.initView();
        setTopTitle(getResources().getString(R.string.binding_ing));
        Bundle bundle=getIntent().getExtras();
        if(bundle!=null){
            sSidInfoBean=(SSidInfoBean)bundle.getSerializable("SSidInfoBean");
        }
        contant=(LinearLayout)findViewById(R.id.contant);
        scanningView=new ScanningView(this, this);
        bindingView=new BindingView(this);
        bindFailedView=new BindFailedView(this,this);
        bindSucessView=new BindSucessView(this);
        initBind();
        start();
    }

    private void initBind(){
        HeTBindApi.getInstance().getBindApi().setOnBindListener(onBindListener);
        HeTBindApi.getInstance().getBindApi().setOnScanListener(onScanListener);
        HeTBindApi.getInstance().getBindApi().setOnStepListener(onStepListener);
        // setRouter receives null when the extra is missing.
        HeTBindApi.getInstance().getBindApi().setRouter(sSidInfoBean);
    }
    private void start(){
        // Nothing happens without a current device, and a bind mode other than the three handled
        // here starts neither a scan nor a bind.
        if(currentDevice!=null){
            if(currentDevice.isAutoBind()){
                // Auto-bind devices skip scanning and go straight to the binding view.
                startBind(currentDevice);
            }else {
                if(currentDevice.getBindMode()==BindMode.NORMAL){
                    gotoScanAnim();
                    HeTBindApi.getInstance().getBindApi().startScan(this,currentDevice,sSidInfoBean);
                }else if(currentDevice.getBindMode()==BindMode.QRCODE){
                    // In QR mode only module 1 binds straight from the code; any other module ID
                    // is replaced with 16 before scanning, as is done for BLE.
                    if(currentDevice.getModuleId()==1) {
                        HeTBindApi.getInstance().getBindApi().qrbind(currentDevice);
                    }else {
                        currentDevice.setModuleId(16);
                        HeTBindApi.getInstance().getBindApi().startScan(this,currentDevice,sSidInfoBean);
                    }
                }else if(currentDevice.getBindMode()==BindMode.BLE){
                    currentDevice.setModuleId(16);
                    HeTBindApi.getInstance().getBindApi().startScan(this,currentDevice,sSidInfoBean);
                }
            }

        }
    }
    public void startBind(DeviceProductBean ... deviceProductBeans) {
        if(isBinding)
            return ;
        // The flag is set before the length check, so even an empty call blocks every later one;
        // only the first bean is bound.
        isBinding = true;
        if (deviceProductBeans.length > 0) {
            DeviceProductBean deviceProductBean = deviceProductBeans[0];
            try {
                gotoBindAnim();
                HeTBindApi.getInstance().getBindApi().bind(deviceProductBean);
            } catch (Exception e) {
                e.printStackTrace();
                onBindListener.onBindFailed(e.getMessage());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hasBindScuess=false;
        // The whole bind API is released here, not just the scan.
        HeTBindApi.getInstance().release();
    }

    private OnScanListener onScanListener =new OnScanListener() {
        @Override
        public void onScanProgress(int progress) {

        }

        @Override
        public void onScanFailed(String failText) {

        }

        @Override
        public void onUpdateScanList(DeviceProductBean... devices) {
            if(isBinding)
                return;
            // In QR mode the scan only checks whether the expected device is in range, by
            // comparing each BLE MAC with the current device's MAC ignoring case. Either way it
            // returns without binding, and the not-found report goes to this listener's own empty
            // onScanFailed.
            if(currentDevice.getBindMode()== BindMode.QRCODE){
                boolean hasFind=false;
                for (DeviceProductBean device:devices){
                    if(device.getBleBean().getMac().equalsIgnoreCase(currentDevice.getDeviceMacAddr())){
                        hasFind=true;
                        break;
                    }
                }
                if(!hasFind){
                    onScanFailed("device not find!");
                }
                return;
            }
            // For these module kinds the results are shown for the user to pick. For any other
            // kind the whole batch goes to startBind, which binds its first device.
            if(isBle() || isAp() || isHyBird()|| isBleWiFi()){
                System.err.println("uu ########### 展示扫描列表 "+currentDevice.getModuleId());
                for (final DeviceProductBean device : devices) {
                    if(device!=null&&!TextUtils.isEmpty(device.getDeviceMacAddr())){
                        // Deduplication uses the exact MAC string. A device is stored before the
                        // product-ID check, so one with product ID 0 is remembered but never
                        // queried or shown.
                        if(deviceMap.keySet().contains(device.getDeviceMacAddr()))
                            continue;
                        if (!filterDeviceType(device)) continue;
                        deviceMap.put(device.getDeviceMacAddr(), device);
                        if(device.getProductId()==0)
                            continue;
                        // The string from the success callback is used as a MAC key into
                        // deviceMap; only a device found there is marked bound and pushed to the
                        // scanning view.
                        HeTBindApi.getInstance().getDataApi().isBind(device.getProductId(), device.getDeviceMacAddr(), new Action1<String>() {
                            @Override
                            public void call(String s) {
                                DeviceProductBean deviceProductBean=deviceMap.get(s);
                                if(deviceProductBean!=null){
                                    deviceProductBean.setIsBind(true);
                                    scanningView.notifyData(deviceProductBean);
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                throwable.printStackTrace();
                                System.err.println("uu #######isBind.Throwable "+throwable.getMessage());
                            }
                        });
                    }
                }
                // Every reported device, duplicates included, goes to the test API after the loop.
                HeTBindApi.getInstance().getTestApi().scanResult(devices);
            }else{
                System.err.println("uu ########### 不展示扫描列表 "+currentDevice.getModuleId());
                startBind(devices);
            }
        }
    };

    private boolean filterDeviceType(DeviceProductBean deviceProductBean) {
        // BLE mode accepts any device. Otherwise type and subtype must both equal the current
        // device's, and a null on either side rejects it.
        if(isBle()){
            return true;
        }
        return  deviceProductBean!=null&&currentDevice!=null&&
                deviceProductBean.getDeviceTypeId() == currentDevice.getDeviceTypeId() &&
                deviceProductBean.getDeviceSubtypeId() == currentDevice.getDeviceSubtypeId();
    }


    private OnBindListener onBindListener=new OnBindListener() {


        @Override
        public void onBindProgress(int persent) {
        }

        @Override
        public void onBindSucess(final DeviceBean deviceBean) {
            // Success handling waits 500 ms on the main thread, and the success view then
            // schedules its own close after a further 500 ms.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    gotoBindSucessAnim();
                    try {
                        //回调到UI库层
                        HetNewBindSdkManager.getInstance().onSucess(deviceBean,2);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    closeActivity();
                }
            }, 500);

        }

        @Override
        public void onBindFailed(String message) {
            gotoBindFailedAnim();
            // The shown text comes from ModuleManager's stored reason, not from message.
            setFailedText(ModuleManager.getInstance().getBindFailedReason());
        }

        @Override
        public void onBindState(int status, String message) {

        }
    };

    private void gotoScanAnim() {
        contant.removeAllViews();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        contant.addView(scanningView.toView(), layoutParams);
        scanningView.test();
    }

    private void gotoBindAnim() {
        // Once success has been shown, later step or tap events leave the success view in place.
        if(!hasBindScuess) {
            contant.removeAllViews();
            contant.addView(bindingView.toView());
        }
    }


    private void gotoBindFailedAnim() {
        // Clearing the flag lets a later success show its view again and lets gotoBindAnim replace
        // this one.
        hasBindScuess=false;
        contant.removeAllViews();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        contant.addView(bindFailedView.toView(),layoutParams);
    }

    private void gotoBindSucessAnim() {
        if(!hasBindScuess) {
            hasBindScuess = true;
            contant.removeAllViews();
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            contant.addView(bindSucessView.toView(), layoutParams);

            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    closeActivity();
                }
            }, 500);
        }
    }

    private OnStepListener onStepListener=new OnStepListener() {
        @Override
        public void onStep(int progress, String msg) {
            // Progress and message update the binding view, which is on screen only after
            // gotoBindAnim has added it.
            bindingView.setBindingPersent(progress);
            bindingView.setBindingMessage(msg);
        }
    };

    ///======bindFailedView中重新扫描按钮的回調
    @Override
    public void onReBind() {
        // Retry closes this screen rather than rescanning in place.
        closeActivity();
    }

    @Override
    public void onBindHelp() {
        onReadMe();
    }

    private void setFailedText(String msg){
        if(bindFailedView!=null)
            bindFailedView.setBindFailedText(msg);
    }

    /**
     * 扫描子view回調
     * @param position
     * @param data
     */
    @Override
    public void onRadarItemClick(int position, Info data) {
        // A tap only switches to the binding view; no bind call is made here.
        gotoBindAnim();
    }

}
