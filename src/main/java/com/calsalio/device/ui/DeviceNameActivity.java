/*
 * Screen for renaming a device. initView prefills the edit box from the server detail bean when
 * one is given, otherwise from the device extra, and puts the cursor at the end. The save action
 * trims the input, rejects an empty name and sends the name with a room id through
 * DetailApi.update. It closes the screen on success and shows the error message on failure. A
 * loading dialog covers the request and is hidden on both outcomes.
 */
package com.calsalio.device.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.calsalio.basic.model.DeviceBean;
import com.calsalio.device.base.BaseDeviceActivity;
import com.calsalio.device.logic.detail.DetailApi;
import com.calsalio.device.logic.detail.DeviceDetailContract;
import com.calsalio.device.logic.detail.DeviceDetailModel;
import com.calsalio.device.logic.detail.DeviceDetailPresent;

import rx.functions.Action1;

/**
 * 设备改名：extras "DeviceBean" 和服务器给的详情 "DeviceDetailBean"（可为空）；保存成功后关闭
 */
public class DeviceNameActivity extends BaseDeviceActivity<DeviceDetailPresent, DeviceDetailModel> implements DeviceDetailContract.View {

    private DeviceBean deviceBean;
    /**
     * When present, this is preferred over deviceBean for both the prefill and the room id.
     */
    private DeviceBean deviceDetailBean;
    private EditText nameEdit;

    @Override
    public int getLayoutId() {
        return R.layout.deviceui_activity_name;
    }

    @Override
    public void initView() {
        super.initView();
        setTopTitle(getString(R.string.device_name_title));
        deviceBean = (DeviceBean) getIntent().getSerializableExtra(DeviceBean.class.getSimpleName());
        deviceDetailBean = (DeviceBean) getIntent().getSerializableExtra("DeviceDetailBean");
        DeviceBean shown = deviceDetailBean != null ? deviceDetailBean : deviceBean;
        nameEdit = (EditText) findViewById(R.id.deviceui_name_edit);
        if (shown != null && shown.getDeviceName() != null) {
            nameEdit.setText(shown.getDeviceName());
            nameEdit.setSelection(nameEdit.getText().length());
        }
        setRightText(getString(R.string.device_name_save), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        // Because of the trim, a name made only of spaces counts as empty and is rejected.
        String name = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            tips(getString(R.string.device_name_empty));
            return;
        }
        hideInputMethod();
        // a shared device keeps its room (empty roomId)
        DeviceBean shown = deviceDetailBean != null ? deviceDetailBean : deviceBean;
        // Example: share == 1 sends an empty room id; any other value sends the room id of the
        // detail bean, or of the device extra when no detail bean was passed.
        String roomId = deviceBean.getShare() == 1 ? "" : shown.getRoomId();
        showLoadingDialog(getString(R.string.device_name_save));
        // The device id always comes from the device extra, even when the detail bean supplied the
        // shown name.
        DetailApi.getApi().update(deviceBean.getDeviceId(), name, roomId).subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
                hideLoadingDialog();
                closeActivity();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                hideLoadingDialog();
                tips(throwable.getMessage());
            }
        });
    }
}
