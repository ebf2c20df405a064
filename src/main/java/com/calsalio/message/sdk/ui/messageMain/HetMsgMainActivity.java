/*
 * Message center home screen that lists message categories. initView builds the empty-state view,
 * the vertical list and the click routing. Each onResume, and each refreshData call, asks the
 * presenter for the type list when the network is up. The presenter answers through refreshSuccess
 * or Failed, which switch between showing the list and the empty container. Tapping a category
 * opens the matching list screen for its message type, but only while online.
 */
package com.calsalio.message.sdk.ui.messageMain;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.calsalio.basic.utils.NetworkUtil;
import com.calsalio.message.sdk.R;
import com.calsalio.message.sdk.bean.MessageTypeBean;
import com.calsalio.message.sdk.constant.MessageConstant;
import com.calsalio.message.sdk.ui.adapter.MsgMainAdapter;
import com.calsalio.message.sdk.ui.base.BaseHetMessageActivity;
import com.calsalio.message.sdk.ui.messageTypeList.device.HetMsgDeviceActivity;
import com.calsalio.message.sdk.ui.messageTypeList.friends.HetMsgFriendActivity;
import com.calsalio.message.sdk.ui.messageTypeList.invitation.HetMsgInvitationActivity;
import com.calsalio.message.sdk.ui.messageTypeList.operation.HetOperateMsgActivity;
import com.calsalio.message.sdk.ui.messageTypeList.system.HetMsgSysActivity;
import com.calsalio.recyclerview.recycler.BaseRecyclerViewAdapter;
import com.calsalio.ui.sdk.CommonToast;
import com.calsalio.ui.sdk.nulldataview.CommonNullDataView;
import com.calsalio.ui.sdk.nulldataview.INullDataView;
import com.calsalio.ui.sdk.nulldataview.NullDataViewListener;
import com.calsalio.ui.sdk.nulldataview.NullDataViewManager;

import java.util.List;

/**
 * Description
 * <p>消息首页
 */
public class HetMsgMainActivity extends BaseHetMessageActivity<MsgMainPresenter, MsgMainModel> implements MsgMainContract.View, NullDataViewListener {


    private RecyclerView mRecyclerView;
    private MsgMainAdapter mAdapter;
    private FrameLayout mFlEmptyView;
    private INullDataView mNullDataView;
    /**
     * Set to this in initView; the network checks and the adapter use it, so it is null until
     * initView runs.
     */
    private Context mContext;

    /**
     * 启动界面
     */
    public static void startMsgMainActivity(Context context) {
        Intent intent = new Intent(context, HetMsgMainActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.het_message_activity_message_main;
    }

    @Override
    public void initView() {
        super.initView();
        mContext = this;
        mFlEmptyView = (FrameLayout) findViewById(R.id.fl_empty_container);
        // A null-data view from NullDataViewManager is used only if it is a View. Otherwise a
        // CommonNullDataView is built, so mNullDataView is never null after this block.
        mNullDataView = NullDataViewManager.getInstance().getNullDataView(mContext, this);
        if (mNullDataView != null && mNullDataView instanceof View) {
            mFlEmptyView.addView(((View) mNullDataView));
        } else {
            CommonNullDataView commonNullDataView = new CommonNullDataView(mContext);
            // Wires the empty view's callbacks back to this activity.
            commonNullDataView.setNullDataViewListener(this);
            mNullDataView = commonNullDataView;
            mFlEmptyView.addView(((View) mNullDataView));
        }
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_message_main);
        LinearLayoutManager mManager = new LinearLayoutManager(this);
        mManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mManager);

        // Called after super.initView, which is what finds the top bar these helpers need.
        setTopTitle(getString(R.string.common_msg_title_msg_center));
        setUpNavigateMode();

        mAdapter = new MsgMainAdapter(mContext);
        mRecyclerView.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object item, int position) {
                // The network is checked on every tap; when offline, only a toast is shown and no
                // screen opens.
                if (NetworkUtil.isNetworkAvailable(mContext)) {
                    // Types outside the five constants fall to default, so the tap does nothing.
                    int type = ((MessageTypeBean) item).getMessageType();
                    switch (type) {
                        case MessageConstant.MSG_TYPE_SYS_INT://系统消息
                            jumpToTarget(HetMsgSysActivity.class);
                            break;
                        case MessageConstant.MSG_TYPE_DEV_INT://设备消息
                            jumpToTarget(HetMsgDeviceActivity.class);
                            break;
                        case MessageConstant.MSG_TYPE_INV_INT://家庭邀请
                            jumpToTarget(HetMsgInvitationActivity.class);
                            break;
                        case MessageConstant.MSG_TYPE_FRI_INT://好友交互
                            jumpToTarget(HetMsgFriendActivity.class);
                            break;
                        case MessageConstant.MSG_TYPE_OPE_INT://活动运营
                            jumpToTarget(HetOperateMsgActivity.class);
                            break;
                        default:
                            break;
                    }
                } else {
                    CommonToast.showToast(mContext, R.string.common_msg_no_network_toast);
                }
            }
        });

    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every resume, so returning from a category screen fetches the list again.
        getMsgTypeList();
    }


    @Override
    public void refreshData() {
        getMsgTypeList();
    }

    /**
     * 获取消息类型列表
     */
    private void getMsgTypeList() {
        // When offline the presenter is not called. Rows already in the adapter stay there but are
        // hidden behind the no-network view.
        if (NetworkUtil.isNetworkAvailable(mContext)) {
            this.mPresenter.getMsgTypeList();
        } else {
            mRecyclerView.setVisibility(View.GONE);
            mFlEmptyView.setVisibility(View.VISIBLE);
            mNullDataView.noNetWork(getString(R.string.common_msg_no_network));
        }
    }

    @Override
    public void refreshSuccess(List<MessageTypeBean> typeList) {
        // The whole list is replaced first, so dismissView decides visibility from the new item
        // count.
        this.mAdapter.setListAll(typeList);
        dismissView();
    }

    @Override
    public void Failed(String errorMsg) {
        // A failure hides the list even if rows from an earlier load are still in the adapter.
        mRecyclerView.setVisibility(View.GONE);
        mFlEmptyView.setVisibility(View.VISIBLE);
        mNullDataView.noData(getString(R.string.common_msg_get_data_failure));
    }

    private void dismissView() {
        // An empty but successful answer shows the "no messages" text, not the failure text.
        if (mAdapter.getItemCount() == 0) {
            mRecyclerView.setVisibility(View.GONE);
            mFlEmptyView.setVisibility(View.VISIBLE);
            mNullDataView.noData(getString(R.string.common_msg_no_msg));
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            mFlEmptyView.setVisibility(View.GONE);
        }
    }


}
