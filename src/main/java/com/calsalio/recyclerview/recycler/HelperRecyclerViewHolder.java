/*
 * Wraps one RecyclerView row and caches its child views by id, so the tree is searched once per id
 * per holder. Each setter looks its view up through getView and returns the holder, so calls can
 * be chained while binding, e.g. setText(...).setVisible(...).
 */
package com.calsalio.recyclerview.recycler;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Row holder that finds child views by id once and offers chainable setters.
 */
public class HelperRecyclerViewHolder extends RecyclerView.ViewHolder {

    /**
     * Lookup cache keyed by view id; it lives as long as the holder, which RecyclerView reuses
     * across items.
     */
    private final SparseArray<View> mViews = new SparseArray<>();

    public HelperRecyclerViewHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        // A missing id is stored as null, and SparseArray.get returns null for it again, so that
        // id is searched for on every call.
        View view = mViews.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // Unchecked cast: if the found view is not the type the caller assigns it to, a
        // ClassCastException is thrown at the call site.
        return (V) view;
    }

    public HelperRecyclerViewHolder setText(int viewId, CharSequence text) {
        // The id must name a TextView or one of its subclasses.
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    /**
     * false makes the view GONE.
     */
    public HelperRecyclerViewHolder setVisible(int viewId, boolean visible) {
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public HelperRecyclerViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }

    /**
     * Loads the image through Fresco; the view must be a SimpleDraweeView.
     */
    public HelperRecyclerViewHolder setImageUrl(int viewId, String url) {
        SimpleDraweeView view = getView(viewId);
        view.setImageURI(url);
        return this;
    }

    public HelperRecyclerViewHolder setImageResource(int viewId, int resId) {
        // The id must name an ImageView; the image is set from a drawable resource rather than
        // loaded through Fresco.
        ImageView view = getView(viewId);
        view.setImageResource(resId);
        return this;
    }

    public HelperRecyclerViewHolder setBackgroundColor(int viewId, int color) {
        getView(viewId).setBackgroundColor(color);
        return this;
    }
}
