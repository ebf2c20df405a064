/*
 * Shows the paged list of invitation messages and lets the user delete one from its swipe menu.
 * Resume and pull-to-refresh ask the presenter for the first page of MSG_TYPE_INV, and load-more
 * asks for the page after the last shown message; the presenter answers through success or Failed
 * with a flag. A delete click reads the message id at that moment and stores it in mPendingDeletes
 * under a new token from mDeleteToken. It then sends the token as the position, so the success
 * answer removes the right row even if the list changed in the meantime.
 */
package com.calsalio.message.sdk.ui.messageTypeList.invitation;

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
import com.calsalio.message.sdk.ui.adapter.MsgInvitationAdapter;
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
 * Description ：邀请
 */
public class HetMsgInvitationActivity extends BaseHetMessageActivity<MsgListPresenter, MsgListModel> implements MsgListContract.View, MsgInvitationAdapter.ISwipeMenuClickListener, XRecyclerView.LoadingListener {
    /**
     * Page size of each list request, sent as "10".
     */
    private final int pageRow = 10;
    private SwipeMenuRecyclerView mSwipeMenuRecyclerView;
    private MsgInvitationAdapter mAdapter;
    private LinearLayout ll_nomsg;
    /**
     * Message ids of deletes still in flight, keyed by the token passed to the presenter; entries
     * are removed on success.
     */
    private final SparseArray<String> mPendingDeletes = new SparseArray<>();
    /**
     * Last token issued. The pre-increment makes the first one 1 and gives each click a fresh key.
     */
    private int mDeleteToken;

    @Override
    public int getLayoutId() {
        return R.layout.het_message_activity_message_list;
    }

    @Override
    public void initView() {
        super.initView();
        mContext = this;
        ll_nomsg = (LinearLayout) findViewById(R.id.ll_nomsg);
        mSwipeMenuRecyclerView = (SwipeMenuRecyclerView) findViewById(R.id.swipeMenuRecyclerView);
        // The custom header and footer are applied only when RefreshLoadingManager returns a
        // non-null one.
        if (RefreshLoadingManager.getManager().getCusRefreshHeader(this) != null) {
            mSwipeMenuRecyclerView.setRefreshHeader((BaseRefreshHeader) RefreshLoadingManager.getManager().getCusRefreshHeader(this));
        }
        if (RefreshLoadingManager.getManager().getCusLoadingFooter(this) != null) {
            mSwipeMenuRecyclerView.setLoadingMoreFooter((BaseLoadingFooter) RefreshLoadingManager.getManager().getCusLoadingFooter(this));
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mSwipeMenuRecyclerView.setLayoutManager(layoutManager);
        mSwipeMenuRecyclerView.setPullRefreshEnabled(true);
        mSwipeMenuRecyclerView.setLoadingListener(this);
        mSwipeMenuRecyclerView.setSwipeDirection(1);
        setTopTitle(getString(R.string.common_msg_title_invitation));
        setUpNavigateMode();
        mAdapter = new MsgInvitationAdapter(mContext);
        mSwipeMenuRecyclerView.setAdapter(mAdapter);
        // Only the swipe-menu listener is set; this screen has no accept action.
        mAdapter.setISwipeMenuClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from the top on every resume. The empty first argument means no anchor id.
        mPresenter.refreshList("", MessageConstant.MSG_TYPE_INV, String.valueOf(pageRow));
        mSwipeMenuRecyclerView.setRefreshing(true);
    }

    @Override
    public void onRefresh() {
        mPresenter.refreshList("", MessageConstant.MSG_TYPE_INV, String.valueOf(pageRow));

    }

    @Override
    public void onLoadMore() {
        // The id of the last row is the cursor. For example, a last row of id 41 sends "41" with
        // MSG_TYPE_INV and "10".
        mPresenter.loadList(String.valueOf(mAdapter.getData(mAdapter.getItemCount() - 1).getMessageId()), MessageConstant.MSG_TYPE_INV, String.valueOf(pageRow));
    }

    @Override
    public void onDeleteBtnCilck(View view, int position) {
        // The id is read from the adapter at click time and kept under a token, so success removes
        // the row holding that message wherever it is by then.
        String messageId = String.valueOf(mAdapter.getData(position).getMessageId());
        int token = ++mDeleteToken;
        mPendingDeletes.put(token, messageId);
        mPresenter.deleteMessage(messageId, token);
    }

    @Override
    public void success(int flag, MessageListByPageBean data, int position) {
        List<MessageBean> list = new ArrayList<>();
        MessagePageBean page = new MessagePageBean();
        if (data != null) {
            list = data.getList();
            page = data.getPage();
        }
        switch (flag) {
            case MessageConstant.MSG_TYPE_LIST_REFRESH_SUCCESS://刷新成功
                // The new first page replaces all rows.
                mAdapter.setListAll(list);
                mSwipeMenuRecyclerView.refreshComplete();
                // Load-more is on only while the returned page reports a next page.
                if (page.isHasNextPage()) {
                    mSwipeMenuRecyclerView.setLoadingMoreEnabled(true);
                } else {
                    mSwipeMenuRecyclerView.setLoadingMoreEnabled(false);
                }
                dismissView();
                break;
            case MessageConstant.MSG_TYPE_LIST_LOAD_SUCCESS://加载成功
                mSwipeMenuRecyclerView.loadMoreComplete();
                mAdapter.addItemsToLast(list);
                if (page.isHasNextPage()) {
                    mSwipeMenuRecyclerView.setLoadingMoreEnabled(true);
                } else {
                    mSwipeMenuRecyclerView.setLoadingMoreEnabled(false);
                }
                dismissView();
                break;
            case MessageConstant.MSG_TYPE_LIST_DELETE_SUCCESS:
                // The token's stored id locates the row now holding that message; a negative index
                // skips the removal.
                int index = findMessage(mAdapter, mPendingDeletes.get(position));
                // Freed before the row is touched, so the entry is removed even when the message
                // is gone.
                mPendingDeletes.remove(position);
                // With an already empty adapter, neither a removal nor the success toast happens.
                if (mAdapter.getItemCount() != 0) {
                    if (index >= 0) {
                        mAdapter.remove(mAdapter.getData(index));
                    }
                    Toast.makeText(mContext, getString(R.string.common_msg_delete_success), Toast.LENGTH_SHORT).show();
                }
                // An emptied list requests the first page again; meanwhile dismissView shows the
                // no-message layout.
                if (mAdapter.getItemCount() == 0) {
                    mPresenter.refreshList("", MessageConstant.MSG_TYPE_INV, String.valueOf(pageRow));
                }
                dismissView();
                break;
        }
    }

    @Override
    public void Failed(int flag, String errInfo) {
        // List failures only end the header or footer animation and keep the rows, and a delete
        // failure shows a short toast. errInfo is not read.
        if (flag == MessageConstant.MSG_TYPE_LIST_REFRESH_FAIL) {
            mSwipeMenuRecyclerView.refreshComplete();
        } else if (flag == MessageConstant.MSG_TYPE_LIST_LOAD_FAIL) {
            mSwipeMenuRecyclerView.loadMoreComplete();
        } else if (flag == MessageConstant.MSG_TYPE_LIST_DELETE_FAIL) {
            Toast.makeText(mContext, getString(R.string.common_msg_delete_fail), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Switches between the list and the no-message layout by the adapter's row count, and runs
     * after every list change.
     */
    private void dismissView() {
        if (mAdapter.getItemCount() == 0) {
            mSwipeMenuRecyclerView.setVisibility(View.GONE);
            ll_nomsg.setVisibility(View.VISIBLE);
        } else {
            mSwipeMenuRecyclerView.setVisibility(View.VISIBLE);
            ll_nomsg.setVisibility(View.GONE);
        }
    }

}
