/*
 * Draws four circles in a 2x2 grid and runs a pulse clockwise around it: top-left, top-right,
 * bottom-right, bottom-left. At any moment one ball (the current one) shrinks from 1.5x to normal
 * size while fading from the foreground grey to the normal grey. Over the same time the next ball
 * grows and brightens. All other balls are drawn at normal size in normalColor. The animator
 * update listeners write the shared colors and scaleFloats arrays and call postInvalidate, and
 * draw reads those arrays. Each repeat of the shrink animator moves the current index on by one,
 * wrapping 3 to 0.
 */
package com.calsalio.ui.sdk.avloading;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.Iterator;

public class BallGridPulseIndicator extends Indicator {
    /**
     * Base scale; the pulse peaks at 1.5 times this value.
     */
    public final static float SCALE = 1.0f;
    /**
     * Grid index, 0 to 3, of the ball that is currently shrinking.
     */
    private int ballInAnimator = 0;
    /**
     * Radius in pixels of every circle before any scaling.
     */
    private int primaryRadius = 15;

    /**
     * Circle centres, cached on the first draw in clockwise order, so index + 1 is always the
     * clockwise neighbour.
     */
    private ArrayList<FloatPoint> centerOf4Circles = new ArrayList<>(4);

    /**
     * Gap in pixels between the edges of neighbouring circles; centre to centre is 2 * 15 + 21 =
     * 51.
     */
    private int lineSpacing = 21;

    /**
     * Slot 0 holds the current ball's colour and slot 1 holds the next ball's colour.
     */
    int colors[] = {foreColor, foreColor, foreColor, foreColor};
    /**
     * Slot 0 holds the current ball's scale and slot 1 holds the next ball's scale.
     */
    float scaleFloats[] = {SCALE, SCALE, SCALE, SCALE};

    /**
     * Duration in milliseconds of one hop from one ball to the next.
     */
    public final static int HOP_DURATION = 500;

    /**
     * Runs only on the first draw, so size changes after that do not move the cached centres. The
     * x origin uses the width and the y origin the height, so the grid is centred in the view.
     */
    private void predictPosition() {
        if (!centerOf4Circles.isEmpty())
            return;

        // lineSpacing / 2 is integer division, so the offset is 15 + 10 = 25, and the two columns
        // sit at centre - 25 and centre + 26.
        float x1 = getWidth() / 2 - (primaryRadius + lineSpacing / 2);
        float y1 = getHeight() / 2 - (primaryRadius + lineSpacing / 2);

        for (int j = 0; j < 2; j++) {

            float x2 = x1 + primaryRadius * 2 * j + lineSpacing * j;
            float y2 = y1;
            FloatPoint firstLineFloatPoint = new FloatPoint(x2, y2);
            centerOf4Circles.add(firstLineFloatPoint);
        }

        // Counts j down so the bottom row is added right then left, which keeps the list in
        // clockwise order.
        for (int j = 1; j >= 0; j--) {
            float x2 = x1 + primaryRadius * 2 * j + lineSpacing * j;
            float y2 = y1 + primaryRadius * 2  + lineSpacing;
            FloatPoint sencondLineFloatPoint = new FloatPoint(x2, y2);
            centerOf4Circles.add(sencondLineFloatPoint);
        }


    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        predictPosition();
        // Index of the ball after the current one, wrapping around: current 3 gives 0, current 1
        // gives 2.
        int ballInCount = ballInAnimator + 1 > 3 ? 0 : ballInAnimator + 1;
        Iterator<FloatPoint> pointIterator = centerOf4Circles.iterator();
        // Loops exactly four times, matching the four points added by predictPosition.
        for (int index = 0; index < 4; index++) {
            // save and restore keep each ball's translate and scale from carrying over to the next
            // ball.
            canvas.save();
            FloatPoint floatPoint = pointIterator.next();
            // Moves the origin to the ball's centre so the circle is drawn at (0, 0) and the scale
            // grows around its centre.
            canvas.translate(floatPoint.getX(), floatPoint.getY());
            if (index == ballInAnimator) {
                paint.setColor(colors[0]);
                canvas.scale(scaleFloats[0], scaleFloats[0]);
            } else if (index == ballInCount) {
                paint.setColor(colors[1]);
                canvas.scale(scaleFloats[1], scaleFloats[1]);
            } else {
                paint.setColor(normalColor);
            }
            canvas.drawCircle(0, 0, primaryRadius, paint);
            canvas.restore();
        }
    }

    @Override
    public ArrayList<ValueAnimator> onCreateAnimators() {
        ArrayList<ValueAnimator> animators = new ArrayList<>();
        // Shrink animator for the current ball, 1.5 down to 1.0, repeating forever.
        ValueAnimator scaleAnim0_1 = ValueAnimator.ofFloat(SCALE * 1.5f, SCALE);
        scaleAnim0_1.setDuration(HOP_DURATION);
        scaleAnim0_1.setRepeatCount(ValueAnimator.INFINITE);
        scaleAnim0_1.setStartDelay(0);
        addUpdateListener(scaleAnim0_1, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                scaleFloats[0] = (float) animator.getAnimatedValue();
                postInvalidate();
            }
        });

        // Grow animator for the next ball, 1.0 up to 1.5. It has the same timing as the shrink, so
        // when the index advances the grown ball becomes the current one, still at 1.5.
        ValueAnimator scaleAnim1_0 = ValueAnimator.ofFloat(SCALE, SCALE * 1.5f);
        scaleAnim1_0.setDuration(HOP_DURATION);
        scaleAnim1_0.setRepeatCount(ValueAnimator.INFINITE);
        scaleAnim1_0.setStartDelay(0);
        addUpdateListener(scaleAnim1_0, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                scaleFloats[1] = (float) animator.getAnimatedValue();
                postInvalidate();
            }
        });

        /**balls' index change*/
        scaleAnim0_1.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                // Moves the current ball one step clockwise at each repeat; the first cycle uses
                // index 0.
                ballInAnimator++;
                if (ballInAnimator > 3)
                    ballInAnimator = 0;
            }
        });

        // Only the red channels are read; the animated value is applied as a grey with equal red,
        // green and blue.
        int MAX = Color.red(foreColor);
        int MIN = Color.red(normalColor);
        // Example: foreground red 200 and normal red 100. Slot 0 then runs 200 -> 100
        // and slot 1 runs 100 -> 200.
        final ValueAnimator colorAnim01 = ValueAnimator.ofFloat(MAX, MIN);
        colorAnim01.setDuration(HOP_DURATION);
        colorAnim01.setRepeatCount(ValueAnimator.INFINITE);
        colorAnim01.setStartDelay(0);
        addUpdateListener(colorAnim01, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float factor = (float) valueAnimator.getAnimatedValue();
                // The cast truncates, so an animated value of 150.7 gives 150.
                int color = (int) factor;
                colors[0] = Color.argb(255, color, color, color);
                postInvalidate();
            }

        });

        final ValueAnimator colorAnim10 = ValueAnimator.ofFloat(MIN, MAX);
        colorAnim10.setDuration(HOP_DURATION);
        colorAnim10.setRepeatCount(ValueAnimator.INFINITE);
        colorAnim10.setStartDelay(0);
        addUpdateListener(colorAnim10, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float factor = (float) valueAnimator.getAnimatedValue();
                int color = (int) factor;
                colors[1] = Color.argb(255, color, color, color);
                postInvalidate();
            }

        });

        animators.add(scaleAnim1_0);
        animators.add(scaleAnim0_1);
        animators.add(colorAnim01);
        animators.add(colorAnim10);
        return animators;
    }

    /**
     * Mutable holder for one circle centre in view pixels.
     */
    class FloatPoint {
        float x;
        float y;

        public FloatPoint(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public float getX() {
            return x;
        }

        public void setX(float x) {
            this.x = x;
        }

        public float getY() {
            return y;
        }

        public void setY(float y) {
            this.y = y;
        }

        public void set(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }
}
