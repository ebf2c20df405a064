/*
 * Draws its sections as equal-height slots from top to bottom inside the padding, letters centred
 * and images as squares, and turns a vertical touch into the index of the slot under the finger. A
 * section is reported only when the finger enters a different slot; lifting or cancelling resets
 * this so the next touch reports again. The float view, if set, is shown while touching and hidden
 * when the gesture ends.
 */
package com.calsalio.hetloginuisdk.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.calsalio.hetloginuisdk.ui.sections.EasyImageSection;
import com.calsalio.hetloginuisdk.ui.sections.EasySection;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical index of a list: letters and images one under another; touching one reports its
 * section and shows the float view until the finger lifts.
 */
public class EasyRecyclerViewSidebar extends View {

    public interface OnTouchSectionListener {
        void onTouchImageSection(int sectionIndex, EasyImageSection imageSection);

        void onTouchLetterSection(int sectionIndex, EasySection letterSection);
    }

    /**
     * 12sp dark grey text, centred on the x passed to drawText.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Its own copy of the sections; setSections replaces its contents.
     */
    private final List<EasySection> mSections = new ArrayList<>();
    private OnTouchSectionListener mListener;
    private View mFloatView;
    /**
     * Slot currently under the finger, -1 when none.
     */
    private int mTouched = -1;

    public EasyRecyclerViewSidebar(Context context) {
        this(context, null);
    }

    public EasyRecyclerViewSidebar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.DKGRAY);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
    }

    public void setFloatView(View floatView) {
        mFloatView = floatView;
        // Must not be null; it starts hidden until a touch.
        mFloatView.setVisibility(INVISIBLE);
    }

    public void setSections(List<EasySection> sections) {
        mSections.clear();
        if (sections != null) {
            mSections.addAll(sections);
        }
        invalidate();
    }

    public void setOnTouchSectionListener(OnTouchSectionListener listener) {
        mListener = listener;
    }

    private float itemHeight() {
        // A height of 560 with 10 px padding top and bottom and 27 sections gives about 20 px per
        // slot.
        return mSections.isEmpty() ? 0 : (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / mSections.size();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float h = itemHeight();
        float x = getWidth() / 2f;
        for (int i = 0; i < mSections.size(); i++) {
            float top = getPaddingTop() + i * h;
            EasySection s = mSections.get(i);
            if (s instanceof EasyImageSection) {
                // The bitmap is decoded from resources on every draw.
                Bitmap bm = BitmapFactory.decodeResource(getResources(), ((EasyImageSection) s).resId);
                if (bm != null) {
                    // The square fits both the slot height and the view width and sits at the top
                    // of its slot.
                    int size = (int) Math.min(h, getWidth());
                    int left = (int) (x - size / 2f);
                    canvas.drawBitmap(bm, null, new Rect(left, (int) top, left + size, (int) top + size), mPaint);
                }
            } else {
                // Centres the text vertically: with ascent -11 and descent 3 the baseline is 4 px
                // below the slot middle.
                float baseline = top + h / 2f - (mPaint.descent() + mPaint.ascent()) / 2f;
                canvas.drawText(s.letter, x, baseline, mPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mSections.isEmpty()) {
            // With no sections, touches get the default View handling.
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // y = 95 with 10 px top padding and 20 px slots gives slot 4; points above or
                // below are clamped to the first or last slot.
                int index = (int) ((event.getY() - getPaddingTop()) / itemHeight());
                index = Math.max(0, Math.min(mSections.size() - 1, index));
                if (index != mTouched) {
                    mTouched = index;
                    if (mFloatView != null) {
                        mFloatView.setVisibility(VISIBLE);
                    }
                    report(index);
                }
                // Consuming the down event keeps the rest of the gesture coming to this view.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTouched = -1;
                if (mFloatView != null) {
                    mFloatView.setVisibility(INVISIBLE);
                }
                return true;
            default:
                return true;
        }
    }

    private void report(int index) {
        if (mListener == null) {
            return;
        }
        EasySection s = mSections.get(index);
        // EasyImageSection extends EasySection, so the image check must come first.
        if (s instanceof EasyImageSection) {
            mListener.onTouchImageSection(index, (EasyImageSection) s);
        } else {
            mListener.onTouchLetterSection(index, s);
        }
    }
}
