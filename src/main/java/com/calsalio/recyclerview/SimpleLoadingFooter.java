/*
 * Shows a spinner and text while a load-more runs, and hides itself otherwise. XRecyclerView
 * drives it through setState, and isLoadingMore reads back the same state.
 */
package com.calsalio.recyclerview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Default load-more footer: a spinner and the loading hint, shown only while loading.
 */
class SimpleLoadingFooter extends LinearLayout implements BaseLoadingFooter {

    private final TextView mHint;
    private String mLoadingHint;
    /**
     * Starts complete, so the footer is not loading.
     */
    private int mState = STATE_COMPLETE;

    SimpleLoadingFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        // 10dp rounded to pixels, for example 20 at density 2; the spinner is three times that
        // square.
        int pad = (int) (10 * getResources().getDisplayMetrics().density + 0.5f);
        setPadding(0, pad, 0, pad);
        addView(new ProgressBar(context), new LayoutParams(pad * 3, pad * 3));
        mHint = new TextView(context);
        mLoadingHint = context.getString(R.string.cb_loading);
        mHint.setText(mLoadingHint);
        mHint.setPadding(pad, 0, 0, 0);
        addView(mHint);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Hidden until setState(STATE_LOADING).
        setVisibility(GONE);
    }

    @Override
    public boolean isLoadingMore() {
        return mState == STATE_LOADING;
    }

    @Override
    public void setState(int state) {
        mState = state;
        // Setting the hint again makes a setLoadingHint call take effect at the next state change.
        mHint.setText(mLoadingHint);
        // Any state other than loading hides the footer.
        setVisibility(state == STATE_LOADING ? VISIBLE : GONE);
    }

    @Override
    public void setLoadingHint(String hint) {
        mLoadingHint = hint;
    }

    /**
     * The footer hides when done, so it shows no no-more or done hint.
     */
    @Override
    public void setNoMoreHint(String hint) {
    }

    @Override
    public void setLoadingDoneHint(String hint) {
    }

    @Override
    public void setProgressStyle(int style) {
    }

    @Override
    public View getFooterView() {
        return this;
    }
}
