/*
 * Screen for one shared-device message: initView reads the message from the intent, fills texts
 * through HetMsgTransManager and listens for the device detail event, while the agree button
 * starts the presenter chain. The presenter answers through success and Failed with flags: an
 * accept success leads to updateMsg, an update success marks the message accepted, posts two
 * events and closes the screen, and a failure of either step re-enables the button. The local
 * event subscription lives until onDestroy.
 */
package com.calsalio.message.sdk.ui.messageTypeList.device;

import android.net.Uri;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;

import com.calsalio.basic.base.RxManage;
import com.calsalio.message.sdk.R;
import com.calsalio.message.sdk.bean.DeviceDetailBean;
import com.calsalio.message.sdk.bean.MessageBean;
import com.calsalio.message.sdk.constant.MessageConstant;
import com.calsalio.message.sdk.event.HetMessageEvent;
import com.calsalio.message.sdk.language.HetMsgTransManager;
import com.calsalio.message.sdk.ui.base.BaseHetMessageActivity;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * A device shared with the user ("deviceMsg"): agree to the share, then mark the message handled,
 * then tell the device list to reload.
 */
public class HetMsgDeviceInviteActivity extends BaseHetMessageActivity<MsgDevicePresenter, MsgDeviceInviteModel> implements MsgDeviceContract.View {

    /**
     * Own RxManage instance for this screen's subscriptions, so onDestroy clears them without
     * touching the shared instance used for posting.
     */
    private final RxManage mEvents = new RxManage();
    private MessageBean mDeviceMsg;
    private SimpleDraweeView mDeviceIcon;
    private TextView mDeviceName;
    private Button mAgree;

    @Override
    public int getLayoutId() {
        return R.layout.het_message_activity_device_invite;
    }

    @Override
    public void initView() {
        super.initView();
        setTopTitle(getString(R.string.common_msg_title_device_invite));
        setUpNavigateMode();
        mDeviceIcon = (SimpleDraweeView) findViewById(R.id.sv_device_icon);
        mDeviceName = (TextView) findViewById(R.id.tv_device_name);
        TextView title = (TextView) findViewById(R.id.tv_invite_title);
        TextView content = (TextView) findViewById(R.id.tv_invite_content);
        mAgree = (Button) findViewById(R.id.btn_agree);

        mDeviceMsg = (MessageBean) getIntent().getSerializableExtra("deviceMsg");
        if (mDeviceMsg != null) {
            title.setText(HetMsgTransManager.getInstance().transMsgText(mDeviceMsg.getTitle()));
            content.setText(HetMsgTransManager.getInstance().transMsgText(mDeviceMsg.getDescription()));
            // Status 2 disables the button so an accepted share can't be agreed again.
            if (mDeviceMsg.getStatus() == 2) {
                mAgree.setEnabled(false);
                mAgree.setText(R.string.common_msg_already_accept);
            }
        } else {
            // Without the extra the button stays off, since the click handler and success both
            // read mDeviceMsg.
            mAgree.setEnabled(false);
        }
        // the list screen asked for the device before starting this one
        mEvents.on(HetMessageEvent.HET_EVENT_MSG_GET_DEVICE_DETAIL, o -> {
            // The payload is either the device detail or an error text; an empty text shows
            // nothing.
            if (o instanceof DeviceDetailBean) {
                showDevice((DeviceDetailBean) o);
            } else if (o instanceof String && !TextUtils.isEmpty((String) o)) {
                tips((String) o);
            }
        });
        mAgree.setOnClickListener(v -> {
            // Disabled before the request so a second tap can't send it twice while it runs.
            mAgree.setEnabled(false);
            mPresenter.deviceAgree(mDeviceMsg.getBusinessParam());
        });
    }

    private void showDevice(DeviceDetailBean device) {
        mDeviceName.setText(device.getDeviceName());
        if (!TextUtils.isEmpty(device.getProductIcon())) {
            mDeviceIcon.setImageURI(Uri.parse(device.getProductIcon()));
        }
    }

    @Override
    public void success(int successFlag) {
        if (successFlag == MessageConstant.MSG_DEVICE_ACCEPT_SUCCESS) {
            // The message id goes as text to updateMsg; its success flag comes back into this same
            // method.
            mPresenter.updateMsg(String.valueOf(mDeviceMsg.getMessageId()));
        } else if (successFlag == MessageConstant.MSG_TYPE_LIST_UPDATE_SUCCESS) {
            // Set on the object posted next, so listeners get it already accepted.
            mDeviceMsg.setStatus(2);
            tips(getString(R.string.common_msg_accept_device_success));
            RxManage.getInstance().post(HetMessageEvent.HET_EVENT_MSG_AGREE_DEVICE_INVITE_SUCCESS, mDeviceMsg);
            RxManage.getInstance().post("device_bind", mDeviceMsg.getBusinessParam());
            finish();
        }
    }

    @Override
    public void Failed(int flag) {
        // Either step re-enables the button; a retry starts again with deviceAgree.
        mAgree.setEnabled(true);
        tips(getString(flag == MessageConstant.MSG_DEVICE_ACCEPT_FAIL ? R.string.common_msg_accept_device_fail : R.string.common_msg_update_fail));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mEvents.clear();
    }
}
