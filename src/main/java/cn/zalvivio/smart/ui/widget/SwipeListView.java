/*
 * Turns horizontal drags on list rows into a sideways shift of the row's front child, using
 * mTouchRow for the row under the current gesture and mOpenRow for the row left slid open. A down
 * touch picks the row and animates any other open row shut. A move past the touch slop that is
 * more horizontal than vertical starts the swipe, either in onInterceptTouchEvent, which takes the
 * gesture from the row's children, or in onTouchEvent, which cancels the list's own handling. On
 * release the front snaps open or shut, and data changes or recycling put fronts back at once.
 */
package cn.zalvivio.smart.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list whose rows slide left to show a button behind them. A row is a ViewGroup whose first
 * child is the button behind (at the right) and whose last child is the front that slides by the
 * button's width. One row is open at a time; a touch on another row closes it.
 */
public class SwipeListView extends ListView {
    /**
     * Distance in px a finger must travel sideways before a gesture counts as a swipe.
     */
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    /**
     * True from the first horizontal move until up or cancel; while it is set, onTouchEvent moves
     * the row instead of passing events to ListView.
     */
    private boolean mSwiping;
    /**
     * Null when the down lands outside any row; mOpenRow is null when no row is open.
     */
    private View mTouchRow;
    private View mOpenRow;

    public SwipeListView(Context context) {
        this(context, null);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // A row scrolled out of sight is closed before its view is reused for another item.
        setRecyclerListener(row -> {
            // Clearing mOpenRow keeps the reused view from being treated as open once it shows
            // another item.
            if (row == mOpenRow) {
                mOpenRow = null;
            }
            close(row);
        });
    }

    /**
     * A change of the data closes the open row.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter != null) {
            // On both change and invalidation, positions may now point at other items, so open
            // fronts are reset without animation.
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    closeAll();
                }

                @Override
                public void onInvalidated() {
                    closeAll();
                }
            });
        }
    }

    /**
     * Only attached children are reset here; rows already scrolled away were reset by the recycler
     * listener.
     */
    private void closeAll() {
        mOpenRow = null;
        for (int i = 0; i < getChildCount(); i++) {
            close(getChildAt(i));
        }
    }

    /** Puts a row's front back in place at once. */
    private static void close(View row) {
        // Rows with fewer than two children have no separate front and are skipped; cancelling
        // first stops a running slide from moving the front after it is reset.
        if (row instanceof ViewGroup && ((ViewGroup) row).getChildCount() > 1) {
            front(row).animate().cancel();
            front(row).setTranslationX(0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mSwiping = false;
                int position = pointToPosition((int) mDownX, (int) mDownY);
                // pointToPosition gives an adapter position, and subtracting the first visible
                // position gives the child index, e.g. position 12 with first visible 10 is child
                // 2.
                mTouchRow = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
                // Touching the open row keeps it open so the drag can continue from its open
                // offset.
                if (mOpenRow != null && mOpenRow != mTouchRow) {
                    slide(mOpenRow, 0);
                    mOpenRow = null;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isHorizontalSwipe(ev)) {
                    mSwiping = true;
                    // Returning true takes the rest of the gesture from the child; later events
                    // reach onTouchEvent with mSwiping already set.
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When no child took the down, the swipe starts here, and a copy of the event turned into
        // ACTION_CANCEL ends ListView's own scroll or press handling for this gesture.
        if (!mSwiping && ev.getActionMasked() == MotionEvent.ACTION_MOVE && isHorizontalSwipe(ev)) {
            mSwiping = true;
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        if (!mSwiping) {
            return super.onTouchEvent(ev);
        }
        int width = buttonWidth(mTouchRow);
        float start = mTouchRow == mOpenRow ? -width : 0;
        // The offset is clamped to -width..0, e.g. width 200 on the open row moved right by 50
        // gives -150, and a closed row moved left by 250 gives -200.
        float offset = Math.max(-width, Math.min(0, start + ev.getX() - mDownX));
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                front(mTouchRow).setTranslationX(offset);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Opens only past halfway: with width 200, offset -120 opens and -80 closes.
                boolean open = offset < -width / 2f;
                slide(mTouchRow, open ? -width : 0);
                mOpenRow = open ? mTouchRow : null;
                mSwiping = false;
                break;
        }
        return true;
    }

    private boolean isHorizontalSwipe(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - mDownX);
        float dy = Math.abs(ev.getY() - mDownY);
        // A row whose button has no width yet, for example before layout, never swipes.
        return mTouchRow instanceof ViewGroup && buttonWidth(mTouchRow) > 0 && dx > mTouchSlop && dx > dy;
    }

    private static int buttonWidth(View row) {
        if (!(row instanceof ViewGroup) || ((ViewGroup) row).getChildCount() < 2) {
            return 0;
        }
        // The first child is the button behind, so its laid-out width is how far the front may
        // slide.
        return ((ViewGroup) row).getChildAt(0).getWidth();
    }

    /**
     * The caller must pass a ViewGroup; the last child is the one drawn on top.
     */
    private static View front(View row) {
        ViewGroup group = (ViewGroup) row;
        return group.getChildAt(group.getChildCount() - 1);
    }

    private static void slide(View row, float to) {
        if (row instanceof ViewGroup && ((ViewGroup) row).getChildCount() > 1) {
            front(row).animate().translationX(to).setDuration(150).start();
        }
    }
}
