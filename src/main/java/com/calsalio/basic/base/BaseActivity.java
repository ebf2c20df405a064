/*
 * Base activity that inflates the subclass layout, binds views with ButterKnife, gets a presenter
 * and model through TUtil, and hands the activity and model to the presenter before initView runs.
 * The presenter is started on every onStart and releases its subscriptions on destroy.
 */
package com.calsalio.basic.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import butterknife.ButterKnife;

import com.calsalio.basic.base.util.TUtil;

public abstract class BaseActivity<T extends BasePresenter, E extends BaseModel> extends HetBaseActivity {

    public T mPresenter;
    public E mModel;

    public abstract void initView();

    public abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must exist before ButterKnife.bind, and binding comes before initView
        // so subclasses see bound fields.
        setContentView(getLayoutId());

        ButterKnife.bind(this);
        mPresenter = TUtil.getT(this, 0);
        mModel = TUtil.getTM(this, 1);
        initPresenter();
        initView();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Presenter and model are fetched again on each resume, replacing the ones from onCreate,
        // and are wired to this activity again.
        mPresenter = TUtil.getT(this, 0);
        mModel = TUtil.getTM(this, 1);
        initPresenter();

    }

    @Override
    protected void onStart() {
        super.onStart();
        TUtil.setActivity(this, 1);
        if (mPresenter != null)
            mPresenter.onStart();

    }


    protected void closeActivity() {
        if (this instanceof Activity) {
            finish();
        }
    }
    /**
     * 隐藏输入键盘
     */
    public void hideInputMethod()
    {
        View view=getCurrentFocus();
        // With no focused view there is no window token to hide the keyboard from, so nothing
        // happens.
        if(view != null)
        {
            InputMethodManager inputMethodManager= (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPresenter != null)
            mPresenter.onDestroy();
        ButterKnife.unbind(this);
    }

    private void initPresenter() {
        /**
         * 不要随便删除了我
         */
        if (mPresenter != null) {
            mPresenter.setActivity(this);
            // The activity itself is passed as the view; without a model the presenter still gets
            // its activity, but setVM is skipped and mView stays unset.
            if (mModel != null)
                mPresenter.setVM(this, mModel);
        }


    }

}
