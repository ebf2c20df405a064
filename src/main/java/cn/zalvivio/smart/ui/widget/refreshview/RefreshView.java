/*
 * A spinner that inflates a layout holding an image and draws an arc over that image's bounds,
 * inset by OFFSET. A java.util.Timer ticks every 15 ms on a background thread, changes startAngle
 * and sweepAngle, and calls postInvalidate. onDraw then picks the plate, the moving arc or a full
 * ring from the drawPlate and isRefreshing flags. startAnim runs ticks that stop after 10 seconds
 * and notify the listener; startAnimAllTime runs ticks with no limit. stopAnim cancels the ticks,
 * refreshComplete shows the plate, and reset returns to the full ring.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.zalvivio.smart.R;

import java.util.Timer;
import java.util.TimerTask;

public class RefreshView extends LinearLayout {

    private Paint mArcPaint;
    private Paint mPlatePaint;
    private RelativeLayout mRlRoot;
    private ImageView mOutView;
    private RectF mOutRectF;
    private int mArcColor = Color.parseColor("#ff10a891");
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Angles are in degrees for Canvas.drawArc, where 0 points to the right. So -91 starts the arc
     * just past the top.
     */
    private  int minStartAngle = -91;
    private  int minSweepAngle =2;
    private  int maxSweepAngle =90;
    private int startAngle = minStartAngle;
    private int sweepAngle = minSweepAngle;
	/**
	 * Used for two things: the inset of the arc rectangle and the plate tick length, and the sweep
	 * step added on each tick. The tick flips its sign, so onLayout and drawPlate take the
	 * absolute value.
	 */
	private int OFFSET = 5;
    private int ANIMATION_TIME = 15;//单位：毫秒
    /**
     * Set true by both start methods and cleared only by reset. Because stopAnim leaves it true, a
     * stopped spinner shows a frozen arc rather than the full ring.
     */
    private boolean isRefreshing;
    private boolean drawPlate;
    private  LoadingTimeOutListener mLoadingTimeOutListener;
    /**
     * Set by startAnim only. The timed tick measures its 10 seconds from this value.
     */
    private  long startTimeMills;

    public RefreshView(Context context) {
        super(context);
        init(context);
    }

    public RefreshView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void init(Context context) {
        // ViewGroups skip onDraw by default, so without this call the arc would never be painted.
        setWillNotDraw(false);
        View view = inflate(context, R.layout.view_refresh, this);


        mRlRoot = (RelativeLayout) view.findViewById(R.id.root);
        mOutView = (ImageView) view.findViewById(R.id.iv_out);

        mArcPaint = new Paint();
        mArcPaint.setAntiAlias(true);
        mArcPaint.setColor(mArcColor);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeWidth(5.5f);

        mPlatePaint = new Paint();
        mPlatePaint.setAntiAlias(true);
        mPlatePaint.setColor(mArcColor);
        mPlatePaint.setStyle(Paint.Style.STROKE);
        mPlatePaint.setStrokeWidth(5.8f);

        mOutRectF = new RectF();
        // The handler is bound to the main looper, so the timeout's stopAnim runs on the UI thread
        // even though the message is sent from the Timer thread.
        mThirdHandler = new Handler(context.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                stopAnim();
            }
        };

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mOutView != null) {
            int rootWidth = mRlRoot.getMeasuredWidth();
            int rootHeight = mRlRoot.getMeasuredHeight();

            int outWidth = mOutView.getMeasuredWidth();
            int outHeight = mOutView.getMeasuredHeight();
            OFFSET = Math.abs(OFFSET);
            // For example, with a 200x200 root, a 100x100 image and OFFSET 5, the rectangle is 55
            // to 145 on both axes.
            mOutRectF.left = rootWidth / 2 - outWidth / 2 + OFFSET;
            mOutRectF.top = rootHeight / 2 - outHeight / 2 + OFFSET;
            mOutRectF.right = rootWidth / 2 + outWidth / 2 - OFFSET;
            mOutRectF.bottom = rootHeight / 2 + outHeight / 2 - OFFSET;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The plate takes priority even while isRefreshing is true, and its arc is drawn with zero
        // sweep. onDraw overwrites the angles here, which is why the start methods set them again.
        if (drawPlate) {
            startAngle = 0;
            sweepAngle = 0;
            drawArc(canvas);
            drawPlate(canvas);
        } else if(isRefreshing){
            drawArc(canvas);
        } else {
            startAngle = 0;
            sweepAngle = 360;
            drawArc(canvas);
        }
    }

    private void drawArc(Canvas canvas) {
        canvas.drawArc(mOutRectF, startAngle , sweepAngle, false, mArcPaint);
    }

    private void drawPlate(Canvas canvas) {
        if (canvas != null) {
            canvas.save();
            int mOutRectFCenterX = (int) mOutRectF.centerX();
            OFFSET = Math.abs(OFFSET);
            // Nine spokes rotated 40 degrees apart cover the full 360 degrees. With an image width
            // of 100 and OFFSET 5, each spoke runs from 37.5 to 50 px right of the center before
            // it is rotated. save and restore undo the rotations.
            for (int i = 0; i < 9; i++) {
                canvas.drawLine(mOutRectFCenterX + mOutView.getMeasuredWidth() / 2 - 2.5f * OFFSET,
                        mOutRectF.centerY(), mOutRectFCenterX + mOutView.getMeasuredWidth() / 2,
                        mOutRectF.centerY(), mPlatePaint);
                canvas.rotate(40, mOutRectFCenterX, mOutRectF.centerY());
            }
            canvas.restore();
        }
    }



    private void startOutAnim() {
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Each tick turns the arc 10 degrees and changes the sweep by OFFSET. With OFFSET
                // 5 the sweep grows 2, 7 ... 87, clamps to 90 and flips, then shrinks back toward
                // 2.
                startAngle += 10;
				sweepAngle += OFFSET;

                if (sweepAngle >= maxSweepAngle)sweepAngle = maxSweepAngle;
                if (sweepAngle <= minSweepAngle)sweepAngle = minSweepAngle;
				if (sweepAngle == maxSweepAngle || sweepAngle == minSweepAngle)  OFFSET = -OFFSET;
                // Once 10 s have passed since startAnim, the tick cancels this task, reports the
                // timeout once and asks the main thread to stop the timer.
                if (System.currentTimeMillis() - startTimeMills >= 10 * 1000) {
                    cancel();
                    if (mLoadingTimeOutListener != null) {
                        mLoadingTimeOutListener.timeOut();
                    }
                    mThirdHandler.sendEmptyMessage(1);
                }
				postInvalidate();
            }
        };
        // The first tick runs at once, then one tick every ANIMATION_TIME ms.
        timer.schedule(timerTask, 0, ANIMATION_TIME);
    }
    /**
     * Reports isRefreshing, which stays true after stopAnim until reset is called.
     */
    public boolean getStatus(){
        return isRefreshing;
    }
    public void startAnimAllTime(){
        // Any earlier timer is cancelled first so that two tasks never advance the angles
        // together.
        stopAnim();
        startAngle = minStartAngle;
        sweepAngle = minSweepAngle;
        isRefreshing= true;
        startOutAnimAllTime();
    }

    private void startOutAnimAllTime() {
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                startAngle += 10;
                sweepAngle += OFFSET;
                if (sweepAngle >= maxSweepAngle)sweepAngle = maxSweepAngle;
                if (sweepAngle <= minSweepAngle)sweepAngle = minSweepAngle;
                if (sweepAngle == maxSweepAngle || sweepAngle == minSweepAngle)  OFFSET = -OFFSET;
                postInvalidate();
            }
        };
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
		// The timestamp is taken before the new timer is scheduled, so the 10-second limit counts
		// from this call.
		startTimeMills = System.currentTimeMillis();
        stopAnim();
        startAngle = minStartAngle;
        sweepAngle = minSweepAngle;
        isRefreshing= true;
        startOutAnim();
    }



    public void stopAnim() {
        stopOutAnim();
    }

    /**
     * Returns drawing to the full ring. invalidate is used here rather than postInvalidate, so the
     * callers in this document call it from the UI thread.
     */
    public void reset() {
        isRefreshing = false;
        drawPlate = false;
        invalidate();
    }

    /**
     * Only sets the flag and redraws. It does not stop the timer, so callers stop the animation
     * separately.
     */
    public void refreshComplete() {
        drawPlate = true;
        invalidate();
    }



    public interface LoadingTimeOutListener {
        void timeOut();
    }

    public void setLoadingTimeOutListener(LoadingTimeOutListener listener) {
        this.mLoadingTimeOutListener = listener;
    }

    /**
     * Created in init. It receives the message the timed tick sends when it reaches its 10-second
     * limit.
     */
    Handler mThirdHandler;
}
