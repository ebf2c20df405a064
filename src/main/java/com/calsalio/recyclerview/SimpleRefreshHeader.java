/*
 * Collapsible pull-to-refresh header: a container whose layout height is the shown height. onMove
 * grows it as the user drags, and releaseAction and refreshComplete animate it. While dragging,
 * the state moves between normal and release-to-refresh as the height passes mMeasuredHeight.
 * After a release past that height the state becomes refreshing. After completion it is done for
 * 300 ms, then normal again. setState keeps the arrow and the spinner in step with the state.
 */
package com.calsalio.recyclerview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * Default refresh header: an arrow while pulling (turned when far enough to refresh) and a
 * spinner while refreshing. Its shown height follows the pull.
 */
class SimpleRefreshHeader extends LinearLayout implements BaseRefreshHeader {

    private final LinearLayout mContainer;
    private final ImageView mArrow;
    private final ProgressBar mProgress;
    /**
     * Full header height and refresh threshold, 50dp; at density 3 that is 150 pixels.
     */
    private final int mMeasuredHeight;
    private int mState = STATE_NORMAL;

    SimpleRefreshHeader(Context context) {
        super(context);
        mMeasuredHeight = (int) (50 * getResources().getDisplayMetrics().density + 0.5f);
        mContainer = new LinearLayout(context);
        mContainer.setGravity(Gravity.CENTER);
        mArrow = new ImageView(context);
        mArrow.setImageResource(android.R.drawable.arrow_down_float);
        mProgress = new ProgressBar(context);
        mProgress.setVisibility(GONE);
        // Arrow and spinner take three fifths of the height, for example 90 of 150 pixels.
        int size = mMeasuredHeight * 3 / 5;
        mContainer.addView(mArrow, new LayoutParams(size, size));
        mContainer.addView(mProgress, new LayoutParams(size, size));
        // Height 0 keeps the header out of sight until it is pulled.
        addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onMove(float delta) {
        // An upward drag with the header closed does nothing, so the list scrolls normally.
        if (getVisibleHeight() > 0 || delta > 0) {
            setVisibleHeight((int) delta + getVisibleHeight());
            // Dragging only switches between normal and release-to-refresh; a refreshing or done
            // state stays as it is.
            if (mState <= STATE_RELEASE_TO_REFRESH) {
                setState(getVisibleHeight() > mMeasuredHeight ? STATE_RELEASE_TO_REFRESH : STATE_NORMAL);
            }
        }
    }

    @Override
    public boolean releaseAction() {
        boolean refresh = false;
        // Only a release past full height that is not already refreshing starts a refresh; the
        // caller calls onRefresh when this returns true.
        if (getVisibleHeight() > mMeasuredHeight && mState < STATE_REFRESHING) {
            setState(STATE_REFRESHING);
            refresh = true;
        }
        // While refreshing, the header settles at full height; otherwise it closes.
        smoothScrollTo(mState == STATE_REFRESHING ? mMeasuredHeight : 0);
        return refresh;
    }

    @Override
    public void refreshComplete() {
        setState(STATE_DONE);
        smoothScrollTo(0);
        // Returns to normal after the 300 ms close animation, so isRefreshHreader stays true until
        // then.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                setState(STATE_NORMAL);
            }
        }, 300);
    }

    @Override
    public void setState(int state) {
        mState = state;
        // The arrow shows in normal and release-to-refresh, turned 180° in release-to-refresh.
        mArrow.setVisibility(state <= STATE_RELEASE_TO_REFRESH ? VISIBLE : GONE);
        mArrow.setRotation(state == STATE_RELEASE_TO_REFRESH ? 180 : 0);
        mProgress.setVisibility(state == STATE_REFRESHING ? VISIBLE : GONE);
        // A refresh started without a pull, as setRefreshing does, opens the header to full height
        // at once.
        if (state == STATE_REFRESHING && getVisibleHeight() < mMeasuredHeight) {
            setVisibleHeight(mMeasuredHeight);
        }
    }

    @Override
    public int getState() {
        return mState;
    }

    @Override
    public boolean isRefreshHreader() {
        return mState != STATE_NORMAL;
    }

    @Override
    public View getHeaderView() {
        return this;
    }

    @Override
    public void setArrowImageView(int resId) {
        mArrow.setImageResource(resId);
    }

    /**
     * Only the plain spinner exists, so the style is not used.
     */
    @Override
    public void setProgressStyle(int style) {
    }

    @Override
    public int getVisibleHeight() {
        // Read from the container's layout params, so this is the height last set, not a measured
        // one.
        return mContainer.getLayoutParams().height;
    }

    private void setVisibleHeight(int height) {
        LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
        // Clamped so an upward drag can't make the height negative.
        lp.height = Math.max(height, 0);
        mContainer.setLayoutParams(lp);
    }

    private void smoothScrollTo(int destHeight) {
        // Animates from the present height to the target over 300 ms.
        ValueAnimator animator = ValueAnimator.ofInt(getVisibleHeight(), destHeight);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setVisibleHeight((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }
}
