/*
 * Shows the friend list in a pull-to-refresh list with swipe menus, and switches to an empty-state
 * layout when there are no rows. The list is fetched from the presenter on every onResume and on
 * each pull. Results come back through success or Failed, and both end the refresh spinner and
 * update the visible view. A swipe-menu delete is confirmed in a reused CommonDialog before
 * deleteFriend is called with the friend id and row position, which returns as index. Tapping a
 * row opens the device-share list for that friend, and the top-right icon opens
 * HetFriendAddActivity.
 */
package com.calsalio.hetfriendlibrary.ui.friend;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.calsalio.hetfriendlibrary.R;
import com.calsalio.hetfriendlibrary.base.HetFriendBaseActivity;
import com.calsalio.hetfriendlibrary.bean.FriendBean;
import com.calsalio.hetfriendlibrary.ui.adpter.FriendListAdapter;
import com.calsalio.hetfriendlibrary.ui.share.HetShareDeviceListActivity;
import com.calsalio.recyclerview.BaseLoadingFooter;
import com.calsalio.recyclerview.BaseRefreshHeader;
import com.calsalio.recyclerview.XRecyclerView;
import com.calsalio.recyclerview.manager.RefreshLoadingManager;
import com.calsalio.recyclerview.recycler.BaseRecyclerViewAdapter;
import com.calsalio.recyclerview.swipemenu.SwipeMenuRecyclerView;
import com.calsalio.ui.sdk.BaseAbstractDialog;
import com.calsalio.ui.sdk.CommonDialog;

import java.util.List;

/**
 * 好友列表界面
 */
public class HetFriendListActivity extends HetFriendBaseActivity<FriendPersenter, FriendModel> implements
        FriendConstract.View, XRecyclerView.LoadingListener, FriendListAdapter.ISwipeMenuClickListener,BaseRecyclerViewAdapter.OnItemClickListener<FriendBean> {
    private SwipeMenuRecyclerView mRecyclerView;
    private FriendListAdapter mAdapter;
    /**
     * Created lazily in showDialog and set to null in dismissDialog, so each confirmation after a
     * dismissal builds a fresh dialog.
     */
    private CommonDialog mCommonDialog;
    private LinearLayout ll_nomsg;
    public static void startHetFriendListActivity(Context context){
        Intent intent = new Intent(context, HetFriendListActivity.class);
        // CLEAR_TOP means that if this activity already sits in the task, the activities above it
        // are finished and that instance is brought forward.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
    @Override
    public int getLayoutId() {
        return R.layout.het_friend_activity_friendlist_main;
    }

    @Override
    public void initParams() {

    }

    @Override
    public void initView() {
        super.initView();
        // Set here, before the adapter and dialog are built from it.
        mContext = this;
        ll_nomsg = (LinearLayout) findViewById(R.id.ll_nomsg);
        mRecyclerView = (SwipeMenuRecyclerView) this.findViewById(R.id.swipeMenuRecyclerView);
        // A custom header or footer from the shared manager is applied only when one is
        // registered; otherwise the view keeps its own.
        if (RefreshLoadingManager.getManager().getCusRefreshHeader(this)!=null){
            mRecyclerView.setRefreshHeader((BaseRefreshHeader) RefreshLoadingManager.getManager().getCusRefreshHeader(this));
        }
        if(RefreshLoadingManager.getManager().getCusLoadingFooter(this)!=null){
            mRecyclerView.setLoadingMoreFooter((BaseLoadingFooter) RefreshLoadingManager.getManager().getCusLoadingFooter(this));
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setPullRefreshEnabled(true);
        // Only pull-to-refresh is enabled; the whole list comes in one fetch, which is why
        // onLoadMore does nothing.
        mRecyclerView.setLoadingMoreEnabled(false);
        mRecyclerView.setLoadingListener(this);
        mRecyclerView.setSwipeDirection(1);  //设置侧拉的方向
        mAdapter = new FriendListAdapter(mContext);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);
        mAdapter.setISwipeMenuClickListener(this);
        setTopTitle(getString(R.string.common_friend_list));
        setUpNavigateMode();
        setRightIcon(R.drawable.icon_add_clife, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToTarget(HetFriendAddActivity.class);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches every time the screen returns, for example after adding a friend, and shows
        // the spinner; refreshComplete in either callback hides it.
        mPresenter.getFriendList();
        if(mRecyclerView!=null){
            mRecyclerView.setRefreshing(true);
        }

    }

    @Override
    public void onRefresh() {
        mPresenter.getFriendList();
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onDeleteBtnCilck(final FriendBean friend, final int position) {
        // The row position is captured in the callback so the later delete result can say which
        // row to remove.
        showDialog(getString(R.string.common_friend_delete_friend), getString((R.string.common_friend_delete_share_info)),new BaseAbstractDialog.CommonDialogCallBack(){

            @Override
            public void onCancelClick() {
                dismissDialog();
            }

            @Override
            public void onConfirmClick(String... strings) {


                // Runs before dismissDialog, because dismissDialog sets mCommonDialog to null.
                mPresenter.deleteFriend(friend.getFriendId(),position);
                dismissDialog();

            }
        });
    }

    @Override
    public void onItemClick(View view, FriendBean friend, int position) {
        // Passes the friend's id and device count to the share list screen.
        HetShareDeviceListActivity.startHetShareDeviceListActivity(HetFriendListActivity.this, friend.getFriendId(),friend.getAuthDeviceCount());
    }

    @Override
    public void success(int code, Object info, int index) {
        // Called for every success code, not only list loads, so a delete result also stops a
        // running spinner.
        mRecyclerView.refreshComplete();
        if (1004==code){
            List<FriendBean> list = (List<FriendBean>) info;
            // Replaces all adapter contents; dismissView then chooses between the list and the
            // placeholder.
            mAdapter.setListAll(list);
            dismissView();
        }
        // 1006 is a delete, and index is used as the adapter position of the removed row. If removal
        // leaves the list empty, it is fetched again so the empty view matches the server.
        if (code==1006){
            // Example: deleting the second of three rows arrives as index 1, getData(1) is
            // removed, the count drops to 2, a toast shows, and no refetch follows.
            if(mAdapter.getItemCount()!=0){

                mAdapter.remove(mAdapter.getData(index));
                Toast.makeText(mContext,getString(R.string.common_friend_delete_success),Toast.LENGTH_SHORT).show();
            }

            if(mAdapter.getItemCount()==0){
                mPresenter.getFriendList();
            }
            dismissView();

        }

    }

    @Override
    public void Failed(int code, String msg) {
        mRecyclerView.refreshComplete();
        // A failed request also closes a confirmation dialog that is still open.
        dismissDialog();
        dismissView();
    }

    /**
     * Toggles by item count: 0 hides the list and shows ll_nomsg, anything else does the reverse.
     */
    private void dismissView(){
        if(mAdapter.getItemCount()==0){
            mRecyclerView.setVisibility(View.GONE);
            ll_nomsg.setVisibility(View.VISIBLE);
        }else{
            mRecyclerView.setVisibility(View.VISIBLE);
            ll_nomsg.setVisibility(View.GONE);
        }
    }


    /**
     * One dialog instance is reused, and its type, title, message, gravity and callback are reset
     * on each call.
     */
    public void showDialog(String title,String msg,BaseAbstractDialog.CommonDialogCallBack commonDialogCallBack) {

        if (mCommonDialog == null) {
            mCommonDialog = new CommonDialog(mContext);
        }
        mCommonDialog.setDialogType(CommonDialog.DialogType.TitleWithMes);
        mCommonDialog.setTitle(title);
        mCommonDialog.setMessage(msg);
        mCommonDialog.setMessageGravity(Gravity.CENTER_HORIZONTAL);
        mCommonDialog.setCommonDialogCallBack(commonDialogCallBack);
        mCommonDialog.show();
    }

    public void dismissDialog() {
        // While the activity is finishing, nothing is dismissed and mCommonDialog stays set.
        if (mCommonDialog != null && !isFinishing()) {
            mCommonDialog.dismiss();
            mCommonDialog = null;
        }
    }

}
