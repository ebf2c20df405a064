/*
 * Adapter for WheelView that turns a list of strings into centred TextViews, reusing convertView
 * when it is already a TextView. getItem reads the wheel's current item on every call, so the
 * highlight is only correct when the wheel rebuilds its rows after each change of current item,
 * which WheelView does.
 */
package com.calsalio.ui.sdk.wheelview;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calsalio.ui.sdk.R;

import java.util.List;

/**
 * Text rows; the row at the wheel's current item is drawn larger and in the accent colour.
 */
public class SimpleWheelViewAdapter implements WheelViewAdapter {

    private Context mContext;
    private WheelView mWheelView;
    private List<String> mItems;

    public SimpleWheelViewAdapter(Context context, WheelView wheelView, List<String> items) {
        this.mContext = context;
        this.mWheelView = wheelView;
        this.mItems = items;
    }

    @Override
    public int getItemsCount() {
        // A null list counts as empty, so a WheelView built on it shows only blank rows.
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // Any other kind of recycled view is ignored and replaced with a new TextView.
        TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
        textView.setGravity(Gravity.CENTER);
        textView.setText(mItems.get(index));
        boolean current = index == mWheelView.getCurrentItem();
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, current ? 18 : 15);
        textView.setTextColor(mContext.getResources().getColor(current ? R.color.color12 : R.color.color4));
        return textView;
    }
}
