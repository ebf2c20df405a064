/*
 * Segmented tab bar built on BaseTabBar, drawing rounded end pieces and a highlighted selected
 * segment. setData resets the selection to the first item and paints the backgrounds and the
 * selection. A click or setSelect repaints only the selection colours, using the shared
 * mSelectIndex.
 */
package com.calsalio.ui.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

public class CommonSegmentTabBar extends BaseTabBar {

    public CommonSegmentTabBar(Context context) {
        super(context);
    }

    public CommonSegmentTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setData(List<String> mTitles) {
        super.setData(mTitles);
        // A new title list always starts with the first segment selected.
        mSelectIndex=0;
        init();
    }

    private void init() {
        initBg();
        setSelectBg();
    }

    private void setSelectBg() {
        // Without titles there are no items to paint, so the method returns before the loop.
        if(mTitles==null){
            return;
        }
        for(int i=0;i< mTitles.size();i++){
            if(i== mSelectIndex){
                setItemSelectStatus(true,i);
                setTextColor(getResources().getColor(R.color.color29),i);//设置点击文本颜色
            }else {
                setItemSelectStatus(false,i);
                setTextColor(getResources().getColor(R.color.color6),i);//设置非点击文本颜色
            }
        }
    }

    /**
     * Picks a shape by position. With three titles the order is left, center, right. With one
     * title, index 0 matches first and gets only the left style.
     */
    private void initBg() {
        if(mTitles==null){
            return;
        }
        for(int i=0;i< mTitles.size();i++){
            if(i==0){
                setItemBackground(R.drawable.segment_tab_bg_left_style,i);
            }else if(i== mTitles.size()-1){
                setItemBackground(R.drawable.segment_tab_bg_right_style,i);
            }else {
                setItemBackground(R.drawable.segment_tab_bg_center_style,i);
            }
        }
    }

    @Override
    protected void onSubViewClick(View v) {
        super.onSubViewClick(v);
        // Repaints after the base class has handled the click, using the mSelectIndex held at that
        // point.
        setSelectBg();
    }

    public void setSelect(int i){
        this.mSelectIndex=i;
        // The index is stored before the check. An index outside 0..childCount-1 skips the
        // repaint, so the old highlight stays on screen.
        if(mSelectIndex<0||mSelectIndex>getChildCount()-1){
            return;
        }

        setSelectBg();

    }
}
