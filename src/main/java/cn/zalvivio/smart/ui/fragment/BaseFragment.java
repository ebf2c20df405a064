/*
 * Provides a shared base for fragments. onCreateView wraps the subclass view from initView inside
 * the fragment_base layout's LinearLayout, then calls initData and initEvent in that order, so
 * both hooks run after the subclass view exists. Dialog calls are forwarded to the host
 * BaseActivity.
 */
package cn.zalvivio.smart.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.zalvivio.smart.R;
import cn.zalvivio.smart.ui.activity.BaseActivity;

public abstract class BaseFragment extends Fragment {
    protected BaseActivity mActivity;
    protected View mView;
    protected Bundle savedInstanceState;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.savedInstanceState = savedInstanceState;
        // The host must be a BaseActivity; any other activity makes this cast throw.
        mActivity = (BaseActivity) getActivity();
    }

    protected abstract View initView(LayoutInflater inflater);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_base, container, false);
        LinearLayout mLinearLayout = (LinearLayout) rootView.findViewById(R.id.layout);
        mView = initView(inflater);
        // A null view from initView fails fast here instead of silently adding nothing to the
        // container.
        if (mView == null) {
            throw new IllegalArgumentException("Fragment should implement initView method and cannot return null");
        }
        mLinearLayout.addView(mView);

        initData();
        initEvent();

        // The wrapper is returned rather than mView, so the subclass view always sits inside the
        // shared layout.
        return rootView;
    }

    public void showDialog() {
        // Skipped when there is no host or it is finishing, so a late call does not reach a
        // closing activity.
        if (null != mActivity && !mActivity.isFinishing()) mActivity.showDialog();
    }

    public void showDialog(String message) {
        if (null != mActivity && !mActivity.isFinishing()) mActivity.showDialog(message);
    }

    public void hideDialog() {
        if (null != mActivity && !mActivity.isFinishing()) mActivity.hideDialog();
    }

    protected void initEvent() {
    }

    protected void initData() {
    }
}
