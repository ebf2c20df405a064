/*
 * Lists a friend's devices that are not yet shared with them and sends one invite for the devices
 * the user ticks. On start it asks the presenter for the unshared list. The presenter reports back
 * through success or Failed with a request code: 1018 for the list and 1020 for the invite. A list
 * result fills the adapter and switches between the list and the empty view. A successful invite
 * shows a tip and closes the screen, and the inviteDeviceClickable flag ignores taps while an
 * invite is in flight.
 */
package com.calsalio.hetfriendlibrary.ui.share;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calsalio.hetfriendlibrary.R;
import com.calsalio.hetfriendlibrary.base.HetFriendBaseActivity;
import com.calsalio.hetfriendlibrary.bean.AuthDeviceBean;
import com.calsalio.hetfriendlibrary.ui.adpter.ShareDeviceInviteAdapter;
import com.calsalio.ui.sdk.CommonTopBar;

import java.util.List;

/**
 * 邀请体验用户
 */
public class HetShareDeviceInviteActivity extends HetFriendBaseActivity<ShareDevicePersenter, ShareDeviceModel> implements ShareDeviceConstract.View {
    private Button deviceInviteBtn;
    private RecyclerView mRecyclerView;
    private String friendId;
    /**
     * Set to false when an invite is sent and back to true only when a 1020 success or failure
     * arrives, so taps between those two points do nothing.
     */
    private boolean inviteDeviceClickable = true;
    private ShareDeviceInviteAdapter mAdapter;
    private LinearLayout ll_nomsg;
    private RelativeLayout rl_invite;
    CommonTopBar commonTitle;


    public static void startHetShareDeviceInviteActivity(Context mContext, String friendId) {
        Intent intent = new Intent(mContext, HetShareDeviceInviteActivity.class);
        intent.putExtra("HetFriendId", friendId);
        // If this activity is already on the back stack, the activities above it are finished and
        // that instance comes to the front instead of a second copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mContext.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.het_friend_activity_share_device_invite;
    }

    @Override
    public void initView() {
        super.initView();
        mContext = HetShareDeviceInviteActivity.this;
        ll_nomsg = (LinearLayout) findViewById(R.id.ll_nomsg);
        rl_invite = (RelativeLayout) findViewById(R.id.rl_invite);


        deviceInviteBtn = (Button) findViewById(R.id.btn_device_invite);
        deviceInviteBtn.setOnClickListener(this);
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_device_invite);


        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);

        mAdapter = new ShareDeviceInviteAdapter(mContext);
        mRecyclerView.setAdapter(mAdapter);

        setTopTitle(getString(R.string.common_friend_add_device));
        setUpNavigateMode();

    }

    @Override
    public void initParams() {
        // A missing extra becomes an empty string, so the list request is sent with a friendId
        // value even then.
        friendId = getIntent().getStringExtra("HetFriendId") == null ? "" : getIntent().getStringExtra("HetFriendId");
        mPresenter.getNotAuthFriendDevice(friendId);
    }


    @Override
    public void success(int requestId, Object data, int position) {
        if (requestId == 1018) {
            List<AuthDeviceBean> result = (List<AuthDeviceBean>) data;
            mAdapter.setListAll(result);
            dismissView();
        } else if (requestId == 1020) {
            inviteDeviceClickable = true;
            tips(getString(R.string.common_message_send_success));
            closeActivity();
        }
    }

    @Override
    public void Failed(int requestCode, String errorInfo) {
        // Runs for every failure, so a failed list load with an empty adapter still switches to
        // the no-message view.
        dismissView();

        // Only an invite failure re-enables the button; list failures leave the flag as it was.
        if (requestCode == 1020) {
            inviteDeviceClickable = true;
        }
        tips(errorInfo);
    }


    /**
     * Picks the view from the adapter's current row count: 0 hides the invite area and shows
     * ll_nomsg, and any other count does the reverse.
     */
    private void dismissView() {
        if (mAdapter.getItemCount() == 0) {
            rl_invite.setVisibility(View.GONE);
            ll_nomsg.setVisibility(View.VISIBLE);
        } else {
            rl_invite.setVisibility(View.VISIBLE);
            ll_nomsg.setVisibility(View.GONE);

        }

    }


    /**
     * 一键邀请
     */
    private void inviteDevices() {
        if (mAdapter == null) {
            return;
        }

        // With nothing ticked (a null or empty id list), only a tip is shown and the flag stays
        // true, so the user can tick devices and tap again.
        if (null == mAdapter.getcheckDeviceIdList() || mAdapter.getcheckDeviceIdList().size() <= 0) {
            tips(getString(R.string.common_friend_check_share_device));
            return;
        }

        inviteDeviceClickable = false;

        List<String> deviceIdList = mAdapter.getcheckDeviceIdList();
        // Copies the ticked ids into an array of exactly their size for the presenter; the friend
        // id goes along as the account value.
        String[] deviceIds = deviceIdList.toArray(new String[deviceIdList.size()]);

        mPresenter.multiDeviceInvite(deviceIds, friendId);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_device_invite && inviteDeviceClickable) {
            inviteDevices();
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the ticked ids held by the adapter when the screen is destroyed.
        mAdapter.clearCheckDeviceIdList();
    }
}
