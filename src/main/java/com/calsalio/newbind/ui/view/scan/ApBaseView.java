package com.calsalio.newbind.ui.view.scan;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A page that a screen swaps into its container: the layout of getLayoutId(), set up by initView
 * while it is built.
 */
public abstract class ApBaseView {
    protected Activity activity;
    protected View view;

    public ApBaseView(Activity activity) {
        this.activity = activity;
        view = LayoutInflater.from(activity).inflate(getLayoutId(), null);
        initView(activity);
    }

    public abstract int getLayoutId();

    public abstract void initView(Context context);

    /**
     * The page's view, taken out of the container it was last shown in.
     */
    public View toView() {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }
}
