package com.calsalio.ui.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Row of equally wide title items. A tap selects the item and is reported by its index.
 */
public class BaseTabBar extends LinearLayout {

    protected List<String> mTitles;
    protected int mSelectIndex;
    private OnTabBarItemClick onTabBarItemClick;

    public BaseTabBar(Context context) {
        this(context, null);
    }

    public BaseTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setData(List<String> titles) {
        this.mTitles = titles;
        removeAllViews();
        if (titles == null) {
            return;
        }
        for (String title : titles) {
            TextView item = new TextView(getContext());
            item.setText(title);
            item.setGravity(Gravity.CENTER);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSubViewClick(v);
                }
            });
            addView(item, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
    }

    public List<String> getTitles() {
        return mTitles;
    }

    public void setItemSelectStatus(boolean selected, int index) {
        View item = getChildAt(index);
        if (item != null) {
            item.setSelected(selected);
        }
    }

    public void setTextColor(int color, int index) {
        View item = getChildAt(index);
        if (item instanceof TextView) {
            ((TextView) item).setTextColor(color);
        }
    }

    public void setItemBackground(int resId, int index) {
        View item = getChildAt(index);
        if (item != null) {
            item.setBackgroundResource(resId);
        }
    }

    protected void onSubViewClick(View v) {
        mSelectIndex = indexOfChild(v);
        if (onTabBarItemClick != null) {
            onTabBarItemClick.onItemClick(mSelectIndex);
        }
    }

    public void setOnTabBarItemClick(OnTabBarItemClick onTabBarItemClick) {
        this.onTabBarItemClick = onTabBarItemClick;
    }

    public interface OnTabBarItemClick {
        void onItemClick(int index);
    }
}
