/*
 * Shows the paged list of system messages, deletes a row after a confirmation dialog, and opens
 * some rows in a web view. Every onResume reloads the first page, and load-more passes the last
 * row's message id as the cursor. success replaces or appends rows, sets load-more from the page's
 * hasNextPage, and swaps the list for the empty layout when no rows remain. A long-press opens the
 * dialog. Confirming it maps a new key to the message id and sends that key with the delete
 * request. The success reply's key then locates the row to remove.
 */
package com.calsalio.message.sdk.ui.messageTypeList.system;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.calsalio.basic.utils.StringUtils;
import com.calsalio.message.sdk.R;
import com.calsalio.message.sdk.bean.MessageBean;
import com.calsalio.message.sdk.bean.MessageListByPageBean;
import com.calsalio.message.sdk.bean.MessagePageBean;
import com.calsalio.message.sdk.constant.MessageConstant;
import com.calsalio.message.sdk.ui.adapter.MsgSysAdapter;
import com.calsalio.message.sdk.ui.base.BaseHetMessageActivity;
import com.calsalio.message.sdk.ui.base.MsgWebViewActivity;
import com.calsalio.message.sdk.ui.messageTypeList.MsgListContract;
import com.calsalio.message.sdk.ui.messageTypeList.MsgListModel;
import com.calsalio.message.sdk.ui.messageTypeList.MsgListPresenter;
import com.calsalio.recyclerview.BaseLoadingFooter;
import com.calsalio.recyclerview.BaseRefreshHeader;
import com.calsalio.recyclerview.XRecyclerView;
import com.calsalio.recyclerview.manager.RefreshLoadingManager;
import com.calsalio.recyclerview.recycler.BaseRecyclerViewAdapter;
import com.calsalio.ui.sdk.BaseAbstractDialog;
import com.calsalio.ui.sdk.CommonDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>desc：系统消息列表</p>
 * 系统消息
 * msg type 0
 */
public class HetMsgSysActivity extends BaseHetMessageActivity<MsgListPresenter, MsgListModel> implements MsgListContract.View
        , XRecyclerView.LoadingListener, BaseRecyclerViewAdapter.OnItemClickListener<MessageBean>, BaseRecyclerViewAdapter.OnItemLongClickListener<MessageBean> {
    private XRecyclerView xRecyclerView;
    private MsgSysAdapter mAdapter;
    /**
     * The page size, sent as a string with every refresh and load-more request.
     */
    private final int pageRow = 10;//分页数 默认10

    private LinearLayout ll_nomsg;

    @Override
    public int getLayoutId() {
        return R.layout.het_message_activity_message_sys;
    }

    @Override
    public void initView() {
        super.initView();
        mContext = this;

        ll_nomsg = (LinearLayout) findViewById(R.id.ll_nomsg);

        xRecyclerView = (XRecyclerView) findViewById(R.id.xRecyclerView);
        // A custom header or footer is installed only when the manager returns one; otherwise the
        // view keeps its own.
        if (RefreshLoadingManager.getManager().getCusRefreshHeader(this) != null) {
            xRecyclerView.setRefreshHeader((BaseRefreshHeader) RefreshLoadingManager.getManager().getCusRefreshHeader(this));
        }
        if (RefreshLoadingManager.getManager().getCusLoadingFooter(this) != null) {
            xRecyclerView.setLoadingMoreFooter((BaseLoadingFooter) RefreshLoadingManager.getManager().getCusLoadingFooter(this));
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        xRecyclerView.setLayoutManager(layoutManager);
        xRecyclerView.setPullRefreshEnabled(true);
        xRecyclerView.setLoadingListener(this);

        setTopTitle(getString(R.string.common_msg_title_sys));
        setUpNavigateMode();

        mAdapter = new MsgSysAdapter(mContext);
        xRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);
        // Row taps go to onItemClick and long-presses go to onItemLongClick, which starts the
        // delete flow.
        mAdapter.setOnItemLongClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // No first-load flag is kept, so every return to this screen, including from the web view,
        // reloads the first page and drops rows loaded by load-more.
        mPresenter.refreshList("", MessageConstant.MSG_TYPE_SYS, "" + pageRow);
        xRecyclerView.setRefreshing(true);
    }



    /**
     * Result codes: 1001 refresh, 1003 load-more, 1005 delete; pos is the delete key. A
     * null response is handled as an empty page.
     */
    @Override
    public void success(int code, MessageListByPageBean data, int pos) {

        List<MessageBean> list = new ArrayList<>();
        MessagePageBean pager = new MessagePageBean();
        if (data != null) {
            list = data.getList();
            pager = data.getPage();
        }
        switch (code) {
            case MessageConstant.MSG_TYPE_LIST_REFRESH_SUCCESS: // refresh
                // The rows are replaced before the indicator stops, so the refreshed list is
                // already in place when it closes.
                mAdapter.setListAll(list);
                xRecyclerView.refreshComplete();
                if (pager.isHasNextPage()) {
                    xRecyclerView.setLoadingMoreEnabled(true);
                } else {
                    xRecyclerView.setLoadingMoreEnabled(false);
                }
                dismissView();
                break;
            case MessageConstant.MSG_TYPE_LIST_LOAD_SUCCESS: // load more
                mAdapter.addItemsToLast(list);
                xRecyclerView.loadMoreComplete();
                if (pager.isHasNextPage()) {
                    xRecyclerView.setLoadingMoreEnabled(true);
                } else {
                    xRecyclerView.setLoadingMoreEnabled(false);
                }
                dismissView();
                break;
            case MessageConstant.MSG_TYPE_LIST_DELETE_SUCCESS: // delete succeeded
                // Removes the row holding the message whose delete was confirmed, wherever it is now.
                String deletedId = pendingDeletes.get(pos);
                pendingDeletes.remove(pos);
                if(mAdapter.getItemCount()!=0){
                    // Looks up the row by id rather than by the tapped position, because refreshes
                    // or earlier deletes may have moved it.
                    int index = findMessage(mAdapter, deletedId);
                    if (index >= 0) {
                        mAdapter.remove(mAdapter.getData(index));
                    }
                    Toast.makeText(mContext,getString(R.string.common_msg_delete_success),Toast.LENGTH_SHORT).show();
                }
                // When the last row is deleted, the first page is fetched again so that any
                // remaining server messages reappear.
                if(mAdapter.getItemCount() == 0)mPresenter.refreshList("", MessageConstant.MSG_TYPE_SYS, "" + pageRow);
                dismissView();
                break;
            default:
                break;
        }
    }

    /**
     * Refresh (1002) and load-more (1004) failures stop their indicators; a delete failure (1006)
     * shows a toast.
     */
    @Override
    public void Failed(int code, String emsg) {
        switch (code) {
            case MessageConstant.MSG_TYPE_LIST_REFRESH_FAIL: // refresh failed
                // Failures only stop the indicators or show a toast; the rows and the empty view
                // are left unchanged.
                xRecyclerView.refreshComplete();
                break;
            case MessageConstant.MSG_TYPE_LIST_LOAD_FAIL: // load more failed
                xRecyclerView.loadMoreComplete();
                break;
            case MessageConstant.MSG_TYPE_LIST_DELETE_FAIL: // delete failed
                Toast.makeText(mContext, getString(R.string.common_msg_delete_fail), Toast.LENGTH_SHORT).show();
                break;

            default:
                break;

        }
    }

    @Override
    public void onRefresh() {
        mPresenter.refreshList("", MessageConstant.MSG_TYPE_SYS, "" + pageRow);
    }

    @Override
    public void onLoadMore() {
        // The message id of the current last row is the cursor; if that row's id is 42, loadList
        // gets "42". Load-more is enabled only after a refresh has returned rows.
        String messageId = String.valueOf(mAdapter.getData(mAdapter.getItemCount() - 1).getMessageId());
        mPresenter.loadList(messageId, MessageConstant.MSG_TYPE_SYS, "" + pageRow);
    }

    /**
     * Runs after each success, so exactly one of the list and the empty-message layout is shown.
     */
    private void dismissView() {
        if (mAdapter.getItemCount() == 0) {
            xRecyclerView.setVisibility(View.GONE);
            ll_nomsg.setVisibility(View.VISIBLE);
        } else {
            xRecyclerView.setVisibility(View.VISIBLE);
            ll_nomsg.setVisibility(View.GONE);
        }
    }

    /**
     * Holds at most one delete dialog; showDeleteDialog dismisses the previous one before building
     * a new one.
     */
    private CommonDialog dialog;

    /**
     * Maps each pending delete request's key to its message id until success consumes the key.
     */
    private final SparseArray<String> pendingDeletes = new SparseArray<>();
    /**
     * Starts at 0 and is pre-incremented, so the first key is 1.
     */
    private int deleteSeq;

    private void showDeleteDialog(Context context, final String messageId, final int pos) {
        if (dialog != null) {
            dialog.dismiss();
        }

        dialog = new CommonDialog(context);
        dialog.setTitle(getString(R.string.common_msg_is_delete_msg));
        dialog.setConfirmText(getString(R.string.common_msg_sure));
        dialog.setCancleText(getString(R.string.common_msg_cancel));
        dialog.setCommonDialogCallBack(new BaseAbstractDialog.CommonDialogCallBack() {
            @Override
            public void onCancelClick() {
                // Cancelling only closes the dialog; no request is sent and no key is made.
                dismissDialog();
            }

            @Override
            public void onConfirmClick(String... inputTexts) {
                // A key for the message id is passed along so that success can remove that row; the
                // list is not changed until the server reports success.
                int key = ++deleteSeq;
                pendingDeletes.put(key, messageId);
                mPresenter.deleteMessage(messageId, key);
                // The dialog closes right after the request is sent, without waiting for the
                // reply.
                dismissDialog();
            }
        });
        dialog.show();
    }

    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onItemClick(View view, MessageBean data, int position) {

        //点击详情
        if (data.getReadonly() == 1) {
            if (!StringUtils.isBlank(data.getBusinessParam())) {
                // The page title is always the fixed system-message title, not the message's own
                // title.
                MsgWebViewActivity.startMsgWebViewActivity(mContext, getString(R.string.common_msg_title_sys), data.getBusinessParam());
            }
        }
    }

    @Override
    public void onItemLongClick(View view, MessageBean data, int position) {
        // The id is converted to a string here because both the dialog and the delete request take
        // string ids.
        String messageId = String.valueOf(data.getMessageId());
        showDeleteDialog(mContext, messageId, position);
    }
}
