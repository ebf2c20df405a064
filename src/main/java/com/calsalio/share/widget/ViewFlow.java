/*
 * Hosts a horizontal row of pages inside a scroll view and keeps every page as wide as the view.
 * When a drag ends, it snaps the scroll to a whole page.
 */
package com.calsalio.share.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * Pages laid side by side, each as wide as the view; a swipe settles on the nearest page.
 */
public class ViewFlow extends HorizontalScrollView {

    private final LinearLayout mPages;

    public ViewFlow(Context context) {
        this(context, null);
    }

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mPages = new LinearLayout(context);
        mPages.setOrientation(LinearLayout.HORIZONTAL);
        // The container wraps its content, so its width is the sum of the page widths.
        addView(mPages, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void addPage(View page) {
        // Before the first layout getWidth() is 0, so the page gets width 1 until onSizeChanged
        // stretches it.
        mPages.addView(page, new LinearLayout.LayoutParams(Math.max(getWidth(), 1), ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public int getPageCount() {
        return mPages.getChildCount();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        for (int i = 0; i < mPages.getChildCount(); i++) {
            mPages.getChildAt(i).getLayoutParams().width = w;
        }
        // Posted so the new widths are laid out after the current size pass.
        post(mPages::requestLayout);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        int action = ev.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && getWidth() > 0) {
            // Example: width 1000 and scrollX 1400 give 1.4, which rounds to page 1 and a scroll
            // to 1000. ScrollX 1600 gives page 2 and a scroll to 2000.
            int page = Math.round(getScrollX() / (float) getWidth());
            smoothScrollTo(page * getWidth(), 0);
            return true;
        }
        return handled;
    }
}
