/*
 * Base for the login UI activities that run with a presenter and model. It locks the screen to
 * portrait and calls the subclass's initParams after super.onCreate. Every activity start and
 * finish plays transition animations held in static fields, and any instance or the static start
 * helpers can change those for all later transitions. It also debounces clicks, wraps the
 * CommonTopBar found under the id tophead, and shows loading dialogs and toasts.
 */
package com.calsalio.hetloginuisdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.View.OnClickListener;

import com.calsalio.basic.base.BaseActivity;
import com.calsalio.basic.base.BaseModel;
import com.calsalio.basic.base.BasePresenter;
import com.calsalio.basic.utils.AppTools;
import com.calsalio.basic.utils.ScreenUtils;
import com.calsalio.hetloginuisdk.R;
import com.calsalio.ui.sdk.BaseDialog;
import com.calsalio.ui.sdk.CommonProgressDialog;
import com.calsalio.ui.sdk.CommonToast;
import com.calsalio.ui.sdk.CommonTopBar;
import com.calsalio.ui.sdk.manager.CommonCusLoadingManager;

public abstract class BaseHetLoginSDKActivity<T extends BasePresenter, E extends BaseModel> extends BaseActivity<T, E> implements View.OnClickListener {
    private long mLastClickTime;
    private long mCurrentClickTime;

    private CommonProgressDialog mCommonProgressDialog;
    private BaseDialog mCustomDialog;

    /**
     * Shared by every activity of this class; the two static start helpers replace these ids, and
     * the new values stay in effect for all later starts and finishes.
     */
    private static int mStartAnim_In = R.anim.push_in_right;
    private static int mStartAnim_Out = R.anim.push_out_left;
    private static int mFinishAnim_In = R.anim.push_in_left;
    private static int mFinishAnim_Out = R.anim.push_out_right;

    protected CommonTopBar tophead;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ScreenUtils.setScreenOrientation(this, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);

        initParams();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * If the layout has no tophead view, the field stays null and every top bar helper below does
     * nothing, since each one checks for null.
     */
    @Override
    public void initView() {
        // 通用顶部bar，布局中需包含id为tophead的CommonTopBar
        tophead = (CommonTopBar) findViewById(R.id.tophead);

        ScreenUtils.initStatusBarColorTransparent(this,false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls return the newest intent instead
        // of the one that first created the activity.
        setIntent(intent);
    }

    @Override
    protected void onLoginoutListener(String errorCode) {
        super.onLoginoutListener(errorCode);
        // After the parent handles the logout callback, the page closes itself, which plays the
        // finish animation.
        finish();
    }

    /**
     * 初始化参数，抽象方法
     */
    public abstract void initParams();

    /**
     * 页面内含跳转切换页面的跳转方式(带转场动画)
     *
     * @param context
     * @param cls
     */
    public static void startTargetActivityWithAnim(Context context, Class<?> cls, int startAnim_In, int startAnim_Out, int finishAnim_In, int finishAnim_Out) {

        // A zero argument keeps the current id; any other value replaces the shared id. For
        // example, passing 0, 0, x, y changes only the two finish animations, for this and all
        // later transitions.
        if (startAnim_In != 0) {
            mStartAnim_In = startAnim_In;
        }

        if (startAnim_Out != 0) {
            mStartAnim_Out = startAnim_Out;
        }

        if (finishAnim_In != 0) {
            mFinishAnim_In = finishAnim_In;
        }

        if (finishAnim_Out != 0) {
            mFinishAnim_Out = finishAnim_Out;
        }

        // context must be an Activity, otherwise the cast throws ClassCastException.
        AppTools.startForwardActivity((Activity) context, cls);
    }

    /**
     * 设置转场动画(为0的保持原值)，然后以startActivityForResult方式跳转
     *
     * @param context
     * @param cls
     * @param requestCode
     * @param bundle
     * @param startAnim_In
     * @param startAnim_Out
     * @param finishAnim_In
     * @param finishAnim_Out
     */
    public static void startTargetActyForResultWithAnim(Activity context, Class<?> cls, int requestCode, Bundle bundle, int startAnim_In, int startAnim_Out, int finishAnim_In, int finishAnim_Out) {

        if (startAnim_In != 0) {
            mStartAnim_In = startAnim_In;
        }

        if (startAnim_Out != 0) {
            mStartAnim_Out = startAnim_Out;
        }

        if (finishAnim_In != 0) {
            mFinishAnim_In = finishAnim_In;
        }

        if (finishAnim_Out != 0) {
            mFinishAnim_Out = finishAnim_Out;
        }

        Intent intent = new Intent(context, cls);
        intent.putExtras(bundle);
        // With FLAG_ACTIVITY_CLEAR_TOP, if the target is already in the task, the activities above
        // it are closed instead of a new copy being stacked on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivityForResult(intent, requestCode);
        context.overridePendingTransition(mStartAnim_In, mStartAnim_Out);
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
    public void setOnClickListener(View... views) {
        // A null array, an empty array and null elements are all skipped.
        if (views != null && views.length > 0) {
            for (View view : views) {
                if (view != null) {
                    view.setOnClickListener(this);
                }
            }
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // Each start from this activity plays the shared start animation pair;
        // overridePendingTransition must follow the start call to take effect.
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
        // Likewise, the shared finish pair is applied right after finish.
        overridePendingTransition(mFinishAnim_In, mFinishAnim_Out);
    }

    @Override
    public void onClick(View v) {
        // 记录点击时间，一秒内的连续点击视为重复点击
        mCurrentClickTime = System.currentTimeMillis();
        // Example: clicks at 1000 ms and 1600 ms differ by 600, which is under 1000, so the second
        // counts as a repeat. It still moves mLastClickTime to 1600, so steady tapping every 600
        // ms keeps every later click inside the window.
        if (mCurrentClickTime - mLastClickTime < 1000) {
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
            // mContext comes from the parent class. The title starts empty, and the back icon
            // finishes the activity, so it plays the finish animation.
            tophead.setBackground(ContextCompat.getColor(mContext, R.color.common_login_topbar_background));
            tophead.setTitleColor(ContextCompat.getColor(mContext, R.color.common_login_topbar_text));
            //设置初始标题
            tophead.setTitle("");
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

    public void showLoadingDialog(String text) {
        if (CommonCusLoadingManager.getInstance().getCusLoadingDialog() != null) {
            // When the CommonCusLoadingManager singleton has a custom loading dialog, that dialog
            // is shown and its result is kept in mCustomDialog for hideLoadingDialog. Otherwise
            // one CommonProgressDialog is created on first use and then reused. mContext must be
            // an Activity for the cast.
            mCustomDialog = (BaseDialog) CommonCusLoadingManager.getInstance().getCusLoadingDialog().showLoading((Activity) mContext, text);
        } else {
            if (mCommonProgressDialog == null) {
                mCommonProgressDialog = new CommonProgressDialog(mContext);
            }
            mCommonProgressDialog.show(text);
        }
    }

    public void hideLoadingDialog() {
        // Chooses the dialog by the same test as showLoadingDialog. The progress dialog is not
        // dismissed while the activity is finishing; onDestroy dismisses it instead.
        if (CommonCusLoadingManager.getInstance().getCusLoadingDialog() != null) {
            CommonCusLoadingManager.getInstance().getCusLoadingDialog().hideLoading(mCustomDialog);
        } else {
            if (mCommonProgressDialog != null) {
                if (!isFinishing()) {
                    mCommonProgressDialog.dismiss();
                }
            }
        }
    }

    public void showToast(@StringRes final int msgId) {
        // Posted with runOnUiThread, so it can be called from a background thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CommonToast.showShortToast(mContext, getString(msgId));
            }
        });
    }

    public void showToast(final String msg) {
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

    @Override
    protected void onDestroy() {
        // The progress dialog is dismissed before super.onDestroy so it is not left showing over a
        // destroyed window.
        if (mCommonProgressDialog != null)
            mCommonProgressDialog.dismiss();
        super.onDestroy();
    }
}
