/*
 * A configurable row inflated from common_item_view, with top, left and right texts and left and
 * right images, each filled and shown or hidden from ItemView XML attributes. initView finds the
 * child views, then initData reads the attributes and routes every value through the public
 * setters, so XML and code take the same path. The text getters read back what the TextViews
 * currently show rather than only the stored field.
 */
package com.calsalio.ui.sdk;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class ItemView extends FrameLayout {

    //--是否要显示的内容
    private boolean item_showTopText;
    /**
     * Visibility flags; each defaults to true when its attribute is missing, so every part shows
     * unless turned off.
     */
    private boolean item_showLeftImage;
    private boolean item_showRightImage;
    private boolean item_showRightText;


    //-- 内容
    private Drawable leftDrawable;
    private String leftText;
    private String topText;
    private String rightText;
    private Drawable rightDrawable;

    // --填充控件
    private TextView leftTextView;
    /**
     * Looked up once in initView; the setters call them directly without null checks.
     */
    private TextView topTextView;
    private TextView rightTextView;
    private ImageView leftImageView;
    private ImageView rightImageView;

    public ItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public ItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }

    private void initView(AttributeSet attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.common_item_view, this);
        topTextView = (TextView) findViewById(R.id.item_view_top_text);
        leftTextView = (TextView) findViewById(R.id.item_view_left_text);
        rightTextView = (TextView) findViewById(R.id.item_view_right_text);
        leftImageView = (ImageView) findViewById(R.id.item_view_left_image);
        rightImageView = (ImageView) findViewById(R.id.item_view_right_image);
        // Views are looked up before initData because the setters it calls write to them.
        initData(attrs);
    }

    private void initData(AttributeSet attrs) {
        //获取自定义属性
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ItemView);
        // 属性集合--是否要显示的内容
        item_showTopText = typedArray.getBoolean(R.styleable.ItemView_ui_item_showTopText, true);
        item_showLeftImage = typedArray.getBoolean(R.styleable.ItemView_ui_item_showLeftImage, true);
        item_showRightImage = typedArray.getBoolean(R.styleable.ItemView_ui_item_showRightImage, true);
        item_showRightText = typedArray.getBoolean(R.styleable.ItemView_ui_item_showRightText, true);


        leftDrawable = typedArray.getDrawable(R.styleable.ItemView_ui_item_leftImageSrc);
        rightDrawable = typedArray.getDrawable(R.styleable.ItemView_ui_item_rightImageSrc);
        topText = typedArray.getString(R.styleable.ItemView_ui_item_topText);
        leftText = typedArray.getString(R.styleable.ItemView_ui_item_leftText);
        rightText = typedArray.getString(R.styleable.ItemView_ui_item_rightText);


        // Visibility is applied before content. The two are independent, so content set for a
        // hidden view is kept and appears once that view is shown.
        setItem_showTopText(item_showTopText);
        setItem_showLeftImage(item_showLeftImage);
        setItem_showRightImage(item_showRightImage);
        setItem_showRightText(item_showRightText);

        setLeftDrawable(leftDrawable);
        setRightDrawable(rightDrawable);
        setTopText(topText);
        setLeftText(leftText);
        setRightText(rightText);
        // Recycled only after every value has been read and applied.
        typedArray.recycle();

    }

    public void setItem_showTopText(boolean item_showTopText) {
        this.item_showTopText = item_showTopText;
        topTextView.setVisibility(item_showTopText ? View.VISIBLE : View.GONE);

    }

    public void setItem_showLeftImage(boolean item_showLeftImage) {
        this.item_showLeftImage = item_showLeftImage;
        leftImageView.setVisibility(item_showLeftImage ? View.VISIBLE : View.GONE);

    }

    public void setItem_showRightImage(boolean item_showRightImage) {
        this.item_showRightImage = item_showRightImage;
        // Unlike the other parts, a hidden right image uses INVISIBLE and keeps its space in the
        // row.
        rightImageView.setVisibility(item_showRightImage ? View.VISIBLE : View.INVISIBLE);
    }


    public void setLeftDrawable(Drawable leftDrawable) {
        this.leftDrawable = leftDrawable;
        // Null keeps the drawable currently shown, such as the one set in the layout.
        if (this.leftDrawable != null) {
            leftImageView.setImageDrawable(leftDrawable);
        }

    }

    public void setRightDrawable(Drawable rightDrawable) {
        this.rightDrawable = rightDrawable;
        if (this.rightDrawable != null) {
            rightImageView.setImageDrawable(rightDrawable);
        }

    }

    public void setTopText(String topText) {

        this.topText = topText;
        // A null text leaves the current text shown; getTopText then returns that shown text, not
        // null.
        if (topText != null) {
            topTextView.setText(topText);
        }

    }

    public String getTopText() {
        // Copies the shown text back into topText. Text changed directly on the view, or left in
        // place by setTopText(null), is therefore what gets returned.
        if (topTextView.getText().toString() != null) {
            topText = topTextView.getText().toString();
        }
        return topText;
    }

    public void setLeftText(String leftText) {
        this.leftText = leftText;
        if (leftText != null) {
            leftTextView.setText(this.leftText);
        }

    }

    public String getLeftText() {
        // Same read-back as getTopText, for the left text.
        if (leftTextView.getText().toString() != null) {
            leftText = leftTextView.getText().toString();
        }
        return leftText;
    }

    public void setRightText(String rightText) {

        this.rightText = rightText;
        if (rightText != null) {
            rightTextView.setText(this.rightText);
        }

    }

    public String getRightText() {
        // Same read-back, for the right text.
        if (rightTextView.getText().toString() != null) {
            rightText = rightTextView.getText().toString();
        }
        return rightText;
    }

    public void setItem_showRightText(boolean item_showRightText) {
        this.item_showRightText = item_showRightText;
        // GONE removes the right text from the layout, unlike the right image's INVISIBLE.
        rightTextView.setVisibility(item_showRightText ? View.VISIBLE : View.GONE);
    }
}
