/*
 * Draws a horizontal step selector: a bar with one dot and one caption per entry of a title array,
 * plus a larger slider circle on the current step. initData supplies the titles and starting step,
 * and it must run with at least two titles before the first measure, because onMeasure and onDraw
 * divide by the title count minus one. Touches are snapped to a step index in responseTouch, which
 * only stores the index and redraws. The listener hears about drags on finger-up, and about
 * programmatic changes from setCurrentIndex and setLastIndex. mLastStep keeps the step from before
 * the latest change, so setLastIndex can restore it.
 */
package cn.zalvivio.smart.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import cn.zalvivio.smart.R;

import com.calsalio.ui.sdk.CommonToast;

public class CustomSeekBar extends View{

    // 进度条高度
    private float mBarHeight;
    // 进度条颜色
    private int mBarColor;
    // 普通圆点的颜色
    private int mStepNormalColor;
    // 滑块的颜色
    private int mStepSelectedColor;
    // 普通圆点半径
    private int mStepNormalRadius;
    // 滑块半径
    private int mStepSelectedRadius;
    // 当前哪一格
    private int mCurrentStep;
    // 设置是否可滑动
    private boolean mCanDrag;
    // 控件总高度
    private int height;

    /**
     * Shared paint for the bar, dots and slider; onDraw resets its color and alpha before each
     * shape because it is reused.
     */
    private Paint mPaint;
    private Paint mTextPaint;
    private Paint buttonPaint;

    /**
     * 每一格长度
     */
    private int perWidth;
    /**
     * 每一格的高度
     */
    private int stepHeight;
    /**
     * Caption size in pixels, converted from 12sp in the constructor; getFontHeight also uses it
     * to size the view's height.
     */
    private int textSize;
    /**
     * A 900 by 900 offscreen bitmap bound to the canvas field and drawn at the view's top-left in
     * every onDraw.
     */
    private Bitmap bitmap;

    private Canvas canvas;

    /**
     * 控件的总宽度
     */
    private int width;

    /**
     * Horizontal inset of 3dp; onMeasure subtracts it twice from width, so afterwards width holds
     * the inner span.
     */
    private int padding;

    /**
     * Captions, one per step; the array length sets the number of steps and the valid range 0 to
     * length minus 1 for mCurrentStep.
     */
    private String[] section_title;

    private OnStepChangedListener mStepChangedListener;

    /**
     * Message toasted when a touch arrives while dragging is disabled; it is set through
     * setCanDrag.
     */
    private String mTips;

    public CustomSeekBar(Context context) {
        this(context, null);
    }

    /**
     * 上次的step
     */
    private int mLastStep;
    /**
     * Reads the colors, sizes, starting step and drag flag from the CustomStep attributes, and
     * uses the dp defaults shown when an attribute is absent.
     */
    public CustomSeekBar(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);

        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomStep);
        mBarColor = mTypedArray.getColor(R.styleable.CustomStep_bar_color, Color.BLUE);
        mStepSelectedColor = mTypedArray.getColor(R.styleable.CustomStep_step_small_selected_color, Color.RED);
        mStepNormalColor = mTypedArray.getColor(R.styleable.CustomStep_step_small_normal_color, Color.BLUE);
        mBarHeight = mTypedArray.getDimension(R.styleable.CustomStep_bar_height, TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics()));
        mCurrentStep = mTypedArray.getInt(R.styleable.CustomStep_default_step, 0);
        mCanDrag = mTypedArray.getBoolean(R.styleable.CustomStep_can_drag, true);
        mStepSelectedRadius = (int) mTypedArray.getDimension(R.styleable.CustomStep_step_small_selected_radius, TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 6, context.getResources().getDisplayMetrics()));
        mStepNormalRadius = (int) mTypedArray.getDimension(R.styleable.CustomStep_step_small_normal_radius, TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 3, context.getResources().getDisplayMetrics()));

        mTypedArray.recycle();

        // The previous step starts equal to the current one, so setLastIndex keeps the attribute
        // step until a change happens.
        mLastStep = mCurrentStep;

        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                12, getResources().getDisplayMetrics());

        bitmap = Bitmap.createBitmap(900,900, Bitmap.Config.ARGB_8888);

        canvas = new Canvas();

        canvas.setBitmap(bitmap);

        padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                3, getResources().getDisplayMetrics());

        stepHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                28, getResources().getDisplayMetrics());


        mPaint = new Paint(Paint.DITHER_FLAG);
        mPaint.setAntiAlias(true);
        // Sets the drawn thickness of the bar line; the circles are filled, so it does not change
        // them.
        mPaint.setStrokeWidth(8);

        mTextPaint = new Paint(Paint.DITHER_FLAG);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(textSize);

        // 中心按钮
        buttonPaint = new Paint(Paint.DITHER_FLAG);
        buttonPaint.setAntiAlias(true);
    }

    public CustomSeekBar(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }
    /**
     * 根据标题数组的大小设置等分
     * @param step_count 每一格的标题
     */
    public void initData(String[] step_count, int default_current_step){

        // A null array keeps the previous titles, so only the step is reset.
        if (step_count != null){
            section_title = step_count;
        }

        // Callers must pass a step between 0 and the title count minus 1; no clamping happens
        // here.
        mLastStep = default_current_step;
        mCurrentStep = default_current_step;

        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // width is overwritten below with the inner span; for example, 300px measured with 9px
        // padding leaves 282.
        width = MeasureSpec.getSize(widthMeasureSpec);
        // The height is the 28dp track row plus one line of caption text, whatever height the
        // parent offered.
        height = stepHeight + getFontHeight();// 设置控件所占高度 可以设置仅为stepHeight
        // perWidth then becomes the inner width, minus every dot's diameter and the slider radius,
        // divided by the gaps: 282px, five titles, 9px dots and an 18px slider give (282 - 90 -
        // 18) / 4 = 43.
        setMeasuredDimension(width, height);

        // 最大宽度
        width = (width - padding * 2);

        // 每一格长度
        perWidth = (width - section_title.length * mStepNormalRadius * 2 - mStepSelectedRadius ) / (section_title.length-1);
    }

    /**
     * 获得指定文字的高度
     * @return int
     */
    public int getFontHeight() {
        // Builds a throwaway paint at the caption size; descent minus top is the full line height
        // in pixels.
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        return (int) (fontMetrics.descent - fontMetrics.top);
    }

    // 获取text长度
    public int getTextWidth(Paint paint, String str) {
        int iRet = 0;
        // Null or empty text measures 0; otherwise each character width is rounded up before
        // summing, so the total can slightly exceed the unrounded width.
        if (str != null && str.length() > 0) {
            int len = str.length();
            float[] widths = new float[len];
            paint.getTextWidths(str, widths);
            for (int j = 0; j < len; j++) {
                iRet += (int) Math.ceil(widths[j]);
            }
        }
        return iRet;
    }


    @Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);

        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.FILL);
        // First a fully transparent rectangle, then the offscreen bitmap; alpha goes back to 255
        // before the opaque shapes that follow.
        mPaint.setAlpha(0);
        canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), mPaint);
        canvas.drawBitmap(bitmap, 0, 0, null);
        mPaint.setAlpha(255);

        // 绘制bar
        mPaint.setColor(mBarColor);
        // The bar runs from the left inset to the right inset, centred on the track row; its ends
        // sit half the bar height above and below the centre line.
        canvas.drawLine(padding, stepHeight / 2 - mBarHeight / 2, width + padding, stepHeight / 2 + mBarHeight / 2, mPaint);

        // Spacing over the full measured width, because width plus both paddings undoes the
        // subtraction in onMeasure; 300px and five titles give 75, so the middle dots sit at 75,
        // 150 and 225.
        int stepEachWidth = (width + padding * 2) / (section_title.length-1);

        // 绘制每一格
        for(int i = 0; i < section_title.length; i++){
            mPaint.setAlpha(255);
            mPaint.setColor(mStepNormalColor);
            // The end dots are pinned to the left inset and to the right edge minus one radius
            // instead of following the spacing, so they stay inside the view.
            if(i == 0){
                canvas.drawCircle(padding, stepHeight / 2, mStepNormalRadius, mPaint);
            }else if(i ==( section_title.length-1)){
                canvas.drawCircle(width + padding * 2 - mStepNormalRadius, stepHeight / 2, mStepNormalRadius, mPaint);
            }else{
                canvas.drawCircle(stepEachWidth *  i, stepHeight / 2, mStepNormalRadius, mPaint);
            }

            // 绘制每一格的text
            Paint paint = new Paint();
            paint.setTextSize(textSize);
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();

            // The current step's caption gets its own color; all the others share a second color.
            if (i == mCurrentStep) {
                mTextPaint.setColor(0xff10A891);
            } else {
                mTextPaint.setColor(0xff999999);
            }

            // Captions sit on a baseline raised from the view bottom by the font's bottom metric;
            // the first is left-aligned at 0, the last is right-aligned to the measured width, and
            // the rest are centred on their dot.
            if(i == 0){
                canvas.drawText(section_title[i],
                        0,
                        height - fontMetrics.bottom,
                        mTextPaint);
            }else if(i ==( section_title.length-1)){
                canvas.drawText(section_title[i],
                        width + padding * 2 - getTextWidth(mTextPaint, section_title[i]),
                        height - fontMetrics.bottom,
                        mTextPaint);
            }else{
                canvas.drawText(section_title[i],
                        stepEachWidth *  i - getTextWidth(mTextPaint, section_title[i]) / 2,
                        height - fontMetrics.bottom,
                        mTextPaint);
            }
        }

        // 绘制滑块
        mPaint.setColor(mStepSelectedColor);
        // At either end the slider is shifted inward so the whole circle stays visible; at step 0
        // its centre is one slider radius from the left edge.
        if(mCurrentStep == 0){
            canvas.drawCircle(mStepSelectedRadius, stepHeight / 2, mStepSelectedRadius, mPaint);
        } else if (mCurrentStep == (section_title.length-1)){

            canvas.drawCircle(width + padding - mStepSelectedRadius / 2, stepHeight / 2, mStepSelectedRadius, mPaint);
        } else{

            canvas.drawCircle(stepEachWidth * mCurrentStep, stepHeight / 2, mStepSelectedRadius, mPaint);

        }
    }

    private int downX = 0 ,downY = 0,upX = 0,upY = 0 , moveX = 0, moveY = 0;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The base call runs first, so View's own touch handling still sees every event.
        super.onTouchEvent(event);

        if(mCanDrag){
            // Down, move and up each snap the finger x to a step and redraw; y is stored but plays
            // no part in the choice.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = (int) event.getX();
                    downY = (int) event.getY();
                    // Records the step before the drag begins, so setLastIndex can roll back the
                    // whole drag.
                    mLastStep = mCurrentStep;
                    responseTouch(downX, downY);
                    break;
                case MotionEvent.ACTION_MOVE:

                    moveX = (int) event.getX();
                    moveY = (int) event.getY();
                    responseTouch(moveX, moveY);

                    break;
                case MotionEvent.ACTION_UP:
                    upX = (int) event.getX();
                    upY = (int) event.getY();
                    responseTouch(upX, upY);
                    // The listener is told once per gesture, on finger-up, with isClick true; move
                    // events only redraw.
                    if (mStepChangedListener != null){
                        mStepChangedListener.onStepChanged(mCurrentStep,true);
                    }
                    break;
            }
            // Consuming the down event keeps the rest of the gesture coming to this view.
            return true;
        }else{
            // With dragging off, the tip is toasted and false is returned, so the remaining events
            // of that gesture are not delivered here.
            CommonToast.showToast(getContext(), mTips);
        }

        return false;
    }

    // 更新拖动view
    private void responseTouch(int x, int y){

        int tempStep = 0;

        // 触点超过最后一格附近时直接定位到最后一格
        if(x <= (width - mStepSelectedRadius / 2)){
            // Adding a third of perWidth before dividing moves to the next step once x passes two
            // thirds of a gap: with perWidth 43, x = 28 gives 42 / 43 = 0, and x = 29 gives 43 /
            // 43 = 1.
            tempStep =(x + perWidth / 3) / perWidth;
        }else{
            tempStep = section_title.length-1;
        }
        // Clamping keeps the index inside the title array, including for negative x from a drag
        // past the left edge.
        if (tempStep < 0) {
            tempStep = 0;
        }
        if (tempStep > section_title.length - 1) {
            tempStep = section_title.length - 1;
        }

        // No listener call here; onTouchEvent reports the step on finger-up.
        mCurrentStep = tempStep;
        invalidate();

    }

    public void setCurrentIndex(int index) {
        // The old step is kept for setLastIndex; the new index is not clamped, and the listener
        // hears isClick false.
        mLastStep = mCurrentStep;
        mCurrentStep = index;
        invalidate();
        if (mStepChangedListener != null) {
            mStepChangedListener.onStepChanged(mCurrentStep, false);
        }
    }

    public void setLastIndex() {
        // Restores the step saved before the latest drag or setCurrentIndex; the saved value is
        // not updated, so a second call leaves the same step.
        mCurrentStep = mLastStep;
        invalidate();
        if (mStepChangedListener != null) {
            mStepChangedListener.onStepChanged(mCurrentStep, false);
        }
    }

    /**
     * tips is the text toasted on touches while canDrag is false.
     */
    public void setCanDrag(boolean canDrag, String tips) {
        mCanDrag = canDrag;
        mTips = tips;
    }

    public void setStepChangedListener (OnStepChangedListener changedListener) {

        mStepChangedListener = changedListener;
    }

    /**
     * position is the new step index; isClick is true for a finished drag and false for changes
     * made through setCurrentIndex or setLastIndex.
     */
    public interface OnStepChangedListener{

        void onStepChanged(int position, boolean isClick);
    }

}
