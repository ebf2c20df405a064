/*
 * Shows one device's details from a serialized DeviceBean in the launching intent, and lets the
 * user rename it, open its permission list, start a firmware upgrade, or unbind it. initData fills
 * the views, asks DetailApi for the firmware version, and subscribes to the "unbind" and
 * "device_update" events on RxManage. Rename posts "device_update" and unbind posts "unbind",
 * whose subscription here calls finish(). onStart asks for the version again while no result is
 * stored or needCheckRom is set, and fireWareUpdate acts only once a result is stored.
 */
package cn.zalvivio.smart.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.Serializable;

import cn.zalvivio.smart.R;
import cn.zalvivio.smart.ui.widget.ItemView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calsalio.basic.base.RxManage;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.device.logic.bean.ModuleType;
import com.calsalio.device.logic.detail.DetailApi;
import com.calsalio.device.logic.detail.bean.FirmwareUpdateBean;
import com.calsalio.device.logic.detail.upgrade.DeviceUpgradeManager;
import com.calsalio.device.logic.detail.upgrade.wifi.WiFiModuleUpgrade;
import com.calsalio.device.ui.DeviceFirewareUpgradeActivity;
import com.calsalio.device.ui.DevicePermissionListActivity;
import com.calsalio.hetloginbizsdk.bean.HetUserInfoBean;
import com.calsalio.hetloginbizsdk.manager.HetUserManager;
import com.calsalio.ui.sdk.CommonToast;

public class DeviceDetailActivity extends BaseActivity {
    @Override
    protected View initView(LayoutInflater layoutInflater) {
        return View.inflate(this, R.layout.activity_device_detail, null);
    }
    /**
     * Shared by every handler. Rename changes its name, "device_update" changes its room, and it
     * is passed unchanged to the permission and upgrade screens.
     */
    private DeviceBean mDeviceBean;
    private String mDeviceId;
    private Dialog renameDialog;
    private ItemView itemview_name, itemview_version;
    private TextView tv_device_name;
    /**
     * Stays null until a version check succeeds. fireWareUpdate returns early while it is null.
     */
    private FirmwareUpdateBean firewareUpdateBean;

    @Override
    protected void initData() {
        super.initData();
        // The cast requires a DeviceBean under the "device_bean" key. If the extra is missing,
        // mDeviceBean is null and the next line throws a NullPointerException.
        Serializable serializable = getIntent().getSerializableExtra("device_bean");
        mDeviceBean = (DeviceBean) serializable;
        mDeviceId = mDeviceBean.getDeviceId();
        mTitleView.setTitleText(getString(R.string.detail_));
        SimpleDraweeView innerIcon = (SimpleDraweeView) findViewById(R.id.device_icon);
        tv_device_name = (TextView) findViewById(R.id.tv_device_name);
        TextView tv_device_type = (TextView) findViewById(R.id.tv_device_type);
        TextView tv_device_mac = (TextView) findViewById(R.id.tv_device_mac);
        if (!TextUtils.isEmpty(mDeviceBean.getProductIcon()))
            innerIcon.setImageURI(Uri.parse(mDeviceBean.getProductIcon()));
        tv_device_name.setText(mDeviceBean.getDeviceName());
        tv_device_type.setText(getString(R.string.detail_type) + mDeviceBean.getProductCode());
        tv_device_mac.setText(getString(R.string.detail_mac) + mDeviceBean.getMacAddress());
        itemview_name = (ItemView) findViewById(R.id.itemview_name);
        ItemView item_permission = (ItemView) findViewById(R.id.itemview_permission);
        itemview_version = (ItemView) findViewById(R.id.itemview_version);
        // A shared device hides the permission entry, so controlPermission is reachable only for
        // devices that are not shared.
        if(mDeviceBean.getShare()==1){//如果是分享的设备
            item_permission.setVisibility(View.GONE);
        }
        // The default of 1 hides the version entry unless the caller passes 0 explicitly.
        if (getIntent().getIntExtra("RomUpdate", 1) == 0) {
            itemview_version.setVisibility(View.VISIBLE);
        } else {
            itemview_version.setVisibility(View.GONE);
        }
        itemview_name.setItemRightText(mDeviceBean.getDeviceName());
        itemview_name.setOnClickListener(this);
        item_permission.setOnClickListener(this);
        itemview_version.setOnClickListener(this);
        findViewById(R.id.btn_unbind).setOnClickListener(this);
        // needCheckRom starts true, so onStart will also request the version once.
        checkFirewareVerion();
        // The "unbind" event is posted by either unbind branch below after the server succeeds,
        // which closes this screen.
        RxManage.getInstance().on("unbind", object -> {
            finish();
        });
        //Wifi设备注册固件
        if (mDeviceBean.getModuleType() == ModuleType.WIFI.getType()) {
            // fireWareUpdate looks up this same module id with isModuleExist before it opens the
            // upgrade screen.
            DeviceUpgradeManager.getInstance().register(mDeviceBean.getModuleId(), new WiFiModuleUpgrade());
        }
        //设备更新时同步房间信息
        RxManage.getInstance().register("device_update", object -> {
            DeviceBean bean = (DeviceBean) object;
            mDeviceBean.setRoomId(bean.getRoomId());
            mDeviceBean.setRoomName(bean.getRoomName());
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.itemview_name) {
            deviceRename();
        } else if (id == R.id.itemview_permission) {
            controlPermission();
        } else if (id == R.id.itemview_version) {
            fireWareUpdate();
        } else if (id == R.id.btn_unbind) {
            unBind();
        }
    }

    private void deviceRename() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.dialog_rename, null);
        final EditText et_name = (EditText) view.findViewById(R.id.et_name);
        et_name.setText(mDeviceBean.getDeviceName());
        // Puts the caret after the prefilled name. For example, "Lamp" gives selection 4, and an
        // empty name gives 0.
        String deviceName = et_name.getText().toString().trim();
        et_name.setSelection(TextUtils.isEmpty(deviceName) ? 0 : deviceName.length());
        TextView ok = (TextView) view.findViewById(R.id.ok);
        ok.setOnClickListener(v -> {
            String name = et_name.getText().toString().trim();
            // The name is trimmed, so a blank or whitespace-only entry is rejected and the dialog
            // stays open.
            if (TextUtils.isEmpty(name)) {
                CommonToast.showShortToast(this, getString(R.string.name_is_empty));
                return;
            }
            // renameDialog is assigned by builder.show() at the end of this method, before any
            // button can be clicked.
            renameDialog.dismiss();
            showDialog(getString(R.string.submit_now));
            // A shared device sends an empty room id. Otherwise the room id is sent as text, for
            // example roomId 3 becomes "3".
            DetailApi.getApi().update(mDeviceId, name, mDeviceBean.getShare() == 1 ? "" : String.valueOf(mDeviceBean.getRoomId()))
                    .subscribe(s -> {
                        hideDialog();
                        // Local name and views change only after the server succeeds. On error,
                        // every shown name keeps its old value.
                        mDeviceBean.setDeviceName(name);
                        tv_device_name.setText(name);
                        itemview_name.setItemRightText(name);
                        RxManage.getInstance().post("device_update", mDeviceBean);
                    }, e -> {
                        CommonToast.showShortToast(this, getString(R.string.update_fail));
                        hideDialog();
                    });
        });
        TextView cancel = (TextView) view.findViewById(R.id.cancel);
        cancel.setOnClickListener(v -> {
            renameDialog.dismiss();
        });
        builder.setView(view);
        renameDialog = builder.show();
    }


    /**
     * Uses the "device_bean" key that initData reads, while the permission and upgrade screens
     * receive the "DeviceBean" key.
     */
    private void toTarget(Class<?> to) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("device_bean", mDeviceBean);
        jumpToTarget(to, bundle);
    }

    private void controlPermission() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("DeviceBean", mDeviceBean);
        jumpToTarget(DevicePermissionListActivity.class, bundle);
    }

    //rom版本升级
    private boolean needCheckRom = true;

    /**
     * Acts on the last stored version result. It opens the upgrade screen when a new version
     * string is present, shows a tip when there is none, and shows another tip when this module
     * has no registered upgrader.
     */
    private void fireWareUpdate() {
        FirmwareUpdateBean firmwareUpdateBean = this.firewareUpdateBean;
        if (firmwareUpdateBean == null) {
            return;
        }
        DeviceBean deviceBean = mDeviceBean;
        if (deviceBean != null && DeviceUpgradeManager.getInstance().isModuleExist(deviceBean.getModuleId())) {
            if (!TextUtils.isEmpty(firmwareUpdateBean.getNewDeviceVersion())) {
                // Setting needCheckRom makes onStart ask for the version again when the user comes
                // back from the upgrade screen.
                needCheckRom = true;
                tips(getString(R.string.device_detail_rom_version));
                Bundle bundle = new Bundle();
                bundle.putSerializable("DeviceBean", mDeviceBean);
                bundle.putSerializable("FirewareUpdateBean", firmwareUpdateBean);
                jumpToTarget(DeviceFirewareUpgradeActivity.class, bundle);
            } else {
                tips(getString(R.string.device_detail_rom_version_newer));
            }
        } else {
            tips(getResources().getString(R.string.device_fireware_upgrade_nomudule));
        }
    }

    private void unBind() {
        // The request runs only after the user confirms. Any outcome other than success shows the
        // failure toast and keeps this screen open.
        new AlertDialog.Builder(this).setMessage(getString(R.string.sure_to_unbind)).setPositiveButton(getString(R.string.unbind_sure), (arg0, arg1) -> {
            HetUserInfoBean hetUserInfoBean = HetUserManager.getInstance().getUserModel();
            // Share 1 removes a shared relation by user id, and share 2 removes an owned binding.
            // Any other value does nothing after the confirmation.
            int share = mDeviceBean.getShare();
            if(share==1){//分享关系
                // Without a user model, no request is sent and the failure is reported at once.
                if(hetUserInfoBean != null){
                    DetailApi.getApi().unsharebind(mDeviceId,hetUserInfoBean.getUserId()).subscribe(s -> {
                        RxManage.getInstance().post("unbind", s);
                        CommonToast.showShortToast(this, getString(R.string.unbind_success));
                    },e->{
                        CommonToast.showShortToast(this, getString(R.string.unbind_fail));
                    });
                }else{
                    CommonToast.showShortToast(this, getString(R.string.unbind_fail));
                }
            }else if(share==2){//绑定关系
                DetailApi.getApi().unbind(mDeviceId).subscribe(s -> {
                    RxManage.getInstance().post("unbind", s);
                    CommonToast.showShortToast(this, getString(R.string.unbind_success));
                }, e -> {
                    CommonToast.showShortToast(this, getString(R.string.unbind_fail));
                });
            }
        }).setNegativeButton(getString(R.string.unbind_cancel), null).show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Skips the check when initData has not set a device.
        if (mDeviceBean != null) {
            // The check repeats while no result has arrived, including after an earlier request
            // failed. needCheckRom is cleared at once, so later starts do not repeat the check
            // unless an upgrade sets it again.
            if (firewareUpdateBean == null || needCheckRom) {
                checkFirewareVerion();
                needCheckRom = false;
            }
        }
    }

    private void checkFirewareVerion() {
        DetailApi.getApi().checkFirewareVerion(mDeviceId)
                .subscribe(firmwareUpdateBean -> {
                    firewareUpdateBean = firmwareUpdateBean;
                    itemview_version.setItemRightText("V" + firmwareUpdateBean.getOldDeviceVersion());
                    // A non-empty new version turns on the red dot marker, and an empty one hides
                    // the right-side marker.
                    if (!TextUtils.isEmpty(this.firewareUpdateBean.getNewDeviceVersion())) {
                        itemview_version.setItemRightVisibility(View.VISIBLE);
                        itemview_version.setItemRight(R.drawable.circle_red);
                    } else {
                        itemview_version.setItemRightVisibility(View.GONE);
                    }

                }, e -> {
                });
    }

}
