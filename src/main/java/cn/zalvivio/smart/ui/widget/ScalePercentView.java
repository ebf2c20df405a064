/*
 * Draws a square gauge of 50 rounded tick marks on an arc: the track first, then as many coloured
 * ticks as half the percent value. onMeasure forces a square with the smaller offered side. onDraw
 * draws the track and the overlay with identical rotations, so each coloured tick covers its track
 * tick. setPercent stores a new value and schedules a redraw.
 */
package cn.zalvivio.smart.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.zalvivio.smart.R;

public class ScalePercentView extends View {

    /**
     * Fixed pixel size that applies only to textPaint.
     */
    private int textSize = 30;

    /**
     * Tick thickness in pixels.
     */
    private int allLineWidth = 8;
    private int percentLineWidth = 8;

    /**
     * Length of each tick in pixels, measured inward from the view's left edge before rotation.
     */
    private int lineHeight = 40;

    private int allLineColor;

    private int percentLineColorOne;
    private int percentLineColorTwo;
    private int percentLineColorThree;
    private int percentLineColorFour;
    private int percentLineColorFive;
    private int percentLineColorSix;

    /**
     * Value read from the percent attribute or from setPercent; 100 fills all 50 ticks, and 37
     * fills 18 because of integer division.
     */
    private int percent;

    private Paint percentPaint;
    private Paint textPaint;

    public ScalePercentView(Context context) {
        super(context);
        init(null, 0);
    }


    public ScalePercentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public ScalePercentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.scale_percent_view, defStyle, 0);

        percent = a.getInt(R.styleable.scale_percent_view_percent, 0);

        allLineColor = a.getColor(R.styleable.scale_percent_view_allLineColor, Color.GRAY);

        percentLineColorOne = a.getColor(R.styleable.scale_percent_view_percentLineColorOne, Color.GREEN);
        percentLineColorTwo = a.getColor(R.styleable.scale_percent_view_percentLineColorTwo, Color.RED);
        percentLineColorThree = a.getColor(R.styleable.scale_percent_view_percentLineColorThree, Color.RED);
        percentLineColorFour = a.getColor(R.styleable.scale_percent_view_percentLineColorFour, Color.RED);
        percentLineColorFive = a.getColor(R.styleable.scale_percent_view_percentLineColorFive, Color.RED);
        percentLineColorSix = a.getColor(R.styleable.scale_percent_view_percentLineColorSix, Color.RED);

        a.recycle();

        percentPaint = new Paint();
        percentPaint.setAntiAlias(true);

        // Set up the text paint
        textPaint = new Paint();
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);

    }
    /**
     * 绘制
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        int cx = width / 2;
        int cy = height / 2;

        percentPaint.setColor(allLineColor);
        percentPaint.setAntiAlias(true);

        // One tick as a rectangle at the left edge; rotating the canvas about the centre swings it
        // around the circle.
        RectF allLine = new RectF(0, 0, lineHeight, allLineWidth);


        canvas.save();

        // Moving the origin to the vertical middle and rotating by -39 degrees about the centre
        // puts the first tick 39 degrees below the left horizontal; 50 ticks 5.2 degrees apart
        // then span 254.8 degrees clockwise over the top.
        canvas.translate(0, cy);
        canvas.rotate(-39, cx, 0);

        for (int i = 0; i < 50; i++) {

            canvas.drawRoundRect(allLine, 10, 10, percentPaint);

            canvas.rotate(5.2f, cx, 0);
        }
        // restore undoes the accumulated rotations, so the overlay starts from the same angle as
        // the track.
        canvas.restore();

        canvas.save();

        canvas.translate(0, cy);
        canvas.rotate(-39, cx, 0);

        for (int i = 0; i < percent / 2; i++) {

            // The first 10 coloured ticks use percentLineColorOne, and every later one uses
            // percentLineColorTwo.
            if (i < 10) {
                percentPaint.setColor(percentLineColorOne);
            } else if (i < 20) {
                percentPaint.setColor(percentLineColorTwo);
            } else if (i < 27) {
                percentPaint.setColor(percentLineColorTwo);
            } else if (i < 34) {
                percentPaint.setColor(percentLineColorTwo);
            } else if (i < 42) {
                percentPaint.setColor(percentLineColorTwo);
            } else {
                percentPaint.setColor(percentLineColorTwo);
            }
            canvas.drawRoundRect(allLine, 10, 10, percentPaint);
            canvas.rotate(5.2f, cx, 0);
        }
        canvas.restore();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Both sides take the smaller offered size, so the arc fits; the spec modes are ignored.
        int wh = Math.min(width, height);

        setMeasuredDimension(wh, wh);
    }

    public void setPercent(int percent) {

        this.percent = percent;

        // postInvalidate lets this be called from a non-UI thread.
        postInvalidate();
    }

}
