/*
 * Shows the paged list of friend-request messages and lets the user delete one from its swipe menu
 * or accept the request. Resume and pull-to-refresh ask the presenter for the first page, and
 * load-more asks for the page after the last shown message; the presenter answers through success
 * or Failed with a flag. Delete and accept clicks store the message id in pendingIds under a new
 * number from requestSeq and send that number instead of the list position, so each answer finds
 * its row by id even after the list has shifted. An accepted request is followed by an update call
 * whose success marks the row with status 2.
 */
package com.calsalio.message.sdk.ui.messageTypeList.friends;

import android.support.v7.widget.LinearLayoutManager;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.calsalio.message.sdk.R;
import com.calsalio.message.sdk.bean.MessageBean;
import com.calsalio.message.sdk.bean.MessageListByPageBean;
import com.calsalio.message.sdk.bean.MessagePageBean;
import com.calsalio.message.sdk.constant.MessageConstant;
import com.calsalio.message.sdk.ui.adapter.MsgFriendAdapter;
import com.calsalio.message.sdk.ui.base.BaseHetMessageActivity;
import com.calsalio.message.sdk.ui.messageTypeList.MsgListContract;
import com.calsalio.message.sdk.ui.messageTypeList.MsgListModel;
import com.calsalio.message.sdk.ui.messageTypeList.MsgListPresenter;
import com.calsalio.recyclerview.BaseLoadingFooter;
import com.calsalio.recyclerview.BaseRefreshHeader;
import com.calsalio.recyclerview.XRecyclerView;
import com.calsalio.recyclerview.manager.RefreshLoadingManager;
import com.calsalio.recyclerview.swipemenu.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Description ： 好友请求
 */
public class HetMsgFriendActivity extends BaseHetMessageActivity<MsgListPresenter, MsgListModel> implements MsgListContract.View, XRecyclerView.LoadingListener, MsgFriendAdapter.OnAcceptListener, MsgFriendAdapter.ISwipeMenuClickListener {

    /**
     * Page size of each list request, sent as the string "10".
     */
    private final int pageRow = 10;
    private MsgFriendAdapter mAdapter;
    private SwipeMenuRecyclerView mRecyclerView;
    private LinearLayout ll_nomsg;
    /**
     * Ids of messages whose delete or accept request is still pending, keyed by the number sent
     * with the request.
     */
    private final SparseArray<String> pendingIds = new SparseArray<>();
    /**
     * Source of pendingIds keys. The pre-increment in the click handlers makes the first key 1 and
     * gives each click its own key, so requests pending at the same time keep separate entries.
     */
    private int requestSeq;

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
        // A custom header or footer from RefreshLoadingManager is set only when the manager
        // returns a non-null one.
        if (RefreshLoadingManager.getManager().getCusRefreshHeader(this) != null) {
            mRecyclerView.setRefreshHeader((BaseRefreshHeader) RefreshLoadingManager.getManager().getCusRefreshHeader(this));
        }
        if (RefreshLoadingManager.getManager().getCusLoadingFooter(this) != null) {
            mRecyclerView.setLoadingMoreFooter((BaseLoadingFooter) RefreshLoadingManager.getManager().getCusLoadingFooter(this));
        }
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setPullRefreshEnabled(true);
        mRecyclerView.setLoadingListener(this);
        mRecyclerView.setSwipeDirection(1);
        setTopTitle(getString(R.string.common_msg_title_friend));
        setUpNavigateMode();
        mAdapter = new MsgFriendAdapter(mContext);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setISwipeMenuClickListener(this);
        // Both listeners are set so that delete and accept clicks come back to onDeleteBtnCilck
        // and onAccept.
        mAdapter.setOnAcceptListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not just the first, so coming back to the screen reloads from the
        // top. The empty first argument means no anchor id, unlike in onLoadMore.
        mPresenter.refreshList("", MessageConstant.MSG_TYPE_FRI, String.valueOf(pageRow));
        mRecyclerView.setRefreshing(true);
    }

    @Override
    public void success(int flag, MessageListByPageBean data, int position) {
        // These stand in when data is null, so the refresh and load branches get an empty list and
        // a new page bean instead of reading from null.
        List<MessageBean> list = new ArrayList<>();
        MessagePageBean page = new MessagePageBean();
        if (data != null) {
            list = data.getList();
            page = data.getPage();
        }
        switch (flag) {
            case MessageConstant.MSG_TYPE_LIST_REFRESH_SUCCESS://刷新列表成功
                // The whole list is replaced by the new first page.
                mRecyclerView.refreshComplete();
                mAdapter.setListAll(list);
                // Load-more is enabled only when the returned page reports a next page, so the
                // footer stops after the last one.
                if (page.isHasNextPage()) {
                    mRecyclerView.setLoadingMoreEnabled(true);
                } else {
                    mRecyclerView.setLoadingMoreEnabled(false);
                }
                // Called after every list change so the no-message layout shows only when the
                // adapter holds zero rows.
                dismissView();
                break;
            case MessageConstant.MSG_TYPE_LIST_LOAD_SUCCESS://加载列表成功
                mRecyclerView.loadMoreComplete();
                mAdapter.addItemsToLast(list);
                if (page.isHasNextPage()) {
                    mRecyclerView.setLoadingMoreEnabled(true);
                } else {
                    mRecyclerView.setLoadingMoreEnabled(false);
                }
                dismissView();
                break;
            case MessageConstant.MSG_TYPE_LIST_DELETE_SUCCESS:
                // The removal is skipped when the adapter is already empty. The row is found by the
                // message id kept under this number, wherever it is now.
                int index = findMessage(mAdapter, pendingIds.get(position));
                // The entry is freed before the row is touched, so it is removed even when the
                // message is no longer in the list.
                pendingIds.remove(position);
                if (mAdapter.getItemCount() != 0) {
                    if (index >= 0) {
                        mAdapter.remove(mAdapter.getData(index));
                    }
                    Toast.makeText(mContext, getString(R.string.common_msg_delete_success), Toast.LENGTH_SHORT).show();
                }
                // An emptied list asks again for the first page; until that answer arrives,
                // dismissView below shows the no-message layout.
                if (mAdapter.getItemCount() == 0) {
                    mPresenter.refreshList("", MessageConstant.MSG_TYPE_FRI, String.valueOf(pageRow));
                }
                dismissView();
                break;
            case MessageConstant.MSG_FRIEND_ACCEPT_SUCCESS:
                // A successful friend acceptance (failure counterpart 1008) is chained into
                // updateMsg for the same message, under the same number. Its result arrives as 1009
                // or 1010.
                mPresenter.updateMsg(pendingIds.get(position), position);
                // The pendingIds entry is kept here because the update answer still needs it.
                break;
            case MessageConstant.MSG_TYPE_LIST_UPDATE_SUCCESS:
                // The row holding that message is updated locally to status 2 and redrawn, without
                // fetching the list again.
                int updated = findMessage(mAdapter, pendingIds.get(position));
                pendingIds.remove(position);
                if (updated >= 0) {
                    mAdapter.getData(updated).setStatus(2);
                    mAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    public void Failed(int flag, String errInfo) {
        // Refresh and load failures only end the header or footer animation and leave the current
        // rows. Delete, accept and update failures show a tip instead, and errInfo is not read.
        if (flag == MessageConstant.MSG_TYPE_LIST_REFRESH_FAIL) {
            mRecyclerView.refreshComplete();
        } else if (flag == MessageConstant.MSG_TYPE_LIST_LOAD_FAIL) {
            mRecyclerView.loadMoreComplete();
        } else if(flag == MessageConstant.MSG_TYPE_LIST_DELETE_FAIL) {
            tips(getString(R.string.common_msg_delete_fail));
        }else if(flag == MessageConstant.MSG_FRIEND_ACCEPT_FAIL) {
            tips(getString(R.string.common_msg_agree_friend_fail));
        }else if(flag == MessageConstant.MSG_TYPE_LIST_UPDATE_FAIL) {
            tips(getString(R.string.common_msg_update_fail));
        }
    }

    @Override
    public void onRefresh() {
        mPresenter.refreshList("", MessageConstant.MSG_TYPE_FRI, String.valueOf(pageRow));

    }

    @Override
    public void onLoadMore() {
        // The last row's message id is the cursor. With a last row of id 41, the request sends
        // "41", MSG_TYPE_FRI and "10".
        mPresenter.loadList(String.valueOf(mAdapter.getData(mAdapter.getItemCount() - 1).getMessageId()), MessageConstant.MSG_TYPE_FRI, String.valueOf(pageRow));

    }
    /**
     *删除按钮
     * @param messageBean
     */
    @Override
    public void onDeleteBtnCilck(MessageBean messageBean, int position) {
        // The message id is kept under a number passed through, so success flag 1005 can remove
        // that message's row wherever it is by then.
        String messageId = String.valueOf(messageBean.getMessageId());
        // The adapter position is not sent; the new key takes its place as the presenter's
        // position argument.
        int key = ++requestSeq;
        pendingIds.put(key, messageId);
        mPresenter.deleteMessage(messageId, key);
    }
    /**
     *同意好友
     * @param messageBean
     */
    @Override
    public void onAccept(MessageBean messageBean, int position) {
        // The request uses the message's business parameter, not its id. The id is kept under a
        // number for the follow-up update.
        int key = ++requestSeq;
        pendingIds.put(key, String.valueOf(messageBean.getMessageId()));
        mPresenter.agreeFriend(messageBean.getBusinessParam(), key);
    }

    /**
     * Shows the recycler when the adapter has rows and the no-message layout when it has none,
     * never both at once.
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
}
