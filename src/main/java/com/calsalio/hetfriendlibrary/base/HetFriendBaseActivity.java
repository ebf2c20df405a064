package com.calsalio.hetfriendlibrary.base;

import android.os.Bundle;

import com.calsalio.basic.base.BaseModel;
import com.calsalio.basic.base.BasePresenter;
import com.calsalio.hetsettingsdk.ui.activity.HetSettingBaseActivity;

/**
 * Base of the friend screens: the settings base (top bar, dialogs, click debounce) plus initParams,
 * which runs once the views and the presenter are ready.
 */
public abstract class HetFriendBaseActivity<T extends BasePresenter, E extends BaseModel> extends HetSettingBaseActivity<T, E> {

    public abstract void initParams();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initParams();
    }
}
