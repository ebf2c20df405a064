/*
 * Shows the devices already shared with a friend, lets each share be removed from a swipe menu,
 * and opens the invite screen from the top-bar icon. Every onResume and every pull-to-refresh asks
 * the presenter for the list (code 1014). The result fills the adapter and toggles between the
 * list and the empty view, each with its own title. A delete sends the device id with a sequence
 * key kept in pendingDeletes, and the 1016 result uses that key to find and drop the matching row.
 * Every result or failure ends the refresh animation.
 */
package com.calsalio.hetfriendlibrary.ui.share;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.calsalio.hetfriendlibrary.R;
import com.calsalio.hetfriendlibrary.base.HetFriendBaseActivity;
import com.calsalio.hetfriendlibrary.bean.AuthDeviceBean;
import com.calsalio.hetfriendlibrary.ui.adpter.ShareDeviceAdapter;
import com.calsalio.recyclerview.BaseRefreshHeader;
import com.calsalio.recyclerview.XRecyclerView;
import com.calsalio.recyclerview.manager.RefreshLoadingManager;
import com.calsalio.recyclerview.swipemenu.SwipeMenuRecyclerView;

import java.util.List;

/**
 * 授权设备列表
 */
public class HetShareDeviceListActivity extends HetFriendBaseActivity<ShareDevicePersenter, ShareDeviceModel> implements ShareDeviceConstract.View, XRecyclerView.LoadingListener, ShareDeviceAdapter.ISwipeMenuClickListener {
    private SwipeMenuRecyclerView mRecyclerView;
    private String friendId;
    private ShareDeviceAdapter mAdapter;
    private LinearLayout ll_nomsg;
    /**
     * Maps each delete's sequence key to the device id it was sent for; an entry is removed when
     * the success for that key arrives.
     */
    private final SparseArray<String> pendingDeletes = new SparseArray<>();
    /**
     * Last key handed out. The pre-increment makes keys start at 1, so two deletes in a row use
     * keys 1 and 2.
     */
    private int deleteSeq;

    public static void startHetShareDeviceListActivity(Context mContext, String friendId, String authCount) {
        Intent intent = new Intent(mContext, HetShareDeviceListActivity.class);
        intent.putExtra("HetFriendId", friendId);
        intent.putExtra("AuthDeviceCount", authCount);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mContext.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.het_friend_activity_share_device_list;
    }

    @Override
    public void initView() {
        super.initView();
        mContext = HetShareDeviceListActivity.this;


        ll_nomsg = (LinearLayout) findViewById(R.id.ll_nomsg);


        mRecyclerView = (SwipeMenuRecyclerView) findViewById(R.id.rv_share_device_main);
        if (RefreshLoadingManager.getManager().getCusRefreshHeader(this) != null) {
            mRecyclerView.setRefreshHeader((BaseRefreshHeader) RefreshLoadingManager.getManager().getCusRefreshHeader(this));
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setPullRefreshEnabled(true);
        mRecyclerView.setLoadingMoreEnabled(true);
        mRecyclerView.setLoadingListener(this);
        mRecyclerView.setSwipeDirection(1);
        mAdapter = new ShareDeviceAdapter(mContext);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setISwipeMenuClickListener(this);

    }

    @Override
    public void initParams() {
        friendId = getIntent().getStringExtra("HetFriendId") == null ? "" : getIntent().getStringExtra("HetFriendId");
        setUpNavigateMode();

        setRightIcon(R.drawable.icon_add_clife, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HetShareDeviceInviteActivity.startHetShareDeviceInviteActivity(HetShareDeviceListActivity.this, friendId);
            }
        });

        // The count extra must be a numeric string, because Integer.parseInt throws on null or on
        // non-digit text. It only sets the view state shown before the list arrives.
        int friendAuthCount = Integer.parseInt(getIntent().getStringExtra("AuthDeviceCount"));
        if (friendAuthCount == 0) {
            showNoDataView(true);
        } else {
            showNoDataView(false);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Refetches every time the screen becomes visible, so devices invited from the invite
        // screen appear on return. setRefreshing(true) shows the indicator that refreshComplete
        // later stops.
        mPresenter.getAuthFriendDevice(friendId);
        if (mRecyclerView != null) {
            mRecyclerView.setRefreshing(true);
        }
    }

    @Override
    public void success(int requestId, Object data, int position) {
        // Runs before the request code is checked, so it also runs for delete results.
        mRecyclerView.refreshComplete();

        if (requestId == 1014) {
            List<AuthDeviceBean> result = (List<AuthDeviceBean>) data;
            mAdapter.setListAll(result);

            // An empty result switches to the no-data view with the permission-management title.
            if (mAdapter.getItemCount() == 0) {
                showNoDataView(true);

            } else {
                showNoDataView(false);
            }

        } else if (requestId == 1016) {
            // The position is the number sent with the delete; the row is found by the device id
            // kept under it. The count check avoids removing from an empty list.
            int index = findPosition(pendingDeletes.get(position));
            pendingDeletes.remove(position);
            if (mAdapter.getItemCount() != 0) {
                if (index >= 0) {
                    mAdapter.remove(mAdapter.getData(index));
                }
                // The toast is shown whenever the list was not empty, even if no row matched the
                // device id.
                Toast.makeText(mContext, getString(R.string.common_friend_delete_success), Toast.LENGTH_SHORT).show();
            }

            // When the last row is gone, the list is fetched again and the empty view stays up
            // until that answer comes back.
            if (mAdapter.getItemCount() == 0) {
                mPresenter.getAuthFriendDevice(friendId);
                showNoDataView(true);
            } else {
                showNoDataView(false);
            }
        }
    }

    @Override
    public void Failed(int requestCode, String errorInfo) {
        mRecyclerView.refreshComplete();
        tips(errorInfo);
    }

    /**
     * Pull-to-refresh reloads the whole list in one request; onLoadMore below makes no request.
     */
    @Override
    public void onRefresh() {
        mPresenter.getAuthFriendDevice(friendId);
    }

    @Override
    public void onLoadMore() {

    }


    @Override
    public void onDeleteBtnCilck(AuthDeviceBean info, int position) {
        // Takes the device from this friend only (an empty userId would name the caller).
        int key = ++deleteSeq;
        pendingDeletes.put(key, info.getDeviceId());
        mPresenter.deviceAuthDel(info.getDeviceId(), friendId, key);
    }

    /**
     * Linear scan for the row whose device id equals the given id. Returns -1 when the id is null,
     * as for a key with no stored id, or when no row matches; the caller then removes nothing.
     */
    private int findPosition(String deviceId) {
        for (int i = 0; deviceId != null && i < mAdapter.getItemCount(); i++) {
            if (deviceId.equals(mAdapter.getData(i).getDeviceId())) {
                return i;
            }
        }
        return -1;
    }


    /**
     * true shows ll_nomsg with the permission-management title; false shows the list with the
     * share-device title.
     */
    private void showNoDataView(boolean isShow) {
        if (isShow) {
            setTopTitle(getString(R.string.common_friend_device_premission_management));
            mRecyclerView.setVisibility(View.GONE);
            ll_nomsg.setVisibility(View.VISIBLE);
        } else {
            setTopTitle(getString(R.string.common_friend_share_device));
            mRecyclerView.setVisibility(View.VISIBLE);
            ll_nomsg.setVisibility(View.GONE);
        }

    }


}
