/*
 * Draws a horizontal on/off switch: a track drawn as a line or a drawable, and a knob drawn as a
 * circle or a drawable, which the user can tap or drag sideways. init reads colors and drawables
 * from XML attributes, and setPaintState colors the paints for the current state. onMeasure fixes
 * the switch size and knob radius, and onDraw paints everything at the knob offset mMoveX.
 * onTouchEvent moves mMoveX while the finger drags. On release it toggles or snaps through
 * changeStatus, which starts a Scroller animation that computeScroll feeds back into mMoveX frame
 * by frame.
 */
package com.calsalio.ui.sdk;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

public class CommonSwitchView extends View implements View.OnClickListener
{

    /**
     * Used four ways: as the stroke width of both paints, as the gap between the knob and the
     * track ends, as the margin subtracted from half the height to get the knob radius, and as the
     * pixel threshold below which a release counts as a tap.
     */
    private final int CIRCLEPAINTWIDTH = 10;
    private final int CIRCLERADUIS     = 10;
    /**
     * Height in pixels used when the height is wrap-content or unspecified and the current state
     * has no track drawable.
     */
    private final int DEFAULTHEIGTH    = 120;
    private Paint mLinePaint;
    private Paint mCirclePaint;
    private int   mSwitchWidth;
    private int   mSwitchHeight;
    private int mOffLineColor;
    private int mOnLineColor;
    private  int mOffCircleColor;
    private int     mOnCircleColor;
    private boolean mIsSwitchOn = false;
    private Path    mPathOff;
    private Path    mPathOn;
    private int     mCircleRaduis;
    private float   mDownX;
    private float   mDownY;
    /**
     * Horizontal offset of the knob from its left-most position, kept within 0..(width - height)
     * by touch handling; it positions the knob and sets how far the on-colored track extends.
     */
    private int     mMoveX;
    /**
     * Value of mMoveX at the start of the current gesture or at the last status change; the drag
     * distance is added to it.
     */
    private int     mScrollX;
    /**
     * When false, every touch event is consumed without moving or toggling the knob.
     */
    private boolean mIsCanMove  = true;
    private Scroller mScroller;
    private Drawable mOffDrawable;
    private Drawable mOnDrawable;
    private Drawable mSlideOnDrawable;
    private Drawable mSlideOffDrawable;

    public CommonSwitchView(Context context)
    {
        this(context, null);

    }

    public CommonSwitchView(Context context, AttributeSet attrs)
    {
        this(context, attrs, -1);
    }

    public CommonSwitchView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    /**
     * Only stores the state and recolors the paints; moving the knob and redrawing are left to the
     * caller, as changeStatus does.
     */
    public void setmIsSwitchOn(boolean flag)
    {
        mIsSwitchOn = flag;
        setPaintState();
    }


    private void init(Context context, AttributeSet attrs, int defStyleAttr)
    {
        // Resource colors serve as defaults when no attributes are given or an attribute is
        // missing.
        mOffLineColor = this.getResources().getColor(R.color.color5);
        mOnLineColor = this.getResources().getColor(R.color.progress_progress_color);
        mOnCircleColor = this.getResources().getColor(R.color.color6);
        mOffCircleColor = this.getResources().getColor(R.color.color3);
        if (null != attrs)
        {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.common_switch_view, defStyleAttr, 0);
            mOffDrawable = a.getDrawable(R.styleable.common_switch_view_common_switch_off);
            mOnDrawable = a.getDrawable(R.styleable.common_switch_view_common_switch_on);
            mSlideOnDrawable = a.getDrawable(R.styleable.common_switch_view_common_switch_slide_on);
            mSlideOffDrawable = a.getDrawable(R.styleable.common_switch_view_common_switch_slide_off);
            // Each of the four attributes may hold an image or a plain color; a missing value or a
            // ColorDrawable is discarded and the attribute is re-read as a color, so the drawable
            // fields end up non-null only for real images.
            if (null == mOffDrawable || mOffDrawable.getClass() == ColorDrawable.class)
            {
                mOffDrawable = null;
                mOffLineColor = a.getColor(R.styleable.common_switch_view_common_switch_off, this.getResources().getColor(R.color.color5));
            }
            if (null == mOnDrawable || mOnDrawable.getClass() == ColorDrawable.class) {
                mOnDrawable = null;
                mOnLineColor = a.getColor(R.styleable.common_switch_view_common_switch_on, this.getResources().getColor(R.color.progress_progress_color));
            }
            if (null == mSlideOnDrawable || mSlideOnDrawable.getClass() == ColorDrawable.class) {
                mSlideOnDrawable = null;
                mOnCircleColor = a.getColor(R.styleable.common_switch_view_common_switch_slide_on, this.getResources().getColor(R.color.color6));
            }
            if (null == mSlideOffDrawable || mSlideOffDrawable.getClass() == ColorDrawable.class) {
                mSlideOffDrawable = null;
                mOffCircleColor = a.getColor(R.styleable.common_switch_view_common_switch_slide_off, this.getResources().getColor(R.color.color3));
            }
            // The TypedArray must be recycled once all values have been read.
            a.recycle();
        }
        mScroller = new Scroller(context);
        mLinePaint = new Paint();
        mCirclePaint = new Paint();
        mPathOff = new Path();
        mPathOn = new Path();
        mCirclePaint.setStrokeWidth(CIRCLEPAINTWIDTH);
        mLinePaint.setStrokeWidth(CIRCLEPAINTWIDTH);
        mLinePaint.setAntiAlias(true);
        mCirclePaint.setAntiAlias(true);
        // Applies the colors for the initial state, which is off unless changed later.
        setPaintState();
        setOnClickListener(this);
    }

    private void setPaintState()
    {
        if (!mIsSwitchOn)
        {
            mLinePaint.setColor(mOffLineColor);
            mCirclePaint.setColor(mOffCircleColor);
            mLinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
            // When off and neither track drawable is set, the knob is a hollow ring; in every
            // other case it is filled.
            if (null == mOffDrawable && null == mOnDrawable)
            {
                mCirclePaint.setStyle(Paint.Style.STROKE);
            } else
            {
                mCirclePaint.setStyle(Paint.Style.FILL);
            }
        } else
        {
            mLinePaint.setColor(mOnLineColor);
            mCirclePaint.setColor(mOnCircleColor);
            mLinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
            mCirclePaint.setStyle(Paint.Style.FILL);
        }
    }

    @Override
    public void onClick(View v)
    {

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // EXACTLY keeps the spec size unchanged; UNSPECIFIED and AT_MOST take the current state's
        // track drawable's intrinsic size, capped by the spec, and for the height fall back to 120
        // when that drawable is absent.
        final int specModeW = MeasureSpec.getMode(widthMeasureSpec);
        final int specModeH = MeasureSpec.getMode(heightMeasureSpec);
        final int specSizeW = MeasureSpec.getSize(widthMeasureSpec);
        final int specSizeH  = MeasureSpec.getSize(heightMeasureSpec);
        int tempW = specSizeW;
        int tempH = specSizeH;
        switch (specModeW)
        {
            case MeasureSpec.UNSPECIFIED:
            case MeasureSpec.AT_MOST:
                if (mIsSwitchOn)
                {
                    if (mOnDrawable != null)
                    {
                        tempW = Math.min(specSizeW, mOnDrawable.getIntrinsicWidth());
                    }
                } else
                {
                    if (mOffDrawable != null)
                    {
                        tempW = Math.min(specSizeW, mOffDrawable.getIntrinsicWidth());
                    }
                }
                break;
        }
        switch (specModeH)
        {
            case MeasureSpec.UNSPECIFIED:
            case MeasureSpec.AT_MOST:
                if (mIsSwitchOn && mOnDrawable != null)
                {
                    tempH = Math.min(specSizeH, mOnDrawable.getIntrinsicHeight());
                } else if (!mIsSwitchOn && mOffDrawable != null)
                {
                    tempH = Math.min(specSizeH, mOffDrawable.getIntrinsicHeight());
                } else
                {
                    tempH = DEFAULTHEIGTH;
                }
                break;
        }
        mSwitchWidth = tempW;
        mSwitchHeight = tempH;
        // For example, a height of 120 gives a radius of 50, leaving 10 px for the stroke.
        mCircleRaduis = mSwitchHeight / 2 - CIRCLEPAINTWIDTH;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Enforces the computed height as a minimum after the default measurement.
        if (getMeasuredHeight() < tempH)
        {
            setMeasuredDimension(tempW, tempH);
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // Without an off drawable, the off-colored track is always drawn at full length, from
        // radius*2+10 to width minus the same; with width 240 and height 120, that is x = 110 to
        // 130.
        if (mOffDrawable == null)
        {
            mPathOff.reset();
            mPathOff.moveTo(mCircleRaduis * 2 + CIRCLEPAINTWIDTH, mSwitchHeight / 2);
            mLinePaint.setColor(mOffLineColor);
            mPathOff.lineTo(mSwitchWidth - mCircleRaduis * 2 - CIRCLEPAINTWIDTH, mSwitchHeight / 2);
            canvas.drawPath(mPathOff, mLinePaint);
        }else if(!mIsSwitchOn)
        {
            mOffDrawable.setBounds(0, 0, mSwitchWidth, mSwitchHeight);
            mOffDrawable.draw(canvas);
        }
        // The on-colored line is drawn over the same start point and lengthens with mMoveX, capped
        // at the track end, so the track fills as the knob slides right.
        if (mOnDrawable == null){
            mPathOn.reset();
            mPathOn.moveTo(mCircleRaduis * 2 + CIRCLEPAINTWIDTH, mSwitchHeight / 2);
            mLinePaint.setColor(mOnLineColor);
            mPathOn.lineTo(Math.min(mCircleRaduis * 2 + CIRCLEPAINTWIDTH + mMoveX, mSwitchWidth - mCircleRaduis * 2 - CIRCLEPAINTWIDTH), mSwitchHeight / 2);
            canvas.drawPath(mPathOn, mLinePaint);
        }else if(mIsSwitchOn){
            mOnDrawable.setBounds(0, 0, mSwitchWidth, mSwitchHeight);
            mOnDrawable.draw(canvas);
        }
        // The knob circle is centered at height/2 + mMoveX (60 at offset 0 for height 120); a knob
        // drawable instead starts at x = mMoveX and uses its intrinsic size.
        if (!mIsSwitchOn)
        {
            if (null == mSlideOffDrawable){
                canvas.drawCircle(mSwitchHeight / 2 + mMoveX, mSwitchHeight / 2, mCircleRaduis, mCirclePaint);
            }else {
                mSlideOffDrawable.setBounds(mMoveX, 0, mMoveX + mSlideOffDrawable.getIntrinsicWidth(), mSlideOffDrawable.getIntrinsicHeight());
                mSlideOffDrawable.draw(canvas);
            }
        } else
        {
            if (null == mSlideOnDrawable){
                canvas.drawCircle(mSwitchHeight / 2 + mMoveX, mSwitchHeight / 2, mCircleRaduis, mCirclePaint);
            }else {
                mSlideOnDrawable.setBounds(mMoveX, 0, mMoveX + mSlideOnDrawable.getIntrinsicWidth(), mSlideOnDrawable.getIntrinsicHeight());
                mSlideOnDrawable.draw(canvas);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (!mIsCanMove)
        {
            return true;
        }
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                // Remembers where the knob was, so dragging continues from its current spot rather
                // than from zero.
                mScrollX = mMoveX;
                break;
            case MotionEvent.ACTION_MOVE:
                // Clamped to 0..(width - height); with width 240 and height 120, the knob can
                // travel 0..120.
                mMoveX = (int) (event.getX() - mDownX) + mScrollX;
                if (mMoveX < 0)
                {
                    mMoveX = 0;
                } else if (mMoveX > mSwitchWidth - mSwitchHeight)
                {
                    mMoveX = mSwitchWidth - mSwitchHeight;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // A release less than 10 px from the down point counts as a tap and flips the
                // state.
                if (Math.abs(event.getX() - mDownX) < CIRCLEPAINTWIDTH)
                {
                    changeStatus(!mIsSwitchOn);
                    break;
                }
                // a drag: snap to the nearer side, like a cancelled gesture
            case MotionEvent.ACTION_CANCEL:
                // Recomputes the final offset exactly as ACTION_MOVE does.
                mMoveX = (int) (event.getX() - mDownX) + mScrollX;
                if (mMoveX < 0)
                {
                    mMoveX = 0;
                } else if (mMoveX > mSwitchWidth - mSwitchHeight)
                {
                    mMoveX = mSwitchWidth - mSwitchHeight;
                }

                // Below half the travel, the switch ends off, otherwise on, whatever the prior
                // state: with 120 px of travel, a release at 45 turns it off and one at 80 turns
                // it on.
                if (mMoveX < (mSwitchWidth - mSwitchHeight) / 2)
                {
                    if (!mIsSwitchOn)
                    {
                        changeStatus(mIsSwitchOn);
                    } else
                    {
                        changeStatus(!mIsSwitchOn);
                    }
                } else
                {
                    if (!mIsSwitchOn)
                    {
                        changeStatus(!mIsSwitchOn);
                    } else
                    {
                        changeStatus(mIsSwitchOn);
                    }
                }
                break;
        }

        // The superclass still processes the event, including its click handling.
        return super.onTouchEvent(event);
    }

    @Override
    public void computeScroll()
    {
        // While an animation runs, half the height is subtracted from the scroller x, undoing the
        // half-height that changeStatus added to the start position.
        if (mScroller.computeScrollOffset())
        {
            mMoveX = mScroller.getCurrX() - mSwitchHeight / 2;
            postInvalidate();
        }
        super.computeScroll();
    }

    private  void changeStatus(boolean flag)
    {
        setmIsSwitchOn(flag);
        // The animation's start becomes the new drag baseline.
        mScrollX = mMoveX;
        if (mIsSwitchOn)
        {
            // Animates to the right end over 300 ms: with offset 50, width 240 and height 120, it
            // starts at 110 with dx 70 and ends at 180, giving mMoveX 120.
            mScroller.startScroll((mSwitchHeight / 2 + mMoveX), 0, mSwitchWidth - mSwitchHeight - mMoveX, 0, 300);
        }
        else
        {
            // Animates back by -mMoveX, ending at x = height/2, which gives mMoveX 0.
            mScroller.startScroll((mSwitchHeight / 2 + mMoveX), 0, -mMoveX, 0, 300);
        }
        invalidate();
    }
}
