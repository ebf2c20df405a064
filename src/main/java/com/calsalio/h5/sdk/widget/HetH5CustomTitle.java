/*
 * Lays out a title bar view that inflates its layout into itself and splits it into a left zone, a
 * center zone and a right zone, plus a second right icon in its own layout. Each zone setter picks
 * which text and icon of that zone show and may attach a click listener to the whole zone layout,
 * so a tap anywhere in the zone reaches it. Zone setters turn null text into an empty string, and
 * a null listener leaves any earlier listener in place. Getters expose the inner views and their
 * current text for finer control by callers.
 */
package com.calsalio.h5.sdk.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calsalio.h5.base.sdk.R;

public class HetH5CustomTitle extends RelativeLayout {

    private ImageView leftIv;
    private ImageView centerLeftIv;
    private ImageView centerRightIv;
    private LinearLayout leftLayout, centerLayout, rightLayout;
    private TextView leftTv, titleTv, rightLeftTv, rightTv;
    private ImageView rightIv;
    private ImageView rightIv2;

    private View view;
    private Context context;
    private LinearLayout right_iv_layout;
    private RelativeLayout contentRlyt;

    public HetH5CustomTitle(Context context) {
        this(context, null);
    }

    public HetH5CustomTitle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor funnels here, so init runs once per instance and all child fields are
     * looked up before any setter can be used.
     */
    public HetH5CustomTitle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init(context);
    }

    /**
     * 初始化
     */
    private void init(Context mContext) {
        // Passing this as the root attaches the layout to this RelativeLayout and returns this
        // view itself, so the lookups below search the children just added.
        view = LayoutInflater.from(mContext).inflate(R.layout.activity_het_h5_base_custom_title, this);
        leftTv = (TextView) (view.findViewById(R.id.tv_left));
        titleTv = (TextView) (view.findViewById(R.id.tv_center));
        rightLeftTv = (TextView) (view.findViewById(R.id.tv_right_left));
        rightTv = (TextView) (view.findViewById(R.id.tv_right));
        leftIv = (ImageView) (view.findViewById(R.id.iv_left));
        centerLeftIv = (ImageView) (view.findViewById(R.id.iv_center_left));
        centerRightIv = (ImageView) (view.findViewById(R.id.iv_center_right));
        rightIv = (ImageView) (view.findViewById(R.id.iv_right));
        leftLayout = (LinearLayout) (view.findViewById(R.id.layout_left));
        centerLayout = (LinearLayout) (view.findViewById(R.id.layout_center));
        rightLayout = (LinearLayout) (view.findViewById(R.id.layout_right));

        rightIv2 = (ImageView) view.findViewById(R.id.img_icon);
        right_iv_layout = (LinearLayout) view.findViewById(R.id.right_iv_layout);

        contentRlyt = (RelativeLayout) view.findViewById(R.id.content_rlyt);
    }

    /**
     * 显示返回图标 点击事件
     */
    public void setBack(int res, OnClickListener onClickListener) {
        // The icon is set as the background rather than the image content; the left text is hidden
        // so only the icon shows.
        leftIv.setBackgroundResource(res);
        leftTv.setVisibility(View.GONE);
        leftIv.setVisibility(View.VISIBLE);
        // A null listener keeps whatever listener the left zone already had.
        if (onClickListener != null) {
            leftLayout.setOnClickListener(onClickListener);
        }
    }

    /**
     * 显示返回图标与文本并且设置点击事件
     */
    public void setBackAndText(String left, int res, OnClickListener onClickListener) {
        String lefts = left == null ? "" : left;
        leftTv.setText(lefts);
        leftTv.setVisibility(View.VISIBLE);
        leftIv.setVisibility(View.VISIBLE);
        leftIv.setBackgroundResource(res);
        if (onClickListener != null) {
            leftLayout.setOnClickListener(onClickListener);
        }
    }

    /**
     * 显示返回文本与Uri图标并且设置点击事件
     */
    public void setBackAndTextUri(String left, String uri, OnClickListener onClickListener) {
        String lefts = left == null ? "" : left;
        leftTv.setText(lefts);
        leftTv.setVisibility(View.VISIBLE);
        leftIv.setVisibility(View.VISIBLE);
        // Uri.parse throws NullPointerException for a null uri. The icon goes in as image content,
        // while setBack and setBackAndText set the background, so a background set earlier stays
        // behind it.
        Uri u = Uri.parse(uri);
        leftIv.setImageURI(u);
        if (onClickListener != null) {
            leftLayout.setOnClickListener(onClickListener);
        }
    }


    /**
     * 设置左边文本并且设置点击事件
     */
    public void setLeftText(String left, OnClickListener onClickListener) {
        String lefts = left == null ? "" : left;
        // Hides the left icon so only the text shows, the reverse of setBack.
        leftIv.setVisibility(View.GONE);
        leftTv.setVisibility(View.VISIBLE);
        leftTv.setText(lefts);
        if (onClickListener != null) {
            leftLayout.setOnClickListener(onClickListener);
        }
    }

    /**
     * 设置标题
     */
    public void setTitle(String title) {
        String titles = title == null ? "" : title;
        // Hides both center icons, so it undoes setTitleAndImage and setImageAndTitle.
        centerLeftIv.setVisibility(View.GONE);
        centerRightIv.setVisibility(View.GONE);
        titleTv.setVisibility(View.VISIBLE);
        titleTv.setText(titles);
    }

    /**
     * 设置标题大小和颜色
     */
    public void setTitleSizeAndColor(float textSize, int color) {
        // TextView.setTextSize(float) reads the value in scaled pixels, so 18f means 18sp.
        titleTv.setTextSize(textSize);
        titleTv.setTextColor(color);
    }

    public void setTitleColor(int color) {
        if (titleTv != null)
            titleTv.setTextColor(color);
    }

    /**
     * 设置标题
     */
    public void setTilte(String title) {
        // Passes a null listener, so a listener set earlier on the center zone stays attached.
        setTilte(title, null);
    }

    /**
     * 设置标题及点击事件
     */
    public void setTilte(String title, OnClickListener onClickListener) {
        title = title == null ? "" : title;
        setTitle(title);
        if (onClickListener != null) {
            centerLayout.setOnClickListener(onClickListener);
        }
    }

    /**
     * 设置标题和其右侧图标，并设置点击事件。
     */
    public void setTitleAndImage(String text, int imageResource, OnClickListener onClickListener) {
        String title = text == null ? "" : text;
        centerLeftIv.setVisibility(View.GONE);
        // Shows only the icon to the right of the title; setImageAndTitle below is the mirror case
        // with the left icon.
        centerRightIv.setVisibility(View.VISIBLE);
        titleTv.setVisibility(View.VISIBLE);
        titleTv.setText(title);
        centerRightIv.setBackgroundResource(imageResource);
        if (onClickListener != null) {
            centerLayout.setOnClickListener(onClickListener);
        }
    }

    /**
     * 设置标题和其左侧图标，并设置点击事件。
     */
    public void setImageAndTitle(String text, int imageResource, OnClickListener onClickListener) {
        String title = text == null ? "" : text;
        centerLeftIv.setVisibility(View.VISIBLE);
        centerRightIv.setVisibility(View.GONE);
        titleTv.setVisibility(View.VISIBLE);
        titleTv.setText(title);
        centerLeftIv.setBackgroundResource(imageResource);
        if (onClickListener != null) {
            centerLayout.setOnClickListener(onClickListener);
        }
    }

    /**
     * 设置右边文本，并且设置点击事件。
     */
    public void setRightText(String text, OnClickListener onClickListener) {
        String right = text == null ? "" : text;
        // Hides the right icon and the inner right text so only the outer right text shows.
        rightIv.setVisibility(View.GONE);
        rightLeftTv.setVisibility(View.GONE);
        rightTv.setVisibility(View.VISIBLE);
        rightTv.setText(right);
        if (onClickListener != null) {
            rightLayout.setOnClickListener(onClickListener);
        }
    }

    /**
     * 设置右边图标，并设置点击事件。
     */
    public void setRightImage(int imageResource, OnClickListener onClickListener) {
        // Shows only the right icon, hiding both right texts.
        rightIv.setVisibility(View.VISIBLE);
        rightLeftTv.setVisibility(View.GONE);
        rightTv.setVisibility(View.GONE);
        rightIv.setBackgroundResource(imageResource);
        if (onClickListener != null) {
            rightLayout.setOnClickListener(onClickListener);
        }
    }

    /**
     * 设置左右图标的背景
     */
    public void setBarImageButtonColor(int leftIconRes, int rightIconRes) {
        if (leftIv != null)
            leftIv.setBackgroundResource(leftIconRes);
        if (rightIv != null)
            rightIv.setBackgroundResource(rightIconRes);
    }

    /**
     * 隐藏右上角按钮 1:隐藏， 0：不隐藏
     */
    public void setHideRight(int rightVisiable) {
        // Only 1 hides; any other value, such as 0 or 2, shows both the right zone and
        // right_iv_layout.
        if (rightVisiable == 1) {
            rightLayout.setVisibility(View.GONE);
            right_iv_layout.setVisibility(View.GONE);
        } else {
            rightLayout.setVisibility(View.VISIBLE);
            right_iv_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置右边图标及其左侧文本，并设置事件。
     */
    public void setRightTextAndImage(String text, int imageResource, OnClickListener onClickListener) {
        String title = text == null ? "" : text;
        // Puts the text into rightLeftTv and hides rightTv, whereas setRightImageAndText below
        // uses rightTv and hides rightLeftTv.
        rightIv.setVisibility(View.VISIBLE);
        rightLeftTv.setVisibility(View.VISIBLE);
        rightTv.setVisibility(View.GONE);
        rightIv.setBackgroundResource(imageResource);
        rightLeftTv.setText(title);
        if (onClickListener != null) {
            rightLayout.setOnClickListener(onClickListener);
        }
    }

    /**
     * 设置右边文本和右边图标，并添加事件。
     */
    public void setRightImageAndText(String text, int imageResource, OnClickListener onClickListener) {
        String title = text == null ? "" : text;
        rightIv.setVisibility(View.VISIBLE);
        rightLeftTv.setVisibility(View.GONE);
        rightTv.setVisibility(View.VISIBLE);
        rightIv.setBackgroundResource(imageResource);
        rightTv.setText(title);
        if (onClickListener != null) {
            rightLayout.setOnClickListener(onClickListener);
        }
    }

    public TextView getLeftTv() {
        return leftTv;
    }

    public TextView getTitleTv() {
        return titleTv;
    }

    public TextView getRightLeftTv() {
        return rightLeftTv;
    }

    public TextView getRightTv() {
        return rightTv;
    }

    /**
     * 获取左边图标
     */
    public ImageView getLeftIv() {
        return leftIv;
    }

    public ImageView getRightIv() {
        return rightIv;
    }

    public String getRightLeftText() {
        // Returns the current text, which is "" after a zone setter was given null.
        return rightLeftTv.getText().toString();
    }

    /**
     * Unlike the zone setters, null leaves the text unchanged, and visibility is never touched, so
     * the text stays hidden if its view is hidden.
     */
    public void setRightLeftText(String str) {
        if (str != null) {
            rightLeftTv.setText(str);
        }
    }

    public String getRightText() {
        return rightTv.getText().toString();
    }

    /**
     * Text-only overload: no visibility change and no listener, unlike setRightText(String,
     * OnClickListener).
     */
    public void setRightText(String str) {
        if (str != null) {
            rightTv.setText(str);
        }
    }

    public String getTitle() {
        return titleTv.getText().toString();
    }

    public String getLeftText() {
        return leftTv.getText().toString();
    }

    public void setLeftText(String str) {
        if (str != null) {
            leftTv.setText(str);
        }
    }

    /**
     * The listener goes on right_iv_layout, separate from the right zone listener, and
     * setHideRight(1) hides that layout as well.
     */
    public void setRightIv2(int res, OnClickListener onClickListener) {
        rightIv2.setBackgroundResource(res);
        rightIv2.setVisibility(View.VISIBLE);
        if (onClickListener != null)
            right_iv_layout.setOnClickListener(onClickListener);
    }

    public void setContentBg(int color) {
        contentRlyt.setBackgroundColor(color);
    }

    /**
     * Sets the same color on this outer view and on the inner content layout; setContentBg alone
     * changes only the inner one.
     */
    public void setBackgroundContentColor(int color) {
        setBackgroundColor(color);
        setContentBg(color);
    }
}
