/*
 * Subclasses supply columns, item counts and texts, while the base measures, draws and handles
 * touch. mCurrent holds each column's selected index and is created on first use with
 * getColumnCount() entries; mTouchColumn and mOffset hold the dragged column and its vertical
 * drag. A down picks the column from x, each move adds to the offset and redraws, and up or cancel
 * rounds the offset to whole rows, clamps the index, resets the drag and calls onItemSelected only
 * when the index changed. The listener gets drag states and offsets, while reporting
 * onWheelSelected is left to subclasses.
 */
package cn.zalvivio.smart.ui.widget.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Base of the wheel pickers: one or more columns of text items, the selected item of each column
 * in the middle row. Dragging a column up or down scrolls it; on release it settles on the nearest
 * item and the subclass reports the selection.
 */
public abstract class AbstractWheelPicker extends View {
    /**
     * Values passed to onWheelScrollStateChanged.
     */
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;

    public interface OnWheelChangeListener {
        /**
         * @param scrollOffsetY offset of the dragged column from its selected item, px
         * @param moveLength    the last move, px
         */
        void onWheelScrolling(float scrollOffsetY, float moveLength);

        void onWheelSelected(int index, String data);

        void onWheelScrollStateChanged(int state);
    }

    protected OnWheelChangeListener mListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Requested visible rows; rows() makes the drawn count odd.
     */
    private int mItemCount = 5;
    private int mItemSpace;
    private int mTextColor = Color.GRAY;
    private int mCurrentTextColor = Color.BLACK;
    /**
     * The array is never resized, so the column count must not change after first use.
     */
    private int[] mCurrent;
    /**
     * -1 when no column is being dragged.
     */
    private int mTouchColumn = -1;
    private float mLastY;
    /**
     * Positive when dragged down, which brings earlier items toward the middle.
     */
    private float mOffset;

    public AbstractWheelPicker(Context context) {
        this(context, null);
    }

    public AbstractWheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        mItemSpace = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    protected abstract int getColumnCount();

    /** Number of items of a column. */
    protected abstract int getDataSize(int column);

    protected abstract String getItemText(int column, int index);

    /** Called when a column settles on a new item. */
    protected abstract void onItemSelected(int column, int index);

    protected int getCurrentItem(int column) {
        return current()[column];
    }

    /** Visible rows; an even count shows one more. */
    public void setItemCount(int count) {
        mItemCount = Math.max(1, count);
        requestLayout();
    }

    public void setItemSpace(int space) {
        mItemSpace = space;
        requestLayout();
    }

    public void setTextSize(int size) {
        mPaint.setTextSize(size);
        requestLayout();
    }

    public void setTextColor(int color) {
        mTextColor = color;
        invalidate();
    }

    public void setCurrentTextColor(int color) {
        mCurrentTextColor = color;
        invalidate();
    }

    public void setOnWheelChangeListener(OnWheelChangeListener listener) {
        mListener = listener;
    }

    private int[] current() {
        if (mCurrent == null) {
            mCurrent = new int[getColumnCount()];
        }
        return mCurrent;
    }

    private float unit() {
        // Height of one row, e.g. 48 px text plus 24 px space gives 72.
        return mPaint.getTextSize() + mItemSpace;
    }

    private int rows() {
        // Rounds an even count up to odd so one row sits in the middle: 4 gives 5, 5 stays 5.
        return mItemCount / 2 * 2 + 1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float columnWidth = 0;
        for (int c = 0; c < getColumnCount(); c++) {
            for (int i = 0; i < getDataSize(c); i++) {
                columnWidth = Math.max(columnWidth, mPaint.measureText(getItemText(c, i)));
            }
        }
        // The widest item text of all columns plus one text size of margin on each side, times the
        // columns, e.g. widest 40 px at text size 48 with 2 columns gives (40+96)*2 = 272 plus
        // padding.
        int width = (int) ((columnWidth + 2 * mPaint.getTextSize()) * getColumnCount()) + getPaddingLeft() + getPaddingRight();
        // E.g. 5 rows of 72 px give 360 plus padding.
        int height = (int) (rows() * unit()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int columns = getColumnCount();
        float columnWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) columns;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // drawText takes a baseline, so this shift puts the text's vertical middle on y.
        float baseline = -(mPaint.descent() + mPaint.ascent()) / 2;
        for (int c = 0; c < columns; c++) {
            float offset = c == mTouchColumn ? mOffset : 0;
            float x = getPaddingLeft() + columnWidth * c + columnWidth / 2;
            // One extra row on each side keeps items sliding in during a drag drawn, e.g. 5 rows
            // draw r from -3 to 3.
            for (int r = -rows() / 2 - 1; r <= rows() / 2 + 1; r++) {
                int index = current()[c] + r;
                // Indexes past either end are skipped, so the ends of a column show blank rows.
                if (index < 0 || index >= getDataSize(c)) {
                    continue;
                }
                float y = centerY + r * unit() + offset;
                // The highlight goes to whichever item is within half a row of the middle, so it
                // follows the drag.
                boolean selected = Math.abs(y - centerY) < unit() / 2;
                mPaint.setColor(selected ? mCurrentTextColor : mTextColor);
                canvas.drawText(getItemText(c, index), x, y + baseline, mPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                int width = Math.max(1, getWidth());
                // Column from x, e.g. width 300, 2 columns, x 200 gives 200*2/300 = 1; the max(1,
                // width) guard avoids dividing by zero.
                mTouchColumn = Math.max(0, Math.min(getColumnCount() - 1, (int) (event.getX() * getColumnCount() / width)));
                mLastY = event.getY();
                mOffset = 0;
                if (mListener != null) {
                    mListener.onWheelScrollStateChanged(SCROLL_STATE_DRAGGING);
                }
                // Keeps scrolling parents from taking the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Each move is measured from the last event, and mOffset sums them.
                float move = event.getY() - mLastY;
                mLastY = event.getY();
                mOffset += move;
                if (mListener != null) {
                    mListener.onWheelScrolling(mOffset, move);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // An up or cancel without a preceding down has no column to settle.
                if (mTouchColumn >= 0) {
                    settle(mTouchColumn);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void settle(int column) {
        // E.g. dragging up by 150 px with a 72 px row gives round(2.08) = 2 items forward.
        int steps = Math.round(-mOffset / unit());
        // Clamped to the column, e.g. hour 22 plus 3 steps of 24 hours gives 23.
        int index = Math.max(0, Math.min(getDataSize(column) - 1, current()[column] + steps));
        mOffset = 0;
        mTouchColumn = -1;
        invalidate();
        if (mListener != null) {
            mListener.onWheelScrollStateChanged(SCROLL_STATE_IDLE);
        }
        // An unchanged index makes no selection call, though the idle state was already reported.
        if (index != current()[column]) {
            current()[column] = index;
            onItemSelected(column, index);
        }
    }
}
