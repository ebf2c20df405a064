/*
 * Builds a fixed title bar in code: the constructor adds five child views to a RelativeLayout, and
 * the public setters later change only their text, images, listeners and visibility. The left
 * image and red dot sit at the left edge and the title is centred. The right image and right text
 * share the right edge, so each right-hand setter hides the other option before showing its own.
 * onMeasure forces the bar height, and every size set in code goes through dp, which rounds
 * density-scaled values.
 */
package com.calsalio.ui.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Title bar: a left navigation image with an optional red dot, a centred title, and a right
 * image or text option. Options stay hidden until set.
 */
public class CommonTopBar extends RelativeLayout {

    private ImageView mLeftImage;
    private View mLeftRedDot;
    private TextView mTitleText;
    private ImageView mRightImage;
    private TextView mRightText;

    public CommonTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // This minimum is one bar height; onMeasure enforces the same 48dp unless the parent gives
        // an exact height.
        setMinimumHeight(dp(48));
        // A background set through XML attributes is already in place after super(), so the
        // default colour fills in only when none was given.
        if (getBackground() == null) {
            setBackgroundColor(getResources().getColor(R.color.common_topbar_bg));
        }

        // The left image starts as the back arrow but hidden; setLeftClick and setUpNavigate make
        // it visible.
        mLeftImage = new ImageView(context);
        mLeftImage.setScaleType(ImageView.ScaleType.CENTER);
        mLeftImage.setImageResource(R.drawable.common_topbar_back);
        mLeftImage.setVisibility(GONE);
        LayoutParams leftLp = new LayoutParams(dp(48), LayoutParams.MATCH_PARENT);
        leftLp.addRule(ALIGN_PARENT_LEFT);
        addView(mLeftImage, leftLp);

        mLeftRedDot = new View(context);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.RED);
        mLeftRedDot.setBackground(dot);
        mLeftRedDot.setVisibility(GONE);
        // The 8dp dot is placed only by margins, with no alignment rule, so it sits over the upper
        // right of the 48dp-wide left image: 34dp plus 8dp ends 42dp from the left edge, and it
        // spans 10dp to 18dp from the top.
        LayoutParams dotLp = new LayoutParams(dp(8), dp(8));
        dotLp.leftMargin = dp(34);
        dotLp.topMargin = dp(10);
        addView(mLeftRedDot, dotLp);

        mTitleText = new TextView(context);
        mTitleText.setTextColor(Color.WHITE);
        mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mTitleText.setSingleLine(true);
        mTitleText.setGravity(Gravity.CENTER);
        LayoutParams titleLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The title is centred across the whole bar rather than between the side views, so it
        // stays put whichever options are shown.
        titleLp.addRule(CENTER_IN_PARENT);
        addView(mTitleText, titleLp);

        mRightImage = new ImageView(context);
        mRightImage.setScaleType(ImageView.ScaleType.CENTER);
        mRightImage.setVisibility(GONE);
        LayoutParams rightImgLp = new LayoutParams(dp(48), LayoutParams.MATCH_PARENT);
        rightImgLp.addRule(ALIGN_PARENT_RIGHT);
        addView(mRightImage, rightImgLp);

        mRightText = new TextView(context);
        // The right text gets a fixed id, which makes it the only child built here that has one.
        mRightText.setId(R.id.right_text);
        mRightText.setTextColor(Color.WHITE);
        mRightText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mRightText.setGravity(Gravity.CENTER);
        mRightText.setPadding(dp(12), 0, dp(12), 0);
        mRightText.setVisibility(GONE);
        // The right text fills the full bar height and has 12dp side padding, so its tap area
        // covers the whole height of the bar.
        LayoutParams rightTextLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        rightTextLp.addRule(ALIGN_PARENT_RIGHT);
        addView(mRightText, rightTextLp);
    }

    /** One bar high (48dp) unless the layout gives an exact height; its children fill that height. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both AT_MOST and UNSPECIFIED become EXACTLY 48dp; at density 3 that is 144px.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(dp(48), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private int dp(float value) {
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: 10dp at
        // density 1.75 is 17.5, which becomes 18.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setTitle(String title) {
        mTitleText.setText(title);
    }

    public void setTitle(int resId) {
        mTitleText.setText(resId);
    }

    public void setTitleColor(int color) {
        mTitleText.setTextColor(color);
    }

    /**
     * @param color a colour value, not a resource id
     */
    public void setBackground(int color) {
        // This overloads View.setBackground(Drawable), so an int argument lands here and replaces
        // any background with a plain colour.
        setBackgroundColor(color);
    }

    public void setLeftRedDot(boolean show) {
        mLeftRedDot.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * Shows the default back image, which finishes the hosting activity.
     */
    public void setUpNavigateMode() {
        // The default back image is applied again because an earlier setUpNavigate call may have
        // replaced it.
        setUpNavigate(R.drawable.common_topbar_back, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the bar's context is a wrapper rather than the Activity itself, the click
                // does nothing.
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });
    }

    public void setUpNavigate(int resId, OnClickListener listener) {
        mLeftImage.setImageResource(resId);
        setLeftClick(listener);
    }

    public void setLeftClick(OnClickListener listener) {
        // Setting any listener, null included, makes the left image visible; HideLeftImage is the
        // only method that hides it again.
        mLeftImage.setOnClickListener(listener);
        mLeftImage.setVisibility(VISIBLE);
    }

    public void HideLeftImage() {
        mLeftImage.setVisibility(GONE);
    }

    public void setUpImgOption(int resId, OnClickListener listener) {
        // The text option is hidden first because both options are aligned to the right edge and
        // would overlap.
        mRightText.setVisibility(GONE);
        mRightImage.setImageResource(resId);
        mRightImage.setOnClickListener(listener);
        mRightImage.setVisibility(VISIBLE);
    }

    public void setUpTextOption(String text, OnClickListener listener) {
        mRightImage.setVisibility(GONE);
        mRightText.setText(text);
        mRightText.setOnClickListener(listener);
        mRightText.setVisibility(VISIBLE);
    }

    /**
     * @param textColor a colour value for the option text (-1 is white)
     */
    public void setUpTextOption(int textColor, String text, OnClickListener listener) {
        // The colour is set before delegating and persists, so it also applies to later
        // two-argument calls.
        mRightText.setTextColor(textColor);
        setUpTextOption(text, listener);
    }
}
