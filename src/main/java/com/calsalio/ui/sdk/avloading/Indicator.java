/*
 * Base class for animated loading drawables. A subclass paints one frame with draw(Canvas, Paint)
 * and returns its ValueAnimators from onCreateAnimators, which start calls only while none are
 * held, so the list is built once and kept. Update listeners registered through addUpdateListener
 * are stored per animator and attached on each start; stop strips all listeners and ends the
 * animators, and the next start reattaches the listeners from the map. Alpha and colour filter go
 * to the single shared Paint used for every frame.
 */
package com.calsalio.ui.sdk.avloading;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Animated drawable: a subclass draws one frame and supplies the animators that drive it.
 * The colours are set here, before a subclass's own fields are initialised.
 */
public abstract class Indicator extends Drawable implements Animatable {

    protected int foreColor = Color.WHITE;
    protected int normalColor = Color.rgb(0x88, 0x88, 0x88);

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Map<ValueAnimator, ValueAnimator.AnimatorUpdateListener> mUpdateListeners = new HashMap<>();
    private ArrayList<ValueAnimator> mAnimators;

    public Indicator() {
        mPaint.setStyle(Paint.Style.FILL);
        // The paint takes foreColor only once, here; later changes to foreColor do not reach it.
        mPaint.setColor(foreColor);
    }

    public abstract void draw(Canvas canvas, Paint paint);

    public abstract ArrayList<ValueAnimator> onCreateAnimators();

    @Override
    public void draw(Canvas canvas) {
        // The framework entry point passes the shared paint, so setAlpha and setColorFilter apply
        // to every subclass frame.
        draw(canvas, mPaint);
    }

    /**
     * The listener is attached when the animators start and removed when they stop.
     */
    public void addUpdateListener(ValueAnimator animator, ValueAnimator.AnimatorUpdateListener listener) {
        mUpdateListeners.put(animator, listener);
    }

    public void postInvalidate() {
        invalidateSelf();
    }

    public int getWidth() {
        return getBounds().width();
    }

    public int getHeight() {
        return getBounds().height();
    }

    @Override
    public void start() {
        if (mAnimators == null) {
            mAnimators = onCreateAnimators();
        }
        // If any animator has already started, start does nothing, so repeated calls do not attach
        // the listeners twice.
        if (isRunning()) {
            return;
        }
        for (ValueAnimator animator : mAnimators) {
            ValueAnimator.AnimatorUpdateListener listener = mUpdateListeners.get(animator);
            if (listener != null) {
                animator.addUpdateListener(listener);
            }
            animator.start();
        }
        invalidateSelf();
    }

    @Override
    public void stop() {
        if (mAnimators == null) {
            return;
        }
        for (ValueAnimator animator : mAnimators) {
            // This removes every update listener, not only the mapped ones; only those in the map
            // come back on the next start.
            animator.removeAllUpdateListeners();
            // end jumps each animator to its final value instead of leaving it mid-frame.
            animator.end();
        }
    }

    @Override
    public boolean isRunning() {
        if (mAnimators == null) {
            return false;
        }
        for (ValueAnimator animator : mAnimators) {
            // isStarted is already true during a start delay, so a staggered animator still counts
            // as running.
            if (animator.isStarted()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // The drawable reports itself as translucent whatever the current alpha is.
        return PixelFormat.TRANSLUCENT;
    }
}
