/*
 * Lists device types grouped into expandable sections and lets the user open a product picker from
 * them. Pull-to-refresh calls getAllData, which fetches all device data. It merges duplicate
 * products, registers each type with BleModuleManager and rebuilds every section in
 * SectionedExpandableLayoutHelper. onStart shows the refreshing state and posts a runnable that
 * ends it after five seconds in case no response arrives. The helper reports clicks back to
 * itemClicked, which opens SelectPicPopupWindow. onActivityResult with OPEN_BLE drives the
 * location-permission step before BLE binding starts.
 */
package com.calsalio.bind.ui.ui;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.view.View;

import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.data.http.retrofit2.exception.ApiException;
import com.calsalio.basic.utils.permissions.RxPermissions;
import com.calsalio.bind.logic.HeTBindApi;
import com.calsalio.bind.logic.api.bind.modules.ble.BleModuleManager;
import com.calsalio.bind.logic.bean.device.DeviceAllDataBean;
import com.calsalio.bind.logic.bean.device.DeviceBrandBean;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.bind.logic.bean.device.DeviceTypeIdBean;
import com.calsalio.bind.ui.R;
import com.calsalio.bind.ui.base.BaseBindActivity;
import com.calsalio.bind.ui.ui.pop.SelectPicPopupWindow;
import com.calsalio.bind.ui.widget.xrecyclerview.adpter.ItemClickListener;
import com.calsalio.bind.ui.widget.xrecyclerview.adpter.SectionedExpandableLayoutHelper;
import com.calsalio.log.Logc;
import com.calsalio.recyclerview.BaseRefreshHeader;
import com.calsalio.recyclerview.XRecyclerView;
import com.calsalio.recyclerview.manager.RefreshLoadingManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.functions.Action1;

/**
 * 类描述：产品界面
 */
public class DeviceTypeInCategoryActivity extends BaseBindActivity implements ItemClickListener {
    /**
     * Assigned in initRecyclerView, called from initView; onStart and the async callbacks
     * null-check it.
     */
    XRecyclerView mRecyclerView;
    private SectionedExpandableLayoutHelper sectionedExpandableLayoutHelper;
    private Handler mHandler = new Handler();
    /**
     * Replaced on each onStart; onDestroy removes the runnable currently held here.
     */
    Runnable delay;
    /**
     * The last device type list received; it is null before the first response and also when the
     * server list was null.
     */
    private List<DeviceTypeIdBean> data;
    private View nodata;

    @Override
    public int getLayoutId() {
        return R.layout.bind_find_in_category_activity;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs every time the activity becomes visible, so the refreshing state is shown
        // again on return.
        if (null != mRecyclerView) {
            mRecyclerView.setRefreshing(true);
        }

        delay = new Runnable() {
            @Override
            public void run() {
                if (mRecyclerView != null) {
                    mRecyclerView.refreshComplete();
                }

            }
        };

        // Five-second cap that ends the spinner even if getAllData never answers.
        mHandler.postDelayed(delay, 5 * 1000);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending runnable keeps it from firing after the activity is destroyed.
        if (mHandler != null && delay != null) {
            mHandler.removeCallbacks(delay);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        closeActivity();
    }

    @Override
    public void initView() {
        super.initView();

        setTopTitle(getResources().getString(R.string.bind_type_top_name));
        nodata = findViewById(R.id.nodata);
        // INVISIBLE keeps the layout space; only a null success result makes it visible.
        nodata.setVisibility(View.INVISIBLE);
        initRecyclerView();
    }

    public List<DeviceTypeIdBean> getData() {
        return data;
    }

    /**
     * 获取所有品牌数据
     */
    final void getAllData() {
        // Each success stops the spinner first; a null bean shows the empty view and leaves the
        // current sections as they were.
        HeTBindApi.getInstance().getDataApi().getAllDeviceData(new Action1<DeviceAllDataBean>() {
            @Override
            public void call(DeviceAllDataBean deviceAllDataBean) {
                if (mRecyclerView != null) {
                    mRecyclerView.refreshComplete();
                }
                if (deviceAllDataBean == null) {
                    if (nodata != null) {
                        nodata.setVisibility(View.VISIBLE);
                    }
                    return;
                }
                if (nodata != null) {
                    nodata.setVisibility(View.INVISIBLE);
                }
                processRecvData(deviceAllDataBean);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // On error the spinner stops but the empty view and the existing sections stay
                // unchanged.
                throwable.printStackTrace();
                if (mRecyclerView != null) {
                    mRecyclerView.refreshComplete();
                }
                if (throwable instanceof ApiException) {
                    ((ApiException) throwable).getCode();
                }
            }
        });
    }

    /**
     * 处理接收到数据
     */
    private void processRecvData(Object object) {
        // Any object that is not a DeviceAllDataBean is ignored.
        if (object instanceof DeviceAllDataBean) {
            List<DeviceTypeIdBean> deviceTypeVos = ((DeviceAllDataBean) object).getDeviceTypeVos();
            if (deviceTypeVos != null) {
                // Cleared before re-adding so that a refresh replaces the sections instead of
                // duplicating them.
                sectionedExpandableLayoutHelper.clearSection();
                for (DeviceTypeIdBean tempGroupDeviceType : deviceTypeVos) {
                    // Merging mutates the bean in place, so the object registered and added below
                    // already holds the merged product lists.
                    processMergeData(tempGroupDeviceType);
                    BleModuleManager.getInstance().addMap(tempGroupDeviceType.getDeviceTypeId(), tempGroupDeviceType);
                    sectionedExpandableLayoutHelper.addSection(tempGroupDeviceType, tempGroupDeviceType.getBrand());
                }
                sectionedExpandableLayoutHelper.notifyDataSetChanged();
            }
            data = deviceTypeVos;
        }

    }

    /**
     * 处理合并数据
     */
    private DeviceTypeIdBean processMergeData( DeviceTypeIdBean  typeBrand) {
        // Only beans flagged for merge change; isShowBrand picks whether each brand's products are
        // merged or the type's own product list is.
        if (typeBrand.isMerge()) {
            if (typeBrand.isShowBrand()) {
                typeBrand.setBrand(processBrand(typeBrand.getBrand()));
            } else {
                typeBrand.setProduct(processProduct(typeBrand.getProduct()));
            }
        }
        return typeBrand;
    }

    /**
     * 处理品牌合并
     */
    private List<DeviceBrandBean> processBrand(List<DeviceBrandBean> brand) {
        // A null or empty brand list is returned unchanged.
        if (brand == null || brand.size() == 0) {
            return brand;
        }
        for (DeviceBrandBean deviceBrandBean : brand) {
            deviceBrandBean.setProduct(processProduct(deviceBrandBean.getProduct()));
        }
        return brand;
    }

    /**
     * 合并产品
     */
    private List<DeviceProductBean> processProduct(List<DeviceProductBean> list) {
        if (list == null || list.size() == 0) {
            return list;
        }
        // Products are keyed by type, subtype and module IDs, for example "5-2-7". The first
        // product with a key is kept and later ones are dropped. Every product gets mergeComm 1,
        // and a kept product that has duplicates also gets protocolVersion 0 and brandId 1.
        // Example: [A(5-2-7), B(5-2-7), C(5-3-7)] yields A, changed that way, and C, with B
        // discarded.
        HashMap<String, DeviceProductBean> hashMap = new HashMap<String, DeviceProductBean>();
        if (list != null && list.size() > 0) {

            for (DeviceProductBean deviceProductBean : list) {
                String key = deviceProductBean.getDeviceTypeId() + "-" + deviceProductBean.getDeviceSubtypeId() + "-" + deviceProductBean.getModuleId();
                DeviceProductBean deviceProductBeanTmp = hashMap.get(key);
                deviceProductBean.setMergeComm(1);
                if (deviceProductBeanTmp == null) {
                    hashMap.put(key, deviceProductBean);
                } else {
                    deviceProductBeanTmp.setMergeComm(1);
                    deviceProductBeanTmp.setProtocolVersion(0);
                    deviceProductBeanTmp.setBrandId(1);
                }
            }

        }
        // Returns a new list whose order follows the HashMap, not the input order.
        return new ArrayList<DeviceProductBean>(hashMap.values());
    }

    private void initRecyclerView() {
        mRecyclerView = (XRecyclerView) findViewById(R.id.id_recyclerview);
        // The activity itself is passed as the ItemClickListener, so section clicks arrive at the
        // itemClicked overloads.
        sectionedExpandableLayoutHelper = new SectionedExpandableLayoutHelper(this, mRecyclerView, this, 3);
        // A custom refresh header is used only when the manager supplies one for this context.
        if (RefreshLoadingManager.getManager().getCusRefreshHeader(this) != null) {
            mRecyclerView.setRefreshHeader((BaseRefreshHeader) RefreshLoadingManager.getManager().getCusRefreshHeader(this));
        }
        initRefresh();
    }

    private void initRefresh() {
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                getAllData();

            }

            @Override
            public void onLoadMore() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRecyclerView.loadMoreComplete();
                    }
                }, 1000);
            }
        });
        mRecyclerView.setLoadingMoreEnabled(false);
    }

    /**
     * Request code that onActivityResult matches to handle the result of the Bluetooth-enable
     * request.
     */
    private final int OPEN_BLE = 190;

    private void lauchBle() {
        // From API 23 the location permissions are requested at runtime; a true emission starts
        // the BLE bind flow with DeviceScanActivity, and anything else shows the
        // permission-failure message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//访问位置权限
            RxPermissions.getInstance(AppDelegate.getAppContext())
                    .request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                    .subscribe(new Action1() {
                        @Override
                        public void call(Object o) {
                            if ((boolean) o) {
                                BleModuleManager.startBleBind(DeviceTypeInCategoryActivity.this, DeviceScanActivity.class, "DeviceProductBean");
                            } else {
                                onPermissionDead(getResources().getString(R.string.bind_camera_permission_failed));
                            }
                        }
                    });
        } else {
            BleModuleManager.startBleBind(DeviceTypeInCategoryActivity.this, DeviceScanActivity.class, "DeviceProductBean");
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OPEN_BLE results are handled: OK retries lauchBle, CANCELED shows a tip, and other
        // result codes are ignored.
        if (OPEN_BLE == requestCode) {

            if (resultCode == RESULT_OK) {
                Logc.w("@@@@@@@@@@@@@ inoput ble open sucess");
                lauchBle();
            } else if (resultCode == RESULT_CANCELED) {
                tips(getResources().getString(R.string.bind_open_ble_faild));

            }
        }


    }

    @Override
    public void itemClicked(DeviceTypeIdBean product) {
        // Types shown by brand are ignored here because their clicks arrive through the
        // DeviceBrandBean overload.
        if (product == null || product.isShowBrand()) {
            return;
        }
        SelectPicPopupWindow.startPopWindows(this, product.getProduct(), true);
        overridePendingTransition(R.anim.bottom_in,
                R.anim.bottom_out);
    }

    /**
     * 品牌页面，弹出二级页面，显示下层产品
     */
    @Override
    public void itemClicked(DeviceBrandBean brand) {
        if (brand == null) {
            return;
        }
        // A brand with no products shows a tip instead of opening an empty picker.
        if (brand.getProduct() == null || brand.getProduct().size() == 0) {
            tips(getResources().getString(R.string.bind_type_brand_noproduct));
            return;
        }
        SelectPicPopupWindow.startPopWindows(this, brand.getProduct(), false);
    }

}
