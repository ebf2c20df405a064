/*
 * Draws a full background ring, an arc from the top that covers the shown percentage, and that
 * percentage as a whole number in the centre. setProgress animates the float value shown toward
 * the clamped target over 300 ms and redraws on each frame. onDestroy drops the listener and
 * cancels the animation.
 */
package com.calsalio.bind.ui.widget.progressbar;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Scan progress ring with the percentage in its middle; a new value is reached in a short
 * animation.
 */
public class BindProgressBar extends View {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * The value currently drawn. It lags the last target while an animation runs, and each new
     * animation starts from it, so an interrupted animation continues without a jump.
     */
    private float shown;
    private ValueAnimator animator;

    public BindProgressBar(Context context) {
        this(context, null);
    }

    public BindProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(6 * density);
        ringPaint.setColor(Color.parseColor("#E0E0E0"));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(6 * density);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(Color.parseColor("#2FB5F0"));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(24 * density);
        textPaint.setColor(Color.parseColor("#2FB5F0"));
    }

    /**
     * progress in percent, 0..100.
     */
    public void setProgress(int progress) {
        // Clamps to 0..100: for example, 130 animates to 100 and -5 animates to 0.
        float target = Math.max(0, Math.min(100, progress));
        if (animator != null) {
            // Cancelling first stops two animators from writing shown at the same time.
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(shown, target);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                shown = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    /**
     * Stops a running animation; the screen is going away.
     */
    public void onDestroy() {
        if (animator != null) {
            animator.removeAllUpdateListeners();
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = ringPaint.getStrokeWidth();
        // The stroke is centred on the oval's edge, so shrinking the diameter by one stroke width
        // keeps the ring inside the view. For example, a 200 by 150 view with a 12 px stroke gets
        // a 138 px circle with left 31 and top 6, centred at (100, 75).
        float size = Math.min(getWidth(), getHeight()) - stroke;
        float left = (getWidth() - size) / 2;
        float top = (getHeight() - size) / 2;
        oval.set(left, top, left + size, top + size);
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        // Starts at -90 degrees, the top, and sweeps clockwise; a shown value of 40 sweeps 144
        // degrees.
        canvas.drawArc(oval, -90, 360 * shown / 100, false, arcPaint);
        // Moving the baseline by half of ascent plus descent centres the text vertically, instead
        // of leaving it sitting on the midline.
        float y = getHeight() / 2 - (textPaint.descent() + textPaint.ascent()) / 2;
        // The int cast truncates, so 39.9 shows as 39%.
        canvas.drawText((int) shown + "%", getWidth() / 2, y, textPaint);
    }
}
