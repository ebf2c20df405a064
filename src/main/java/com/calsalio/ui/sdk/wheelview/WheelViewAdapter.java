package com.calsalio.ui.sdk.wheelview;

import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies the rows of a WheelView.
 */
public interface WheelViewAdapter {

    int getItemsCount();

    View getItem(int index, View convertView, ViewGroup parent);
}
