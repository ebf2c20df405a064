/*
 * Base control screen that links a web page to native code for one device. During onCreate it
 * reads a packed parameter bean from the intent and builds the JavaScript callback archive. It
 * then builds an H5BridgeManager over the web view made by the UI base class, and either loads a
 * given URL or lets H5UrlPathManager resolve the device's page. Lifecycle callbacks pass appear
 * and disappear events to the manager. Two RxManage topics are registered in onCreate and removed
 * in onDestroy: one pushes network changes to the page, the other closes the screen on unbind.
 * Subclasses supply send, initControlData and the right title button action.
 */
package com.calsalio.h5.sdk.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.calsalio.basic.base.RxManage;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.h5.base.sdk.R;
import com.calsalio.h5.sdk.bean.H5PackParamBean;
import com.calsalio.h5.sdk.biz.H5BridgeInterfaceArchieve;
import com.calsalio.h5.sdk.biz.H5UrlPathManager;
import com.calsalio.h5.sdk.biz.HetH5SdkBaseManager;
import com.calsalio.h5.sdk.callback.IH5ArchieveInterface;
import com.calsalio.h5.sdk.callback.IMethodCallBack;
import com.calsalio.h5.sdk.manager.H5BridgeManager;
import com.calsalio.log.Logc;

import rx.functions.Action1;

/**
 * 脚本解析平台的控制界面基类
 *
 */
public abstract class H5CommonBaseControlActivity extends H5CommonBaseUiActivity {
    private final String TAG = HetH5SdkBaseManager.COMMON_TAG + H5CommonBaseControlActivity.class.getSimpleName();

    protected DeviceBean deviceBean;

    protected H5PackParamBean h5PackParamBean;

    //设备管理界面的activity的类，方便跳转
    protected Class<?> clazzRightClick;

    //jscallback的接口的使用
    private H5BridgeInterfaceArchieve h5BridgeInterfaceArchieve;

    //交互管理类
    protected H5BridgeManager h5BridgeManager;

    protected String h5OpenUrl;

    protected IH5ArchieveInterface ih5ArchieveInterfaceImpl;

    /**
     * 用来跳转的公共方法
     *
     * @param context
     * @param deviceBean
     */
    public static void startH5CommonBaseControlActivity(Context context, DeviceBean deviceBean, String h5OpenUrl) {
        Intent intent = new Intent(context, H5CommonBaseControlActivity.class);
        // Puts the device under an extra key and adds FLAG_ACTIVITY_NEW_TASK so a non-activity
        // context can start the screen.
        intent.putExtra("DEVICE_BEAN ", deviceBean);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Only takes effect if called before initData runs in onCreate, since initData installs the
     * default ih5ArchieveInterface when this field is still null.
     */
    public void setIh5ArchieveInterfaceImpl(IH5ArchieveInterface ih5ArchieveInterfaceImpl) {
        this.ih5ArchieveInterfaceImpl = ih5ArchieveInterfaceImpl;
    }

    /**
     * Default page callbacks: data the page sends goes to the subclass send method, and showing
     * the web view triggers initControlData.
     */
    private IH5ArchieveInterface ih5ArchieveInterface = new IH5ArchieveInterface() {

        @Override
        public void sendData(String content, IMethodCallBack callback) {
            send(content, callback);
        }

        @Override
        public void onWebViewShow() {
            initControlData();
        }

        @Override
        public void onWebViewCreate() {

        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs after the UI base class onCreate, so mWebView and mCustomTitle already exist when
        // the bridge manager is built.
        initData();
        //rx 消息注册
        registerRxMsg();
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (h5BridgeManager != null) {
            h5BridgeManager.viewAppear();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (h5BridgeManager != null) {
            h5BridgeManager.viewDisAppear();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        //rx 消息移除
        unRegisterRxMsg();
    }

    public void initData() {

        Object jsBridge = null;
        // Without this bean, deviceBean, clazzRightClick and the JS bridge object stay null and no
        // page is loaded below.
        h5PackParamBean = (H5PackParamBean) getIntent().getSerializableExtra("HH5_PACK_PARAM_BEAN= ");
        if (null != h5PackParamBean) {
            deviceBean = h5PackParamBean.getDeviceBean();
            clazzRightClick = h5PackParamBean.getTitleRightClickAct();
            jsBridge = h5PackParamBean.getJsBrdigeInterface();
        }


        //create jscallback
        h5BridgeInterfaceArchieve = new H5BridgeInterfaceArchieve();
        h5BridgeInterfaceArchieve.setContent(this, mCustomTitle);
        if (ih5ArchieveInterfaceImpl == null)
            ih5ArchieveInterfaceImpl = ih5ArchieveInterface;
        h5BridgeInterfaceArchieve.setIH5ArchieveInterface(ih5ArchieveInterfaceImpl);
        // init tools
        h5BridgeManager = new H5BridgeManager(this, mWebView, h5BridgeInterfaceArchieve, jsBridge);
        // This hook runs once the manager exists and before any URL is loaded, so extra interfaces
        // are in place for the first page.
        initExtraH5NativeBridge();
        if (deviceBean != null) {

            h5BridgeManager.setDeviceBean(deviceBean);
            // check path
            Logc.d(TAG, "checkH5plug");
            h5OpenUrl = h5PackParamBean.getH5OpenUrl();
            // A null or empty open URL means the page location is resolved from the device through
            // H5UrlPathManager; otherwise the given URL is loaded directly.
            if (TextUtils.isEmpty(h5OpenUrl))
                H5UrlPathManager.getInstance().checkH5plug(mContext, deviceBean, h5BridgeManager);
            else {
                if (h5BridgeManager != null) {
                    h5BridgeManager.loadUrl(h5OpenUrl);
                }
            }
        }
    }

    /**
     * 初始化一些额外的native和HTML5之间的交互接口
     */
    protected void initExtraH5NativeBridge() {

    }

    /**
     * 配置标题栏的事件
     */
    @Override
    protected void initCustomTitleConfig() {

        // Built during the UI base class onCreate, before initData, so the listeners only call
        // through to onLeftClick and onRightClick when tapped.
        mCustomTitle.setBackAndText("", R.drawable.common_icon_arrow_back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onLeftClick();
            }
        });

        mCustomTitle.setRightImage(R.drawable.iv_more, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRightClick();
            }
        });
    }

    /**
     * 初始化的数据状态
     */
    protected abstract void initControlData();

    /**
     * 有交互数据发送到设备上
     * @param content
     * @param callback
     */
    protected abstract void send(String content, IMethodCallBack callback);


    /**
     * 标题栏的左键事件的监听，可以根据不同的界面进行不同的设置
     */
    public void onLeftClick() {
        // Same rule as the hardware back key: step back in the page history if possible, otherwise
        // close the screen.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }


    public abstract void onRightClick();

    //RxBus接收到的异步消息
    private void registerRxMsg() {
        RxManage.getInstance().register("MQTT_NETWORK_CHANGE", new Action1<Object>() {
            @Override
            public void call(Object o) {
                // Events with a null payload are ignored.
                if (o != null && h5BridgeManager != null) {
                    h5BridgeManager.sendNetworkState();
                }
            }
        });
        RxManage.getInstance().register("unbind", new Action1<Object>() {
            @Override
            public void call(Object o) {
                // The payload is not checked; deviceBean is only used for this log line.
                Logc.d(TAG, (deviceBean != null ? deviceBean.getDeviceName() : "") + "unbind");
                finish();
            }
        });
    }

    private void unRegisterRxMsg() {
        RxManage.getInstance().unregister("unbind");
        RxManage.getInstance().unregister("MQTT_NETWORK_CHANGE");
        // Also stops the manager's BLE state listening when the screen is destroyed.
        if (h5BridgeManager != null)
            h5BridgeManager.unregisterBleStateChange();
    }


}
