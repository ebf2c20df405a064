/*
 * Shows the signed-in user's collected news items in a paged list with load-more, and falls back
 * to locally cached pages when a request fails. onResume resets to page one and fetches.
 * onLoadMore moves to the next page after a delay. Each result, fresh or cached, goes through
 * success, which replaces the list on page one and appends on later pages; Failed steps the page
 * counter back. Both paths end in dismissView, which shows either the list or an empty
 * placeholder. curPage is the shared state that ties together the request, the cache key and the
 * choice between replacing and appending.
 */
package cn.zalvivio.smart.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import cn.zalvivio.smart.R;
import cn.zalvivio.smart.adapter.FindNewsAdapter;
import cn.zalvivio.smart.api.FindApi;
import cn.zalvivio.smart.app.SmartApplication;
import cn.zalvivio.smart.manager.RecyclerViewManager;
import cn.zalvivio.smart.model.FindNewsBean;
import cn.zalvivio.smart.model.FindNewsListBean;
import cn.zalvivio.smart.ui.widget.refreshview.MyRefreshFooter;

import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.utils.GsonUtil;
import com.calsalio.hetloginbizsdk.bean.HetUserInfoBean;
import com.calsalio.hetloginbizsdk.manager.HetUserManager;
import com.calsalio.log.Logc;
import com.calsalio.recyclerview.XRecyclerView;
import com.calsalio.ui.sdk.CommonToast;

import java.io.Serializable;

import rx.functions.Action1;

public class MyCollectActivity extends BaseActivity implements XRecyclerView.LoadingListener, View.OnClickListener {
//    可刷新的列表
    private XRecyclerView mCollectList;

    private FindNewsAdapter mFindNewsAdapter;

    /**
     * Page index of the latest request, starting at 1; success reads it to choose between
     * replacing and appending, so it must match the page whose data is being delivered.
     */
    private int curPage = 1;

    private RelativeLayout noCollectRel;

    public static void startMyCollectActivity(Context context) {
        Intent intent = new Intent(context, MyCollectActivity.class);
        // With CLEAR_TOP, an instance already in the task is brought forward and the activities
        // above it are closed, instead of a second copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.activity_my_collect, null);
        mCollectList = (XRecyclerView) view.findViewById(R.id.collect_list);
        noCollectRel = (RelativeLayout) view.findViewById(R.id.nocollect_rel);
        return view;
    }

    @Override
    protected void initData() {
        super.initData();
        initTitle();
        // The field is reassigned to the instance the manager returns, so all later calls use that
        // configured view.
        mCollectList = new RecyclerViewManager().getXLinearInstance(this, mCollectList, false, true);
        mCollectList.setLoadingListener(this);
        MyRefreshFooter footer = new MyRefreshFooter(this);
        mCollectList.setLoadingMoreFooter(footer);
        mFindNewsAdapter = new FindNewsAdapter(this, R.layout.item_find_list);
        mCollectList.setAdapter(mFindNewsAdapter);

        // Items are cast to FindNewsBean, and the numeric news id is passed to the detail screen
        // as a string.
        mFindNewsAdapter.setOnItemClickListener((view, object, position) -> {
            FindNewsBean newsBean = (FindNewsBean) object;
            NewsDetailActivity.startNewsDetailActivity(MyCollectActivity.this, String.valueOf(newsBean.getNewsId()));
        });
    }


    private void initTitle() {
        mTitleView.setTitleText(getString(R.string.my_collect));
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        // After 1.5 s the counter is advanced before fetching, so a load-more from page 1 requests
        // page 2; Failed moves it back if no data results.
        new Handler().postDelayed(() -> {
            curPage += 1;
            getFavoriteList();
        }, 1500);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resetting on every resume makes a return from the detail screen reload from page one, so
        // success replaces the list rather than appending to it.
        curPage = 1;
        getFavoriteList();
    }


    private void getFavoriteList() {
        //获取用户收藏的文章列表
        HetUserInfoBean userInfoBean = HetUserManager.getInstance().getUserModel();
        // With no logged-in user nothing is requested, and the refresh state and placeholder are
        // left unchanged.
        if (userInfoBean != null) {
            // The key includes page and user id, so each page of each user is cached separately;
            // page 2 for user 7 gives "...pageIndex=2&pageRows=20&userId=7".
            String cacheKey = "/v1/app/cms/news/getCollectNewsList?pageIndex=" + curPage + "&pageRows=20&userId=" + userInfoBean.getUserId();
            FindApi.getInstance().getCollectNewsList(curPage, 10)
                    .subscribe(new Action1<ApiResult<FindNewsListBean>>() {
                        @Override
                        public void call(ApiResult<FindNewsListBean> result) {
                            // A non-zero result code is handled like a thrown error: cached data
                            // for this key if present, otherwise a failure toast.
                            if (result.getCode() != 0) {
                                Logc.e("getFavoriteList e =" + result.getMsg());
                                dealCacheData(cacheKey, result.getMsg());
                            } else {
                                // The page is stored under its key before it is shown, so a later
                                // failure for the same page and user can replay it.
                                SmartApplication.saveCacheData(cacheKey, (Serializable) result.getData(), -1);
                                success(result.getData());
                            }
                        }
                    }, throwable -> {
                        Logc.e("getFavoriteList e =" + throwable.getMessage());
                        dealCacheData(cacheKey, throwable.getMessage());

                    });
        }
    }

    /**
     * 请求失败时使用缓存数据，无缓存则提示失败
     *
     * @param cacheKey
     * @param errorMsg
     */
    private void dealCacheData(String cacheKey, String errorMsg) {
        // Cached data goes through success exactly like fresh data, so the replace or append
        // choice still follows curPage.
        Serializable data = SmartApplication.getCacheData(cacheKey);
        if (data != null) {
            Logc.i("Cache:Data=" + GsonUtil.getInstance().toJson(data));
            success(data);
        } else {
            Failed(errorMsg);
        }

    }

    private void success(Object data) {
        // The loading indicator is stopped first, whether or not the data turns out usable.
        mCollectList.refreshComplete();
        FindNewsListBean findNewsListBean = (FindNewsListBean) data;
        // Data missing its list or pager leaves the adapter untouched, but the visibility below is
        // still updated.
        if (findNewsListBean != null && findNewsListBean.getList() != null && findNewsListBean.getPager() != null) {
            if (curPage == 1) {
                // Load-more stays enabled only while the pager reports a next page.
                mCollectList.setLoadingMoreEnabled(findNewsListBean.getPager().isHasNextPage());
                mFindNewsAdapter.setListAll(findNewsListBean.getList());
            } else {
                final FindNewsListBean newsListBean = findNewsListBean;
                // Later pages are appended after 750 ms using the captured final copy; dismissView
                // below runs before this append, so it sees the item count from before these items
                // arrive.
                new Handler().postDelayed(() -> {
                    mCollectList.setLoadingMoreEnabled(newsListBean.getPager().isHasNextPage());
                    mFindNewsAdapter.addItemsToLast(newsListBean.getList());
                }, 750);
            }
        }
        dismissView();
    }


    private void Failed(String errorMsg) {
        mCollectList.refreshComplete();
        // Rolling back makes the next load-more retry the same page: a failed page 3 sets curPage
        // to 2, and the next load-more requests 3 again. Page 1 never drops below 1.
        if (curPage > 1) {
            curPage -= 1;
        }
        CommonToast.showShortToast(this,getString(R.string.get_error));
        dismissView();
    }

    private void dismissView(){
        // The empty placeholder is shown only when the adapter holds no items at all.
        if (mFindNewsAdapter.getItemCount() == 0) {
            mCollectList.setVisibility(View.GONE);
            noCollectRel.setVisibility(View.VISIBLE);
        } else {
            mCollectList.setVisibility(View.VISIBLE);
            noCollectRel.setVisibility(View.GONE);
        }

    }
}
