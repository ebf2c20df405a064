/*
 * Builds the shared screen frame in code rather than from a layout file: a full-screen web view
 * with a custom title bar drawn over its top. onCreate removes the window title and, from KitKat
 * on, makes the status bar translucent. It then builds the views and calls initCustomTitleConfig
 * so subclasses can attach title actions. The back key walks the web history first, and onDestroy
 * detaches and destroys the web view.
 */
package com.calsalio.h5.sdk.base;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calsalio.basic.base.HetBaseActivity;
import com.calsalio.basic.utils.ScreenUtils;
import com.calsalio.h5.sdk.biz.HetH5SdkBaseManager;
import com.calsalio.h5.sdk.widget.HetH5CustomTitle;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.sdk.WebView;

/**
 * 脚本解析平台的控制界面基类
 *
 */
public abstract class H5CommonBaseUiActivity extends HetBaseActivity {

    private final String TAG = HetH5SdkBaseManager.COMMON_TAG + H5CommonBaseUiActivity.class.getSimpleName();
    //自定义标题栏
    public HetH5CustomTitle mCustomTitle;

    protected WebView mWebView;

    private RelativeLayout relativeLayout;

    public FrameLayout contentLayout;

    private int topPpadding, titleHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content view is set, which happens inside
        // handleTitleBar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        super.onCreate(savedInstanceState);
        handleTitleBar();
        // mContext is assigned after the views are built; subclasses can rely on it from their own
        // onCreate onward.
        mContext = this;
        ScreenUtils.setScreenOrientation(this, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }


    private void handleTitleBar() {

        // set height
        titleHeight = (int) (50 * getResources().getDisplayMetrics().density);
        topPpadding = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            topPpadding = ScreenUtils.getStatusBarHeight(this);
            // Title height is 50dp in pixels plus the status bar height. For example, at density 3
            // with a 75px status bar, 150 + 75 gives 225px. The 75px top padding keeps the title
            // content below the translucent status bar.
            titleHeight += topPpadding;
        }


        relativeLayout = new RelativeLayout(this);
        mWebView = new WebView(getApplicationContext());
        mWebView.setFocusable(true);
        RelativeLayout.LayoutParams webViewLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // The web view fills the whole layout; the title added afterwards is drawn over its top
        // area instead of pushing it down.
        relativeLayout.addView(mWebView, webViewLayoutParams);

        IX5WebViewExtension x5WebViewExtension = mWebView.getX5WebViewExtension();
        if (x5WebViewExtension != null) {
            x5WebViewExtension.setScrollBarFadingEnabled(false);
        }

        mCustomTitle = new HetH5CustomTitle(this);

        ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, titleHeight);
        mCustomTitle.setLayoutParams(layoutParams);
        mCustomTitle.setClipToPadding(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mCustomTitle.setPadding(0, topPpadding, 0, 0);
        } else {
            mCustomTitle.setPadding(0, 0, 0, 0);
        }
        relativeLayout.addView(mCustomTitle);


        setContentView(relativeLayout);

        // Called after setContentView, so subclass listeners attach to a title that is already in
        // place.
        initCustomTitleConfig();
    }
    ///////////////////////////////界面 init end///////////////////////////////

    /**
     * 配置标题栏的事件
     */
    protected abstract void initCustomTitleConfig();


    /**
     * 返回键优先让WebView后退
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebView != null && mWebView.canGoBack()) {
                mWebView.goBack();
                // Returning true consumes the key so the activity is not closed while the page can
                // still go back.
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (relativeLayout != null) {
            relativeLayout.removeAllViews();
        }
        if (mWebView != null) {
            // Removes the interface registered under this name and the web view's children, then
            // destroys it and clears the field so later null checks skip it.
            mWebView.removeJavascriptInterface("bindJavaScript");
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
    }


}
