/*
 * Draws a round progress dial in the view's content area. A 270 degree track and a progress arc
 * share one bounding square, which is fitted to the smaller content side and inset by half the
 * stroke. setProgress clamps the value and redraws, and after both arcs are drawn an optional
 * OnCenterDraw receives the same geometry to draw on top.
 */
package cn.zalvivio.smart.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A 270 degree dial opening at the bottom: a grey track and a coloured arc for the progress
 * (0..100). After the arcs are drawn, OnCenterDraw may draw or show the centre.
 */
public class ArcProgress extends View {
    /**
     * Android measures angles clockwise from three o'clock, so the arc runs from lower left at
     * 135° to lower right at 405°, which is 45°, leaving the gap at the bottom.
     */
    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mProgress;
    private OnCenterDraw mOnCenterDraw;

    public interface OnCenterDraw {
        /**
         * @param rectF    the bounds of the arc
         * @param radius   the arc's radius
         * @param centerX  the centre, x
         * @param centerY  the centre, y
         * @param progress the progress shown, 0..100
         */
        void draw(Canvas canvas, RectF rectF, float radius, float centerX, float centerY, int progress);
    }

    public ArcProgress(Context context) {
        this(context, null);
    }

    public ArcProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArcProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 8 dp converted to pixels once and used for both strokes.
        float stroke = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setStrokeWidth(stroke);
        mTrackPaint.setStrokeCap(Paint.Cap.ROUND);
        // White with 0x33 alpha, so the track shows faintly behind the progress arc.
        mTrackPaint.setColor(0x33FFFFFF);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(stroke);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setColor(Color.WHITE);
    }

    /**
     * Values outside 0..100 are clamped.
     */
    public void setProgress(int progress) {
        // E.g. 120 becomes 100 and -5 becomes 0. invalidate schedules the redraw.
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setOnCenterDraw(OnCenterDraw onCenterDraw) {
        mOnCenterDraw = onCenterDraw;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = mTrackPaint.getStrokeWidth() / 2;
        // The smaller content side sets the circle, so the dial stays round in a non-square view.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        // Inset by half the stroke so the stroke stays inside the content box, e.g. 200 px with a
        // 24 px stroke gives a radius of 88.
        float radius = size / 2 - half;
        // The centre of the content box, which can differ from the view centre when the paddings
        // differ.
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        mRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawArc(mRect, START_ANGLE, SWEEP_ANGLE, false, mTrackPaint);
        // At 0 only the track is drawn.
        if (mProgress > 0) {
            // The sweep is a share of 270°, e.g. 50 gives 135°.
            canvas.drawArc(mRect, START_ANGLE, SWEEP_ANGLE * mProgress / 100f, false, mProgressPaint);
        }
        if (mOnCenterDraw != null) {
            // Called after both arcs, so anything it draws sits on top of them.
            mOnCenterDraw.draw(canvas, mRect, radius, cx, cy, mProgress);
        }
    }
}
