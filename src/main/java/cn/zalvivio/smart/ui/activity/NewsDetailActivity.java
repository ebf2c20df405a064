/*
 * Shows one news article in an embedded WebView and handles its like, collect and share actions
 * with native bottom buttons. initData builds the page URL from the news id and loads it. Each
 * onResume fetches the article detail through FindApi, which stores the bean, sets the collect and
 * like icons and the like count, and rebuilds the share manager. Like and collect clicks send
 * toggle opcodes through getNewsOpe: ±1 for collect and ±3 for like. A 1-second debounce shared by
 * both buttons, and the isCanClick flag while a request is running, guard these clicks. When from
 * is 1 the page header is hidden, the article title becomes the screen title, and leaving the
 * screen opens the main activity.
 */
package cn.zalvivio.smart.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalvivio.smart.R;
import cn.zalvivio.smart.api.FindApi;
import cn.zalvivio.smart.manager.ShareManager;
import cn.zalvivio.smart.model.FindNewsDetailBean;
import cn.zalvivio.smart.model.ShareWebpageModel;

import com.calsalio.basic.data.api.token.TokenManager;
import com.calsalio.basic.data.api.token.model.AuthModel;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.utils.NetworkUtil;
import com.calsalio.h5.sdk.callback.IAppJavaScriptsInterface;
import com.calsalio.h5.sdk.callback.IH5CallBack;
import com.calsalio.h5.sdk.callback.IMethodCallBack;
import com.calsalio.h5.sdk.manager.AppJavaScriptsBridge;
import com.calsalio.hetloginuisdk.ui.activity.HetLoginActivity;
import com.calsalio.share.manager.CommonSharePlatform;
import com.calsalio.ui.sdk.CommonToast;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.Calendar;

import rx.Observer;

/**
 * describe：文章详情页面
 */

public class NewsDetailActivity extends BaseActivity implements View.OnClickListener, IAppJavaScriptsInterface {

    private WebView mWebView;
    private String url = "";
    /**
     * URL without the access token; the share link and the loaded page both start from it, and
     * only the loaded URL gets the token.
     */
    private String shareUrl = "";
    private static final String NEWS_ID = "newsId";
    private LinearLayout shareLin;
    private ShareManager mShareManager;
    private FindNewsDetailBean mFindNewsDetailBean;
    private String newsId;
    /**
     * Shared by the like and collect buttons, so a click on either one within 1000 ms of the last
     * accepted click on either is rejected.
     */
    private long lastClickTime = 0;
    private LinearLayout save_ll;
    private ImageView saveImg;
    private TextView saveTv;
    private LinearLayout supportLin;
    private ImageView supportImg;
    private TextView supportTv;
    /**
     * Holds the current state, not the next request; a click sends the opposite value.
     */
    private int collectOpe = -1;   //=-1就是操作是取消收藏，=1就是操作是收藏
    private int supportOpe = -3;   //=-3就是操作是取消点赞，=3就是操作是点赞
    /**
     * Counted locally: a successful like or unlike changes it by one, and each getNews resets it
     * from the server value.
     */
    private int supportCount = 0;
    /**
     * False while a like or collect request is running; onNext and onError set it back to true.
     */
    private boolean isCanClick = true;
    /**
     * Defaults to 0 when the launching intent carries no "from" extra.
     */
    private int from;

    /**
     * Puts no "from" extra, so initData reads from as 0 and the normal header and back behaviour
     * apply.
     */
    public static void startNewsDetailActivity(Context context, String newsId) {
        Intent intent = new Intent(context, NewsDetailActivity.class);
        intent.putExtra(NEWS_ID, newsId);
        context.startActivity(intent);
    }

    /**
     * 新闻详情
     *
     * @param from    = 1时，隐藏h5的title，返回时跳转到首页
     */
    public static void startNewsDetailActivity(Context context, String newsId, int from) {
        Intent intent = new Intent(context, NewsDetailActivity.class);
        Bundle bundle = new Bundle();
        // The int is boxed to Integer by putSerializable, and getIntExtra("from", 0) in initData
        // reads it back as an int.
        bundle.putSerializable(NEWS_ID, newsId);
        bundle.putSerializable("from", from);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected View initView(LayoutInflater inflater) {
        mView = View.inflate(this, R.layout.activity_news_detail, null);
        shareLin = (LinearLayout) mView.findViewById(R.id.share_ll);
        save_ll = (LinearLayout) mView.findViewById(R.id.save_ll);
        saveImg = (ImageView) mView.findViewById(R.id.save_iv);
        saveTv = (TextView) mView.findViewById(R.id.save_tv);
        supportLin = (LinearLayout) mView.findViewById(R.id.support_ll);
        supportImg = (ImageView) mView.findViewById(R.id.support_iv);
        supportTv = (TextView) mView.findViewById(R.id.support_tv);
        return mView;
    }

    @Override
    protected void initData() {
        super.initData();
        initTitle();
        //先判断网络是否异常
        if (!NetworkUtil.isNetworkAvailable(this)) {
            if (getIntent() != null) {
                newsId = getIntent().getStringExtra(NEWS_ID);
                from = getIntent().getIntExtra("from", 0);
            }
            CommonToast.showShortToast(this, getString(R.string.network_error));
            return;
        }
        mWebView = (WebView) findViewById(R.id.webview);
        mWebView.requestFocus();
        mWebView.getSettings().setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= 21) {
            mWebView.getSettings().setMixedContentMode(2); // compatibility mode: no mixed scripts
        }
        // The progress dialog stays up until onPageFinished hides it.
        showDialog();
        Intent intent = getIntent();
        if (intent != null) {
            newsId = intent.getStringExtra(NEWS_ID);
            from = NewsDetailActivity.this.getIntent().getIntExtra("from", 0);
            String aToken = "";
            AuthModel auth = TokenManager.getInstance().getAuthModel();
            if (auth != null) {
                aToken = auth.getAccessToken();
            }
            // For example, newsId "42" with from 1 gives "...&newsId=42&hideHeader=true"; with
            // token "abc", url then adds "&accessToken=abc". A missing or empty token adds
            // nothing.
            shareUrl = "https://cms.news.example/manages/mobile/cHousehold/cHouse/page/index.html?appId=YOUR_APP_ID&newsId="
                    + newsId + (from == 1 ? "&hideHeader=true" : "");
            url = shareUrl + (TextUtils.isEmpty(aToken) ? "" : "&accessToken=" + aToken);
            //传参到html中
            AppJavaScriptsBridge appJavaScriptsBridge = new AppJavaScriptsBridge(this, this, mWebView);
            // The page's scripts reach the bridge under the name "bindJavaScript". The bridge is
            // given this activity as its IAppJavaScriptsInterface, whose callbacks below are
            // empty.
            mWebView.addJavascriptInterface(appJavaScriptsBridge, "bindJavaScript");
            //WebViewClient主要帮助WebView处理各种通知、请求事件
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    hideDialog();
                }
            });
            mWebView.loadUrl(url);
        }
    }

    private void initTitle() {
        mTitleView.setTitleText(getString(R.string.find_news_detail));
        // The title bar's left button goes through finishItself, so from == 1 leads to the main
        // activity here too.
        mTitleView.setLeftOnClickListener(v -> finishItself());
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        shareLin.setOnClickListener(this);
        save_ll.setOnClickListener(this);
        supportLin.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //获取新闻的详情
        getNews();
    }

    @Override
    public void onClick(View view) {
        // Every button, including share, is blocked without a network.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            CommonToast.showShortToast(this, getString(R.string.network_error));
            return;
        }
        Calendar cal = Calendar.getInstance();
        long currentTime = cal.getTimeInMillis();
        switch (view.getId()) {
            case R.id.support_ll://点赞
                // Example: an accepted click at t=5000 and another at t=5800 gives 800 ≤ 1000, so
                // only a toast is shown. lastClickTime is not updated, so clicks count again after
                // t=6000.
                if (currentTime - lastClickTime > 1000) {
                    lastClickTime = currentTime;
                    //已登录
                    if (TokenManager.getInstance().isLogin()) {
                        if (isCanClick) {
                            // supportOpe 3 (liked) sends -3 to unlike; otherwise it sends 3 to
                            // like.
                            getNewsOpe(false, supportOpe == 3 ? -3 : 3);   //是点赞的操作
                        }
                    } else {            //没有登录跳转
                        // Opens the login screen. Coming back triggers onResume, which fetches the
                        // article state again.
                        HetLoginActivity.startHetLoginActy(this, null, null, 0);
                    }
                } else {
                    CommonToast.showShortToast(this, getString(R.string.operating_too_fast));
                }
                break;
            case R.id.save_ll://收藏
                if (currentTime - lastClickTime > 1000) {
                    lastClickTime = currentTime;
                    //已登录
                    if (TokenManager.getInstance().isLogin()) {
                        if (isCanClick) {
                            // collectOpe 1 (collected) sends -1; otherwise it sends 1.
                            getNewsOpe(true, collectOpe == 1 ? -1 : 1);     //是收藏的操作
                        }
                    } else {            //没有登录跳转
                        HetLoginActivity.startHetLoginActy(this, null, null, 0);
                    }
                } else {
                    CommonToast.showShortToast(this, getString(R.string.operating_too_fast));
                }
                break;
            case R.id.share_ll://分享
                // mShareManager is created only after getNews returns a non-null detail, so a
                // loaded bean normally means a share manager exists.
                if (mFindNewsDetailBean != null) {
                    if (mShareManager != null) {
                        mShareManager.showShareDialog();
                    }
                } else {
                    CommonToast.showShortToast(this, getString(R.string.share_fail));
                }
                break;
        }
    }

    private void finishItself() {
        // from == 1 opens the main activity before this screen finishes.
        if (from == 1) {   //=1时需要跳转到首页
            startMainActivity(MainActivity.class);
        }
        finish();
    }

    public void startMainActivity(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        // CLEAR_TOP with SINGLE_TOP brings an existing main activity forward and removes the
        // activities above it, instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }


    private void initShareParmas() {
        if (mFindNewsDetailBean == null) {
            CommonToast.showShortToast(this, getString(R.string.share_fail));
            return;
        }
        // A new ShareManager is built on each successful getNews, replacing the earlier reference.
        mShareManager = new ShareManager(this);
        String h5Url = shareUrl;
        // Arguments: article title, summary, app name as the source, the token-free shareUrl
        // twice, and the cover, or null when the cover is empty.
        ShareWebpageModel mShareWebpageModel = new ShareWebpageModel(
                mFindNewsDetailBean.getTitle(),
                mFindNewsDetailBean.getSummary(),
                this.getString(R.string.app_name),
                h5Url,
                h5Url,
                TextUtils.isEmpty(mFindNewsDetailBean.getCover()) ? null : mFindNewsDetailBean.getCover());
        mShareManager.init(new ShareManager.OnShareListener() {
            @Override
            public void onShareSuccess(CommonSharePlatform commonSharePlatform, String s) {
                // Only a successful share is reported to the server; failure and cancel just close
                // the dialog and show the message.
                newsShare();
                mShareManager.hideShareDialog();
                tips(s);
            }

            @Override
            public void onShareFailure(CommonSharePlatform commonSharePlatform, String s) {
                mShareManager.hideShareDialog();
                tips(s);
            }

            @Override
            public void onShareCancel(CommonSharePlatform commonSharePlatform, String s) {
                mShareManager.hideShareDialog();
                tips(s);
            }
        }, mShareWebpageModel);
    }

    //分享的埋点
    private void newsShare() {
        // Reports the share and ignores the reply. Errors are only printed and change no state.
        FindApi.getInstance()
                .getNewsShare(newsId)
                .subscribe(new Observer<ApiResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        throwable.printStackTrace();
                    }

                    @Override
                    public void onNext(ApiResult apiResult) {

                    }
                });
    }

    /**
     * 获取新闻的详情
     */
    private void getNews() {
        // The state is applied only when the result code is 0. Other codes and errors leave the
        // earlier bean, icons and counts unchanged.
        FindApi.getInstance()
                .getNews(newsId)
                .subscribe(new Observer<ApiResult<FindNewsDetailBean>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        throwable.printStackTrace();
                    }

                    @Override
                    public void onNext(ApiResult<FindNewsDetailBean> findNewsDetailBeanApiResult) {
                        if (findNewsDetailBeanApiResult.getCode() == 0) {
                            mFindNewsDetailBean = findNewsDetailBeanApiResult.getData();
                            // The screen title switches to the article title only when from is 1
                            // and a title is present.
                            if (mFindNewsDetailBean != null && mFindNewsDetailBean.getTitle() != null) {
                                if (from == 1) {   //=1时用新闻标题作为页面标题
                                    mTitleView.setTitleText(mFindNewsDetailBean.getTitle());
                                }
                            }
                            // This runs before the null check, so a code-0 result with no data
                            // shows the share_fail toast and then returns.
                            initShareParmas();
                            if (mFindNewsDetailBean == null) {
                                return;
                            }
                            // isCollect 0 means not collected, so collectOpe is set to -1 and the
                            // next click sends 1.
                            if (mFindNewsDetailBean.getIsCollect() == 0) {
                                collectOpe = -1;
                                saveImg.setImageResource(R.mipmap.unsaved);
                                saveTv.setText(getString(R.string.my_save));
                            } else {
                                collectOpe = 1;
                                saveImg.setImageResource(R.mipmap.saved);
                                saveTv.setText(getString(R.string.saved));
                            }
                            // isSupport 0 means not liked, so supportOpe is set to -3 and the next
                            // click sends 3.
                            if (mFindNewsDetailBean.getIsSupport() == 0) {
                                supportOpe = -3;
                                supportImg.setImageResource(R.mipmap.news_no_support_icon);
                            } else {
                                supportOpe = 3;
                                supportImg.setImageResource(R.mipmap.news_support_icon);
                            }
                            supportCount = mFindNewsDetailBean.getSupportCount();
                            refreshSupportView();
                        }
                    }
                });
    }

    /**
     * 收藏新闻、点赞,收藏isCollect=true，点赞isCollect=false
     */
    private void getNewsOpe(boolean isCollect, int ope) {
        // Does nothing until the article detail has loaded. isCanClick is left unchanged in that
        // case.
        if (mFindNewsDetailBean != null) {
            isCanClick = false;
            FindApi.getInstance()
                    .getNewsOpe(ope, newsId)
                    .subscribe(new Observer<ApiResult>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable throwable) {
                            isCanClick = true;
                            throwable.printStackTrace();
                        }

                        @Override
                        public void onNext(ApiResult apiResult) {
                            // isCollect picks which state field takes the new value. The UI branch
                            // below is chosen by the opcode itself.
                            if (apiResult.getCode() == 0) {
                                //是收藏操作
                                if (isCollect) {
                                    collectOpe = ope;
                                } else {
                                    supportOpe = ope;
                                }

                                if (ope == 1) {     //ope=1是收藏操作
                                    saveImg.setImageResource(R.mipmap.saved);
                                    saveTv.setText(getString(R.string.saved));
                                    CommonToast.showToast(NewsDetailActivity.this, getString(R.string.collect_suc));
                                } else if (ope == -1) {   //ope=-1是取消收藏操作
                                    saveImg.setImageResource(R.mipmap.unsaved);
                                    saveTv.setText(getString(R.string.my_save));
                                    CommonToast.showToast(NewsDetailActivity.this, getString(R.string.un_collect_suc));
                                } else if (ope == 3) {   //ope=3是点赞的操作
                                    // Example: a count of 7 becomes 8 on like and goes back to 7
                                    // on unlike, without asking the server again.
                                    supportCount++;
                                    refreshSupportView();
                                    supportImg.setImageResource(R.mipmap.news_support_icon);
                                    CommonToast.showToast(NewsDetailActivity.this, getString(R.string.support_suc));
                                } else if (ope == -3) {   //ope=-3是取消点赞
                                    supportCount--;
                                    refreshSupportView();
                                    supportImg.setImageResource(R.mipmap.news_no_support_icon);
                                    CommonToast.showToast(NewsDetailActivity.this, getString(R.string.un_support_suc));
                                }
                            }
                            // Reset whatever the result code, so a rejected request does not lock
                            // the buttons.
                            isCanClick = true;
                        }
                    });
        }
    }

    private void refreshSupportView() {
        // Clamps at zero, so repeated unlikes from a count of 0 still show "(0)".
        if (supportCount < 0) {
            supportCount = 0;
        }
        supportTv.setText(getString(R.string.support) + "(" + supportCount + ")");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes activity results to the share manager, which exists only after a successful
        // detail load.
        if (mShareManager != null) {
            mShareManager.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mShareManager != null) {
            mShareManager.onDestroy();
            mShareManager = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page's own history first and leaves the screen only when there is
        // none.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finishItself();
        }
    }

    @Override
    public void finish() {
        // Every way of finishing, including the title button and back key, reports RESULT_OK to
        // the caller.
        setResult(RESULT_OK);
        super.finish();
    }

    /**
     * These page-to-native bridge callbacks are accepted but do nothing, so scripts in the page
     * cannot change this screen's state through them.
     */
    @Override
    public void onLoadH5Failed(int errorCode, String failingUrl) {

    }

    @Override
    public void onWebViewCreate() {

    }

    @Override
    public void h5GetDataFromNative(int tLevel, String params, IH5CallBack mH5CallBack) {

    }

    @Override
    public void h5SendDataToNative(int tLevel, String method, String params, IH5CallBack mH5CallBack) {

    }

    @Override
    public void send(String method, IMethodCallBack mMethodCallback) {
        return;
    }

    @Override
    public void setTitle(String title) {

    }

    @Override
    public String getModeJson() {
        // Returns null as the mode data for the bridge.
        return null;
    }
}
