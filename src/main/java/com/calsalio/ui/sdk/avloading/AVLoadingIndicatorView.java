/*
 * Hosts an Indicator drawable, always a BallGridPulseIndicator, and drives it through the View
 * lifecycle. The constructor registers the view as the drawable's callback, onSizeChanged sizes
 * the drawable to the padded content area, and onDraw paints it shifted by the padding. The view
 * stops the animation on hide and again on detach.
 */
package com.calsalio.ui.sdk.avloading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * View that draws a BallGridPulseIndicator; show() starts it, hide() stops and hides it.
 */
public class AVLoadingIndicatorView extends View {

    private Indicator mIndicator;

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mIndicator = new BallGridPulseIndicator();
        mIndicator.setCallback(this);
    }

    public void show() {
        setVisibility(VISIBLE);
        mIndicator.start();
    }

    public void hide() {
        mIndicator.stop();
        setVisibility(GONE);
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Returning true for the indicator lets its invalidateSelf calls redraw this view.
        return who == mIndicator || super.verifyDrawable(who);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The drawable's bounds are the content box without padding; onDraw supplies the offset by
        // translating the canvas.
        mIndicator.setBounds(0, 0, w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        mIndicator.draw(canvas);
        canvas.restoreToCount(count);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping here ends the animators when the view leaves the window, so they do not keep
        // running while it is detached.
        mIndicator.stop();
        super.onDetachedFromWindow();
    }
}
