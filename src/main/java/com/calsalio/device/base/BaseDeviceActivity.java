/*
 * Base activity for device screens that wires up the shared CommonTopBar and shows or hides a
 * loading dialog. The title and option setters take effect only after initView has found the top
 * bar. Loading goes through the custom loader from CommonCusLoadingManager when one is registered,
 * and otherwise through a single CommonProgressDialog that is created on first use and then
 * reused.
 */
package com.calsalio.device.base;

import android.app.Activity;
import android.view.View;

import com.calsalio.basic.base.BaseActivity;
import com.calsalio.basic.base.BaseModel;
import com.calsalio.basic.base.BasePresenter;
import com.calsalio.basic.utils.ScreenUtils;
import com.calsalio.device.ui.R;
import com.calsalio.ui.sdk.BaseDialog;
import com.calsalio.ui.sdk.CommonProgressDialog;
import com.calsalio.ui.sdk.CommonTopBar;
import com.calsalio.ui.sdk.manager.CommonCusLoadingManager;

/**
 * @desc: 设备插件型 基类
 */
public abstract class BaseDeviceActivity<T extends BasePresenter, E extends BaseModel> extends BaseActivity<T, E> {

    protected CommonTopBar tophead;
    /**
     * Created lazily by showLoadingDialog and reused across calls; onDestroy dismisses it.
     */
    private CommonProgressDialog mCommonProgressDialog;
    /**
     * Dialog returned by the custom loader, kept so that hideLoadingDialog can pass it back to
     * hideLoading.
     */
    private BaseDialog mCustomDialog;

    /**
     * 初始化公共的头
     */
    @Override
    public void initView() {
        // A layout without a view of id tophead leaves this null, and every top bar setter below
        // then does nothing.
        tophead = (CommonTopBar) findViewById(R.id.tophead);
        // The left button closes the activity.
        if (tophead != null)
            tophead.setLeftClick(v -> closeActivity());
        ScreenUtils.initStatusBarColorTransparent(this);
    }

    /**
     * toolbar标题
     *
     * @param title 标题
     */
    protected void setTopTitle(String title) {
        if (tophead != null)
            tophead.setTitle(title);
    }

    /**
     * toolbar左侧红点不显示
     */
    protected void setLeftInVisible() {
        if (tophead != null)
            tophead.setLeftRedDot(false);
    }

    /**
     * toolbar右边的文字
     *
     * @param text  文字
     * @param lisenter 点击事件
     */
    protected void setRightText(String text, View.OnClickListener lisenter) {
        if (tophead != null)
            tophead.setUpTextOption(text, lisenter);
    }

    /**
     * toolbar右边的图片
     *
     * @param rid      资源id
     * @param lisenter 点击事件
     */
    protected void setRightIcon(int rid, View.OnClickListener lisenter) {
        if (tophead != null)
            tophead.setUpImgOption(rid, lisenter);
    }

    @Override
    protected void onDestroy() {
        if (mCommonProgressDialog != null)
            mCommonProgressDialog.dismiss();
        super.onDestroy();
    }

    /**
     * 显示提示框
     */
    public void showLoadingDialog(String msg) {
        // The choice between the custom loader and the built-in dialog is made on each call, so
        // show and hide only pair up if the manager's loader does not change in between.
        if (CommonCusLoadingManager.getInstance().getCusLoadingDialog() != null) {
            mCustomDialog = (BaseDialog) CommonCusLoadingManager.getInstance().getCusLoadingDialog()
                    .showLoading((Activity) mContext, msg);
        } else {
            if (mCommonProgressDialog == null) {
                mCommonProgressDialog = new CommonProgressDialog(mContext);
            }
            mCommonProgressDialog.show(msg);
        }
    }


    /**
     * 隐藏进度框
     */
    public void hideLoadingDialog() {
        if (CommonCusLoadingManager.getInstance().getCusLoadingDialog() != null) {
            CommonCusLoadingManager.getInstance().getCusLoadingDialog().hideLoading(mCustomDialog);
        } else {
            // Returns early when no dialog was ever created or when the activity is already
            // finishing.
            if (mCommonProgressDialog == null || isFinishing())
                return;
            mCommonProgressDialog.dismiss();
        }
    }
}
