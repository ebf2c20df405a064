/*
 * Shows device messages in a swipe-menu list and drives MsgListPresenter with the MSG_TYPE_DEV
 * type. Every resume and pull-to-refresh reloads the first page of 10, load more pages on from the
 * last row's messageId, and the page bean's hasNextPage turns load more on or off. Deleting goes
 * through a numbered pending map so the reply removes the right row even if positions change, and
 * an emptied list triggers a new refresh. Tapping a row asks the presenter for device detail and
 * opens HetMsgDeviceInviteActivity with the message.
 */
package com.calsalio.message.sdk.ui.messageTypeList.device;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.calsalio.message.sdk.R;
import com.calsalio.message.sdk.bean.MessageBean;
import com.calsalio.message.sdk.bean.MessageListByPageBean;
import com.calsalio.message.sdk.bean.MessagePageBean;
import com.calsalio.message.sdk.constant.MessageConstant;
import com.calsalio.message.sdk.ui.adapter.MsgDeviceAdapter;
import com.calsalio.message.sdk.ui.base.BaseHetMessageActivity;
import com.calsalio.message.sdk.ui.messageTypeList.MsgListContract;
import com.calsalio.message.sdk.ui.messageTypeList.MsgListModel;
import com.calsalio.message.sdk.ui.messageTypeList.MsgListPresenter;
import com.calsalio.recyclerview.BaseLoadingFooter;
import com.calsalio.recyclerview.BaseRefreshHeader;
import com.calsalio.recyclerview.XRecyclerView;
import com.calsalio.recyclerview.manager.RefreshLoadingManager;
import com.calsalio.recyclerview.recycler.BaseRecyclerViewAdapter;
import com.calsalio.recyclerview.swipemenu.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class HetMsgDeviceActivity extends BaseHetMessageActivity<MsgListPresenter, MsgListModel> implements MsgListContract.View,
        XRecyclerView.LoadingListener, MsgDeviceAdapter.ISwipeMenuClickListener, BaseRecyclerViewAdapter.OnItemClickListener<MessageBean> {
    private SwipeMenuRecyclerView mRecyclerView;
    private MsgDeviceAdapter mAdapter;
    private LinearLayout ll_nomsg;
    /**
     * Maps each delete request number to the messageId it deletes; an entry is removed when its
     * success arrives.
     */
    private final SparseArray<String> pendingDeletes = new SparseArray<>();
    /**
     * Last request number handed out; the first delete uses 1, the next 2, and so on.
     */
    private int deleteSeq;

    //请求条数
    private final int pageRow = 10;

    @Override
    public int getLayoutId() {
        return R.layout.het_message_activity_message_list;
    }

    @Override
    public void initView() {
        super.initView();
        mContext = this;
        ll_nomsg = (LinearLayout) findViewById(R.id.ll_nomsg);
        mRecyclerView = (SwipeMenuRecyclerView) findViewById(R.id.swipeMenuRecyclerView);
        // A custom refresh header and loading footer from RefreshLoadingManager replace the
        // defaults only when one is supplied.
        if (RefreshLoadingManager.getManager().getCusRefreshHeader(this) != null)
            mRecyclerView.setRefreshHeader((BaseRefreshHeader) RefreshLoadingManager.getManager().getCusRefreshHeader(this));
        if (RefreshLoadingManager.getManager().getCusLoadingFooter(this) != null)
            mRecyclerView.setLoadingMoreFooter((BaseLoadingFooter) RefreshLoadingManager.getManager().getCusLoadingFooter(this));

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setPullRefreshEnabled(true);
        mRecyclerView.setLoadingListener(this);
        mRecyclerView.setSwipeDirection(1);
        setTopTitle(getString(R.string.common_msg_title_device));
        setUpNavigateMode();
        mAdapter = new MsgDeviceAdapter(mContext);
        mAdapter.setISwipeMenuClickListener(this);
        mAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing restarts on every resume, including the return from the invite screen, so the
        // list shows the server's first page again.
        mRecyclerView.setRefreshing(true);
        mPresenter.refreshList("", MessageConstant.MSG_TYPE_DEV, String.valueOf(pageRow));
    }

    @Override
    public void onRefresh() {
        mPresenter.refreshList("", MessageConstant.MSG_TYPE_DEV, String.valueOf(pageRow));
    }

    @Override
    public void onLoadMore() {
        // The last row's messageId is the cursor; for example, if the adapter holds 10 rows, the
        // id of the row at index 9 is sent and the next 10 after it are requested.
        mPresenter.loadList(String.valueOf(mAdapter.getData(mAdapter.getItemCount() - 1).getMessageId()), MessageConstant.MSG_TYPE_DEV, String.valueOf(pageRow));
    }

    @Override
    public void onDeleteBtnCilck(MessageBean messageBean, int position) {
        // The message id is kept under the number sent with the request, so success removes that
        // message's row wherever it is by then.
        String messageId = String.valueOf(messageBean.getMessageId());
        // Example: two quick deletes get keys 1 and 2; if the reply for 2 arrives first, it still
        // removes the message stored under 2, whatever row it sits on.
        int key = ++deleteSeq;
        pendingDeletes.put(key, messageId);
        mPresenter.deleteMessage(messageId, key);
    }

    @Override
    public void success(int successFlag, MessageListByPageBean bean, int position) {
        // A null bean, as the delete result sends, leaves an empty list and a new MessagePageBean
        // in place of the bean's values.
        List<MessageBean> list = new ArrayList<>();
        MessagePageBean pageBean = new MessagePageBean();
        if (bean != null) {
            list = bean.getList();
            pageBean = bean.getPage();
        }
        switch (successFlag) {
            case MessageConstant.MSG_TYPE_LIST_REFRESH_SUCCESS:
                mRecyclerView.refreshComplete();
                // Refresh replaces every row, while the load branch appends with addItemsToLast.
                mAdapter.setListAll(list);
                if (pageBean.isHasNextPage()) {
                    mRecyclerView.setLoadingMoreEnabled(true);
                } else {
                    mRecyclerView.setLoadingMoreEnabled(false);
                }
                dismissView();
                break;
            case MessageConstant.MSG_TYPE_LIST_LOAD_SUCCESS:
                mRecyclerView.loadMoreComplete();
                mAdapter.addItemsToLast(list);
                if (pageBean.isHasNextPage()) {
                    mRecyclerView.setLoadingMoreEnabled(true);
                } else {
                    mRecyclerView.setLoadingMoreEnabled(false);
                }
                dismissView();
                break;
            case MessageConstant.MSG_TYPE_LIST_DELETE_SUCCESS:
                // The guard keeps getData from being called on an empty adapter. Removal finds the
                // row by the message id kept when delete was tapped.
                int index = findMessage(mAdapter, pendingDeletes.get(position));
                pendingDeletes.remove(position);
                if (mAdapter.getItemCount() != 0) {
                    if (index >= 0) {
                        mAdapter.remove(mAdapter.getData(index));
                    }
                    Toast.makeText(mContext, getString(R.string.common_msg_delete_success), Toast.LENGTH_SHORT).show();
                }
                // When the last row is gone, a refresh fetches whatever the server still holds
                // instead of leaving the list empty.
                if (mAdapter.getItemCount() == 0) mPresenter.refreshList("", MessageConstant.MSG_TYPE_DEV, String.valueOf(pageRow));
                dismissView();
                break;
        }
    }

    @Override
    public void Failed(int flag, String message) {
        // Failures only stop the matching indicator or show a toast; the rows stay as they were,
        // and other flags fall through unhandled.
        switch (flag) {
            case MessageConstant.MSG_TYPE_LIST_REFRESH_FAIL:
                mRecyclerView.refreshComplete();
                break;
            case MessageConstant.MSG_TYPE_LIST_LOAD_FAIL:
                mRecyclerView.loadMoreComplete();
                break;
            case MessageConstant.MSG_TYPE_LIST_DELETE_FAIL:
                Toast.makeText(mContext, getString(R.string.common_msg_delete_fail), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Swaps the list for the ll_nomsg placeholder when the adapter has no rows, and back
     * otherwise.
     */
    private void dismissView() {
        if (mAdapter.getItemCount() == 0) {
            mRecyclerView.setVisibility(View.GONE);
            ll_nomsg.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            ll_nomsg.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(View view, MessageBean messageBean, int position) {
        // A null businessParam is sent as an empty deviceId. The detail reply is posted as an
        // event by the presenter, not returned here, and the invite screen opens at once without
        // waiting for it.
        mPresenter.getBydeviceId(messageBean.getBusinessParam() == null ? "" : messageBean.getBusinessParam());
        Bundle bundle = new Bundle();
        bundle.putSerializable("deviceMsg", messageBean);
        jumpToTarget(HetMsgDeviceInviteActivity.class, bundle);
    }
}
