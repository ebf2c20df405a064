/*
 * Shows the software introduction screen: the base class inflates its layout, and initView only
 * sets the top bar title, up navigation and a transparent status bar.
 */
package com.calsalio.version.lib.ui.activity;

import com.calsalio.basic.utils.ScreenUtils;
import com.calsalio.ui.sdk.CommonTopBar;
import com.calsalio.version.lib.R;

public class HetSoftIntroduceActivity extends HetVersionBaseActivity {


    @Override
    public int getLayoutId() {
        return R.layout.het_version_activity_soft_introduce;
    }


    @Override
    public void initView() {
        CommonTopBar commonTopBar = (CommonTopBar) findViewById(R.id.common_top_bar);
        commonTopBar.setTitle(R.string.common_version_soft_introduce);
        commonTopBar.setUpNavigateMode();
        ScreenUtils.initStatusBarColorTransparent(this);

    }
}
