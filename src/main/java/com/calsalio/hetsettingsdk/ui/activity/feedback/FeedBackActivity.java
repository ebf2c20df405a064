/*
 * Shows the user's feedback history as a paged list, with pull-to-refresh, load-more, tap-to-open
 * details and swipe-to-delete. getFeedbackList does all the loading and reads the shared curPage,
 * which callers set first: a refresh resets it to 1 and replaces the rows, while load-more
 * increments it and appends. mListBean keeps the last response so load-more can check whether
 * another page exists. A successful delete, a "FEEDBACK_UPDATE" event and the null-data view's
 * refreshData callback each reload page 1. If a refresh finds no feedback at all, the screen hands
 * off to FeedbackAddActivity with the same device list and closes.
 */
package com.calsalio.hetsettingsdk.ui.activity.feedback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.FrameLayout;

import com.calsalio.basic.base.RxManage;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.basic.utils.AppTools;
import com.calsalio.basic.utils.NetworkUtil;
import com.calsalio.hetsettingsdk.R;
import com.calsalio.hetsettingsdk.adapter.FeedbackAdapter;
import com.calsalio.hetsettingsdk.api.FeedbackApi;
import com.calsalio.hetsettingsdk.bean.FeedbackBean;
import com.calsalio.hetsettingsdk.bean.FeedbackListBean;
import com.calsalio.hetsettingsdk.ui.activity.HetSettingBaseActivity;
import com.calsalio.recyclerview.BaseLoadingFooter;
import com.calsalio.recyclerview.BaseRefreshHeader;
import com.calsalio.recyclerview.XRecyclerView;
import com.calsalio.recyclerview.manager.RefreshLoadingManager;
import com.calsalio.recyclerview.recycler.BaseRecyclerViewAdapter;
import com.calsalio.recyclerview.swipemenu.SwipeMenuRecyclerView;
import com.calsalio.ui.sdk.CommonToast;
import com.calsalio.ui.sdk.nulldataview.CommonNullDataView;
import com.calsalio.ui.sdk.nulldataview.INullDataView;
import com.calsalio.ui.sdk.nulldataview.NullDataViewListener;
import com.calsalio.ui.sdk.nulldataview.NullDataViewManager;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

public class FeedBackActivity extends HetSettingBaseActivity implements NullDataViewListener {
    /**
     * This is the 1-based page number sent to the API. Load-more raises it before the request, and
     * the offline and error paths lower it again, so the next attempt asks for the same page.
     */
    int curPage = 1;
    SwipeMenuRecyclerView mRecyclerView;
    FeedbackAdapter mAdapter;
    /**
     * Holds the data of the most recent successful response; onLoadMore reads its pager before
     * deciding whether to request another page.
     */
    FeedbackListBean mListBean;
    private List<FeedbackBean> mDataList;
    private FrameLayout mFlEmptyView;
    private INullDataView mNullDataView;

    /**
     * Chooses between replacing the adapter's rows (refresh) and appending to them (load-more).
     */
    private final int TYPE_REFRESH = 1, TYPE_LOAD_MORE = 2;
    /** This screen's event subscription, released when it is destroyed. */
    private final RxManage mRxManage = new RxManage();

    @Override
    public int getLayoutId() {
        return R.layout.activity_feedback;
    }

    public static void startFeedbackActivity(Activity activity, ArrayList<DeviceBean> deviceList) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("deviceList", deviceList);
        AppTools.startForwardActivity(activity, FeedBackActivity.class, bundle, false);
    }

    /**
     * Callers must set curPage before calling. Every path, including offline, success and error,
     * hides the loading dialog that initView shows.
     */
    final void getFeedbackList(final int type) {
        //网络是否可用
        if (!NetworkUtil.isNetworkAvailable(this)) {
            // Offline during load-more steps curPage back, ends the footer and only shows a toast,
            // so the rows already loaded stay visible. Offline during refresh switches to the
            // no-network view.
            if (type == TYPE_LOAD_MORE) {
                curPage--;
                mRecyclerView.loadMoreComplete();
                CommonToast.showShortToast(this, getString(R.string.cb_no_network));
            } else {
                mFlEmptyView.setVisibility(View.VISIBLE);
                mNullDataView.noNetWork(getString(R.string.cb_no_network));
            }
            hideLoadingDialog();
            return;
        }

        // Requests pages of 10 items.
        FeedbackApi.getInstance().getFeedbackList(curPage, 10)
                .subscribe(
                    response -> {

                        hideLoadingDialog();
                        mRecyclerView.refreshComplete();
                        mListBean = response.getData();
                        // A null body and an empty list both count as no data. A non-null body
                        // whose list is null falls through to the else branch and is caught by the
                        // null check below.
                        if (null == mListBean || (null != mListBean.getList() && mListBean.getList() != null && mListBean.getList().size() == 0)) {
                            // On a refresh, no data means the user has no feedback, so the add
                            // screen opens and this one closes. For example, deleting the last
                            // remaining entry triggers a refresh that ends up here. On load-more,
                            // the call returns without touching the rows.
                            if (type == TYPE_REFRESH) {
                               FeedbackAddActivity.startFeedbackAddActivity(this, (ArrayList<DeviceBean> ) this.getIntent().getSerializableExtra("deviceList"));
                                this.finish();
                            }
                            return;
                        } else {
                            mDataList = mListBean.getList();
                        }

                        if (null == mDataList) {
                            return;
                        }
                        if (type == TYPE_REFRESH) {

                            mAdapter.setListAll(mDataList);
                            // The pager's hasNextPage turns load-more off after the last page.
                            mRecyclerView.setLoadingMoreEnabled(mListBean.getPager().isHasNextPage());

                        } else if (type == TYPE_LOAD_MORE) {
                            // The append runs 750 ms later on the main thread and reads mDataList
                            // and mListBean at that moment. The visibility check below therefore
                            // runs before these rows are added.
                            new Handler().postDelayed(() -> {
                                mAdapter.addItemsToLast(mDataList);
                                mRecyclerView.setLoadingMoreEnabled(mListBean.getPager().isHasNextPage());
                            }, 750);
                        }

                        // The emptiness check uses the adapter's full list, not just this page.
                        if (mAdapter.getList().size() > 0) {
                            mFlEmptyView.setVisibility(View.GONE);
                            mRecyclerView.setVisibility(View.VISIBLE);
                        } else {
                            mFlEmptyView.setVisibility(View.VISIBLE);
                            mNullDataView.noData(getString(R.string.common_setting_no_record));
                            mRecyclerView.setVisibility(View.GONE);
                        }

                }, e -> {

                    hideLoadingDialog();
                    //展示空布局

                    if (mAdapter.getList().size() == 0) {
                        mFlEmptyView.setVisibility(View.VISIBLE);
                        mNullDataView.noData(getString(R.string.common_setting_get_data_fail));
                        mRecyclerView.setVisibility(View.GONE);
                    }

                    //Network error
                    if (type == TYPE_LOAD_MORE) {
                        // Reverts the increment made in onLoadMore, so a failed page is retried
                        // rather than skipped.
                        curPage--;
                    }
                    mRecyclerView.refreshComplete();

                    // Timeouts are also passed on to timeOutFinish, after the empty view and page
                    // state have been handled.
                    if (e instanceof SocketTimeoutException) {
                        timeOutFinish();
                    }

                });

    }

    @Override
    public void initView() {
        super.initView();

        setTopTitle(getString(R.string.common_setting_feedback));
        setUpNavigateMode();



        setRightText(getString(R.string.common_setting_add), new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FeedbackAddActivity.startFeedbackAddActivity(FeedBackActivity.this, (ArrayList<DeviceBean>) getIntent().getSerializableExtra("deviceList"));
            }
        });

        //空布局
        mFlEmptyView = (FrameLayout) findViewById(R.id.fl_empty_container);
        mNullDataView = NullDataViewManager.getInstance().getNullDataView(mContext, this);
        // The empty view must be a View to be added to the container. If the manager returns none,
        // or returns a non-View, a CommonNullDataView is used and given this as its listener; a
        // view from the manager already received this in the getNullDataView call.
        if (mNullDataView == null || !(mNullDataView instanceof View)) {
            CommonNullDataView defaultView = new CommonNullDataView(mContext);
            defaultView.setNullDataViewListener(this);
            mNullDataView = defaultView;
            mFlEmptyView.addView((View)mNullDataView);
        } else {
            mFlEmptyView.addView((View) mNullDataView);
        }

        mDataList = new ArrayList<>();
        mRecyclerView = (SwipeMenuRecyclerView) findViewById(R.id.feedback_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);

        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        //设置可以下拉刷新和自动加载更多
        mRecyclerView.setPullRefreshEnabled(true);
        mRecyclerView.setLoadingMoreEnabled(true);
        mRecyclerView.setSwipeDirection(1);

        // A custom header or footer is installed only when one is registered with
        // RefreshLoadingManager; otherwise the list keeps its own.
        if (RefreshLoadingManager.getManager().getCusRefreshHeader(this) != null) {
            mRecyclerView.setRefreshHeader((BaseRefreshHeader) RefreshLoadingManager.getManager().getCusRefreshHeader(this));
        }
        if (RefreshLoadingManager.getManager().getCusLoadingFooter(this) != null) {
            mRecyclerView.setLoadingMoreFooter((BaseLoadingFooter) RefreshLoadingManager.getManager().getCusLoadingFooter(this));
        }

        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {

            @Override
            public void onRefresh() {
                // curPage is reset inside the 1500 ms delayed block, so the page change and the
                // request happen together.
                new Handler().postDelayed(() -> {
                    curPage = 1;
                    getFeedbackList(TYPE_REFRESH);
                }, 1500);
            }

            @Override
            public void onLoadMore() {
                new Handler().postDelayed(() -> {
                    // A missing response or pager lets the request go ahead. For example, if the
                    // last response was page 3 with hasNextPage false, the footer just ends and
                    // curPage stays 3.
                    if (mListBean != null && mListBean.getPager() != null && !mListBean.getPager().isHasNextPage()) {
                        mRecyclerView.loadMoreComplete();
                        return;
                    }
                    curPage++;
                    getFeedbackList(TYPE_LOAD_MORE);
                }, 1500);
            }
        });

        mAdapter = new FeedbackAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setListAll(mDataList);
        mAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<FeedbackBean>() {
            @Override
            public void onItemClick(View view, FeedbackBean beanData, int position) {
                Intent intent = new Intent(FeedBackActivity.this, FeedbackDetailActivity.class);
                intent.putExtra("feedbackBean", beanData);
                startActivity(intent);

            }
        });
        mAdapter.setISwipeMenuClickListener(new FeedbackAdapter.ISwipeMenuClickListener() {
            @Override
            public void onDeleteBtnCilck(FeedbackBean bean, int position) {

                // On success, the row is removed locally for immediate feedback, then the list is
                // reloaded from page 1 so paging matches the server again.
                FeedbackApi.getInstance().delete(bean.getFeedbackId())
                        .subscribe(
                                response -> {

                                    if (mAdapter != null) {
                                        mAdapter.remove(bean);
                                        mAdapter.notifyDataSetChanged();
                                    }

                                    CommonToast.showToast(FeedBackActivity.this, getString(R.string.common_setting_delete_success));
                                    curPage = 1;
                                    getFeedbackList(TYPE_REFRESH);
                                }, e ->{

                                    CommonToast.showToast(FeedBackActivity.this, getString(R.string.common_setting_delete_fail));
                                });


            }
        });

        // Adds a divider as a header view above the first row.
        View headerView = View.inflate(this, R.layout.item_divider, null);
        mRecyclerView.addHeaderView(headerView);


        showLoadingDialog(getString(R.string.common_setting_data_getting));
        getFeedbackList(TYPE_REFRESH);

        // Any "FEEDBACK_UPDATE" event reloads from page 1; mRxManage.clear in onDestroy ends this
        // subscription.
        mRxManage.on("FEEDBACK_UPDATE", o -> {
            curPage = 1;
            getFeedbackList(TYPE_REFRESH);
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mRxManage.clear();
    }

    @Override
    public void refreshData() {
        curPage = 1;
        getFeedbackList(TYPE_REFRESH);
    }
}
