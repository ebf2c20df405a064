/*
 * Shows an about screen with an update row and an introduction row, and checks for a newer version
 * each time the screen resumes. The check goes through HetVersionUpdateManager behind a loading
 * dialog. Its callback either keeps the bean and turns the update row into a clickable red-dot
 * item, or shows the beta text and makes the row unclickable. A tap on the update row opens
 * HetVersionUpdateActivity with the kept bean only while hasNewVersion is true. The introduction
 * row always opens HetSoftIntroduceActivity.
 */
package com.calsalio.version.lib.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calsalio.basic.utils.ScreenUtils;
import com.calsalio.ui.sdk.CommonTopBar;
import com.calsalio.ui.sdk.ItemView;
import com.calsalio.version.lib.R;
import com.calsalio.version.lib.bean.AppVersionBean;
import com.calsalio.version.lib.manager.HetVersionUpdateManager;

public class HetAboutActivity extends HetVersionBaseActivity implements View.OnClickListener {

    private ItemView iv_update_version;
    private ItemView iv_introduce;
    /**
     * Bean from the latest hasNewVersion callback; null until one arrives, and it is passed on
     * only while hasNewVersion is true.
     */
    private AppVersionBean mAppVersionBean;

    /**
     * 设置是否有新的版本
     */
    private boolean hasNewVersion = false;

    /**
     * No extras are needed, because the version check runs on every resume rather than taking data
     * from the caller.
     */
    public static void startAboutActivity(Context context) {
        context.startActivity(new Intent(context, HetAboutActivity.class));
    }


    @Override
    public int getLayoutId() {
        return R.layout.het_version_activity_about;
    }

    @Override
    public void initView() {

        CommonTopBar commonTopBar = (CommonTopBar) findViewById(R.id.common_top_bar);
        // The about prefix string and the app name are joined directly, with no separator added.
        commonTopBar.setTitle(mContext.getString(R.string.common_version_about) + mContext.getString(R.string.app_name));
        commonTopBar.setUpNavigateMode();
        ScreenUtils.initStatusBarColorTransparent(this);
        iv_update_version = (ItemView) findViewById(R.id.iv_update_version);
        iv_introduce = (ItemView) findViewById(R.id.iv_introduce);
        iv_update_version.setOnClickListener(this);
        iv_introduce.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Running the check here rather than in initView repeats it when the user comes back from
        // the update screen; both callbacks hide the loading dialog again.
        showLoadingDialog("");
        HetVersionUpdateManager.getInstance().checkLatestVersionInfo(this, new HetVersionUpdateManager.OnAppVersionListenr() {
            @Override
            public void hasNewVersion(AppVersionBean appVersionBean) {
                hideLoadingDialog();
                mAppVersionBean = appVersionBean;
                hasNewVersion = true;
                iv_update_version.setItem_showRightImage(true);
                iv_update_version.setItem_showRightText(false);
                iv_update_version.setClickable(true);
                showMsgRedRound();
            }

            @Override
            public void checkAppVersionFailure(int code, String errstr) {
                hideLoadingDialog();
                hasNewVersion = false;
                iv_update_version.setItem_showRightText(true);
                iv_update_version.setRightText(getString(R.string.common_version_about_beta_version));
                iv_update_version.setItem_showRightImage(false);
                // An unclickable row never reaches onClick, so the hasNewVersion test there is a
                // second guard for the same case.
                iv_update_version.setClickable(false);
            }
        });
    }

    /**
     * Turns the row's right image slot into a badge by shrinking its layout params to 35 by 35 raw
     * pixels and swapping in circle_red; the cast requires the image to sit in a RelativeLayout.
     */
    private void showMsgRedRound() {
        ImageView icon = (ImageView) iv_update_version.findViewById(R.id.item_view_right_image);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) icon.getLayoutParams();
        // 缩小右侧图标,显示为红点
        params.width = 35;
        params.height = 35;
        icon.setLayoutParams(params);
        iv_update_version.setRightDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.circle_red, null));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_introduce) {
            jumpToTarget(HetSoftIntroduceActivity.class);
        }
        if (v.getId() == R.id.iv_update_version && hasNewVersion) {
            Bundle bundle = new Bundle();
            // The key "AppVersionBean" must match the string HetVersionUpdateActivity reads the
            // bean back with.
            bundle.putSerializable("AppVersionBean", mAppVersionBean);
            jumpToTarget(HetVersionUpdateActivity.class, bundle);
        }
    }
}
