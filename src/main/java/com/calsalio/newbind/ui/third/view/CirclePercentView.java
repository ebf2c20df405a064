/*
 * Draws a circular progress ring with a stroked outline, a filled inner disc, four small dots at
 * the top, right, bottom and left, and a stroked arc whose sweep follows setPercent. setPercent
 * turns a percentage into degrees, stores it in mCurPercent and asks for a redraw. onDraw copies
 * that value into mEndAngle and sweeps clockwise from -90, which is the top of the ring. onMeasure
 * sets the centre x, y, mRadius and the size that onDraw uses, and decodes the marker bitmap.
 * onDraw stamps that marker over each dot once the sweep reaches that dot's angle, so drawing
 * depends on a measure pass having set these values first.
 */
package com.calsalio.newbind.ui.third.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.calsalio.newbind.ui.R;

public class CirclePercentView extends View {
    //圆弧半径
    private float mRadius;
    //起始角度和结束角度
    private float mStartAngle, mEndAngle;
    //百分比
    private float mPercent;
    //加载到的百分比
    private float mCurPercent;
    /**
     * Measured size given to setMeasuredDimension; onDraw also uses it as the right and bottom
     * edges of the arc's bounds.
     */
    private int mWidth;
    private int mHeight;
    /**
     * Centre of the ring in view coordinates; in both measuring branches it is half the measured
     * size.
     */
    private float x, y;
    /**
     * Marker drawn over each dot the sweep has reached; it is decoded again on every measure pass.
     */
    private Bitmap centerBitmap;
    /**
     * Radius of the four dots in pixels; it also insets the ring, since onMeasure subtracts it
     * from mRadius and onDraw subtracts it again.
     */
    private float pRadius = 20;

    public CirclePercentView(Context context) {
        this(context, null);
    }

    public CirclePercentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CirclePercentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    //初始化数据
    private void init() {
        // Canvas angles run clockwise from the 3 o'clock direction, so -90 starts the arc at the
        // top dot.
        mStartAngle = -90;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mWidthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthValue = MeasureSpec.getSize(widthMeasureSpec);
        int heightValue = MeasureSpec.getSize(heightMeasureSpec);
        centerBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.sucess_circle);
        if (mWidthMode == MeasureSpec.EXACTLY) {
            // Example with an exact width of 400: mRadius = 200 - 20 = 180 and the centre x is
            // 200. Integer division drops the half pixel when the width is odd.
            mRadius = widthValue / 2;
            mRadius = mRadius - pRadius;
            x = widthValue / 2;
            y = heightValue / 2;
            mWidth = widthValue;
            mHeight = heightValue;
        }

        // Reuses mRadius from an earlier EXACTLY pass; before one it is taken from measureSize.
        // UNSPECIFIED matches neither branch and keeps the last size.
        if (mWidthMode == MeasureSpec.AT_MOST) {
            if (mRadius == 0) {
                // For an AT_MOST width of 500, measureSize gives min(300, 500) = 300, so mRadius =
                // 150 - 20 = 130 and the view becomes 260 x 260 with its centre at (130, 130).
                mRadius = measureSize(widthMeasureSpec) / 2;
                mRadius = mRadius - pRadius;
            }
            mWidth = (int) (mRadius * 2);
            mHeight = (int) (mRadius * 2);
            x = mRadius;
            y = mRadius;
        }

        setMeasuredDimension(mWidth, mHeight);
    }

    private void ini(int holdMeaure, int varyMeasure) {
        setMeasuredDimension(measureSize(holdMeaure), measureSize(holdMeaure));
        mWidth = this.getMeasuredWidth();
        mHeight = this.getMeasuredHeight();
        mWidth = mHeight = Math.min(mWidth, mHeight);
    }

    /**
     * Resolves one spec. EXACTLY returns its size, AT_MOST returns the smaller of 300 and the
     * limit, and any other mode returns 300.
     */
    private int measureSize(int measureSpec) {
        int result = 300;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
            return result;
        }
        if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(result, specSize);
            return result;
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        //绘制圆圈，进度条背景
        Paint mPaint = new Paint();
        // The visible ring uses radius mRadius - pRadius; with mRadius 180 that is 160.
        mPaint.setAntiAlias(true);
        mPaint.setColor(getResources().getColor(R.color.circle_bg_color));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(5);
        canvas.drawCircle(x, y, mRadius - pRadius, mPaint);

        //绘制圆圈中间填充的颜色
        Paint mmPaint = new Paint();
        // The inner disc's radius is 5 less than the ring's, which is the same as the stroke
        // width.
        mmPaint.setAntiAlias(true);
        mmPaint.setColor(getResources().getColor(R.color.circle_in_color));
        canvas.drawCircle(x, y, mRadius - pRadius - 5, mmPaint);
        // mCurPercent already holds degrees, so it serves directly as the sweep and as the
        // threshold for each marker below.
        mEndAngle=mCurPercent;
        //绘制4个小点
        Paint pPaint = new Paint();
        // The dots sit at the top and bottom of the ring's circle, and at x = 2*pRadius and x = 2x
        // - 2*pRadius on the centre line.
        pPaint.setAntiAlias(true);
        pPaint.setColor(getResources().getColor(R.color.circle_bg_color));
        canvas.drawCircle(x, y - mRadius + pRadius, pRadius, pPaint);
        canvas.drawCircle(pRadius * 2, y, pRadius, pPaint);
        canvas.drawCircle(x * 2 - pRadius * 2, y, pRadius, pPaint);
        canvas.drawCircle(x, y + mRadius - pRadius, pRadius, pPaint);

        Paint mPaint1 = new Paint();
        mPaint1.setColor(getResources().getColor(R.color.circle_arc_color));
        mPaint1.setAntiAlias(true);
        mPaint1.setStyle(Paint.Style.STROKE);
        mPaint1.setStrokeWidth(5);



        //绘制弧形
        RectF rectF = new RectF(pRadius * 2, y + pRadius * 2 - mRadius - pRadius, mWidth - pRadius * 2, mHeight - pRadius * 2 - y + mRadius + pRadius);
        // The bounds span 2*pRadius to mWidth - 2*pRadius across and y - mRadius + pRadius to y +
        // mRadius - pRadius down. For the 400 x 400 example that is 40..360 both ways, the same
        // circle as the ring, drawn open because useCenter is false.
        canvas.drawArc(rectF, mStartAngle, mEndAngle, false, mPaint1);

        // Each marker is a 4*pRadius square (80 px when pRadius is 20) centred on one dot. It
        // shows once the sweep reaches that dot: top at 0, right at 90, bottom at 180 and left at
        // 270.
        int left1 = (int) (x - pRadius * 2);
        int top1 = (int) (y - mRadius - pRadius);
        int right1 = (int) (left1 + pRadius * 4);
        int bototm1 = (int) (top1 + pRadius * 4);
        // This test holds for any non-negative sweep, so the top marker shows even at 0 percent.
        if(mEndAngle>=0){
            canvas.drawBitmap(centerBitmap, null, new Rect(left1, top1, right1, bototm1), mPaint1);
        }
        int left2 = (int) (x * 2 - pRadius * 4);
        int top2 = (int) (y - pRadius * 2);
        int right2 = (int) (left2 + pRadius * 4);
        int bototm2 = (int) (top2 + pRadius * 4);
        if(mEndAngle>=90){
            canvas.drawBitmap(centerBitmap, null, new Rect(left2, top2, right2, bototm2), mPaint1);
        }
        int left3 = (int) (x - pRadius * 2);
        int top3 = (int) (y + mRadius - pRadius * 3);
        int right3 = (int) (left3 + pRadius * 4);
        int bototm3 = (int) (top3 + pRadius * 4);
        if(mEndAngle>=180){
            canvas.drawBitmap(centerBitmap, null, new Rect(left3, top3, right3, bototm3), mPaint1);
        }
        int left4 = 0;
        int top4 = (int) (y - pRadius * 2);
        int right4 = (int) (left4 + pRadius * 4);
        int bototm4 = (int) (top4 + pRadius * 4);
        if(mEndAngle>=270){
            canvas.drawBitmap(centerBitmap, null, new Rect(left4, top4, right4, bototm4), mPaint1);
        }
    }

    /**
     * 设置当前的百分比
     *
     * @param mPercent
     */
    public void setPercent(float mPercent) {
        // Converts percent to degrees, so 25 gives 90 and 100 gives 360. Values above 100 throw,
        // and negative values are passed on unchanged.
        float sweepAngle = (float) (mPercent * 3.6);
        if (sweepAngle > 360) {
            throw new IllegalArgumentException("percent must less than 100!");
        }
        setCurPercent(sweepAngle);
    }

    /**
     * 设置圆环进度条当前读取到的进度
     *
     * @param percent
     */
    private void setCurPercent(float percent) {
        // Both fields get the same degree value. postInvalidate may be called from a non-UI thread
        // and leads to onDraw.
        this.mPercent = percent;
        this.mCurPercent = this.mPercent;
        postInvalidate();
    }

}
