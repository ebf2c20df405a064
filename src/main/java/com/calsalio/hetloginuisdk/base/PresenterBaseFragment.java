/*
 * Base fragment that builds its presenter and model from the type arguments and ties them to the
 * host activity. onCreate obtains both through TUtil, then initPresenter hands the presenter the
 * activity and, when a model exists, the view and model. onCreateView inflates getLayoutId and
 * calls initFragmentView, then initFragmentParams. The presenter is started in onStart and
 * destroyed in onDestroyView.
 */
package com.calsalio.hetloginuisdk.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calsalio.basic.base.BaseModel;
import com.calsalio.basic.base.BasePresenter;
import com.calsalio.basic.base.BaseRetrofit;
import com.calsalio.basic.base.util.TUtil;
import com.calsalio.ui.sdk.CommonToast;

/**
 * Fragment的基类
 *
 */
public abstract class PresenterBaseFragment<T extends BasePresenter, E extends BaseModel> extends Fragment implements View.OnClickListener {
    public T mPresenter;
    public E mModel;
    public Activity mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext is null until onCreate; initPresenter casts it to FragmentActivity, so the host
        // must be one.
        mContext = getActivity();
        // Indexes 0 and 1 follow the order of the type parameters T and E.
        mPresenter = (T) TUtil.getT(this, 0);
        mModel = (E) TUtil.getTM(this, 1);
        // Only models that are BaseRetrofit get the context.
        if (mModel instanceof BaseRetrofit) {
            ((BaseRetrofit) mModel).setContext(mContext);
        }
        initPresenter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to the container, since the fragment framework attaches the
        // returned view.
        View mRootView = getLayoutInflater(savedInstanceState).inflate(getLayoutId(), container, false);
        initFragmentView(mRootView);
        initFragmentParams();
        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mPresenter != null) {
            mPresenter.onStart();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Tied to the view, not the fragment: when the view is rebuilt from the back stack,
        // onCreate does not rerun, so the same presenter gets onStart again after onDestroy.
        if (mPresenter != null) {
            mPresenter.onDestroy();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void setViewOnClicks(View... views) {
        if (views != null && views.length > 0) {
            for (View view : views) {
                // A null element throws NullPointerException.
                view.setOnClickListener(this);
            }
        }
    }

    public void showToast(@StringRes int msgId) {
        // Unlike the activity bases, the toast is shown directly, not through runOnUiThread.
        showToast(mContext.getResources().getString(msgId));
    }

    public void showToast(String msg) {
        CommonToast.showShortToast(mContext, msg);
    }

    /**
     * 获取布局文件
     *
     * @return
     */
    protected abstract int getLayoutId();

    /**
     * 在onCreateView中调用，相当于系统的onCreateView函数
     *
     * @param rootView
     */
    protected abstract void initFragmentView(final View rootView);

    /**
     * 初始化一些参数
     */
    protected abstract void initFragmentParams();

    private void initPresenter() {
        if (mPresenter != null) {
            mPresenter.setActivity(((FragmentActivity) mContext));
            if (mModel != null) {
                mPresenter.setVM(this, mModel);
            }
        }
    }


}
