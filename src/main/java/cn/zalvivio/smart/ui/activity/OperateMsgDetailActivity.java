/*
 * Shows one operation message as a web page and lets the user share it. initData reads the message
 * id from the launch Intent, sets up the title bar and loads the page, which is built from that id
 * and the current access token. It then fetches the message record in the background. Only when
 * that fetch returns code 0 with data does initShareManager create the ShareManager. Until then,
 * the share button shows a failure toast, and onActivityResult and onDestroy pass nothing on.
 */
package cn.zalvivio.smart.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.zalvivio.smart.R;
import cn.zalvivio.smart.api.MessageApi;
import cn.zalvivio.smart.manager.ShareManager;
import cn.zalvivio.smart.model.ShareWebpageModel;

import com.calsalio.basic.data.api.token.TokenManager;
import com.calsalio.message.sdk.bean.MessageBean;
import com.calsalio.share.manager.CommonSharePlatform;
import com.calsalio.ui.sdk.CommonToast;

public class OperateMsgDetailActivity extends BaseActivity {

    /**
     * Extra key written by startAty and read back by initData.
     */
    public static final String MESSAGE_ID = "message_id";

    private ShareManager mShareManager;

    private MessageBean mMessageBean;
    private String mUrl;
    /**
     * Page address without the access token; this is the address the share model carries, while
     * mUrl adds the token for loading.
     */
    private String mShareUrl;
    /**
     * Stays 0 when the launch Intent has no MESSAGE_ID extra, because of the default in initData.
     */
    private int messageId;

    public static void startAty(Context context, int messageId) {
        Intent intent = new Intent(context, OperateMsgDetailActivity.class);
        Bundle bundle = new Bundle();
        // The int is boxed to an Integer, which getIntExtra in initData still reads back as an
        // int.
        bundle.putSerializable(MESSAGE_ID, messageId);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected View initView(LayoutInflater inflater) {
        return View.inflate(this, R.layout.activity_operatemsg_detail, null);
    }

    @Override
    protected void initData() {
        super.initData();
        messageId = getIntent().getIntExtra(MESSAGE_ID, 0);
        mTitleView.setTitleText(getString(R.string.msgDetail));
        // If the user taps share before the message fetch has succeeded, mShareManager is still
        // null and only a failure toast is shown.
        mTitleView.setRightOnClickListener(v -> {
            if (mShareManager != null)
                mShareManager.showShareDialog();
            else
                CommonToast.showToast(OperateMsgDetailActivity.this, getString(R.string.share_fail));
        }, R.mipmap.share);
        mTitleView.setLeftOnClickListener(v -> {
            finish();
        });

        // Must run after messageId is read, because initWebView puts messageId into the page URL.
        initWebView();

        // The fetch is asynchronous and its subscription is not kept; on error the trace is only
        // printed and sharing stays unavailable.
        MessageApi.getInstance().get(messageId)
                .subscribe(result -> {
                    // Code 0 is taken as success; any other code, or null data, leaves
                    // mShareManager null.
                    if (result != null && result.getCode() == 0) {
                        mMessageBean = (MessageBean) result.getData();
                        if (mMessageBean != null){
                            initShareManager();
                        }
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                });
    }

    private void initWebView(){
        WebView webView = (WebView) this.findViewById(R.id.webview);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setJavaScriptEnabled(true);
        if(Build.VERSION.SDK_INT >= 21){
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // The message id goes into the query, so id 42 gives a URL ending in messageId=42 followed
        // by the appId parameter.
        mShareUrl = "https://cms.vendor.example/manages/mobile/cHousehold/cOperation/page/index.html?messageId="+messageId+"&appId=YOUR_APP_ID";
        // Only mUrl, with the access token appended as a query parameter, is loaded; the token is
        // not part of mShareUrl.
        mUrl = mShareUrl + "&accessToken="+ TokenManager.getInstance().getAuthModel().getAccessToken();
        webView.loadUrl(mUrl);
        // Setting a plain WebViewClient keeps link navigation inside this WebView instead of
        // handing it to an external browser.
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Share platforms return through activity results, so results are forwarded once the
        // manager exists.
        if (mShareManager != null)
            mShareManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mShareManager != null)
            mShareManager.onDestroy();
    }

    private void initShareManager() {
        mShareManager = new ShareManager(this);
        // Title and summary come from the message and the app name fills the third field;
        // mShareUrl is passed twice, and an empty picture URL becomes null.
        ShareWebpageModel shareWebpageModel = new ShareWebpageModel(
                mMessageBean.getTitle(),
                mMessageBean.getSummary(),
                getString(R.string.app_name),
                mShareUrl,
                mShareUrl,
                TextUtils.isEmpty(mMessageBean.getPictureUrl()) ? null : mMessageBean.getPictureUrl());
        // Every callback closes the share dialog; success and failure also show the platform
        // message through tips, while cancel shows nothing.
        mShareManager.init(new ShareManager.OnShareListener() {
            @Override
            public void onShareSuccess(CommonSharePlatform commonSharePlatform, String msg) {
                mShareManager.hideShareDialog();
                tips(msg);
            }

            @Override
            public void onShareFailure(CommonSharePlatform commonSharePlatform, String msg) {
                mShareManager.hideShareDialog();
                tips(msg);
            }

            @Override
            public void onShareCancel(CommonSharePlatform commonSharePlatform, String msg) {
                mShareManager.hideShareDialog();
            }
        }, shareWebpageModel);
    }

}
