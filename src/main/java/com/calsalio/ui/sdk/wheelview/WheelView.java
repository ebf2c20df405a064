/*
 * A LinearLayout that always holds exactly five rows, rebuilt from the adapter around mCurrentItem
 * whenever the item or the adapter changes. Blank Views fill positions before the start or past
 * the end of the list. The view claims every touch and turns vertical drag distance into
 * single-step setCurrentItem calls, which clamp the index and notify the change listeners.
 */
package com.calsalio.ui.sdk.wheelview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker showing five rows around the current item. Dragging by one row height moves
 * the current item by one.
 */
public class WheelView extends LinearLayout {

    /**
     * An odd count keeps the current item in the middle row: VISIBLE_ITEMS / 2 gives 2 rows on
     * each side.
     */
    private static final int VISIBLE_ITEMS = 5;

    private WheelViewAdapter mAdapter;
    private int mCurrentItem;
    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<>();
    /**
     * Row height is a fixed 40dp, and the view measures itself to five of these.
     */
    private int mItemHeight;
    private float mLastY;
    /**
     * This holds drag distance not yet turned into item steps; a positive value means dragged
     * upward.
     */
    private float mScrolled;

    public WheelView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        mItemHeight = (int) (40 * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * A shorter list pulls the current item back to its last row, without telling the listeners.
     */
    public void setViewAdapter(WheelViewAdapter adapter) {
        mAdapter = adapter;
        // The current item is clamped against the new item count so it stays in range.
        mCurrentItem = clamp(mCurrentItem);
        rebuild();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void setCurrentItem(int index) {
        index = clamp(index);
        // An index that is equal after clamping means no rebuild and no callback, so dragging past
        // either end is silent.
        if (index == mCurrentItem) {
            return;
        }
        int old = mCurrentItem;
        mCurrentItem = index;
        rebuild();
        // Iterating over a copy lets a listener add listeners during the callback without a
        // ConcurrentModificationException.
        for (OnWheelChangedListener listener : new ArrayList<>(mChangingListeners)) {
            listener.onChanged(this, old, index);
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    private int clamp(int index) {
        // For example, with 3 items an index of 7 becomes 2; an empty adapter gives -1, which the
        // next line raises to 0.
        if (mAdapter != null && index > mAdapter.getItemsCount() - 1) {
            index = mAdapter.getItemsCount() - 1;
        }
        return index < 0 ? 0 : index;
    }

    private void rebuild() {
        removeAllViews();
        int count = mAdapter == null ? 0 : mAdapter.getItemsCount();
        // With current item 0, i runs from -2 to 2; the two negative slots become blank views, so
        // item 0 stays in the middle row.
        for (int i = mCurrentItem - VISIBLE_ITEMS / 2; i <= mCurrentItem + VISIBLE_ITEMS / 2; i++) {
            // convertView is always passed as null, so every rebuild creates fresh row views.
            View row = i >= 0 && i < count ? mAdapter.getItem(i, null, this) : new View(getContext());
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, mItemHeight));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is always five rows, whatever the parent asks for; the width is measured
        // normally.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mItemHeight * VISIBLE_ITEMS, MeasureSpec.EXACTLY));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting everything keeps the rows from receiving touches; all of them go to
        // onTouchEvent instead.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                mScrolled = 0;
                if (getParent() != null) {
                    // This keeps a scrolling parent from taking over the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Dragging up shows later rows.
                mScrolled += mLastY - event.getY();
                mLastY = event.getY();
                // For example, with 40px rows a 95px upward drag steps twice and keeps 15px for
                // the next move.
                while (mScrolled >= mItemHeight) {
                    mScrolled -= mItemHeight;
                    setCurrentItem(mCurrentItem + 1);
                }
                while (mScrolled <= -mItemHeight) {
                    mScrolled += mItemHeight;
                    setCurrentItem(mCurrentItem - 1);
                }
                return true;
            default:
                // UP or CANCEL drops the leftover distance, so a partial row drag never counts.
                mScrolled = 0;
                return true;
        }
    }
}
