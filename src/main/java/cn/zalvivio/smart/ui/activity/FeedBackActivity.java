/*
 * Shows a paged list of feedback records with pull-to-refresh, load-more, tap-to-open detail and
 * swipe-to-delete, plus a title-bar action that opens the add screen. initData wires the list and
 * its listeners, then requests the first page. Every fetch goes through getFeedbackList, which
 * reads the shared curPage and a request type to either replace or append the adapter's items.
 * Refresh and the "FEEDBACK_UPDATE" event reset curPage to 1, while load-more increments it and
 * rolls it back on failure.
 */
package cn.zalvivio.smart.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.zalvivio.smart.R;
import cn.zalvivio.smart.adapter.FeedbackAdapter;
import cn.zalvivio.smart.api.FeedbackApi;
import cn.zalvivio.smart.model.FeedbackBean;
import cn.zalvivio.smart.model.FeedbackListBean;
import cn.zalvivio.smart.ui.widget.refreshview.MyRefreshFooter;
import cn.zalvivio.smart.ui.widget.refreshview.MyRefreshHeader;

import com.calsalio.basic.base.RxManage;
import com.calsalio.recyclerview.XRecyclerView;
import com.calsalio.recyclerview.recycler.BaseRecyclerViewAdapter;
import com.calsalio.recyclerview.swipemenu.SwipeMenuRecyclerView;
import com.calsalio.ui.sdk.CommonToast;

import java.util.ArrayList;
import java.util.List;

/**
 * function: 反馈
 *
 */
public class FeedBackActivity extends BaseActivity {

	SwipeMenuRecyclerView mRecyclerView;
	FeedbackAdapter mAdapter;
	FeedbackListBean mListBean;

	private List<FeedbackBean> mDataList;
	/**
	 * 当前页数
	 */
	int curPage = 1;
	/**
	 * Passed to getFeedbackList to choose between replacing the adapter list (refresh) and
	 * appending to it (load more).
	 */
	private final int TYPE_REFRESH = 1;
	private final int TYPE_LOAD_MORE = 2;
	private LinearLayout mLayout;
	/** This screen's event subscription, released when it is destroyed. */
	private final RxManage mRxManage = new RxManage();

	@Override
	protected View initView(LayoutInflater inflater) {
		return View.inflate(this, R.layout.activity_feedback,null);
	}

	@Override
	protected void initData() {
		super.initData();

		mTitleView.setTitleText(getString(R.string.feedback));
		mTitleView.setRightText(getString(R.string.add),v->toActivity(FeedbackAddActivity.class));

		mLayout = (LinearLayout) findViewById(R.id.ll_no_record);
		// Starts empty for the first bind; getFeedbackList later reassigns it to each fetched
		// page, so it holds only the latest page, not the full list.
		mDataList = new ArrayList<>();
		mRecyclerView = (SwipeMenuRecyclerView) findViewById(R.id.feedback_list);
		LinearLayoutManager manager = new LinearLayoutManager(this);
		manager.setOrientation(LinearLayoutManager.VERTICAL);
		mRecyclerView.setLayoutManager(manager);
		mRecyclerView.setPullRefreshEnabled(true);
		mRecyclerView.setLoadingMoreEnabled(true);
		mRecyclerView.setSwipeDirection(1);
		mRecyclerView.setRefreshHeader(new MyRefreshHeader(this));
		mRecyclerView.setLoadingMoreFooter(new MyRefreshFooter(this));
		mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
			@Override
			public void onRefresh() {
				// curPage is reset inside the delayed task, just before the fetch, so a refresh
				// always replaces the list starting from page 1.
				new Handler().postDelayed(() -> {
					curPage = 1;
					getFeedbackList(TYPE_REFRESH);
				},1500);
			}

			@Override
			public void onLoadMore() {
				new Handler().postDelayed(() -> {
					// 没有下一页时直接结束加载
					if (mListBean != null && mListBean.getPager() != null && !mListBean.getPager().isHasNextPage()) {
						mRecyclerView.loadMoreComplete();
					} else {
						// Incremented before the request; the error callback decrements it, so a
						// failed page 2 leaves curPage at 1 and the next attempt asks for page 2
						// again.
						curPage ++;
						getFeedbackList(TYPE_LOAD_MORE);
					}
				}, 1500L);
			}
		});
		mAdapter = new FeedbackAdapter(this);
		mRecyclerView.setAdapter(mAdapter);
		mAdapter.setListAll(mDataList);
		mAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<FeedbackBean>() {
			@Override
			public void onItemClick(View view, FeedbackBean feedbackBean, int position) {
				Intent intent = new Intent(FeedBackActivity.this, FeedbackDetailActivity.class);
				intent.putExtra("feedbackBean", feedbackBean);
				startActivity(intent);
			}
		});
		mAdapter.setISwipeMenuClickListener(new FeedbackAdapter.ISwipeMenuClickListener() {
			@Override
			public void onDeleteBtnClick(FeedbackBean bean, int position) {
				// Deletes by feedback id; only on success is the bean removed from the adapter and
				// the whole list redrawn.
				FeedbackApi.getInstance().delete(bean.getFeedbackId()).subscribe(result->{
					if (mAdapter != null) {
						mAdapter.remove(bean);
						mAdapter.notifyDataSetChanged();
					}
					CommonToast.showToast(FeedBackActivity.this, getString(R.string.delete_success));
				}, e -> {
					CommonToast.showToast(FeedBackActivity.this, getString(R.string.delete_fail));
				});
			}
		});
		View headView = View.inflate(this, R.layout.item_divider, null);
		mRecyclerView.addHeaderView(headView);
		// Loads page 1 with TYPE_REFRESH; the progress dialog shown next is hidden in both the
		// success and error callbacks.
		getFeedbackList(TYPE_REFRESH);
		showDialog(getString(R.string.data_getting));
		// Reloads from page 1 whenever this event fires; the subscription is released in
		// onDestroy.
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

	void getFeedbackList(final int type){
		// Requests page curPage with a page size of 10.
		FeedbackApi.getInstance().getFeedbackList(curPage,10)
				.subscribe(result -> {
					// The dialog and refresh header are stopped before the null checks, so they
					// end even when the response carries no data.
					hideDialog();
					mRecyclerView.refreshComplete();
					mListBean = (FeedbackListBean) result.getData();
					if (mListBean == null)
						return;
					mDataList = mListBean.getList();
					if (null == mDataList)
						return;
					if (type == TYPE_REFRESH) {
						mAdapter.setListAll(mDataList);
						// Load-more stays enabled only while the pager reports a further page.
						mRecyclerView.setLoadingMoreEnabled(mListBean.getPager().isHasNextPage());
					} else if (type == TYPE_LOAD_MORE) {
						// The append runs 750 ms later and reads the mDataList field at that time;
						// the emptiness check below runs first and sees the list as it was before
						// the append.
						new Handler().postDelayed(() -> {
							mAdapter.addItemsToLast(mDataList);
							mRecyclerView.setLoadingMoreEnabled(mListBean.getPager().isHasNextPage());
						},750);
					}
					if (mAdapter.getList().size() > 0) {
						mLayout.setVisibility(View.GONE);
						mRecyclerView.setVisibility(View.VISIBLE);
					} else {
						mLayout.setVisibility(View.VISIBLE);
						mRecyclerView.setVisibility(View.GONE);
					}
				}, e -> {
					hideDialog();
					if (type == TYPE_LOAD_MORE) {
						curPage--;
					}
					mRecyclerView.refreshComplete();
				});
	}
}
