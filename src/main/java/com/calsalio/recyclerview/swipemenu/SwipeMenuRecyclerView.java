package com.calsalio.recyclerview.swipemenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.calsalio.recyclerview.XRecyclerView;

/**
 * XRecyclerView whose SwipeMenuLayout rows can be swiped open; a touch on another row closes the
 * open one.
 */
public class SwipeMenuRecyclerView extends XRecyclerView {

    /**
     * Swiping to the left reveals a row's menu on its right.
     */
    static final int LEFT_DIRECTION = 1;

    int mSwipeDirection = LEFT_DIRECTION;

    public SwipeMenuRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only LEFT_DIRECTION opens menus; any other value turns swiping off.
     */
    public void setSwipeDirection(int direction) {
        mSwipeDirection = direction;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            View touched = findChildViewUnder(e.getX(), e.getY());
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != touched && child instanceof SwipeMenuLayout) {
                    ((SwipeMenuLayout) child).smoothClose();
                }
            }
        }
        return super.onInterceptTouchEvent(e);
    }
}
