/*
 * A list row inflated from common_item_icon_view, with an icon, a title, one or two message lines
 * and an optional right arrow, all read from ItemIconMesView XML attributes at construction. The
 * item_mes_type attribute decides once whether the second message line is shown. The setters then
 * update the held value and the matching child view.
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

/**
 * item_mes 的类型  one  two
 */
public class ItemIconMesView extends FrameLayout {

    /**
     * Values compared with the integer that item_mes_type yields; anything other than TwoMes hides
     * the second message line.
     */
    private final int OneMes = 0;//item_mes_type=one
    private final int TwoMes = 1;//item_mes_type=two

    private int mesType = OneMes;
    private Drawable item_icon;//图标
    private String item_title;//标题
    private String item_mes1;//第一条文字提示
    private String item_mes2;//第二条文字提示
    private boolean item_show_right_image;//是否显示右侧箭头

    private ImageView iconImageView;
    private TextView titleTextView;
    private TextView mesTextView;
    private TextView mesTextView2;
    private ImageView rightImageView;

    public ItemIconMesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public ItemIconMesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }

    private void initView(AttributeSet attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.common_item_icon_view, this);
        //获取自定义属性
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ItemIconMesView);
        // Falls back to OneMes when the attribute is absent.
        mesType = typedArray.getInt(R.styleable.ItemIconMesView_item_mes_type, mesType);

        iconImageView = (ImageView) findViewById(R.id.item_icon_view_icon);
        titleTextView = (TextView) findViewById(R.id.item_icon_view_title);
        mesTextView = (TextView) findViewById(R.id.item_icon_view_mes);
        mesTextView2 = (TextView) findViewById(R.id.item_icon_view_mes2);
        rightImageView = (ImageView) findViewById(R.id.item_icon_view_right_image);

        // There is no setter for the type, so the second line's visibility is fixed here;
        // setItem_mes2 still fills the view even while it is hidden.
        mesTextView2.setVisibility(mesType == TwoMes ? View.VISIBLE : View.GONE);

        // initData must run before recycle, since it reads every remaining attribute from the same
        // TypedArray.
        initData(typedArray);
        typedArray.recycle();
    }

    private void initData(TypedArray typedArray) {

        //获取自定义的属性，如果为布局文件中未定义，则就采用默认值
        item_icon = typedArray.getDrawable(R.styleable.ItemIconMesView_item_icon);
        item_title = typedArray.getString(R.styleable.ItemIconMesView_item_title);
        item_mes1 = typedArray.getString(R.styleable.ItemIconMesView_item_mes);
        item_mes2 = typedArray.getString(R.styleable.ItemIconMesView_item_mes2);
        // The arrow is shown by default when item_show_right_image is not set.
        item_show_right_image = typedArray.getBoolean(R.styleable.ItemIconMesView_item_show_right_image, true);

        setItem_icon(item_icon);
        setItem_title(item_title);
        setItem_mes1(item_mes1);
        setItem_mes2(item_mes2);
        setItem_show_right_image(item_show_right_image);

    }

    /**
     * A null drawable is stored but leaves the image already shown in place, just as the text
     * setters do with null strings.
     */
    public void setItem_icon(Drawable item_icon) {
        this.item_icon = item_icon;
        if (item_icon != null) {
            iconImageView.setImageDrawable(item_icon);
        }

    }

    public void setItem_title(String item_title) {
        this.item_title = item_title;
        if (item_title != null) {
            titleTextView.setText(item_title);
        }
    }

    public void setItem_mes1(String item_mes1) {
        this.item_mes1 = item_mes1;
        if (item_mes1 != null) {
            mesTextView.setText(item_mes1);
        }
    }

    public void setItem_mes2(String item_mes2) {
        this.item_mes2 = item_mes2;
        if (item_mes2 != null) {
            mesTextView2.setText(item_mes2);
        }
    }

    /**
     * Uses GONE, so a hidden arrow frees its space in the row.
     */
    public void setItem_show_right_image(boolean item_show_right_image) {
        this.item_show_right_image = item_show_right_image;
        rightImageView.setVisibility(item_show_right_image ? View.VISIBLE : View.GONE);
    }

}
