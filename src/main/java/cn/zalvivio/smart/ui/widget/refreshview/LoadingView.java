/*
 * A custom view that draws a rotating arc in a fixed colour over an inflated image layout, growing
 * and shrinking the arc while an inner image fades as it lengthens. startAnim() notes the start
 * time, cancels any earlier timer and starts a java.util.Timer. Every 15 ms, on its own thread,
 * the timer's task moves the shared angle fields and asks for a redraw, and onDraw() paints from
 * those fields on the UI thread. Once 10 seconds have passed the task stops and posts to a
 * main-looper handler, which calls the timeout listener and cancels the timer.
 */
package cn.zalvivio.smart.ui.widget.refreshview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.zalvivio.smart.R;

import java.util.Timer;
import java.util.TimerTask;

public class LoadingView extends RelativeLayout {

    //圆弧颜色
    private int mArcColor = Color.parseColor("#ff10a891");
    private ImageView mOutView;
    private ImageView mIvEye;
    private boolean isRefreshing;//标记是否刷新
    private int minStartAngle = -91;//旋转起始角度
    private int minSweepAngle = 2;//外圈扫过的角度
    private int maxSweepAngle = 90;//外圈扫过的角度
    /**
     * Live arc angles in degrees: the timer thread advances them, onDraw reads them, and onDraw
     * sets them to 0 and 360 whenever isRefreshing is false.
     */
    private int startAngle = minStartAngle;
    private int sweepAngle = minSweepAngle;
    /**
     * Degrees added to the sweep each tick, negated whenever the sweep hits its 2 or 90 bound.
     */
    private int OFFSET = 5;
    /**
     * Milliseconds between timer ticks.
     */
    private int ANIMATION_TIME = 15;

    private Paint mArcPaint;
    private RectF mOutRectF;
    private Timer timer;
    private TimerTask timerTask;
    private RelativeLayout mRlRoot;
    /**
     * Start of the current run; the 10-second timeout counts from here.
     */
    private long startTimeMills;
    private LoadingTimeOutListener mLoadingTimeOutListener;

    public LoadingView(Context context) {
        super(context);
        init(context);
    }

    public LoadingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * 初始化
     *
     * @param context
     */
    public void init(Context context) {
        // Needed for a RelativeLayout to receive onDraw calls.
        setWillNotDraw(false);
        // Inflated into this view, so iv_out, iv_eye and root are looked up among its children.
        View view = View.inflate(context, R.layout.view_refresh, this);
        mRlRoot = (RelativeLayout) view.findViewById(R.id.root);
        mIvEye = (ImageView) view.findViewById(R.id.iv_eye);
        mOutView = (ImageView) view.findViewById(R.id.iv_out);
        mArcPaint = new Paint();
        mArcPaint.setAntiAlias(true);      //抗锯齿 
        mArcPaint.setColor(mArcColor);        //画笔颜色 
        mArcPaint.setStyle(Paint.Style.STROKE);      //画笔风格 
        mArcPaint.setStrokeWidth(6);     //画笔宽度 
        mOutRectF = new RectF();

        // Bound to the main looper, so the timeout listener runs on the UI thread rather than the
        // timer thread.
        mThirdHandler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (mLoadingTimeOutListener != null)
                    mLoadingTimeOutListener.timeOut();
                stopAnim();
            }
        };
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mOutView != null) {
            int w = mRlRoot.getMeasuredWidth();
            int h = mRlRoot.getMeasuredHeight();
            int outW = mOutView.getMeasuredWidth();
            int outH = mOutView.getMeasuredHeight();
            // The arc box is the outer image's box centred in the root and inset by the magnitude
            // of OFFSET, which is 5 or -5. For example, root 200 and image 100 with OFFSET 5 give top
            // 55 and bottom 145.
            mOutRectF.left = w / 2 - outW / 2 + Math.abs(OFFSET);
            mOutRectF.top = h / 2 - outH / 2 + Math.abs(OFFSET);
            mOutRectF.right = w / 2 + outW / 2 - Math.abs(OFFSET);
            mOutRectF.bottom = h / 2 + outH / 2 - Math.abs(OFFSET);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isRefreshing) {
            drawArc(canvas);
            // Alpha runs from about 0.98 at a 2-degree sweep down to 0.3 at 90 degrees.
            mIvEye.setAlpha(1-sweepAngle * 1.0f / maxSweepAngle * 0.7f);
        } else {
            // Outside a run, the arc becomes a closed 360-degree ring.
            startAngle = 0;
            sweepAngle = 360;
            drawArc(canvas);
        }
    }

    private void drawArc(Canvas canvas) {
        canvas.drawArc(mOutRectF, startAngle, sweepAngle, false, mArcPaint);
    }

    private void startOutAnim() {
        // 通过定时器执行延迟操作
        timer = new Timer();
        // 要执行的任务
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Worked trace: rotation advances 10 degrees per tick while the sweep goes 2, 7,
                // 12 ... 87, then 92 is clamped to 90. At 90 the step turns to -5 and the sweep
                // falls back to 2, about 18 ticks each way.
                startAngle += 10;
                sweepAngle += OFFSET;

                if (sweepAngle >= maxSweepAngle) {
                    sweepAngle = maxSweepAngle;
                }
                if (sweepAngle <= minSweepAngle) {
                    sweepAngle = minSweepAngle;
                }
                if (sweepAngle == maxSweepAngle || sweepAngle == minSweepAngle) {
                    OFFSET = -OFFSET;
                }

                // After 10 seconds, this task stops ticking and the listener is called once on the
                // main thread by the handler, which also cancels the timer.
                if ((System.currentTimeMillis() - startTimeMills) >= 10000) {
                    cancel();
                    mThirdHandler.sendEmptyMessage(1);
                }

                // Called from the timer thread, hence postInvalidate instead of invalidate.
                postInvalidate();
            }
        };
        // Delay 0, period ANIMATION_TIME.
        timer.schedule(timerTask, 0, ANIMATION_TIME);
    }

    private void stopOutAnim() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    public void startAnim() {
        startTimeMills = System.currentTimeMillis();
        // Stops any earlier timer first so two tasks never advance the angles together.
        stopAnim();

        startAngle = minStartAngle;
        sweepAngle = minSweepAngle;
        isRefreshing = true;
        startOutAnim();
    }

    public void stopAnim() {
        stopOutAnim();
    }

    /**
     * Only switches to the full-ring drawing; a running timer keeps going until stopAnim.
     */
    public void reset() {
        isRefreshing = false;
        invalidate();
    }

    Handler mThirdHandler;


    public interface LoadingTimeOutListener {
        void timeOut();
    }

    public void setLoadingTimeOutListener(LoadingTimeOutListener mLoadingTimeOutListener) {
        this.mLoadingTimeOutListener = mLoadingTimeOutListener;
    }


}
