/*
 * Shows a device's detail screen: it reads the DeviceBean passed in the intent, builds three
 * sections of rows from built-in rows plus rows registered in DeviceDetailSdkManager, and fills
 * the header from device info fetched from the server. initView sets deviceBean and the views that
 * onResume's callbacks write to. Each onResume requests the firmware version when needed and
 * re-fetches device info, cancelling the previous request. Presenter events named GETDEVICEINFO,
 * CHECKFIREWAREVERION and unbind update the header, update the firmware row or close the screen.
 * Unbinding picks the shared or owner call by the share flag, then notifies the SDK event and the
 * RxBus. On destroy, the last fetched detail bean goes to the SDK detail callback.
 */
package com.calsalio.device.ui;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calsalio.basic.base.RxBus;
import com.calsalio.basic.data.http.retrofit2.exception.ApiException;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.device.base.BaseDeviceActivity;
import com.calsalio.device.logic.bean.ModuleType;
import com.calsalio.device.logic.detail.DetailApi;
import com.calsalio.device.logic.detail.DeviceDetailContract;
import com.calsalio.device.logic.detail.DeviceDetailModel;
import com.calsalio.device.logic.detail.DeviceDetailPresent;
import com.calsalio.device.logic.detail.bean.FirmwareUpdateBean;
import com.calsalio.device.logic.detail.upgrade.DeviceUpgradeManager;
import com.calsalio.device.logic.detail.upgrade.wifi.WiFiModuleUpgrade;
import com.calsalio.device.sdk.DeviceDetailSdkManager;
import com.calsalio.device.sdk.bean.DetailColumn;
import com.calsalio.device.sdk.callback.IDetailCallback;
import com.calsalio.device.sdk.callback.IDetailUnBindEvent;
import com.calsalio.ui.sdk.BaseAbstractDialog;
import com.calsalio.ui.sdk.CommonDialog;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

/**
 * 描述: 设备详情界面
 */
public class DeviceDetailActivity extends BaseDeviceActivity<DeviceDetailPresent, DeviceDetailModel> implements DeviceDetailContract.View, View.OnClickListener {
    private SimpleDraweeView deviceIcon;
    private TextView deviceDetailName;
    private TextView deviceProductCode;
    private TextView deviceDetailMac;
    private TextView device_detail_pos_value;
    private RelativeLayout deviceAddressRl;


    //传递进来的设备信息
    private DeviceBean deviceBean;
    //服务器返回的详细信息数据结构
    private DeviceBean deviceDetailBean;
    /**
     * Latest firmware check result, set by the CHECKFIREWAREVERION handler; while it is null the
     * firmware row's click does nothing and onResume requests a check again.
     */
    private FirmwareUpdateBean firmwareUpdateBean;

    private LinearLayout firstView;
    private LinearLayout secondView;
    private LinearLayout thirdView;

    /**
     * Rows for the three sections, filled once by initChildView and then turned into views by
     * addChildView; the list order is the display order.
     */
    private List<DetailColumn> firstColumn = new ArrayList<>();
    private List<DetailColumn> secondColumn = new ArrayList<>();
    private List<DetailColumn> thirdColumn = new ArrayList<>();


    //共享用户权限管理
    private DetailColumn ctrlPremisson;
    //固件版本
    private DetailColumn romVersion;
    private DetailColumn sale;

    //是否需要获取版本号
    private boolean needCheckRom = true;

    /**
     * Kept so onResume can cancel a pending device-info request before starting another, and
     * onDestroy can cancel the last one.
     */
    private Subscription deviceInfoSubscription;

    @Override
    public int getLayoutId() {
        return R.layout.deviceui_activity_device_detail;
    }


    /**
     * Appends one view per column in list order. A column that already carries its own view is
     * added as is. Otherwise a row is inflated, and its value TextView and arrow ImageView are
     * stored back on the column, which lets the firmware handler update romVersion in place later.
     */
    private void addChildView(LinearLayout layout, List<DetailColumn> columnList) {
        for (DetailColumn column : columnList) {
            View childView = column.getView();
            if (column.getView() == null) {
                // attachToRoot is false, so the row is added only once, by the addView call below.
                childView = getLayoutInflater().inflate(R.layout.device_detail_clum_item, layout, false);
                TextView textView = (TextView) childView.findViewById(R.id.device_detail_item_name);
                column.mValueTv = (TextView) childView.findViewById(R.id.device_detail_item_value);
                column.mArrowImg = (ImageView) childView.findViewById(R.id.device_detail_item_arrow);
                // The column's click listener goes on the device_detail_use_count child, not on
                // the whole row.
                childView.findViewById(R.id.device_detail_use_count).setOnClickListener(column.getColumnOnClick());

                // Name, value and arrow are set only when given; an empty name or value, or an
                // arrow id of 0, keeps the layout's default.
                if (!TextUtils.isEmpty(column.getColumnName())) {
                    textView.setText(column.getColumnName());
                }

                if (!TextUtils.isEmpty(column.getColumnValue())) {
                    column.mValueTv.setText(column.getColumnValue());
                }

                if (column.getColumnArrowResId() != 0) {
                    column.mArrowImg.setImageResource(column.getColumnArrowResId());
                }
            }

            if (childView != null) {
                layout.addView(childView);
            }
        }
    }


    /**
     * Builds the section lists. The permission row goes first in section one only when device
     * control is open, and the firmware row goes into section two only when ROM update is enabled.
     * Each SDK-registered column then receives the current DeviceBean, and is kept only if its
     * product id equals this device's, after the built-in rows.
     */
    private void initChildView() {

        ctrlPremisson = new DetailColumn();
        ctrlPremisson.setColumnName(getString(R.string.device_detail_ctrl));
        ctrlPremisson.setColumnOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tips(getString(R.string.device_detail_ctrl));
                Bundle bundle = new Bundle();
                bundle.putSerializable(DeviceBean.class.getSimpleName(), deviceBean);
                jumpToTarget(DevicePermissionListActivity.class, bundle);

            }
        });


        // initView sets this flag from the share flag just before calling here, so a device with
        // share 1 gets no permission row.
        if (DeviceDetailSdkManager.getInstance().isDeviceControlOpen()) {
            firstColumn.add(ctrlPremisson);
        }


        romVersion = new DetailColumn();
        romVersion.setColumnName(getString(R.string.device_detail_rom_version));
        romVersion.setColumnOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks do nothing until a firmware check has returned a result.
                if (firmwareUpdateBean == null) {
                    return;
                }

                // The upgrade screen opens only when an upgrade handler exists for this module id
                // and the check reported a new version; otherwise one of two messages is shown
                // instead.
                if (deviceBean != null && DeviceUpgradeManager.getInstance().isModuleExist(deviceBean.getModuleId())) {
                    if (!TextUtils.isEmpty(firmwareUpdateBean.getNewDeviceVersion())) {
                        // Set before leaving, so that when this screen resumes onResume checks the
                        // version again.
                        needCheckRom = true;

                        Bundle bundle = new Bundle();
                        bundle.putSerializable(DeviceBean.class.getSimpleName(), deviceBean);
                        bundle.putSerializable("FirewareUpdateBean", firmwareUpdateBean);
                        jumpToTarget(DeviceFirewareUpgradeActivity.class, bundle);

                    } else {
                        tips(getString(R.string.device_detail_rom_version_newer));
                    }
                } else {
                    tips(getResources().getString(R.string.device_fireware_upgrade_nomudule));
                }


            }
        });

        if (DeviceDetailSdkManager.getInstance().isDeviceRomUpdate()) {
            secondColumn.add(romVersion);
        }


        // Example: for a device with product id 7, registered columns with product ids 7, 3 and 7
        // add two rows to section one, in registered order; with deviceBean null none are added.
        List<DetailColumn> column1 = DeviceDetailSdkManager.getInstance().getFirstColumn();
        if (column1 != null && column1.size() > 0) {
            for (DetailColumn column : column1) {
                if (column != null) {
                    // setDeviceBean is called on every non-null column, including columns then
                    // left out because their product differs.
                    column.setDeviceBean(deviceBean);
                }
                if (deviceBean != null && column.getProductId() == deviceBean.getProductId())
                    firstColumn.add(column);
            }
        }


        List<DetailColumn> column2 = DeviceDetailSdkManager.getInstance().getSecondColumn();
        if (column2 != null && column2.size() > 0) {
            for (DetailColumn column : column2) {
                if (column != null) {
                    column.setDeviceBean(deviceBean);
                }
                if (deviceBean != null && column.getProductId() == deviceBean.getProductId())
                    secondColumn.add(column);
            }
        }


        List<DetailColumn> column3 = DeviceDetailSdkManager.getInstance().getThirdColumn();
        if (column3 != null && column3.size() > 0) {
            for (DetailColumn column : column3) {
                if (column != null) {
                    column.setDeviceBean(deviceBean);
                }
                if (deviceBean != null && column.getProductId() == deviceBean.getProductId())
                    thirdColumn.add(column);
            }
        }
    }


    /**
     * Shows a dialog saying the device no longer exists, with the cancel button hidden. Its
     * confirm hands apiResult to the callback from getDetailCb and closes the screen; both steps
     * run only when that callback is non-null.
     */
    private void deviceNoExit(final ApiResult apiResult)
    {
        CommonDialog dialog = new CommonDialog.Builder(this).setDialogType(CommonDialog.DialogType.TitleWithMes)
                .setMessageGravity(Gravity.CENTER).setCancleVisiable(View.GONE).setCommonDialogCallBack(new BaseAbstractDialog.CommonDialogCallBack() {
                    @Override
                    public void onConfirmClick(String... args) {
                        IDetailCallback detailCallback = DeviceDetailSdkManager.getInstance().getDetailCb();
                        if (detailCallback != null) {
                            detailCallback.onResult(apiResult);
                            closeActivity();
                        }
                    }

                    @Override
                    public void onCancelClick() {

                    }
                }).setTitle(getResources().getString(R.string.device_not_exist)).setMessage(getResources().getString(R.string.device_not_exist_prompt)).create();
        // Touching outside the dialog does not dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // A check runs on the first resume, when no result exists yet and needCheckRom starts
        // true, and again after the firmware row's click sets needCheckRom. Clearing the flag
        // stops repeat checks on later resumes once a result exists.
        if (deviceBean != null && (firmwareUpdateBean == null || needCheckRom)) {
            mPresenter.checkFirewareVerion(deviceBean.getDeviceId());
            needCheckRom = false;
        }


        // Cancels the earlier device-info request so that only the newest response updates the
        // header.
        if (deviceInfoSubscription != null) {
            deviceInfoSubscription.unsubscribe();
        }
        // Device info is fetched again on every resume, including on return from the name, room or
        // upgrade screens.
        deviceInfoSubscription = DetailApi.getApi().getDeviceInfo(deviceBean.getDeviceId()).subscribe(new Action1<DeviceBean>() {
            @Override
            public void call(DeviceBean deviceBean) {
                // The parameter deviceBean shadows the field; only deviceDetailBean is replaced,
                // and the DeviceBean from the intent is left as is.
                deviceDetailBean = deviceBean;
                if (deviceDetailBean != null) {
                    if (!TextUtils.isEmpty(deviceDetailBean.getProductIcon())) {
                        Uri uri = Uri.parse(deviceDetailBean.getProductIcon());
                        deviceIcon.setImageURI(uri);
                    }
                    deviceDetailName.setText(deviceDetailBean.getDeviceName());
                    deviceProductCode.setText(deviceDetailBean.getProductCode());
                    // deviceDetailMac (view device_detail_room) receives the MAC address; the room
                    // name goes to device_detail_pos_value.
                    deviceDetailMac.setText(deviceDetailBean.getMacAddress());
                    device_detail_pos_value.setText(deviceDetailBean.getRoomName());
                } else {
                    // A null response is handled like a not-found error: the result carries the
                    // same code the error path checks, but no message.
                    ApiResult apiResult = new ApiResult();
                    apiResult.setCode(100022000);
                    deviceNoExit(apiResult);
                }

            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Only an ApiException with code 100022000 shows the not-found dialog; every other
                // error is ignored here.
                if (throwable instanceof ApiException) {
                    ApiException exception = (ApiException) throwable;
                    if (exception.getCode() == 100022000) {
                        ApiResult apiResult = new ApiResult();
                        apiResult.setCode(exception.getCode());
                        apiResult.setMsg(exception.getMessage());
                        deviceNoExit(apiResult);
                    }
                }

            }
        });


    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void initView() {
        super.initView();
        setTopTitle(getString(R.string.device_detail_top_title));

        // Read from the intent extra keyed by the class's simple name, the same key used when
        // passing it on to the permission, upgrade, name and room screens.
        deviceBean = (DeviceBean) getIntent().getSerializableExtra(DeviceBean.class.getSimpleName());
        deviceIcon = (SimpleDraweeView) findViewById(R.id.device_detail_icon);
        deviceDetailName = (TextView) findViewById(R.id.device_detail_name);
        deviceProductCode = (TextView) findViewById(R.id.device_detail_nickname);
        deviceDetailMac = (TextView) findViewById(R.id.device_detail_room);

        device_detail_pos_value = (TextView) findViewById(R.id.device_detail_pos_value);
        deviceAddressRl = (RelativeLayout) findViewById(R.id.device_detail_room_rl);
        deviceAddressRl.setOnClickListener(this);

        firstView = (LinearLayout) findViewById(R.id.device_detail_first_info);
        secondView = (LinearLayout) findViewById(R.id.device_detail_second_info);
        thirdView = (LinearLayout) findViewById(R.id.device_detail_third_info);


        // With share 1, device control is turned off in the SDK manager; this must happen before
        // initChildView reads the flag.
        if (deviceBean.getShare() == 1) {
            DeviceDetailSdkManager.getInstance().setDeviceControlOpen(false);
        } else {
            DeviceDetailSdkManager.getInstance().setDeviceControlOpen(true);
        }
        // Rows are built once, then added to the three sections; addChildView fills romVersion's
        // mValueTv and mArrowImg, which the firmware handler below needs.
        initChildView();

        addChildView(firstView, firstColumn);
        addChildView(secondView, secondColumn);
        addChildView(thirdView, thirdColumn);

        // Same header update as in onResume, for device info delivered through the presenter's
        // event manager; a null event is ignored.
        mPresenter.mRxManage.on("GETDEVICEINFO", new Action1<Object>() {
            @Override
            public void call(Object o) {
                if (o != null) {
                    deviceDetailBean = (DeviceBean) o;
                    if (deviceDetailBean != null) {
                        if (!TextUtils.isEmpty(deviceDetailBean.getProductIcon())) {
                            Uri uri = Uri.parse(deviceDetailBean.getProductIcon());
                            deviceIcon.setImageURI(uri);
                        }
                        deviceDetailName.setText(deviceDetailBean.getDeviceName());
                        deviceProductCode.setText(deviceDetailBean.getProductCode());
                        deviceDetailMac.setText(deviceDetailBean.getMacAddress());
                        device_detail_pos_value.setText(deviceDetailBean.getRoomName());
                    }
                }

            }
        });

        // Stores the check result, shows the old version (empty when absent) as the row value, and
        // shows the red dot when a new version exists or hides the arrow otherwise. The null
        // checks skip the view updates when the firmware row was never added and so has no views.
        mPresenter.mRxManage.on("CHECKFIREWAREVERION", new Action1<Object>() {
            @Override
            public void call(Object firewareUpdateBean) {
                if (firewareUpdateBean instanceof FirmwareUpdateBean) {
                    DeviceDetailActivity.this.firmwareUpdateBean = (FirmwareUpdateBean) firewareUpdateBean;
                    if (romVersion != null && romVersion.mValueTv != null) {
                        romVersion.mValueTv.setText(extraDisplayVersion(DeviceDetailActivity.this.firmwareUpdateBean));
                    }
                    if (!TextUtils.isEmpty(DeviceDetailActivity.this.firmwareUpdateBean.getNewDeviceVersion())) {
                        if (romVersion != null && romVersion.mArrowImg != null) {
                            romVersion.mArrowImg.setVisibility(View.VISIBLE);
                            romVersion.mArrowImg.setImageResource(R.drawable.device_red_point);

                        }
                    } else {
                        if (romVersion != null && romVersion.mArrowImg != null) {
                            romVersion.mArrowImg.setVisibility(View.INVISIBLE);
                        }
                    }
                }


            }
        });


        // Any unbind event on the presenter's event manager closes this screen.
        mPresenter.mRxManage.on("unbind", new Action1<Object>() {
            @Override
            public void call(Object o) {
                closeActivity();
            }
        });


        //处理wifi逻辑
        if (deviceBean.getModuleType() == ModuleType.WIFI.getType()) {
            // Registers a WiFiModuleUpgrade under this device's module id; other module types
            // register nothing here.
            DeviceUpgradeManager.getInstance().register(deviceBean.getModuleId(), new WiFiModuleUpgrade());
        }
    }

    private void processDetail() {


    }

    /**
     * 没有图标的标题、消息、双按钮对话框
     */
    private void showTitleMsgTwoButtonAlertDialog(String title, String message, String rightMsg, String leftMsg, BaseAbstractDialog.CommonDialogCallBack callBack) {
        // rightMsg labels the confirm button and leftMsg the cancel button; callBack receives both
        // clicks.
        CommonDialog dialog = new CommonDialog(this);
        dialog.setDialogType(CommonDialog.DialogType.TitleWithMes);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setMessageGravity(Gravity.CENTER);
        dialog.setConfirmText(rightMsg);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancleText(leftMsg);
        dialog.setCommonDialogCallBack(callBack);
        dialog.show();
    }

    public void onUnbind(View v) {
        // Does nothing when the device id is empty; otherwise asks for confirmation, with the
        // device name filled into the message format.
        if (TextUtils.isEmpty(deviceBean.getDeviceId())) {
            return;
        }

        String message = String.format(getResources().getString(R.string.device_detail_unbind_detail), deviceBean.getDeviceName());
        showTitleMsgTwoButtonAlertDialog(getString(R.string.device_detail_unbind), message, getString(R.string.device_fireware_sure), getString(R.string.device_fireware_cancel), new BaseAbstractDialog.CommonDialogCallBack() {
            @Override
            public void onConfirmClick(String... args) {
                // Share 1 calls unsharebind with an empty second argument; any other value calls
                // unbind. Both success paths show the returned text if any, notify the SDK unbind
                // event, post unbind on RxBus and close. Both failure paths only show the error's
                // message, when it has one.
                if (deviceBean.getShare() == 1) {
                    DetailApi.getApi().unsharebind(deviceBean.getDeviceId(), "").subscribe(new Action1<String>() {
                        @Override
                        public void call(String s) {
                            if (!TextUtils.isEmpty(s)) {
                                tips(s);
                            }
                            IDetailUnBindEvent detailUnBindEvent = DeviceDetailSdkManager.getInstance().getDetailEvent();
                            if (detailUnBindEvent != null) {
                                detailUnBindEvent.onEvent(s);
                            }
                            RxBus.getInstance().post("unbind", s);
                            closeActivity();
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            if (throwable != null && throwable.getMessage() != null) {
                                tips(throwable.getMessage());
                            }
                        }
                    });
                } else {
                    DetailApi.getApi().unbind(deviceBean.getDeviceId()).subscribe(new Action1<String>() {
                        @Override
                        public void call(String s) {
                            if (!TextUtils.isEmpty(s)) {
                                tips(s);
                            }
                            IDetailUnBindEvent detailUnBindEvent = DeviceDetailSdkManager.getInstance().getDetailEvent();
                            if (detailUnBindEvent != null) {
                                detailUnBindEvent.onEvent(s);
                            }
                            RxBus.getInstance().post("unbind", s);
                            closeActivity();
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            if (throwable != null && throwable.getMessage() != null) {
                                tips(throwable.getMessage());
                            }
                        }
                    });
                }

            }

            @Override
            public void onCancelClick() {

            }
        });
    }


    @Override
    public void onClick(View v) {
        // The name row and the room row both pass the intent's DeviceBean and the fetched detail
        // bean, which is still null if device info has not arrived yet.
        int id = v.getId();
        if (id == R.id.device_detail_name_lay) {
            Bundle bundle = new Bundle();
            bundle.putSerializable(DeviceBean.class.getSimpleName(), deviceBean);
            bundle.putSerializable("DeviceDetailBean", deviceDetailBean);
            jumpToTarget(DeviceNameActivity.class, bundle);
        } else if (id == R.id.device_detail_room_rl) {
            Bundle bundle = new Bundle();
            bundle.putSerializable(DeviceBean.class.getSimpleName(), deviceBean);
            bundle.putSerializable("DeviceDetailBean", deviceDetailBean);
            jumpToTarget(DeviceRoomListActivity.class, bundle);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the pending device-info request so its callback cannot touch views after
        // destruction.
        if (deviceInfoSubscription != null) {
            deviceInfoSubscription.unsubscribe();
        }
        // Hands the last fetched detail bean to the callback, including when none was fetched and
        // it is null.
        IDetailCallback detailCallback = DeviceDetailSdkManager.getInstance().getDetailCallback();
        if (detailCallback != null) {
            detailCallback.onResult(deviceDetailBean);
        }
    }

    /**
     * Returns getOldDeviceVersion, or an empty string when that is null.
     */
    private String extraDisplayVersion(FirmwareUpdateBean bean) {
        String versionStr = bean.getOldDeviceVersion();
        if (null == versionStr) {
            return "";
        } else {
            return versionStr;
        }
    }
}
