/*
 * Shows the paged list of operation messages in a swipe-menu list and lets the user delete rows
 * and open their details. The first page is requested on resume until any success arrives, and
 * later pages pass the last row's message id as the cursor. The presenter reports back through
 * success and Failed: refresh results replace the rows, load-more results append them, and each
 * page's hasNextPage switches load-more on or off. A swipe delete stores the message id under a
 * new key and sends that key with the request. The reply's key then finds the row to remove, even
 * if the list has shifted since.
 */
package com.calsalio.message.sdk.ui.messageTypeList.operation;

import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.calsalio.message.sdk.R;
import com.calsalio.message.sdk.bean.MessageBean;
import com.calsalio.message.sdk.bean.MessageListByPageBean;
import com.calsalio.message.sdk.bean.MessagePageBean;
import com.calsalio.message.sdk.constant.MessageConstant;
import com.calsalio.message.sdk.ui.adapter.MsgOperateAdapter;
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
import com.calsalio.recyclerview.swipemenu.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>desc：运营消息列表</p>
 * query type 5
 */
public class HetOperateMsgActivity extends BaseHetMessageActivity<MsgListPresenter,MsgListModel> implements MsgListContract.View
        ,XRecyclerView.LoadingListener,MsgOperateAdapter.ISwipeMenuClickListener,BaseRecyclerViewAdapter.OnItemClickListener<MessageBean> {
    private SwipeMenuRecyclerView mRecyclerView;
    private MsgOperateAdapter mAdapter;
    /**
     * The page size sent, as a string, with every refresh and load-more request.
     */
    private final int pageRow = 10;//分页数 默认10

    private LinearLayout ll_nomsg;

    @Override
    public int getLayoutId() {
        return R.layout.het_message_activity_message_list;
    }

    @Override
    public void initView() {
        super.initView();
        // mContext must be set before the adapter below is built, because the adapter and the
        // toasts in success use it.
        mContext = this;

        ll_nomsg = (LinearLayout) findViewById(R.id.ll_nomsg);

        mRecyclerView = (SwipeMenuRecyclerView) findViewById(R.id.swipeMenuRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setPullRefreshEnabled(true);
        // A custom header or footer is installed only when the manager returns one; otherwise the
        // view keeps its own.
        if(RefreshLoadingManager.getManager().getCusRefreshHeader(this)!=null) {
            mRecyclerView.setRefreshHeader((BaseRefreshHeader) RefreshLoadingManager.getManager().getCusRefreshHeader(this));
        }
        if(RefreshLoadingManager.getManager().getCusLoadingFooter(this)!=null) {
            mRecyclerView.setLoadingMoreFooter((BaseLoadingFooter) RefreshLoadingManager.getManager().getCusLoadingFooter(this));
        }

        mRecyclerView.setLoadingListener(this);
        mRecyclerView.setSwipeDirection(1);

        setTopTitle(getString(R.string.common_msg_title_operate));
        setUpNavigateMode();

        mAdapter = new MsgOperateAdapter(mContext);
        mRecyclerView.setAdapter(mAdapter);
        // The adapter sends delete-button taps to onDeleteBtnCilck and row taps to onItemClick.
        mAdapter.setISwipeMenuClickListener(this);
        mAdapter.setOnItemClickListener(this);
    }

    /**
     * Set by every success callback and cleared in onDestroy; while it is false, each onResume
     * asks again for the first page. Failed never sets it, so a failed first load is retried on
     * the next resume.
     */
    private boolean firstGetMsgFlag = false;

    /**
     * Ids of messages whose delete request is still pending, keyed by the number sent with the
     * request.
     */
    private final SparseArray<String> pendingDeletes = new SparseArray<>();
    /**
     * Pre-incremented before each use, so the keys are 1, 2, 3 and no two requests from this
     * activity share one.
     */
    private int deleteSeq = 0;



    @Override
    protected void onResume() {
        super.onResume();
        if(!firstGetMsgFlag) {
            mPresenter.refreshList("",MessageConstant.MSG_TYPE_OPE,String.valueOf(pageRow));
            // Shows the pull-refresh indicator for the request just sent; refreshComplete in
            // success or Failed stops it.
            mRecyclerView.setRefreshing(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(firstGetMsgFlag) firstGetMsgFlag = false;
    }

    /**
     * Result codes: 1001 refresh, 1003 load-more, 1005 delete; pos is the delete key. A
     * null response is handled as an empty page.
     */
    @Override
    public void success(int code, MessageListByPageBean data, int pos) {
        firstGetMsgFlag = true;
        List<MessageBean> list = new ArrayList<>();
        MessagePageBean pager = new MessagePageBean();
        if(data!=null) {
            list = data.getList();
            pager = data.getPage();
        }
        switch (code){
            case MessageConstant.MSG_TYPE_LIST_REFRESH_SUCCESS: // refresh
            mRecyclerView.refreshComplete();
                // A refresh always replaces every row with the first page, dropping rows that were
                // loaded earlier.
                mAdapter.setListAll(list);
                if(pager.isHasNextPage()){
                    mRecyclerView.setLoadingMoreEnabled(true);
                }else{
                    mRecyclerView.setLoadingMoreEnabled(false);
                }
                dismissView();
                break;
            case  MessageConstant.MSG_TYPE_LIST_LOAD_SUCCESS: // load more
                mRecyclerView.loadMoreComplete();
                // Appends the new page after the existing rows, so the last row stays the cursor
                // for the next load-more.
                mAdapter.addItemsToLast(list);
                if(pager.isHasNextPage()){
                    mRecyclerView.setLoadingMoreEnabled(true);
                }else{
                    mRecyclerView.setLoadingMoreEnabled(false);
                }
                dismissView();
                break;
            case  MessageConstant.MSG_TYPE_LIST_DELETE_SUCCESS: // delete succeeded
                // Removes the row holding the message whose delete request carried this number,
                // wherever it is now.
                int index = findMessage(mAdapter, pendingDeletes.get(pos));
                // The key is dropped whether or not its row was found, so each confirmed delete is
                // used only once.
                pendingDeletes.remove(pos);
                if(mAdapter.getItemCount()!=0){
                    if (index >= 0) {
                        mAdapter.remove(mAdapter.getData(index));
                    }
                    Toast.makeText(mContext,getString(R.string.common_msg_delete_success),Toast.LENGTH_SHORT).show();
                }
                // When the last row is gone, the first page is fetched again; for example,
                // deleting the only row of a list with more pages on the server brings those
                // messages back into view.
                if(mAdapter.getItemCount() == 0)mPresenter.refreshList("",MessageConstant.MSG_TYPE_OPE,String.valueOf(pageRow));
                dismissView();
                break;
            default:
                break;
        }
    }

    @Override
    public void Failed(int code, String emsg) {
        switch (code){
            case MessageConstant.MSG_TYPE_LIST_REFRESH_FAIL: // refresh failed
                // Failures only stop the indicators or show a tip; the rows, the load-more state
                // and the empty view stay as they were.
                mRecyclerView.refreshComplete();
                break;
            case MessageConstant.MSG_TYPE_LIST_LOAD_FAIL: // load more failed
                mRecyclerView.loadMoreComplete();
                break;
            case MessageConstant.MSG_TYPE_LIST_DELETE_FAIL: // delete failed
                tips(getString(R.string.common_msg_delete_fail));
                break;
            default:
                break;

        }
    }

    @Override
    public void onRefresh() {
        mPresenter.refreshList("",MessageConstant.MSG_TYPE_OPE,String.valueOf(pageRow));
    }

    @Override
    public void onLoadMore() {
        // The message id of the current last row is the cursor; if that row's id is 57, loadList
        // gets "57". Load-more is only enabled after a refresh has filled the list.
        String messageId = String.valueOf(mAdapter.getData(mAdapter.getItemCount()-1).getMessageId());
        mPresenter.loadList(messageId,MessageConstant.MSG_TYPE_OPE,String.valueOf(pageRow));
    }

    @Override
    public void onDeleteBtnCilck(MessageBean item, int pos) {
        String messageId = String.valueOf(item.getMessageId());
        int key = ++deleteSeq;
        // The row is left in place until success reports this key, so a failed delete needs no
        // undo.
        pendingDeletes.put(key, messageId);
        mPresenter.deleteMessage(messageId,key);
    }

    @Override
    public void onItemClick(View view, MessageBean data, int position) {
        //点击详情
        String msgContent = data.getBusinessParam();
        // TextUtils.isEmpty is true for both null and "", so either case falls back to the
        // description.
        if(TextUtils.isEmpty(msgContent)) msgContent = data.getDescription();
        MsgWebViewActivity.startMsgWebViewActivity(this, data.getTitle(), msgContent);
    }

    /**
     * Called after each success, so the list and the empty-message layout are never both visible.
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
