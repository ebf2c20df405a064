/*
 * Lets the user drag a row horizontally with scrollX, so the menu child placed past the right edge
 * slides into view. onInterceptTouchEvent takes over a gesture once it is clearly horizontal, and
 * onTouchEvent then follows the finger. On release the row settles open or closed through
 * animateTo. canSwipe reads the swipe direction from a SwipeMenuRecyclerView parent, and that
 * parent calls smoothClose on rows the user did not touch.
 */
package com.calsalio.recyclerview.swipemenu;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Row root with a swipe menu. The first child is the content; the second child is the menu
 * (e.g. a delete button), laid out right of the content and revealed by swiping left.
 */
public class SwipeMenuLayout extends FrameLayout {

    /**
     * When false, canSwipe refuses drags; turning it off also animates an open row shut.
     */
    private boolean mSwipeEnable = true;
    private final int mTouchSlop;
    private ValueAnimator mAnimator;
    private float mDownX;
    private float mDownY;
    private float mLastX;
    /**
     * True from the moment a move passes the touch slop until up or cancel; while it is set, moves
     * scroll the row.
     */
    private boolean mDragging;

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeEnable(boolean swipeEnable) {
        mSwipeEnable = swipeEnable;
        if (!swipeEnable) {
            animateTo(0);
        }
    }

    private View getMenuView() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private int getMenuWidth() {
        View menu = getMenuView();
        // Measured width, so it is 0 until the first measure pass; canSwipe treats 0 as "no menu"
        // and refuses to swipe.
        return menu == null ? 0 : menu.getMeasuredWidth();
    }

    private boolean canSwipe() {
        // A row outside SwipeMenuRecyclerView falls back to LEFT_DIRECTION, so it can still be
        // swiped.
        int direction = getParent() instanceof SwipeMenuRecyclerView
                ? ((SwipeMenuRecyclerView) getParent()).mSwipeDirection : SwipeMenuRecyclerView.LEFT_DIRECTION;
        return mSwipeEnable && direction == SwipeMenuRecyclerView.LEFT_DIRECTION && getMenuWidth() > 0;
    }

    private boolean isMenuOpen() {
        // Any positive scroll counts as open, including a row left part-way by an animation.
        return getScrollX() > 0;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View menu = getMenuView();
        if (menu != null) {
            int width = right - left;
            // Places the menu just right of the row's own width, off screen at scrollX 0;
            // scrolling left by the menu width brings it fully into view. Its top and bottom are
            // kept from FrameLayout's layout.
            menu.layout(width, menu.getTop(), width + menu.getMeasuredWidth(), menu.getBottom());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // mLastX starts at the down point so the first dragging move scrolls by its
                // distance from here.
                mDownX = mLastX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                // A tap on the content of an open row only closes it.
                return isMenuOpen() && ev.getX() < getWidth() - getMenuWidth();
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                // Takes the gesture only when it is past the slop and more horizontal than
                // vertical, so vertical flings still scroll the list.
                if (canSwipe() && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                    mDragging = true;
                    mLastX = ev.getX();
                    // Stops the list from taking the rest of this gesture while the row is being
                    // dragged.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mDownY = ev.getY();
                // Claims the down while the menu is open, so the matching up reaches this view and
                // closes the row.
                return super.onTouchEvent(ev) || isMenuOpen();
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && canSwipe() && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    mDragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (mDragging) {
                    // Moving the finger left makes x grow. For example, scrollX 50, mLastX 300 and
                    // a new x of 280 give 70, which is then clamped to 0..menuWidth.
                    int x = (int) (getScrollX() + mLastX - ev.getX());
                    scrollTo(Math.max(0, Math.min(getMenuWidth(), x)), 0);
                    mLastX = ev.getX();
                    return true;
                }
                return super.onTouchEvent(ev);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    // The row settles at the nearer end: with a 200 px menu, a release at scrollX
                    // 120 opens it, and one at 100 closes it.
                    if (getScrollX() > getMenuWidth() / 2) {
                        smoothOpen();
                    } else {
                        smoothClose();
                    }
                    return true;
                }
                // A tap on an open row closes it and is consumed, so the content's click does not
                // fire.
                if (isMenuOpen()) {
                    smoothClose();
                    return true;
                }
                return super.onTouchEvent(ev);
            default:
                return super.onTouchEvent(ev);
        }
    }

    void smoothOpen() {
        animateTo(getMenuWidth());
    }

    void smoothClose() {
        animateTo(0);
    }

    private void animateTo(int scrollX) {
        // Cancelling first stops an earlier animation from driving scrollTo against the new
        // target.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        if (getScrollX() == scrollX) {
            return;
        }
        mAnimator = ValueAnimator.ofInt(getScrollX(), scrollX);
        // 200 ms for any distance, so a short close runs at a slower speed than a full one.
        mAnimator.setDuration(200);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo((Integer) animation.getAnimatedValue(), 0);
            }
        });
        mAnimator.start();
    }
}
