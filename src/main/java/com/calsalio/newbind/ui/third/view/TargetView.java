/*
 * Inflates R.layout.item into itself and exposes its title text, a slot index and a top-left
 * position (disX, disY). RadarViewGroup computes that position and then uses it as the view's
 * layout origin.
 */
package com.calsalio.newbind.ui.third.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calsalio.newbind.ui.R;

public class TargetView extends RelativeLayout {
    private ImageView mImage;
    private TextView mTitleTv;
    //坐标x
    private float disX;
    //坐标y
    private float disY;

    /**
     * Slot number 0–15 set by initParam. It picks the position in caclPoints and the key looked up
     * in mDatas.
     */
    private int index;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Inflating with this view as root attaches the layout's views as children, so both lookups
     * search them.
     */
    private void init(Context context){
        LayoutInflater.from(context).inflate(R.layout.item,this);
        mImage = (ImageView) findViewById(R.id.cicle);
        mTitleTv = (TextView)findViewById(R.id.title);
    }

    public TargetView(Context context) {
        super(context);
        init(context);
    }

    public TargetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TargetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Text is dropped only if the inflated layout has no view with id title.
     */
    public void setText(String text){
        if(mTitleTv != null){
            mTitleTv.setText(text);
        }
    }

    /**
     * Values are in the parent's pixel coordinates and are truncated to int when RadarViewGroup
     * lays the view out.
     */
    public float getDisX() {
        return disX;
    }

    public void setDisX(float disX) {
        this.disX = disX;
    }

    public float getDisY() {
        return disY;
    }

    public void setDisY(float disY) {
        this.disY = disY;
    }
}
