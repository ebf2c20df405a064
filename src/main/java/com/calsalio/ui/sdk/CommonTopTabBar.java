/*
 * Builds a two-row tab header: a BaseTabBar of titles takes 95% of the height, and a thin strip
 * below it holds a colored underline under the selected tab. setData hands the titles to the bar
 * and places the underline. Each tab click arrives through onItemClick, which slides the underline
 * to the bar's mSelectIndex, recolors every title and then forwards the index to the callback set
 * by setCallBack. The underline view is created lazily once the strip has a measured width; later
 * calls only resize and animate it.
 */
package com.calsalio.ui.sdk;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import java.util.List;

public class CommonTopTabBar extends LinearLayout implements BaseTabBar.OnTabBarItemClick {

    private Context mContext;
    /**
     * Underline color; starts as R.color.color12 and is replaced by the tab_line_color attribute
     * when the layout gives one.
     */
    private int mLineColor;
    private LinearLayout mLineView;
    private BaseTabBar mContentView;

    /**
     * Underline view inside mLineView. It stays null until the first pre-draw after setData, which
     * is how initmSelectView tells first placement from a later move.
     */
    private View mSelectView;
    private BaseTabBar.OnTabBarItemClick onTabBarItemClick;

    public CommonTopTabBar(Context context) {
        this(context, null);
    }

    public CommonTopTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }


    private void initView(Context context, AttributeSet attrs) {

        mContext = context;
        mLineColor = mContext.getResources().getColor(R.color.color12);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TabBar);
            mLineColor = typedArray.getColor(R.styleable.TabBar_tab_line_color, mContext.getResources().getColor(R.color.color12));
            typedArray.recycle();
        }
        setOrientation(LinearLayout.VERTICAL);
        // With a weight sum of 1, the 0.95 and 0.05 child weights below split the height between
        // the titles and the underline strip.
        setWeightSum(1f);
        addSubView(attrs);
    }

    private void addSubView(AttributeSet attrs) {
        mContentView = new BaseTabBar(mContext, attrs);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 0.95f);
        mContentView.setLayoutParams(lp);
        mContentView.setOnTabBarItemClick(this);
        addView(mContentView, 0, lp);

        mLineView = new LinearLayout(mContext);
        LayoutParams lineLp = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 0.05f);
        mLineView.setLayoutParams(lineLp);
        addView(mLineView, 1, lineLp);

    }

    /**
     * Runs after setData and after each click. It keeps BaseTabBar's per-item selection state and
     * title colors in step with mSelectIndex: the selected title gets color6 and the rest get
     * color4.
     */
    private void initmSelectView() {
        if (mSelectView == null) {

            // Widths are still 0 before the first layout, so the underline is only built on the
            // first pre-draw after setData. Each listener removes itself, and the underline is
            // only added once.
            getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    getViewTreeObserver().removeOnPreDrawListener(this);

                    if (mSelectView == null) {
                        addmSelectView();
                    }
                    // Returning false cancels the current draw pass; the next pass includes the
                    // newly added underline.
                    return false;
                }
            });
        } else {
            // Tab width is the strip width divided by the title count using integer division. For
            // example, a 900 px strip and 3 titles give 300, so index 2 animates translationX to
            // 600 over 200 ms.
            int item_w = mLineView.getWidth() / mContentView.getTitles().size();
            LayoutParams selectLp = (LayoutParams) mSelectView.getLayoutParams();
            if (selectLp.width != item_w) {
                selectLp.width = item_w;
                mSelectView.setLayoutParams(selectLp);
            }
            ObjectAnimator animator = ObjectAnimator.ofFloat(mSelectView, "translationX", item_w * mContentView.mSelectIndex).setDuration(200);
            animator.start();
        }

        if (mContentView.getTitles() != null) {
            for (int i = 0; i < mContentView.getTitles().size(); i++) {
                if (i == mContentView.mSelectIndex) {
                    mContentView.setItemSelectStatus(true, i);
                    mContentView.setTextColor(getResources().getColor(R.color.color6), i);
                } else {
                    mContentView.setItemSelectStatus(false, i);
                    mContentView.setTextColor(getResources().getColor(R.color.color4), i);
                }
            }
        }
    }

    /**
     * Creates the underline one tab wide and as tall as the strip. It is offset by a left margin
     * of index × width, and a right margin covers the rest of this view's width: width 900, 3
     * titles and index 1 give margins of 300 and 300.
     */
    private void addmSelectView() {
        int item_w = mLineView.getWidth() / mContentView.getTitles().size();
        mSelectView = new View(mContext);
        mSelectView.setBackgroundColor(mLineColor);
        LayoutParams lp = new LayoutParams(item_w, LayoutParams.MATCH_PARENT);
        lp.setMargins((mContentView.mSelectIndex) * item_w, 0, this.getWidth() - (mContentView.mSelectIndex * item_w) - item_w, 0);
        mSelectView.setLayoutParams(lp);
        mLineView.addView(mSelectView);

    }

    /**
     * Titles must reach the bar first, because the underline width and the color loop read them
     * back from it.
     */
    public void setData(List<String> titles) {
        mContentView.setData(titles);
        initmSelectView();
    }

    /**
     * 设置下标选中的颜色，默认是  R.color.color12
     *
     * @param color
     */
    public void setSelectColor(int color) {
        mLineColor = color;
        if (mSelectView != null) {
            mSelectView.setBackgroundColor(color);
        }
    }

    /**
     * 设置内容区域的颜色
     *
     * @param color
     */
    public void setContentViewColor(int color) {
        mContentView.setBackgroundColor(color);
    }

    public void setCallBack(BaseTabBar.OnTabBarItemClick onTabBarItemClick) {
        this.onTabBarItemClick = onTabBarItemClick;
    }

    @Override
    public void onItemClick(int index) {
        // The underline and colors are updated before the external callback runs, so the listener
        // is called with the new selection already applied.
        initmSelectView();
        if (onTabBarItemClick != null) {
            onTabBarItemClick.onItemClick(index);
        }
    }
}
