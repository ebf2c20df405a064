/*
 * Draws a round radar with three rings and a beam that sweeps once for each startScan, and reports
 * scan progress to a listener. startScan runs a ValueAnimator from 0 to 360 degrees over TURN. On
 * each frame it stores the angle in degree, redraws, and hands the listener every sector boundary
 * passed so far, counting them with scanned. Each frame reads setMaxScanItemCount and
 * setScanningListener as they stand, and detaching the view cancels the turn.
 */
package com.calsalio.newbind.ui.third.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Radar face: rings and a sweeping beam. While it scans, the beam's turn is split into one
 * sector per target; each sector reached is reported, and the end of a turn reports success.
 */
public class RadarView extends View {
    /**
     * Length of one turn, in milliseconds.
     */
    private static final long TURN = 2000;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint beamPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private IScanningListener scanningListener;
    private int maxScanItemCount;
    /**
     * Sectors already reported in this turn; startScan resets it, so each position is reported
     * once per turn.
     */
    private int scanned;
    /**
     * Current beam angle, 0 to 360, which onDraw reads.
     */
    private float degree;
    private ValueAnimator animator;

    public interface IScanningListener {
        void onScanning(int position, float degree);

        void onScanSuccess();
    }

    public RadarView(Context context) {
        this(context, null);
    }

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2);
        ringPaint.setColor(Color.parseColor("#662FB5F0"));
        beamPaint.setColor(Color.parseColor("#552FB5F0"));
    }

    public void setScanningListener(IScanningListener scanningListener) {
        this.scanningListener = scanningListener;
    }

    public void setMaxScanItemCount(int maxScanItemCount) {
        this.maxScanItemCount = maxScanItemCount;
    }

    /**
     * Starts a turn; does nothing while one is running.
     */
    public void startScan() {
        if (animator != null && animator.isRunning()) {
            return;
        }
        scanned = 0;
        animator = ValueAnimator.ofFloat(0, 360);
        animator.setDuration(TURN);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                degree = (Float) animation.getAnimatedValue();
                invalidate();
                // Without targets or a listener the turn only redraws; this guard also keeps the
                // division below from dividing by zero.
                if (maxScanItemCount <= 0 || scanningListener == null) {
                    return;
                }
                // Example: 4 targets give 90° sectors, reported at 0, 90, 180 and 270. The while
                // loop catches up when one frame jumps past several boundaries.
                float sector = 360f / maxScanItemCount;
                while (scanned < maxScanItemCount && degree >= scanned * sector) {
                    scanningListener.onScanning(scanned, scanned * sector);
                    scanned++;
                }
                // The last frame of the linear turn carries 360, which ends the scan.
                if (degree >= 360) {
                    scanningListener.onScanSuccess();
                }
            }
        });
        animator.start();
    }

    /**
     * The radar's height: its width, since the face is round and the group lays it out square.
     */
    public int getmHeight() {
        return getMeasuredWidth();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            // Stops frames, and with them listener calls, once the view leaves the window.
            animator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getmHeight() / 2f;
        float r = Math.min(cx, cy);
        // Rings at a third, two thirds and the full radius.
        for (int i = 1; i <= 3; i++) {
            canvas.drawCircle(cx, cy, r * i / 3, ringPaint);
        }
        // Canvas angles start at 3 o'clock, so degree - 90 puts 0 at 12 o'clock. The 30° wedge
        // ends there and trails behind the clockwise sweep.
        canvas.drawArc(cx - r, cy - r, cx + r, cy + r, degree - 90 - 30, 30, true, beamPaint);
    }
}
