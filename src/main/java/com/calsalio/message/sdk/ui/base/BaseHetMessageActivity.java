/*
 * Base activity for the message screens. It locks the screen to portrait before the parent's
 * onCreate runs, finds the shared top bar in initView, and closes the screen on logout. The title
 * helpers wrap top-bar calls and do nothing when the layout has no such bar. Subclasses must call
 * super.initView() before using those helpers, because commonTitle is only set there. A static
 * lookup finds a message row by its id.
 */
package com.calsalio.message.sdk.ui.base;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import com.calsalio.basic.base.BaseActivity;
import com.calsalio.basic.base.BaseModel;
import com.calsalio.basic.base.BasePresenter;
import com.calsalio.basic.utils.ActivityManager;
import com.calsalio.basic.utils.ScreenUtils;
import com.calsalio.message.sdk.R;
import com.calsalio.message.sdk.bean.MessageBean;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewAdapter;
import com.calsalio.ui.sdk.CommonProgressDialog;
import com.calsalio.ui.sdk.CommonTopBar;

/**
 * Description
 * <p>Activity基类
 */
public abstract class BaseHetMessageActivity<T extends BasePresenter, E extends BaseModel> extends BaseActivity<T, E> {

    public CommonProgressDialog mLoading;
    private CommonTopBar commonTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The portrait lock is requested ahead of super.onCreate, before the base class runs its
        // own setup.
        ScreenUtils.setScreenOrientation(this, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
    }

    /**
     * The row that holds the message with this id now, or -1. A list screen's reply can come after
     * its rows were refreshed or shifted, so the row is looked up by id, not by an old position.
     */
    protected static int findMessage(HelperRecyclerViewAdapter<MessageBean> adapter, String messageId) {
        // The null check sits in the loop condition, so a null id returns -1 without reading the
        // adapter. Ids are compared as strings through String.valueOf, so a numeric id 42 matches
        // "42".
        for (int i = 0; messageId != null && i < adapter.getItemCount(); i++) {
            if (messageId.equals(String.valueOf(adapter.getData(i).getMessageId()))) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void initView() {
        // Stays null if the layout has no R.id.common_top_bar; every helper below checks for that
        // and then does nothing.
        commonTitle = (CommonTopBar) findViewById(R.id.common_top_bar);
        ScreenUtils.initStatusBarColorTransparent(this);

    }

    @Override
    protected void onLoginoutListener(String userId) {
        super.onLoginoutListener(userId);
        // After the base logout handling runs, this screen is closed through the shared
        // ActivityManager.
        ActivityManager.getInstance().finishActivity(this);
    }


    protected void setUpNavigateMode() {
        if (commonTitle != null) {
            commonTitle.setUpNavigateMode();
        }
    }

    protected void setTopTitle(String title) {
        if (commonTitle != null) {
            commonTitle.setTitle(title);
        }
    }

    protected void setLeftInVisible() {
        if (commonTitle != null) {
            // Only turns off the left red dot on the top bar.
            commonTitle.setLeftRedDot(false);
        }
    }


    protected void setRightText(String rightText, View.OnClickListener onclickListener) {
        if (commonTitle != null) {
            commonTitle.setUpTextOption(rightText, onclickListener);
        }

    }

    protected void setRightIcon(int rightIconResId, View.OnClickListener onclickListener) {
        if (commonTitle != null) {
            commonTitle.setUpImgOption(rightIconResId, onclickListener);
        }

    }


}
