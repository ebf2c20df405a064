/*
 * Base for login UI activities that do not use a presenter. onCreate runs a fixed order: portrait
 * lock, setContentView with the subclass's getLayoutId, mContext set to this, ButterKnife binding,
 * initView, then initParams, so both init methods see a bound layout. Like the presenter-based
 * base, it applies transition animations kept in its own static fields to every start and finish.
 * It also debounces clicks, wraps the tophead top bar, and shows loading dialogs and toasts.
 */
package com.calsalio.hetloginuisdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.View.OnClickListener;

import butterknife.ButterKnife;

import com.calsalio.basic.base.HetBaseActivity;
import com.calsalio.basic.utils.AppTools;
import com.calsalio.basic.utils.ScreenUtils;
import com.calsalio.hetloginuisdk.R;
import com.calsalio.ui.sdk.BaseDialog;
import com.calsalio.ui.sdk.CommonProgressDialog;
import com.calsalio.ui.sdk.CommonToast;
import com.calsalio.ui.sdk.CommonTopBar;
import com.calsalio.ui.sdk.manager.CommonCusLoadingManager;

public abstract class GeneralBaseActivity extends HetBaseActivity implements View.OnClickListener {
    public CommonProgressDialog mLoading;
    private long mLastClickTime;
    private long mCurrentClickTime;

    private CommonProgressDialog mCommonProgressDialog;
    private BaseDialog mCustomDialog;

    /**
     * These statics are separate from those in BaseHetLoginSDKActivity and are shared by all
     * GeneralBaseActivity instances.
     */
    private static int mStartAnim_In = R.anim.push_in_right;
    private static int mStartAnim_Out = R.anim.push_out_left;
    private static int mFinishAnim_In = R.anim.push_in_left;
    private static int mFinishAnim_Out = R.anim.push_out_right;

    /**
     * Set to this in onCreate and null before that, so the helpers below that read it should not
     * run earlier.
     */
    public Context mContext;

    protected CommonTopBar tophead;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtils.setScreenOrientation(this, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The layout must be set before ButterKnife.bind and initView, which look up views in it.
        setContentView(getLayoutId());
        mContext = this;
        ButterKnife.bind(this);
        initView();
        // initParams comes last so subclasses can read the bound views there.
        initParams();
    }

    public void initView() {
        // 通用顶部bar，布局中需包含id为tophead的CommonTopBar
        tophead = (CommonTopBar) findViewById(R.id.tophead);

        ScreenUtils.initStatusBarColorTransparent(this);
    }

    @Override
    protected void onLoginoutListener(String errorCode) {
        super.onLoginoutListener(errorCode);
        finish();
    }

    @Override
    protected void onDestroy() {
        if (mCommonProgressDialog != null)
            mCommonProgressDialog.dismiss();
        super.onDestroy();
        // Views are unbound after super.onDestroy, with the progress dialog dismissed first.
        ButterKnife.unbind(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent returning the newest intent.
        setIntent(intent);
    }

    /**
     * 返回布局文件Id，抽象方法
     */
    public abstract int getLayoutId();

    /**
     * 初始化参数，子类按需重写
     */
    public void initParams() {

    }

    /**
     * 页面内含跳转切换页面的跳转方式(带转场动画)
     *
     * @param context
     * @param cls
     */
    public static void startTargetActivityWithAnim(Context context, Class<?> cls, int startAnim_In, int startAnim_Out, int finishAnim_In, int finishAnim_Out) {
        // All four ids are stored as given, with no zero check. overridePendingTransition treats a
        // 0 id as no animation, so passing 0 turns that transition off for every later start or
        // finish.
        mStartAnim_In = startAnim_In;
        mStartAnim_Out = startAnim_Out;
        mFinishAnim_In = finishAnim_In;
        mFinishAnim_Out = finishAnim_Out;
        // context must be an Activity for the cast.
        AppTools.startForwardActivity((Activity) context, cls);
    }

    /**
     * 无切换动画的Activity启动方式
     *
     * @param context
     * @param cls
     */
    public static void startTargetActyWithoutAnim(Context context, Class<?> cls) {
        AppTools.startForwardActivity((Activity) context, cls);
    }


    /**
     * 设置多个view的点击(view数组)
     *
     * @param views
     */
    public void setOnClickListeners(View... views) {
        // Only a null or empty array is skipped; a null element throws NullPointerException.
        if (views != null && views.length > 0) {
            for (View view : views) {
                view.setOnClickListener(this);
            }
        }
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(mStartAnim_In, mStartAnim_Out);
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        super.startActivity(intent, options);
        overridePendingTransition(mStartAnim_In, mStartAnim_Out);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(mStartAnim_In, mStartAnim_Out);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(mFinishAnim_In, mFinishAnim_Out);
    }

    @Override
    public void onClick(View v) {
        // 记录点击时间，半秒内的连续点击视为重复点击
        mCurrentClickTime = System.currentTimeMillis();
        // The window is 500 ms: clicks at 0 and 400 ms count as a repeat, and the second moves the
        // reference time to 400, so a click at 800 ms is a repeat too.
        if (mCurrentClickTime - mLastClickTime < 500) {
            mLastClickTime = mCurrentClickTime;
            return;
        }
        mLastClickTime = mCurrentClickTime;
    }

    protected void setUpNavigateMode() {
        if (tophead != null) {
            tophead.setUpNavigateMode();
        }
    }

    protected void setTopBarBgWhite() {
        if (tophead != null) {
            tophead.setBackground(ContextCompat.getColor(mContext, R.color.common_login_topbar_background));
            tophead.setTitleColor(ContextCompat.getColor(mContext, R.color.common_login_topbar_text));
            //设置初始标题
            tophead.setTitle("");
            // The back icon calls finish, which plays the shared finish animation.
            tophead.setUpNavigate(R.drawable.login_topbar_back, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    protected void setTopTitle(String title) {
        if (tophead != null) {
            tophead.setTitle(title);
        }
    }

    /**
     * 隐藏左导航图标
     */
    protected void setLeftInVisible() {
        if (tophead != null) {
            tophead.setLeftRedDot(false);
        }
    }

    /**
     * 设置右边按钮
     *
     * @param text
     */
    protected void setRightText(String text, OnClickListener onClickListener) {
        if (tophead != null) {
            tophead.setUpTextOption(text, onClickListener);
        }
    }

    protected void setRightIcon(int resId, OnClickListener onClickListener) {
        if (tophead != null) {
            tophead.setUpImgOption(resId, onClickListener);
        }
    }

    public void showToast(final String msg) {
        // Posted to the UI thread so background callers can use it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CommonToast.showShortToast(mContext, msg);
            }
        });
    }

    @Override
    public void tips(String message) {
        showToast(message);
    }

    public void tips(@StringRes int msgId) {
        // Resolves and shows the string resource through showToast, on the UI thread.
        showToast(msgId);
    }

    public void showToast(@StringRes final int msgId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CommonToast.showShortToast(mContext, getString(msgId));
            }
        });
    }

    public void showLoadingDialog(String text) {
        if (CommonCusLoadingManager.getInstance().getCusLoadingDialog() != null) {
            // Same choice as the presenter base: a custom dialog registered in
            // CommonCusLoadingManager wins; otherwise a single CommonProgressDialog is created on
            // first use and reused.
            mCustomDialog = (BaseDialog) CommonCusLoadingManager.getInstance().getCusLoadingDialog().showLoading((Activity) mContext, text);
        } else {
            if (mCommonProgressDialog == null) {
                mCommonProgressDialog = new CommonProgressDialog(mContext);
            }
            mCommonProgressDialog.show(text);
        }
    }

    public void hideLoadingDialog() {
        if (CommonCusLoadingManager.getInstance().getCusLoadingDialog() != null) {
            CommonCusLoadingManager.getInstance().getCusLoadingDialog().hideLoading(mCustomDialog);
        } else {
            if (mCommonProgressDialog != null) {
                // Dismissal is skipped while finishing; onDestroy handles that case.
                if (!isFinishing()) {
                    mCommonProgressDialog.dismiss();
                }
            }
        }
    }
}
