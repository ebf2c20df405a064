/*
 * Shows a bottom-anchored list of DeviceProductBean items and starts the bind screen that fits the
 * item the user taps. Callers pass the list through startPopWindows, which copies it into static
 * fields that initView reads when the activity is created, so the data has to be set before the
 * activity starts. A tap calls gotoScan, which checks in turn a module interceptor, the SDK's item
 * listener and item interceptor, mac or IMEI binding, a registered QR decoder, and finally the SDK
 * type. This activity finishes as soon as a target is chosen or the tap is claimed.
 */
package com.calsalio.bind.ui.ui.pop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.calsalio.basic.utils.ActivityManager;
import com.calsalio.basic.utils.ScreenUtils;
import com.calsalio.bind.logic.HeTBindApi;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.bind.logic.sdk.callback.OnQrDecode;
import com.calsalio.bind.ui.HetBindUiSdkManager;
import com.calsalio.bind.ui.Log.LogAgent;
import com.calsalio.bind.ui.R;
import com.calsalio.bind.ui.base.BaseBindActivity;
import com.calsalio.bind.ui.adpter.DevicePopupAdapter;
import com.calsalio.bind.ui.ui.DeviceInputWiFiActivity;
import com.calsalio.module.api.ModuleApiService;
import com.calsalio.module.api.interceptor.DevArgsBean;
import com.calsalio.module.api.interceptor.DevGuideArgsBean;
import com.calsalio.module.api.interceptor.IWiFiInputActivityInterceptor;
import com.calsalio.newbind.ui.activity.BindMacImeiActivity;
import com.calsalio.newbind.ui.third.ui.BindGuideActivity;
import com.calsalio.newbind.ui.util.BindConst;
import com.calsalio.recyclerview.XRecyclerView;
import com.calsalio.recyclerview.recycler.BaseRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class SelectPicPopupWindow extends Activity {
    private XRecyclerView xRecyclerView;
    private IWiFiInputActivityInterceptor interceptor;
    private DevicePopupAdapter popupAdpter;
    /**
     * Static so that startPopWindows can hand the label flag and the list to an instance the
     * framework creates later; every call replaces both.
     */
    private static boolean showBrandLable = true;
    private static List<DeviceProductBean> mData = new ArrayList<DeviceProductBean>();
    private Context context;
    private View bind_pop_close;
    private TextView tv_bind_pop_close;

    /**
     * The items are copied into mData rather than kept by reference, so later changes to the
     * caller's list do not reach the popup.
     */
    public static void startPopWindows(Context context, List<DeviceProductBean> data, boolean showBrandLable) {
        SelectPicPopupWindow.showBrandLable = showBrandLable;
        mData.clear();
        mData.addAll(data);
        context.startActivity(new Intent(context, SelectPicPopupWindow.class));
    }

    public int getLayoutId() {
        return R.layout.select_pic_popup_window_activity;
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogAgent.onPause(this);
    }

    /**
     * Window attributes are set before setContentView, so the layout fills the width with content
     * height and opens as a sheet rather than a full screen. The activity is also registered with
     * ActivityManager.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtils.initStatusBarColorTransparent(this);

        ActivityManager.getInstance().addActivity(this);
        final Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.FILL_VERTICAL;
        window.setAttributes(lp);
        setContentView(getLayoutId());
        initView();
    }

    public void initView() {
        xRecyclerView = (XRecyclerView) findViewById(R.id.pop_recyclerview);
        bind_pop_close = findViewById(R.id.bind_pop_close);
        tv_bind_pop_close = (TextView) findViewById(R.id.tv_bind_pop_close);
        xRecyclerView.setPullRefreshEnabled(false);
        xRecyclerView.setLoadingMoreEnabled(false);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        xRecyclerView.setLayoutManager(manager);
        popupAdpter = new DevicePopupAdapter(this, R.layout.bind_device_pop_item);
        popupAdpter.setListAll(mData);
        popupAdpter.setBrandLable(showBrandLable);
        xRecyclerView.setAdapter(popupAdpter);

        // The close button finishes with the same bottom animation pair used on entry and on back
        // press.
        bind_pop_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
            }
        });

        // The event is logged for any non-null item, but only DeviceProductBean items lead to
        // navigation.
        popupAdpter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object item, int position) {
                if (item == null) return;
                LogAgent.onEvent(SelectPicPopupWindow.this, BaseBindActivity.UM_ID_DEVICE_SUB);
                if (item instanceof DeviceProductBean) {
                    gotoScan((DeviceProductBean) item);
                }

            }
        });
        // Applies the bottom_in and bottom_out animations to the opening transition.
        overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);

    }
    /**
     * Routing order matters: the first step that opens a screen, or whose handler claims the tap,
     * finishes this activity and returns, so later steps never run.
     */
    public void gotoScan(DeviceProductBean bean){
        if (bean != null) {
            // A module interceptor found by the product's moduleId is initialised with the product
            // id and this context; if its arguments then report bind type 1, the product goes
            // straight to Wi-Fi input.
            interceptor = getInterceptor(bean.getModuleId());
            if (interceptor != null) {
                DevArgsBean args = new DevArgsBean(bean.getProductId());
                args.setContext(this);
                interceptor.init(args);
                DevGuideArgsBean argsBean = interceptor.getArgs();
                if (argsBean != null && argsBean.getBindType() == 1) {//直接跳到WiFi输入页面
                    Bundle bundle = new Bundle();
                    Intent intent = new Intent();
                    bundle.putSerializable("DeviceProductBean", bean);
                    intent.putExtras(bundle);
                    intent.setClass(this, DeviceInputWiFiActivity.class);
                    startActivity(intent);
                    finish();
                    return;
                }
            }
        }

        // Host listeners can take over the tap; returning true closes the popup without opening a
        // bind screen.
        if (HetBindUiSdkManager.getInstance().getDeviceItemListener() != null) {
            boolean b = HetBindUiSdkManager.getInstance().getDeviceItemListener().onItemOnclick(bean);
            if (b) {
                finish();
                return;
            }
        }

        if (HetBindUiSdkManager.getInstance().getOnItemInterceptor() != null) {
            boolean isIntercePter = HetBindUiSdkManager.getInstance().getOnItemInterceptor().onItemOnclick(bean);
            if (isIntercePter) {
                finish();
                return;
            }
        }
        Bundle bundle = new Bundle();
        Intent intent = new Intent();
        bundle.putSerializable("DeviceProductBean", bean);
        intent.putExtras(bundle);
        // Products using mac or IMEI binding, and any product with a QR decoder registered for its
        // id, both go to BindMacImeiActivity.
        if (BindConst.isBindTypeMacOrIMEI(bean.getBindType())) {//mac、imei 绑定流程
            intent.setClass(this, BindMacImeiActivity.class);
            startActivity(intent);
            finish();
            return;
        } else {
            OnQrDecode onQrDecode = HeTBindApi.getInstance().getQrBindApi().getQrDecoder(bean.getProductId());
            if (onQrDecode != null) {
                intent.setClass(this, BindMacImeiActivity.class);
                startActivity(intent);
                finish();
                return;
            }
        }
        // Remaining products open BindGuideActivity under the third-party bind type and
        // DeviceInputWiFiActivity otherwise.
        if (HetBindUiSdkManager.getInstance().getType() == HetBindUiSdkManager.TYPE_THIRD_BIND) {//新版流程
            intent.setClass(this, BindGuideActivity.class);
        } else {//通用版流程
            intent.setClass(this, DeviceInputWiFiActivity.class);
        }
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
    }

    /**
     * Returns the first registered interceptor whose current args carry this moduleId, or null
     * when none are registered, none match, or their args are null.
     */
    private IWiFiInputActivityInterceptor getInterceptor(int moduleId) {
        List<IWiFiInputActivityInterceptor> apis = ModuleApiService.getInstances(IWiFiInputActivityInterceptor.class);
        if (apis != null && !apis.isEmpty()) {
            for (final IWiFiInputActivityInterceptor api : apis) {
                DevGuideArgsBean argsBean = api.getArgs();
                if (argsBean != null && argsBean.getModuleId() == moduleId) {
                    return api;
                }
            }
        }
        return null;
    }

}
