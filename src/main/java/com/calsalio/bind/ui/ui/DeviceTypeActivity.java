/*
 * Entry screen for binding a device: a header of QR, Bluetooth and category banners sits above a
 * pull-to-refresh list of hot products. initView reads optional "ScanConfig" extras and builds the
 * list and header, then starts two asynchronous requests. The full catalogue is merged and
 * registered in BleModuleManager by device type id, while the hot list is copied into
 * DeviceProductBean objects and handed to the adapter. onStart shows a loading dialog that either
 * request's success or error callback hides. A tapped product goes to an SDK listener or one of
 * three bind screens, and BLE scanning first passes Bluetooth and location checks that may resume
 * in onActivityResult.
 */
package com.calsalio.bind.ui.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.data.http.okhttp.listener.NetworkLoadingListener;
import com.calsalio.basic.utils.SystemInfoUtils;
import com.calsalio.basic.utils.permissions.RxPermissions;
import com.calsalio.bind.logic.HeTBindApi;
import com.calsalio.bind.logic.api.bind.modules.ble.BleModuleManager;
import com.calsalio.bind.logic.bean.device.DeviceAllDataBean;
import com.calsalio.bind.logic.bean.device.DeviceBrandBean;
import com.calsalio.bind.logic.bean.device.DeviceHotProductBean;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.bind.logic.bean.device.DeviceTypeIdBean;
import com.calsalio.bind.ui.HetBindUiSdkManager;
import com.calsalio.bind.ui.Log.LogAgent;
import com.calsalio.bind.ui.R;
import com.calsalio.bind.ui.adpter.DevicePopupAdapter;
import com.calsalio.bind.ui.base.BaseBindActivity;
import com.calsalio.bind.ui.bean.ScanHeadIconConfigBean;
import com.calsalio.bind.ui.qr.HeTQrSDK;
import com.calsalio.bind.ui.ui.pop.SelectPicPopupWindow;
import com.calsalio.bind.ui.widget.xrecyclerview.adpter.ItemClickListener;
import com.calsalio.bluetoothbase.utils.BleUtil;
import com.calsalio.log.Logc;
import com.calsalio.newbind.ui.activity.BindMacImeiActivity;
import com.calsalio.newbind.ui.third.ui.BindGuideActivity;
import com.calsalio.newbind.ui.util.BindConst;
import com.calsalio.recyclerview.XRecyclerView;
import com.calsalio.ui.sdk.CommonLoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.functions.Action1;

/**
 * 绑定设备界面
 */
public class DeviceTypeActivity extends BaseBindActivity implements ItemClickListener {
    /**
     * Hot products shown in the list; the adapter receives this same list instance in
     * initRecyclerView and again after each refill in processRecvData.
     */
    private List<DeviceProductBean> mData = new ArrayList<>();
    XRecyclerView mRecyclerView;
    private DevicePopupAdapter hotDeviceAdpter;
    private CommonLoadingDialog loadingDialog;
    private NetworkLoadingListener loadingListener;
    private Dialog cusLoadingDialog;
    /**
     * Optional header configuration taken from the "ScanConfig" extra; while it is null, config()
     * leaves the inflated header as it is.
     */
    private ScanHeadIconConfigBean configBean;
    /**
     * Request code for the system Bluetooth enable request, matched in onActivityResult to resume
     * the BLE flow.
     */
    private final int OPEN_BLE = 190;//打开蓝牙

    /**
     * 是否显示品牌文字标签（true 文字标签，false 箭头）
     */
    private static boolean showBrandLable = true;


    @Override
    public int getLayoutId() {
        return R.layout.bind_main_activity;
    }
    @Override
    protected void onStart() {
        super.onStart();
        // A loading listener registered with the SDK manager takes precedence over
        // CommonLoadingDialog; its showLoading result is cast to Dialog, so it must return a
        // Dialog. Each dialog is created only while its field is still null, so repeated onStart
        // calls do not stack dialogs.
        if(HetBindUiSdkManager.getInstance().getCusLoadingListener()!=null){
            if(cusLoadingDialog==null) {
                loadingListener = HetBindUiSdkManager.getInstance().getCusLoadingListener();
                cusLoadingDialog = (Dialog) loadingListener.showLoading(this,"");
            }
        }else {
            if(loadingDialog==null) {
                loadingDialog = new CommonLoadingDialog(this);
                loadingDialog.setCancelable(true);
                loadingDialog.show();
            }
        }
        // Shows the refresh indicator only once the list view exists; the request callbacks end it
        // with refreshComplete.
        if(mRecyclerView!=null) {
            mRecyclerView.setRefreshing(true);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, the SDK manager is released along with closing this
        // screen.
        closeActivity();
        HetBindUiSdkManager.getInstance().release();
    }

    @Override
    public void initView() {
        super.initView();
        // Extras may be absent, in which case configBean stays null and config() returns early.
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){
            configBean = (ScanHeadIconConfigBean)bundle.get("ScanConfig");
        }
        setTopTitle(getResources().getString(R.string.bind_type_top_name));
        setRightText(getResources().getString(R.string.bind_help), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogAgent.onEvent(DeviceTypeActivity.this, UM_ID_HELP);
                jumpToTarget(DeviceReadmeActivity.class);
            }
        });
        // The list and adapter must exist before either request starts, because both callbacks use
        // mRecyclerView and, for hot data, hotDeviceAdpter.
        initRecyclerView();
        /**
         * 加载所有数据
         */
        getAllData();
        /**
         * 加载热门数据
         */
        getHotData();
    }

    /**
     * Also called from pull-to-refresh. On success it turns pull-to-refresh off and replaces the
     * list contents only when the response list is non-null. It then hides the loading dialog and
     * ends the refresh indicator. The error callback prints the stack trace and does the same
     * cleanup, so the spinner never stays up after a failure.
     */
    final void getHotData(){
        HeTBindApi.getInstance().getDataApi().getHotDeviceData(new Action1<List<DeviceHotProductBean>>() {
            @Override
            public void call(List<DeviceHotProductBean> deviceProductBeen) {
                mRecyclerView.setPullRefreshEnabled(false);
                if(deviceProductBeen!=null){
                    processRecvData(deviceProductBeen);
                }
                // Only one of the two dialogs is created in onStart, chosen by the same listener
                // test, so branching on loadingListener hides the one that was shown.
                if(loadingListener!=null){
                    loadingListener.hideLoading(cusLoadingDialog);
                }else {
                    if(loadingDialog!=null) {
                        loadingDialog.dismiss();
                    }
                }
                if(mRecyclerView!=null){
                    mRecyclerView.refreshComplete();
                }


                if(mRecyclerView!=null){
                    mRecyclerView.refreshComplete();
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
                if(mRecyclerView!=null){
                    mRecyclerView.refreshComplete();
                }

                // The error path checks each dialog separately and hides whichever exists.
                if(loadingListener!=null) loadingListener.hideLoading(cusLoadingDialog);
                if(loadingDialog!=null) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Loads the whole device catalogue into BleModuleManager without touching the displayed list.
     * Because both requests dismiss the same loading dialog, whichever of the two finishes first
     * hides it.
     */
    private void getAllData(){
        HeTBindApi.getInstance().getDataApi().getAllDeviceData(new Action1<DeviceAllDataBean>() {
            @Override
            public void call(DeviceAllDataBean allData) {
                if(allData!=null){
                    processAllData(allData);
                }

                if(loadingListener!=null){
                    loadingListener.hideLoading(cusLoadingDialog);
                }else {
                    if(loadingDialog!=null) {
                        loadingDialog.dismiss();
                    }
                }

                if(mRecyclerView!=null){
                    mRecyclerView.refreshComplete();
                }

            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
                if(mRecyclerView!=null){
                    mRecyclerView.refreshComplete();
                }
                if(loadingListener!=null) loadingListener.hideLoading(cusLoadingDialog);
                if(loadingDialog!=null) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * 解析热门设备数据
     */
    private void processRecvData(Object object){
        // The element type is not checked, so the cast to List of DeviceHotProductBean is
        // unchecked. mData is cleared before the refill, and setListAll is only called when at
        // least one product was converted.
        if(object instanceof List) {
            mData.clear();
            List<DeviceHotProductBean> data = (List<DeviceHotProductBean>)object;

            if(data!=null) {
                for (DeviceHotProductBean bean : data) {
                    // Each hot entry becomes a new DeviceProductBean, because the adapter and
                    // gotoScan work with that type.
                    mData.add(processMergeData(bean));
                }
                if(mData.size()!=0) {
                    Logc.e("设置adapter 内容");
                    for(DeviceProductBean bean:mData){
                        Logc.i(bean.toString());
                    }
                    hotDeviceAdpter.setListAll(mData);
                }
            }
        }
    }

    /**
     * For each device type in the response, its products are merged and the bean is registered in
     * BleModuleManager under its device type id; a null type list registers nothing.
     */
    private void processAllData(Object object){
        if(object instanceof DeviceAllDataBean) {

            List<DeviceTypeIdBean> data = ((DeviceAllDataBean) object).getDeviceTypeVos();

            if (data != null) {
                for (DeviceTypeIdBean bean : data) {
                    // processMergeData mutates and returns the same object, so the reassignment
                    // still refers to the original bean.
                    bean = processMergeData(bean);
                    BleModuleManager.getInstance().addMap(bean.getDeviceTypeId(), bean);
                }
            }
        }
    }

    /**
     * Merging only happens when isMerge is set. With brands shown, the products inside each brand
     * are merged; otherwise the type's own product list is replaced by its merged form. The
     * argument itself is changed and returned.
     */
    private DeviceTypeIdBean processMergeData(DeviceTypeIdBean deviceListBean){

        //如果设置了合并，则对合并设备进行模块合并和品牌合并
        if(deviceListBean.isMerge()){
            if(deviceListBean.isShowBrand()) {
                deviceListBean.setBrand(processBrand(deviceListBean.getBrand()));
            }else{
                deviceListBean.setProduct(processProduct(deviceListBean.getProduct())); //如果不显示品牌
            }
        }


        return deviceListBean;
    }


    /**
     * Copies fourteen fields from the hot-product bean into a fresh DeviceProductBean; every other
     * field keeps its default. A field added to the hot bean reaches gotoScan and the bind screens
     * only if it is also copied here.
     */
    private DeviceProductBean processMergeData(DeviceHotProductBean productBean){
        DeviceProductBean returnBean = new DeviceProductBean();

        returnBean.setProductId(productBean.getProductId());
        returnBean.setDeviceSubtypeId(productBean.getDeviceSubtypeId());
        returnBean.setDeveloperId(productBean.getDeveloperId());
        returnBean.setDeviceTypeId(productBean.getDeviceTypeId());
        returnBean.setProductVersion(productBean.getProductVersion());
        returnBean.setProductIcon(productBean.getProductIcon());
        returnBean.setProductName(productBean.getProductName());
        returnBean.setProductCode(productBean.getProductCode());
        returnBean.setDeviceKey(productBean.getDeviceKey());
        returnBean.setBindType(productBean.getBindType());

        returnBean.setModuleId(productBean.getModuleId());
        returnBean.setRadioCastName(productBean.getRadioCastName());
        returnBean.setCreateTime(productBean.getCreateTime());
        returnBean.setModifyTime(productBean.getModifyTime());

        return returnBean;
    }

    /**
     * A null or empty list is returned unchanged; otherwise each brand's product list is replaced
     * in place by its merged list and the same list object is returned.
     */
    private List<DeviceBrandBean> processBrand(List<DeviceBrandBean> category){
        if(category==null || category.size()==0){
            return category;
        }
        for(DeviceBrandBean brand:category){
             brand.setProduct(processProduct(brand.getProduct()));  //在品牌中合并产品
        }

        return category;
    }

    /**
     * Collapses products sharing device type, subtype and module id. For example, inputs with ids
     * (1,2,5), (1,2,5) and (1,3,5) give keys "1-2-5", "1-2-5" and "1-3-5". The first bean per key
     * is kept, and a later duplicate marks the kept one with mergeComm 1, protocolVersion 0 and
     * brandId 1, leaving two beans. Every input gets mergeComm 1, even when it has no duplicate.
     * The result follows HashMap iteration order, not input order, and a null or empty input is
     * returned as is.
     */
    private List<DeviceProductBean> processProduct(List<DeviceProductBean> category){
        if(category==null || category.size()==0){
            return category;
        }

        HashMap<String, DeviceProductBean> deviceList = new HashMap<>();

        if (category != null && category.size() > 0){
            String key;
            for (DeviceProductBean bean : category){
                key = bean.getDeviceTypeId()+"-"+bean.getDeviceSubtypeId()+
                        "-"+bean.getModuleId();
                DeviceProductBean temp = deviceList.get(key);
                bean.setMergeComm(1);
                if (temp == null){
                    deviceList.put(key,bean);
                }else {
                    temp.setMergeComm(1);
                    temp.setProtocolVersion(0);
                    temp.setBrandId(1);

                }
            }
        }
        return  new ArrayList<>(deviceList.values());
    }

    /**
     * Same merge as processProduct, but keyed only on type and subtype, with a duplicate also
     * setting bindType to 2. For example, (1,2,5) and (1,2,7) share key "1-2" and become one bean
     * with bindType 2.
     */
    private List<DeviceProductBean> processProductByType(List<DeviceProductBean> category){
        if(category==null || category.size()==0){
            return category;
        }

        HashMap<String, DeviceProductBean> deviceList = new HashMap<>();

        if (category != null && category.size() > 0){
            String key;
            for (DeviceProductBean bean : category){
                key = bean.getDeviceTypeId()+"-"+bean.getDeviceSubtypeId();
                DeviceProductBean temp = deviceList.get(key);
                bean.setMergeComm(1);
                if (temp == null){
                    deviceList.put(key,bean);
                }else {
                    temp.setMergeComm(1);
                    temp.setBindType(2);
                    temp.setProtocolVersion(0);
                    temp.setBrandId(1);

                }
            }
        }
        return  new ArrayList<>(deviceList.values());
    }




    private void initRecyclerView() {



        //获取控件
        mRecyclerView = (XRecyclerView) findViewById(R.id.id_recyclerview);

        // Child views and pooled view holders are cleared before the header is added, so a fresh
        // setup starts from an empty view.
        mRecyclerView.removeAllViews();
        mRecyclerView.getRecycledViewPool().clear();
        // Passing the content view as parent with attachToRoot false gives the header proper
        // layout params without attaching it; addHeaderView attaches it instead.
        View headerView = LayoutInflater.from(this).inflate(R.layout.bind_device_type_header_layout,(ViewGroup) findViewById(android.R.id.content),false);
        // Banner images are set before the header is added to the list.
        config(headerView);
        mRecyclerView.addHeaderView(headerView);
        //初始化LayoutManager
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);

        //创建popupAdapter对象
        hotDeviceAdpter = new DevicePopupAdapter(this,R.layout.bind_device_pop_item);
        // At this point mData is normally still empty; it is filled later by the hot-data
        // callback.
        hotDeviceAdpter.setListAll(mData);
        hotDeviceAdpter.setBrandLable(showBrandLable);


        mRecyclerView.setAdapter(hotDeviceAdpter);

        // The click event is logged for any non-null item, but only DeviceProductBean items lead
        // to gotoScan.
        hotDeviceAdpter.setOnItemClickListener((view, item, position) -> {
            if(item==null){
                return;
            }
            LogAgent.onEvent(DeviceTypeActivity.this, UM_ID_DEVICE_SUB);
            if(item instanceof DeviceProductBean) {
                gotoScan((DeviceProductBean)item);
            }
        });

        // The QR banner requests the camera permission where needed, then starts the QR bind flow.
        headerView.findViewById(R.id.iv_bind_qrcode_scan).setOnClickListener(v -> {
            System.out.println("sssss @@@@@@@@@@@@@@");
            LogAgent.onEvent(DeviceTypeActivity.this, UM_ID_QRCODE);
            gotoQrScan();
        });
        // The BLE banner starts scanning only after checkPermisson passes.
        headerView.findViewById(R.id.iv_bind_ble_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogAgent.onEvent(DeviceTypeActivity.this, UM_ID_BTSCAN);
                gotoBleScan();
            }
        });
        headerView.findViewById(R.id.iv_bind_category_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogAgent.onEvent(DeviceTypeActivity.this, UM_ID_CATEGORY);
                gotoCategoryScan();
            }
        });



        initRefresh();
    }

    /**
     * Pull-down refresh re-requests only the hot list, not the catalogue. Load-more is turned off,
     * and onLoadMore simply completes after one second.
     */
    private void initRefresh(){
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener(){
            @Override
            public void onRefresh() {

                getHotData();
            }
            @Override
            public void onLoadMore() {
                new Handler().postDelayed(() -> mRecyclerView.loadMoreComplete(),1000);
                mRecyclerView.setPullRefreshEnabled(false);
            }
        });
        mRecyclerView.setLoadingMoreEnabled(false);
    }





    /**
     * 跳转到蓝牙扫码的界面
     */
    private void gotoBleScan() {
        //权限检测 定位以及蓝牙
        final boolean flag = checkPermisson();
        // When Bluetooth is off, checkPermisson returns false and lauchBle runs later from
        // onActivityResult if the user enables it.
        if (flag) {
            lauchBle();
        }

    }

    private void gotoCategoryScan(){
        jumpToTarget(DeviceTypeInCategoryActivity.class);
    }

    /**
     * On Android M and later, coarse and fine location are requested through RxPermissions with
     * the application context before BleModuleManager starts the bind with DeviceScanActivity and
     * the "DeviceProductBean" key. A denial shows a message instead, and below M the bind starts
     * directly.
     */
    private void lauchBle(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            RxPermissions.getInstance(AppDelegate.getAppContext()).request(Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION).subscribe(aBoolean -> {
                if (aBoolean) {
                    Logc.i("@@@@@@@@@@@@@定位权限:申请成功");
                    BleModuleManager.startBleBind(this, DeviceScanActivity.class,"DeviceProductBean");
                } else {
                    Logc.e(Logc.HetLogRecordTag.DEVICE_BIND_ERROR,"@@@@@@@@@@@@@定位权限:申请失败");
                    onPermissionDead(getResources().getString(R.string.bind_camera_permission_failed));
                }
            });
        }else {
            BleModuleManager.startBleBind(this, DeviceScanActivity.class,"DeviceProductBean");
        }
    }



    /**
     * Returns true only when BLE is supported and already enabled. If BleUtil.isLocationOff
     * returns true, the location settings screen is opened first, but that does not change the
     * return value. When Bluetooth is off this returns false and the flow continues from
     * onActivityResult.
     */
    public boolean checkPermisson() {
        // Opening location settings does not stop this check; the outcome is handled separately
        // under SETTING_GPS in onActivityResult.
        if (BleUtil.isLocationOff(this)) {
            gotoGpsSetting();
        }

        if (BleUtil.isSupportBle(AppDelegate.getAppContext())) {
            if (BleUtil.isBleEnable(AppDelegate.getAppContext())){
                return true;
            }else {
                openBel();
                return false;
            }

        } else {
            // Without BLE support a tip is shown and scanning never starts.
            tips("本机没有找到蓝牙硬件或驱动");
            return false;
        }
    }

    /**
     * For one device model name reported by SystemInfoUtils, the adapter is enabled directly with
     * no result callback. In that branch lauchBle is never called, so the BLE banner has to be
     * tapped again. Every other model gets the system enable dialog, whose answer returns under
     * OPEN_BLE.
     */
    private void openBel(){
        if(SystemInfoUtils.getModelName().equalsIgnoreCase("ZTE B2015")) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            adapter.enable();
        }else {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, OPEN_BLE);
        }
    }





    /**
     * On Android M and later, the camera permission is requested before HeTQrSDK starts the QR
     * bind; a denial shows the permission-failed message. Below M, the bind starts directly.
     */
    private void gotoQrScan() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            RxPermissions.getInstance(this).request(Manifest.permission.CAMERA).subscribe(new Action1<Boolean>() {
                @Override
                public void call(Boolean aBoolean) {
                    if (aBoolean) {
                        Logc.i("@@@@@@@@@@@@@相机权限:申请成功");
                        HeTQrSDK.getInstance().startQrBind(DeviceTypeActivity.this);
                    } else {
                        Logc.e(Logc.HetLogRecordTag.DEVICE_BIND_ERROR,"@@@@@@@@@@@@@相机权限:申请失败");
                        onPermissionDead(getResources().getString(R.string.bind_camera_permission_failed));
                    }
                }
            });
        }else {
            HeTQrSDK.getInstance().startQrBind( this);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK resumes the BLE flow through lauchBle, which may still ask for location
        // permission; cancelling shows a tip, and other result codes are ignored.
        if (OPEN_BLE == requestCode) {

            if (resultCode == Activity.RESULT_OK) {
                Logc.i("@@@@@@@@@@@@@ inoput ble open sucess");
                lauchBle();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                tips(getResources().getString(R.string.bind_open_ble_faild));
            }
        }
        // BleUtil.isLocationOff returning true here is treated as location still not enabled, the
        // same condition that opened settings in checkPermisson.
        if(SETTING_GPS == requestCode){
            if(BleUtil.isLocationOff(this)){
                tips(getResources().getString(R.string.bind_open_loc_faild));
            }else {
                Logc.i("============ location sucess");
            }
        }

    }


    /**
     * Request code for the location settings screen; it differs from OPEN_BLE so the two results
     * are told apart.
     */
    private int SETTING_GPS = 3;
    public void gotoGpsSetting() {
        Intent gpsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivityForResult(gpsIntent,SETTING_GPS);
    }


    /**
     * Acts only for types whose brands are hidden: their products open in the popup with true, or
     * a no-data tip is shown. The event is logged in both of those cases, and types that show
     * brands are ignored here.
     */
    @Override
    public void itemClicked(DeviceTypeIdBean typeIdBean) {
        if(typeIdBean==null){
            return;
        }
        final boolean showBrand = typeIdBean.isShowBrand();
        if(!showBrand){
            List<DeviceProductBean> product = typeIdBean.getProduct();
            if (product != null && product.size() > 0) {
                SelectPicPopupWindow.startPopWindows(this, product, true);
            } else {
                tips(getResources().getString(R.string.bind_no_data));
            }
            LogAgent.onEvent(DeviceTypeActivity.this, UM_ID_DEVICE_TYPE);
        }
    }

    /**
     * Always opens the popup with false. A null brand does nothing, and a brand with no products
     * shows a tip and logs no event.
     */
    @Override
    public void itemClicked(DeviceBrandBean brandBean) {
        final boolean showBrand = false;
        if(brandBean!=null){
            if(brandBean.getProduct()==null || brandBean.getProduct().size()==0){
                tips(getResources().getString(R.string.bind_type_brand_noproduct));
                return;
            }
            SelectPicPopupWindow.startPopWindows(this, brandBean.getProduct(), showBrand);
            LogAgent.onEvent(DeviceTypeActivity.this, UM_ID_HOT_DEVICE);
        }

    }


    /**
     * Picks one of four banner image sets from the product line, and shows the category banner
     * when the config supports it. A product line outside the four cases keeps the layout's
     * images.
     */
    private void config(View headerView){
        if(configBean==null){
            return;
        }

        ImageView iv_bind_qrcode_scan = (ImageView) headerView.findViewById(R.id.iv_bind_qrcode_scan);
        ImageView iv_bind_ble_scan = (ImageView) headerView.findViewById(R.id.iv_bind_ble_scan);
        ImageView iv_bind_category_scan = (ImageView) headerView.findViewById(R.id.iv_bind_category_scan);
        if(configBean.isSupportCategory()){
            View category_scan = headerView.findViewById(R.id.bind_category_scan);
            category_scan.setVisibility(View.VISIBLE);
        }
        switch (configBean.getProductLine()){
            case APPLIANCES:
                iv_bind_qrcode_scan.setImageResource(R.drawable.bind_qrcode_scan_banner_appliances);
                iv_bind_ble_scan.setImageResource(R.drawable.bind_ble_scan_banner_appliances);
                iv_bind_category_scan.setImageResource(R.drawable.bind_category_scan_banner_appliances);
                break;
            case BEAUTY:
                iv_bind_qrcode_scan.setImageResource(R.drawable.bind_qrcode_scan_banner_beauty);
                iv_bind_ble_scan.setImageResource(R.drawable.bind_ble_scan_banner_beauty);
                iv_bind_category_scan.setImageResource(R.drawable.bind_category_scan_banner_beauty);
                break;
            case HEALTHY:
                iv_bind_qrcode_scan.setImageResource(R.drawable.bind_qrcode_scan_banner_healthy);
                iv_bind_ble_scan.setImageResource(R.drawable.bind_ble_scan_banner_healthy);
                iv_bind_category_scan.setImageResource(R.drawable.bind_category_scan_banner_healthy);
                break;
            case SLEEP:
                iv_bind_qrcode_scan.setImageResource(R.drawable.bind_qrcode_scan_banner_sleep);
                iv_bind_ble_scan.setImageResource(R.drawable.bind_ble_scan_banner_sleep);
                iv_bind_category_scan.setImageResource(R.drawable.bind_category_scan_banner_sleep);
                break;
        }
    }

    /**
     * An SDK item listener that returns true takes over the click completely. Otherwise MAC or
     * IMEI bind types go to BindMacImeiActivity whatever the SDK type is. Of the remaining
     * products, third-party bind mode goes to BindGuideActivity and anything else to
     * DeviceInputWiFiActivity, each receiving the product as a Serializable under
     * "DeviceProductBean".
     */
    private void gotoScan(DeviceProductBean productBean) {
        if(HetBindUiSdkManager.getInstance().getDeviceItemListener()!=null){
           if(HetBindUiSdkManager.getInstance().getDeviceItemListener().onItemOnclick(productBean)){
               return;
           }
        }
        Bundle bundle = new Bundle();
        Intent intent = new Intent();
        bundle.putSerializable("DeviceProductBean", productBean);
        if (BindConst.isBindTypeMacOrIMEI(productBean.getBindType())) {
            intent.putExtras(bundle);
            intent.setClass(DeviceTypeActivity.this, BindMacImeiActivity.class);
            startActivity(intent);
            return;
        }
        if(HetBindUiSdkManager.getInstance().getType() == HetBindUiSdkManager.TYPE_THIRD_BIND){
            intent.setClass(DeviceTypeActivity.this, BindGuideActivity.class);
        }else {
            intent.setClass(DeviceTypeActivity.this,DeviceInputWiFiActivity.class);
        }
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
