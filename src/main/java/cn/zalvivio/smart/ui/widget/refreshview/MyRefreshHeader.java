/*
 * A pull-to-refresh header whose inner container height follows the finger, with a RefreshView
 * spinner drawn at its bottom. onMove grows or shrinks that height and moves mState between 0 and
 * 1 around the mMeasuredHeight threshold. releaseAction moves to 2 when the height is past the
 * threshold and animates to that height or to 0. refreshComplete sets 3, and 300 ms later reset
 * collapses the header and returns it to 0. While the header is pulled out the spinner turns
 * without a time limit; during state 2 it runs the timed spin, whose timeout collapses the header.
 */
package cn.zalvivio.smart.ui.widget.refreshview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.calsalio.recyclerview.BaseRefreshHeader;

public class MyRefreshHeader extends LinearLayout implements BaseRefreshHeader{

    /**
     * 0 means not pulled past the threshold, 1 pulled past it, 2 refreshing and 3 finished. Only
     * setState writes it.
     */
    private  int mState = 0;
    private RefreshView mRefreshView;
    private LinearLayout mContainer;
    /**
     * Captured once in initView. It serves as the pull threshold in onMove and releaseAction and
     * as the resting height while refreshing.
     */
    public  int  mMeasuredHeight;



    public MyRefreshHeader(Context context) {
        super(context);
        initView();
    }


    public MyRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }


    private  void initView(){
        // 初始情况，设置下拉刷新view高度为0
        mRefreshView = new RefreshView(getContext());
        mRefreshView.setLoadingTimeOutListener(new RefreshView.LoadingTimeOutListener() {
            @Override
            public void timeOut() {
                // The timeout arrives on RefreshView's Timer thread, so the collapse and
                // completion run on the UI thread.
                MyRefreshHeader.this.post(new Runnable() {
                    @Override
                    public void run() {
                        // This collapse runs at once. refreshComplete then schedules reset, which
                        // animates to 0 again after 300 ms.
                        smoothScrollTo(0);
                        refreshComplete();
                    }
                });
            }
        });
        mContainer = new LinearLayout(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, 0, 0);
        this.setLayoutParams(lp);
        this.setPadding(0, 0, 0, 0);
        mContainer.addView(mRefreshView);
        mContainer.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        LinearLayout.LayoutParams linearLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0);    //初始高度为0
        addView(mContainer, linearLayoutParams);
        setGravity(Gravity.CENTER);
        measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mMeasuredHeight = getMeasuredHeight();
    }



    @Override
    public void setState(int state) {
        // 头部已拉出且未在转动时，开始持续转动
        if(getVisibleHeight() >30 && !mRefreshView.getStatus()){
            // startAnimAllTime has no 10-second limit, unlike the startAnim used in state 2.
            mRefreshView.startAnimAllTime();
        }


        // The spin check above runs before this early return, so repeated calls from onMove can
        // still start spinning. A repeated state skips restarting startAnim, which would otherwise
        // reset its timeout clock on every move.
        if(state== mState){
            return;
        }
        if(state == 2){
            // startAnim cancels any running timer first, so the continuous pull spin is replaced
            // by the timed one.
            mRefreshView.startAnim();
        }else if(state == 3){
            mRefreshView.stopAnim();
        }

        mState = state;
    }

    @Override
    public int getState() {
        return mState;
    }

    @Override
    public boolean isRefreshHreader() {
        // True for every state except 0, including 3 while the finish delay runs.
        return mState != 0;
    }

    @Override
    public void refreshComplete() {
        // State 3 freezes the arc, and reset runs 300 ms later.
        setState(3);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                reset();
            }
        }, 300);
    }

    @Override
    public View getHeaderView() {
        return this;
    }

    @Override
    public void setArrowImageView(int resId) {
    }

    @Override
    public void setProgressStyle(int style) {
    }

    public void setVisibleHeight(int height) {
        // Negative heights are clamped to 0. For example, a height of 10 with a delta of -25 gives
        // -15, which becomes 0.
        if (height < 0) height = 0;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContainer.getLayoutParams();
        lp.height = height;
        mContainer.setLayoutParams(lp);
    }

    /**
     * Get refresh show height.
     */
    @Override
    public int getVisibleHeight() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContainer.getLayoutParams();
        return lp.height;
    }

    @Override
    public void onMove(float delta) {

        // Upward moves are ignored while the header is already fully collapsed. For example, a
        // visible height of 0 with a delta of -5 does nothing.
        if(getVisibleHeight() > 0 || delta > 0) {

            setVisibleHeight((int)delta + getVisibleHeight());
            // Once the header is refreshing or finished (2 or 3), dragging changes only the
            // height, not the state.
            if(mState <= 1) {
                // 未处于刷新状态
                if (getVisibleHeight() > mMeasuredHeight) {
                    setState(1);
                } else {
                    setState(0);
                }
            }
        }
    }

    @Override
    public boolean releaseAction(){
        getVisibleHeight();
        boolean isOnRefresh = false;
        int height = getVisibleHeight();
        // With mMeasuredHeight 100 and state 1, a height of 120 enters state 2 and returns true. A
        // height of 80 keeps the state, returns false and collapses the header to 0.
        if(height > mMeasuredHeight && mState < 2)  {
            setState(2);
            isOnRefresh = true;
        }
        // If the release does not start a refresh but the pull spin is running, the spinner is
        // stopped and its flags are cleared.
        if (mState < 2 && mRefreshView.getStatus()) {
            mRefreshView.stopAnim();
            mRefreshView.reset();
        }
        int destHeight = mState == 2?mMeasuredHeight:0;
        smoothScrollTo(destHeight);
        return isOnRefresh;

    }


    /**
     * The plate is drawn and the 300 ms collapse starts together. After 300 ms the spinner flags
     * are cleared and the state returns to 0.
     */
    public void reset() {
        mRefreshView.refreshComplete();
        smoothScrollTo(0);
        new Handler().postDelayed(new Runnable(){
            @Override
            public void run() {
                mRefreshView.reset();
                setState(0);
            }
        }, 300);

    }


    /**
     * Animates the container height from its current value to destHeight over 300 ms, setting the
     * height on each frame.
     */
    private void smoothScrollTo(int destHeight) {
        ValueAnimator animator = ValueAnimator.ofInt(getVisibleHeight(), destHeight);
        animator.setDuration(300).start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setVisibleHeight((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

}
