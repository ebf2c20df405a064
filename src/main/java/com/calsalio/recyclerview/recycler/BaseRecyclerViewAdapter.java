/*
 * Keeps an adapter-owned list of items and tells RecyclerView how it changed. Callers fill it
 * through setListAll or addItemsToLast, and subclasses read rows back through mList or getData
 * when binding. Subclasses call bindItemListeners while binding each row, so that a click or long
 * click on that row reaches the listener set on the adapter. release clears both listeners.
 */
package com.calsalio.recyclerview.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over its own copy of a data list, with item click and long-click listeners.
 */
public abstract class BaseRecyclerViewAdapter<T> extends RecyclerView.Adapter<HelperRecyclerViewHolder> {

    protected Context mContext;
    /**
     * Final and owned by the adapter: setListAll and addItemsToLast copy elements in, so later
     * changes to the caller's list do not reach the adapter.
     */
    protected final List<T> mList = new ArrayList<>();
    private OnItemClickListener<T> mOnItemClickListener;
    private OnItemLongClickListener<T> mOnItemLongClickListener;

    public BaseRecyclerViewAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Replaces the items with a copy of the given list (null empties it).
     */
    public void setListAll(List<T> list) {
        mList.clear();
        if (list != null) {
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * A null or empty list returns early without notifying. Otherwise, with 3 items held and 2
     * added, start is 3 and notifyItemRangeInserted(3, 2) animates only the new rows.
     */
    public void addItemsToLast(List<T> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        int start = mList.size();
        mList.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    /**
     * Goes straight to List.get, so a position outside 0..getItemCount()-1 throws
     * IndexOutOfBoundsException.
     */
    public T getData(int position) {
        return mList.get(position);
    }

    /**
     * Returns the adapter's own list, not a copy; a caller who edits it must also call a notify
     * method for the rows to update.
     */
    public List<T> getList() {
        return mList;
    }

    public void remove(T item) {
        // List.remove drops only the first element equal to item, and the adapter is notified only
        // when something was removed.
        if (mList.remove(item)) {
            notifyDataSetChanged();
        }
    }

    public void clear() {
        mList.clear();
        notifyDataSetChanged();
    }

    /**
     * Drops the listeners, which usually hold the screen.
     */
    public void release() {
        mOnItemClickListener = null;
        mOnItemLongClickListener = null;
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        this.mOnItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener<T> listener) {
        this.mOnItemLongClickListener = listener;
    }

    /**
     * Hooks the row's clicks up to the listeners, with the item and position bound here.
     */
    protected void bindItemListeners(HelperRecyclerViewHolder holder, final T item, final int position) {
        // The item and position are captured when the row is bound, so a click reports the values
        // from the last bind of this row.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, item, position);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mOnItemLongClickListener == null) {
                    // Returning false without a listener leaves the long press unconsumed; true
                    // tells the view system the press was handled.
                    return false;
                }
                mOnItemLongClickListener.onItemLongClick(v, item, position);
                return true;
            }
        });
    }

    public interface OnItemClickListener<T> {
        void onItemClick(View view, T item, int position);
    }

    public interface OnItemLongClickListener<T> {
        void onItemLongClick(View view, T item, int position);
    }
}
