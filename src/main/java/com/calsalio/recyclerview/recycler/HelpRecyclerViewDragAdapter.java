package com.calsalio.recyclerview.recycler;

import android.content.Context;

import com.calsalio.recyclerview.swipemenu.SwipeMenuLayout;

/**
 * Adapter for rows with a swipe menu (a SwipeMenuLayout root): a row shows closed whenever it is
 * bound, so a reused row never keeps another item's menu open.
 */
public abstract class HelpRecyclerViewDragAdapter<T> extends HelperRecyclerViewAdapter<T> {

    public HelpRecyclerViewDragAdapter(Context context, int... layoutIds) {
        super(context, layoutIds);
    }

    @Override
    public void onBindViewHolder(HelperRecyclerViewHolder holder, int position) {
        if (holder.itemView instanceof SwipeMenuLayout) {
            holder.itemView.scrollTo(0, 0);
        }
        super.onBindViewHolder(holder, position);
    }
}
