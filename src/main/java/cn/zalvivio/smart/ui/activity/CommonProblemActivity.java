/*
 * Shows a paged list of common questions fetched from CommonProblemApi ten at a time, with
 * pull-to-refresh and load-more on an XRecyclerView. initData builds the list, adapter and
 * listeners, and requests page 1 at once if the network is up. Both gestures wait 1.5 seconds,
 * then set curPage and call getCommonProblemList with a type that decides whether the page
 * replaces or extends the adapter's list. curPage is shared state: refresh resets it, load-more
 * advances it and a failed load-more steps it back. Tapping a row opens the detail screen with
 * that row's faqId.
 */
package cn.zalvivio.smart.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.zalvivio.smart.R;
import cn.zalvivio.smart.api.CommonProblemApi;
import cn.zalvivio.smart.manager.RecyclerViewManager;
import cn.zalvivio.smart.model.CommonProblemBean;
import cn.zalvivio.smart.model.CommonProblemListBean;
import cn.zalvivio.smart.ui.widget.refreshview.MyRefreshFooter;
import cn.zalvivio.smart.ui.widget.refreshview.MyRefreshHeader;

import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.utils.NetworkUtil;
import com.calsalio.recyclerview.XRecyclerView;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewAdapter;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewHolder;

import java.util.ArrayList;
import java.util.List;

public class CommonProblemActivity extends BaseActivity {
    private LinearLayout mLayout;
    private MyAdapter mAdapter;
    private CommonProblemListBean mCommonProblemListBean;
    private List<CommonProblemBean> mDataList;
    private XRecyclerView mRecyclerView;
    /**
     * 1-based page number sent with each request; changed only by the loading listener and the
     * error path.
     */
    int curPage = 1;

    @Override
    protected View initView(LayoutInflater inflater) {
        return View.inflate(this, R.layout.activity_common_problem, null);
    }

    @Override
    protected void initData() {
        super.initData();

        mTitleView.setTitleText(getString(R.string.setting_questions));

        mLayout = (LinearLayout) findViewById(R.id.ll_no_record);

        mCommonProblemListBean = new CommonProblemListBean();

        mDataList = new ArrayList<>();
        mRecyclerView = (XRecyclerView) findViewById(R.id.problem_list);
        // The field is reassigned to the view the manager returns before the header, footer and
        // listener are set on it.
        mRecyclerView = new RecyclerViewManager().getXLinearInstance(this, mRecyclerView, true, true);
        mRecyclerView.setRefreshHeader(new MyRefreshHeader(this));
        mRecyclerView.setLoadingMoreFooter(new MyRefreshFooter(this));
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                Handler handler = new Handler();
                handler.postDelayed(() -> {
                    // Reset before the request so a refresh always asks for the first page again.
                    curPage = 1;
                    getCommonProblemList(TYPE_REFRESH);
                }, 1500);
            }

            @Override
            public void onLoadMore() {
                Handler handler = new Handler();
                handler.postDelayed(() -> {
                    // Advanced before the call; if the call fails, the error handler decrements it
                    // so the next load-more retries the same page.
                    curPage++;
                    getCommonProblemList(TYPE_LOAD_MORE);
                }, 1500);
            }
        });

        mAdapter = new MyAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
        // Starts the adapter on an empty list, so getList().size() is 0 until the first page
        // arrives.
        mAdapter.setListAll(mDataList);

        mAdapter.setOnItemClickListener((view, item, position) -> {
            CommonProblemBean commonProblemBean;
            commonProblemBean = mAdapter.getData(position);
            Intent intent = new Intent(CommonProblemActivity.this, CommonProblemDetailActivity.class);
            intent.putExtra("faqId", commonProblemBean.getFaqId());
            startActivity(intent);
        });


        // With no network nothing is requested, and the empty-state layout keeps whatever
        // visibility the layout file gives it.
        if (NetworkUtil.isNetworkAvailable(this)) {
            getCommonProblemList(TYPE_REFRESH);
            showDialog();
        }


    }

    final private int TYPE_REFRESH = 1;
    final private int TYPE_LOAD_MORE = 2;

    /**
     * Requests page curPage with a page size of 10. On success a refresh replaces the list and a
     * load-more appends to it; in both cases loading more stays enabled only while the pager
     * reports a next page. The adapter's size then decides whether the empty-state layout or the
     * list is shown.
     */
    final void getCommonProblemList(int type) {
        CommonProblemApi.getInstance()
                .getCommonProblemList(curPage, 10)
                .subscribe(apiResultObj -> {
                    ApiResult apiResult = (ApiResult) apiResultObj;
                    mRecyclerView.refreshComplete();
                    hideDialog();
                    mCommonProblemListBean = (CommonProblemListBean) apiResult.getData();
                    // A null payload stops here with the spinner already cleared, leaving the
                    // shown list unchanged.
                    if (mCommonProblemListBean == null) return;
                    mDataList = mCommonProblemListBean.getList();

                    if (type == TYPE_REFRESH) {
                        mAdapter.setListAll(mDataList);
                        mRecyclerView.setLoadingMoreEnabled(mCommonProblemListBean.getPager().isHasNextPage());
                    } else if (type == TYPE_LOAD_MORE) {
                        // Append the next page after a short delay
                        new Handler().postDelayed(() -> {
                            // The append runs after the size check below, so that check still sees
                            // the list as it was before this page.
                            mAdapter.addItemsToLast(mDataList);
                            mRecyclerView.setLoadingMoreEnabled(mCommonProblemListBean.getPager().isHasNextPage());
                        }, 750);
                    }
                    if (mAdapter.getList().size() > 0) {
                        mLayout.setVisibility(View.GONE);
                        mRecyclerView.setVisibility(View.VISIBLE);
                    } else {
                        mLayout.setVisibility(View.VISIBLE);
                        mRecyclerView.setVisibility(View.GONE);
                    }

                }, throwable -> {
                    hideDialog();
                    if (type == TYPE_LOAD_MORE) {
                        // Undoes the advance made in onLoadMore; for example, a failed request for
                        // page 3 leaves curPage at 2.
                        curPage--;
                    }
                    mRecyclerView.refreshComplete();
                    // On failure the empty state is shown only when nothing has loaded yet, and
                    // rows already shown stay visible.
                    if (mAdapter.getList().size() == 0) {
                        mLayout.setVisibility(View.VISIBLE);
                        mRecyclerView.setVisibility(View.GONE);
                    }
                });
    }

    private class MyAdapter extends HelperRecyclerViewAdapter<CommonProblemBean> {

        private MyAdapter(Context context) {
            super(context, R.layout.item_common_problem);
        }

        @Override
        protected void HelperBindData(HelperRecyclerViewHolder viewHolder, int position, CommonProblemBean item) {
            // A null item or empty title sets no text, so a recycled holder keeps the text it had
            // before.
            if (item != null && !TextUtils.isEmpty(item.getTitle())) {
                viewHolder.setText(R.id.item_title, item.getTitle());
            }
        }
    }
}
