package com.calsalio.recyclerview.recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Adapter that inflates one of the given row layouts per item (checkLayout picks the index)
 * and leaves the binding to HelperBindData.
 */
public abstract class HelperRecyclerViewAdapter<T> extends BaseRecyclerViewAdapter<T> {

    private final int[] mLayoutIds;

    public HelperRecyclerViewAdapter(Context context, int... layoutIds) {
        super(context);
        this.mLayoutIds = layoutIds;
    }

    /**
     * Index into the layouts given to the constructor; the first one unless overridden.
     */
    public int checkLayout(T item, int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return checkLayout(mList.get(position), position);
    }

    @Override
    public HelperRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutIds[viewType], parent, false);
        return new HelperRecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HelperRecyclerViewHolder holder, int position) {
        T item = mList.get(position);
        bindItemListeners(holder, item, position);
        HelperBindData(holder, position, item);
    }

    protected abstract void HelperBindData(HelperRecyclerViewHolder viewHolder, int position, T item);
}
