/*
 * Shows a banner of ads above a paged, pull-to-refresh news list. initView builds the list and its
 * header and starts both requests. Each response goes through success when its code is 0;
 * otherwise it goes to dealCacheData, which replays the copy cached under the same URL key or
 * reports failure. curPage is shared by refresh, load-more, resume and the failure path: it picks
 * the page to request and whether a result replaces or extends the list. Pending requests live in
 * mSubscriptions and are cleared when the view is destroyed.
 */
package cn.zalvivio.smart.ui.fragment;

import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import cn.zalvivio.smart.R;
import cn.zalvivio.smart.adapter.FindNewsAdapter;
import cn.zalvivio.smart.api.AdvApi;
import cn.zalvivio.smart.api.FindApi;
import cn.zalvivio.smart.app.SmartApplication;
import cn.zalvivio.smart.manager.BuildManager;
import cn.zalvivio.smart.manager.RecyclerViewManager;
import cn.zalvivio.smart.model.AdvContentBean;
import cn.zalvivio.smart.model.AdvListBean;
import cn.zalvivio.smart.model.FindNewsBean;
import cn.zalvivio.smart.model.FindNewsListBean;
import cn.zalvivio.smart.ui.activity.NetworkImageHolderView;
import cn.zalvivio.smart.ui.activity.NewsDetailActivity;
import cn.zalvivio.smart.ui.widget.convenientbanner.ConvenientBanner;
import cn.zalvivio.smart.ui.widget.convenientbanner.holder.CBViewHolderCreator;
import cn.zalvivio.smart.ui.widget.refreshview.MyRefreshFooter;
import cn.zalvivio.smart.ui.widget.refreshview.MyRefreshHeader;

import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.utils.GsonUtil;
import com.calsalio.log.Logc;
import com.calsalio.recyclerview.XRecyclerView;
import com.calsalio.recyclerview.recycler.BaseRecyclerViewAdapter;
import com.calsalio.ui.sdk.CommonToast;

import java.io.Serializable;
import java.util.List;

import rx.subscriptions.CompositeSubscription;

public class FindFragment extends BaseFragment implements XRecyclerView.LoadingListener,
        BaseRecyclerViewAdapter.OnItemClickListener<FindNewsBean>{

    private XRecyclerView mRecyclerView;
    private ConvenientBanner  mFindBanner;
    /**
     * Kept from the last banner result so a banner click position can be mapped back to its ad;
     * null until the first banner success.
     */
    private List<AdvContentBean> advContentBeanList;
    private FindNewsAdapter mFindNewsAdapter;
    private FindNewsListBean mFindNewsListBean;
    /**
     * 1-based page index: raised by onLoadMore, reset to 1 by refresh and later resumes, and
     * lowered again when a later page fails.
     */
    private int curPage = 1;
    private boolean mResumedOnce;
    /** The requests in flight, dropped with the view. */
    private final CompositeSubscription mSubscriptions = new CompositeSubscription();

    public static FindFragment newInstance(){
        return new FindFragment();
    }

    @Override
    protected View initView(LayoutInflater inflater) {
        View mRoot = inflater.inflate(R.layout.fragment_find, null);
        BuildManager.setStatusTrans(getActivity(),2, mRoot.findViewById(R.id.find_title),mRoot);
        initRecyclerView(mRoot);
        getBannerList();
        getFindNewsList();
        // Reset on every view creation, so a recreated view also skips the reload in its next
        // onResume.
        mResumedOnce = false;
        return mRoot;
    }

    private void initRecyclerView(View mRoot) {
        mRecyclerView = (XRecyclerView) mRoot.findViewById(R.id.find_list);
        mRecyclerView = new RecyclerViewManager().getXLinearInstance(getActivity(), mRecyclerView, true, true);

        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.header_find, null);
        mRecyclerView.addHeaderView(headerView);
        initHeaderView(headerView);


        mRecyclerView.setLoadingListener(this);
        mRecyclerView.setRefreshHeader(new MyRefreshHeader(mActivity));
        mRecyclerView.setLoadingMoreFooter(new MyRefreshFooter(mActivity,mRecyclerView));
        mFindNewsAdapter = new FindNewsAdapter(getActivity(),R.layout.item_find_list);
        mRecyclerView.setAdapter(mFindNewsAdapter);
        mFindNewsAdapter.setOnItemClickListener(this);
        // The loading dialog is hidden by whichever of the two requests finishes first, through
        // success or Failed.
        showDialog();
    }

    private void initHeaderView(View headerView) {
        mFindBanner = (ConvenientBanner) headerView.findViewById(R.id.find_banner);
        mFindBanner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mFindBanner.setAutoTurningTime(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mFindBanner.setOnItemClickListener(position -> {
            // The size check ignores a click index past the last stored ad; an ad without content
            // opens nothing.
            if (advContentBeanList != null && advContentBeanList.size() > position){
                AdvContentBean mAdvContentBean = advContentBeanList.get(position);
                if (mAdvContentBean.getContent() != null){
                    // Banner clicks pass an extra argument 1 to the detail screen, unlike list
                    // item clicks.
                    NewsDetailActivity.startNewsDetailActivity(getActivity(),String.valueOf(mAdvContentBean.getContent().getNewsId()),1);
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // Waits 1500 ms before reloading page 1; the refresh header stays until success or Failed
        // calls refreshComplete.
        new Handler().postDelayed(()->{
            curPage = 1;
            getFindNewsList();
        }, 1500);
    }

    @Override
    public void onLoadMore() {
        new Handler().postDelayed(()->{
            // Raised before the request so getFindNewsList asks for the new page; Failed undoes
            // it, so page 3 failing leaves curPage at 2 for the next attempt.
            curPage++;
            getFindNewsList();
        }, 1500);
    }

    @Override
    public void onResume() {
        super.onResume();
        // initView already requests the list, so the first resume does not. Later resumes reload
        // the list from page 1.
        if (mResumedOnce){
            curPage = 1;
            getFindNewsList();
        }
        mResumedOnce = true;
        if (mFindBanner != null){
            mFindBanner.startTurning();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mFindBanner != null){
            mFindBanner.stopTurning();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unsubscribes the pending requests, so a response arriving later is not delivered to this
        // fragment's callbacks.
        mSubscriptions.clear();
    }

    @Override
    public void onItemClick(View holder, FindNewsBean data, int position) {
        NewsDetailActivity.startNewsDetailActivity(getActivity(),String.valueOf(data.getNewsId()));
    }

    private void getBannerList(){
        String url = AdvApi.path + "?ids=58,59,60,61,62";
        // On success the result is cached under url, the key dealCacheData reads back when a later
        // request fails.
        mSubscriptions.add(AdvApi.getInstance().getAdvListByIds("58,59,60,61,62").subscribe(
                data -> {
                    ApiResult<AdvListBean> result = (ApiResult<AdvListBean>) data;
                    // Code 0 marks success; any other code, like a thrown error, falls back to the
                    // cached copy.
                    if (result.getCode() == 0) {
                        SmartApplication.saveCacheData(url, result.getData(), -1);
                        success(true,result.getData());
                    } else {
                        Logc.e("getAdvListByIds e =" + result.getMsg());
                        dealCacheData(true, url, result.getMsg());
                    }
                },
                e -> {
                    Throwable throwable = (Throwable) e;
                    Logc.e("getAdvListByIds e =" + throwable.getMessage());
                    dealCacheData(true, url, throwable.getMessage());
                }));
    }

    private void getFindNewsList(){
        // The cache key includes the page number, so each page is cached and replayed separately.
        String url = "/v1/app/cms/news/getNewsList?pageIndex=" + curPage + "&pageRows=20";
        mSubscriptions.add(FindApi.getInstance().getNewsList(-1,curPage,10).subscribe(
                data -> {
                    ApiResult<FindNewsListBean> result = (ApiResult<FindNewsListBean>) data;
                    if (result.getCode() == 0) {
                        SmartApplication.saveCacheData(url, result.getData(), -1);
                        success(false,result.getData());
                    } else {
                        Logc.e("getFavoriteList e =" + result.getMsg());
                        dealCacheData(false, url,  result.getMsg());
                    }
                },
                e -> {
                    Throwable throwable = (Throwable) e;
                    dealCacheData(false,url ,throwable.getMessage());

                }));
    }

    //缓存处理
    private void dealCacheData(boolean isBanner,String url,String msg) {
        // A cached copy is passed to success as if it were fresh, so the last good data still
        // shows when the request fails.
        Serializable data = SmartApplication.getCacheData(url);
        if (data != null) {
            Logc.i("Cache:Data=" + GsonUtil.getInstance().toJson(data));
            success(isBanner,data);
        } else {
            Failed(isBanner);
        }
    }

    /**
     * isBanner selects how data is cast: AdvListBean for the banner, FindNewsListBean for the
     * list. A null bean or list leaves the view unchanged apart from closing the dialog and, for
     * the list, ending the refresh state.
     */
    private void success(boolean isBanner,Object data){
        hideDialog();
        if (isBanner){
            AdvListBean mAdvListBean = (AdvListBean) data;
            if (mAdvListBean != null && mAdvListBean.getAdvList() != null){
                advContentBeanList = mAdvListBean.getAdvList();
                mFindBanner.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
                    @Override
                    public NetworkImageHolderView createHolder() {
                        return new NetworkImageHolderView();
                    }
                }, mAdvListBean.getAdvList()).setPageIndicator(new int[]{R.drawable.dot_gray, R.drawable.dot_normal});
                mFindBanner.startTurning();
            }
        }else{
            // Called before the null check so the refresh or load-more indicator always stops,
            // even when the page carries no list.
            mRecyclerView.refreshComplete();
            mFindNewsListBean = (FindNewsListBean) data;
            if (mFindNewsListBean != null && mFindNewsListBean.getList() != null){
                if (curPage == 1){
                    mFindNewsAdapter.setListAll(mFindNewsListBean.getList());
                    // Load-more stays enabled only while the pager reports a next page.
                    mRecyclerView.setLoadingMoreEnabled(mFindNewsListBean.getPager().isHasNextPage());
                }else{
                    // Later pages are appended 750 ms after the response. The lambda uses the
                    // bean captured when it is posted.
                    FindNewsListBean pageBean = mFindNewsListBean;
                    new Handler().postDelayed(()->{
                        mFindNewsAdapter.addItemsToLast(pageBean.getList());
                        mRecyclerView.setLoadingMoreEnabled(pageBean.getPager().isHasNextPage());
                    }, 750);
                }
            }
        }
    }

    /**
     * Banner failures only close the dialog; the banner keeps whatever pages it already had.
     */
    private void Failed(boolean isBanner){
        hideDialog();
        if (!isBanner){
            mRecyclerView.refreshComplete();
            // curPage is never lowered below 1, so after a failed refresh the next request is
            // still page 1.
            if (curPage > 1){
                curPage--;
            }
            CommonToast.showShortToast(getActivity(), getString(R.string.network_error));
        }
    }
}
