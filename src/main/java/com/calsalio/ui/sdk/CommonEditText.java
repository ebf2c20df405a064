/*
 * An EditText with a right-side clear icon that empties the field when tapped. The icon shows only
 * while the field has focus, holds text and mShowClearIcon is true; onFocusChange and
 * onTextChanged, which init registers on the view itself, recompute this. Touch handling treats
 * taps in the right padding area, where the compound drawable sits, as taps on the icon. A static
 * helper builds a horizontal shake animation.
 */
package com.calsalio.ui.sdk;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

/**
 * 自定义带有删除图标的EditText
 */
public class CommonEditText extends EditText implements View.OnFocusChangeListener,
        TextWatcher {
    /**
     * 删除按钮的引用
     */
    private Drawable mClearDrawable;
    /**
     * 控件是否有焦点
     */
    private boolean mHasFoucs;
    /**
     * 是否显示清楚图标
     */
    private boolean mShowClearIcon = true;

    public boolean ismShowClearIcon() {
        return mShowClearIcon;
    }

    /**
     * Read on the next focus or text change; setting it does not update the icon at once.
     */
    public void setmShowClearIcon(boolean mShowClearIcon) {
        this.mShowClearIcon = mShowClearIcon;
    }

    public CommonEditText(Context context) {
        this(context, null);
    }

    /**
     * 这个是必须的,如果你想在布局文件中声明这个View的话.
     */
    public CommonEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public CommonEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Uses a right drawable given in XML if there is one, else the library's delete selector;
        // bounds are fixed at 80 by 80 pixels whatever the density.
        mClearDrawable = getCompoundDrawables()[2];
        if (mClearDrawable == null) {
            mClearDrawable = getResources().getDrawable(R.drawable.common_selector_editext_delete);
        }
        mClearDrawable.setBounds(0, 0, 80, 80);
        // Default side padding is 8dp, e.g. 16 px at density 2, applied only to a side whose
        // padding is zero.
        int paddingLeft = (int) (getResources().getDisplayMetrics().density * 8);
        setPadding(getPaddingLeft() == 0 ? paddingLeft : getPaddingLeft(), getPaddingTop(),
                getPaddingRight() == 0 ? paddingLeft : getPaddingRight(), getPaddingBottom());
        // Starts hidden, so the icon appears only after focus and text.
        setClearIconVisible(false);
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void setClearDrawableTint(int color) {
        mClearDrawable.setTint(color);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (getCompoundDrawables()[2] != null) {
                // A tap counts as on the icon when its x lies right of width minus the total right
                // padding, which spans the icon and its gap; the event still reaches EditText
                // afterwards.
                boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight());
                if (touchable) {
                    this.setText("");
                }
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        this.mHasFoucs = hasFocus;
        // Gaining focus shows the icon only for non-empty text with the flag on; losing focus
        // always hides it.
        if (hasFocus) {
            setClearIconVisible(ismShowClearIcon() && getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }

    /**
     * 设置清除图标的显示与隐藏
     */
    public void setClearIconVisible(boolean visible) {
        Drawable right = visible ? mClearDrawable : null;
        // Keeps the left, top and bottom drawables and swaps only the right one.
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1],
                right, getCompoundDrawables()[3]);
    }

    public void setShakeAnimation() {
        this.setAnimation(shakeAnimation(5));
    }

    /***
     * 根据EditText所输入的内容，来确定是否显示删除图标
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int count, int after) {
        // Changes without focus, such as setText from code, leave the icon as it is.
        if (mHasFoucs) {
            if (!ismShowClearIcon()) {
                setClearIconVisible(false);
            } else {
                setClearIconVisible(s.length() > 0);
            }
        }
    }

    /**
     * EditText晃动动画
     *
     * @param counts 1秒钟晃动多少下
     * @return
     */
    public static Animation shakeAnimation(int counts) {
        // Moves up to 10 pixels along x; CycleInterpolator repeats the swing counts times over the
        // 1000 ms duration, e.g. 5 gives five shakes in one second.
        Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
        translateAnimation.setInterpolator(new CycleInterpolator(counts));
        translateAnimation.setDuration(1000);
        return translateAnimation;
    }


    @Override
    public void afterTextChanged(Editable s) {

    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }


}
