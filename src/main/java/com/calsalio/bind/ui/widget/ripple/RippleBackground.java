/*
 * Puts three full-size circle views behind the layout's children and runs them in one AnimatorSet.
 * Each circle grows from 20 to 100 percent scale while fading from 0.6 alpha to 0, repeating every
 * 3 seconds. The starts are staggered by a third of a cycle, so a new ring begins every second.
 * The running flag makes start and stop no-ops when repeated, and the circles are shown only while
 * running.
 */
package com.calsalio.bind.ui.widget.ripple;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Circles that grow out of the middle and fade, one after another, while a device binds. The
 * layout's own children sit on top of them.
 */
public class RippleBackground extends RelativeLayout {
    private static final int RIPPLES = 3;
    private static final int DURATION = 3000;
    private final List<View> ripples = new ArrayList<>();
    private AnimatorSet animatorSet;
    private boolean running;

    public RippleBackground(Context context) {
        this(context, null);
    }

    public RippleBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#2FB5F0"));
        List<Animator> animators = new ArrayList<>();
        for (int i = 0; i < RIPPLES; i++) {
            View ripple = new RippleView(context, paint);
            ripple.setVisibility(INVISIBLE);
            // Index 0 places each circle beneath the layout's children, including children
            // inflated from XML later, which are appended after these.
            addView(ripple, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            ripples.add(ripple);
            // i * 3000 / 3 gives delays of 0, 1000 and 2000 ms; the cast to long comes before the
            // multiply, so the arithmetic is done in long.
            long delay = (long) i * DURATION / RIPPLES;
            animators.add(repeat(ObjectAnimator.ofFloat(ripple, "scaleX", 0.2f, 1f), delay));
            animators.add(repeat(ObjectAnimator.ofFloat(ripple, "scaleY", 0.2f, 1f), delay));
            animators.add(repeat(ObjectAnimator.ofFloat(ripple, "alpha", 0.6f, 0f), delay));
        }
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
    }

    private static Animator repeat(ObjectAnimator a, long delay) {
        // Each animator repeats by itself, and the start delay applies only before its first run,
        // so the stagger between circles holds across every repeat.
        a.setRepeatCount(ValueAnimator.INFINITE);
        a.setRepeatMode(ValueAnimator.RESTART);
        a.setDuration(DURATION);
        a.setStartDelay(delay);
        return a;
    }

    public void startRippleAnimation() {
        if (running) {
            return;
        }
        for (View ripple : ripples) {
            ripple.setVisibility(VISIBLE);
        }
        animatorSet.start();
        running = true;
    }

    public void stopRippleAnimation() {
        if (!running) {
            return;
        }
        // end jumps every animator to its end value, scale 1 and alpha 0, before the circles are
        // hidden.
        animatorSet.end();
        for (View ripple : ripples) {
            ripple.setVisibility(INVISIBLE);
        }
        running = false;
    }

    private static class RippleView extends View {
        private final Paint paint;

        RippleView(Context context, Paint paint) {
            super(context);
            this.paint = paint;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The radius is half the smaller side, so the unscaled circle just fits the view; the
            // shared Paint gives every circle the same colour.
            float r = Math.min(getWidth(), getHeight()) / 2f;
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, paint);
        }
    }
}
