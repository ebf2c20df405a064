/*
 * RecyclerView that wraps the caller's adapter in WrapAdapter. The wrapper's rows are a
 * FrameLayout holding the refresh header at position 0, then the header views, then the caller's
 * items, then a FrameLayout holding the loading footer. Touch events feed the header's onMove and
 * releaseAction, and a release that starts a refresh calls LoadingListener.onRefresh. When
 * scrolling stops near the end, onLoadMore is called and isLoadingData is set. The caller ends
 * these with refreshComplete or loadMoreComplete. mDataObserver shifts the caller adapter's change
 * notices by offset() so they reach the right wrapped rows.
 */
package com.calsalio.recyclerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView with pull-to-refresh, load-more at the end, and header views. The adapter is
 * wrapped: row 0 is the refresh header, then the header views, the items, and the footer row.
 */
public class XRecyclerView extends RecyclerView {

    /**
     * Finger travel is divided by this, so a 90 pixel drag grows the header by 30.
     */
    private static final float DRAG_RATE = 3;
    /**
     * View types for the wrapper's own rows, counted up from Integer.MIN_VALUE; header view i gets
     * TYPE_HEADER_BASE + i.
     */
    private static final int TYPE_REFRESH_HEADER = Integer.MIN_VALUE;
    private static final int TYPE_FOOTER = Integer.MIN_VALUE + 1;
    private static final int TYPE_HEADER_BASE = Integer.MIN_VALUE + 2;

    private boolean pullRefreshEnabled = true;
    private boolean loadingMoreEnabled = true;
    /**
     * True from onLoadMore until loadMoreComplete, and blocks another load-more meanwhile.
     */
    private boolean isLoadingData;
    private BaseRefreshHeader mRefreshHeader;
    private BaseLoadingFooter mLoadingFooter;
    /**
     * Fixed row containers: swapping the header or footer replaces only their content, so adapter
     * positions don't change.
     */
    private final FrameLayout mRefreshHeaderRow;
    private final FrameLayout mFooterRow;
    private final List<View> mHeaderViews = new ArrayList<>();
    private WrapAdapter mWrapAdapter;
    private LoadingListener mLoadingListener;
    private Sections mSections;
    /**
     * -1 means no touch is being tracked; onTouchEvent resets it when a gesture ends.
     */
    private float mLastY = -1;

    /**
     * Passes the wrapped adapter's changes on, shifted past the refresh header and header views.
     */
    private final AdapterDataObserver mDataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            mWrapAdapter.notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            // Example: with one header view the offset is 2, so the caller's item 0 is wrapped row
            // 2.
            mWrapAdapter.notifyItemRangeChanged(positionStart + offset(), itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            mWrapAdapter.notifyItemRangeChanged(positionStart + offset(), itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            mWrapAdapter.notifyItemRangeInserted(positionStart + offset(), itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            mWrapAdapter.notifyItemRangeRemoved(positionStart + offset(), itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            mWrapAdapter.notifyItemMoved(fromPosition + offset(), toPosition + offset());
        }
    };

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The rows must exist before setRefreshHeader and setLoadingMoreFooter fill them.
        mRefreshHeaderRow = newRow(context);
        mFooterRow = newRow(context);
        setRefreshHeader(new SimpleRefreshHeader(context));
        setLoadingMoreFooter(new SimpleLoadingFooter(context));
    }

    private static FrameLayout newRow(Context context) {
        FrameLayout row = new FrameLayout(context);
        // RecyclerView's own LayoutParams, which the list expects on the views it holds as rows.
        row.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }

    private int offset() {
        // One row for the refresh header plus one per header view; for example, 2 header views
        // give 3.
        return 1 + mHeaderViews.size();
    }

    public void setLoadingListener(LoadingListener listener) {
        mLoadingListener = listener;
    }

    public void setListener(Sections sections) {
        mSections = sections;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    /**
     * Turning it off also ends a load in progress.
     */
    public void setLoadingMoreEnabled(boolean enabled) {
        // Clearing the flag and the footer lets a later load start again.
        loadingMoreEnabled = enabled;
        if (!enabled) {
            isLoadingData = false;
            mLoadingFooter.setState(BaseLoadingFooter.STATE_COMPLETE);
        }
    }

    public void setRefreshHeader(BaseRefreshHeader refreshHeader) {
        mRefreshHeader = refreshHeader;
        // Only the row's content changes; the row stays at position 0.
        replaceRowContent(mRefreshHeaderRow, refreshHeader.getHeaderView());
    }

    /**
     * The footer stays hidden until a load starts.
     */
    public void setLoadingMoreFooter(BaseLoadingFooter loadingFooter) {
        mLoadingFooter = loadingFooter;
        // Hidden here too, since a custom footer may not hide itself.
        loadingFooter.getFooterView().setVisibility(GONE);
        replaceRowContent(mFooterRow, loadingFooter.getFooterView());
    }

    private static void replaceRowContent(FrameLayout row, View content) {
        row.removeAllViews();
        // A view can have only one parent, so it is taken out of any earlier one first.
        if (content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        row.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void addHeaderView(View view) {
        // offset() is read live, so a new header view shifts every later position; hence the full
        // refresh.
        mHeaderViews.add(view);
        if (mWrapAdapter != null) {
            mWrapAdapter.notifyDataSetChanged();
        }
    }

    public void setRefreshProgressStyle(int style) {
        mRefreshHeader.setProgressStyle(style);
    }

    public void setLoadingMoreProgressStyle(int style) {
        mLoadingFooter.setProgressStyle(style);
    }

    public void setArrowImageView(int resId) {
        mRefreshHeader.setArrowImageView(resId);
    }

    /**
     * true shows the header refreshing and calls onRefresh (only with pull-to-refresh on and a
     * listener set); false completes the refresh.
     */
    public void setRefreshing(boolean refreshing) {
        if (!refreshing) {
            refreshComplete();
        } else if (pullRefreshEnabled && mLoadingListener != null) {
            // With SimpleRefreshHeader this also opens the header to full height.
            mRefreshHeader.setState(BaseRefreshHeader.STATE_REFRESHING);
            mLoadingListener.onRefresh();
        }
    }

    /**
     * Ends a refresh, and a load-more still running.
     */
    public void refreshComplete() {
        // The header always completes; a load-more still running is ended too.
        mRefreshHeader.refreshComplete();
        if (isLoadingData) {
            loadMoreComplete();
        }
    }

    public void loadMoreComplete() {
        isLoadingData = false;
        mLoadingFooter.setState(BaseLoadingFooter.STATE_COMPLETE);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Detaches from the old caller adapter so its changes stop reaching the new wrapper.
        if (mWrapAdapter != null) {
            mWrapAdapter.mAdapter.unregisterAdapterDataObserver(mDataObserver);
        }
        // A null adapter clears the list and registers nothing.
        mWrapAdapter = adapter == null ? null : new WrapAdapter(adapter);
        super.setAdapter(mWrapAdapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(mDataObserver);
        }
    }

    private boolean isOnTop() {
        // Row 0 has a parent only while the list holds it as a child, which is how the top is
        // detected.
        return mRefreshHeaderRow.getParent() != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The down event may have gone to an item, so the first move starts the pull too.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: the finger moves from 400 to 430 raw pixels, so deltaY is 30 and the
                // header grows by 10.
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                if (isOnTop() && pullRefreshEnabled) {
                    mRefreshHeader.onMove(deltaY / DRAG_RATE);
                    if (mRefreshHeader.getVisibleHeight() > 0
                            && mRefreshHeader.getState() < BaseRefreshHeader.STATE_REFRESHING) {
                        // Returning without super keeps the list from scrolling while the header
                        // is pulled open.
                        return false;
                    }
                }
                break;
            default:
                // Any other action, such as an up or a cancel, ends the gesture and lets the
                // header settle.
                mLastY = -1;
                if (isOnTop() && pullRefreshEnabled && mRefreshHeader.releaseAction()
                        && mLoadingListener != null) {
                    // onRefresh is called only when this release started a refresh.
                    mLoadingListener.onRefresh();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * When scrolling stops with the last item shown (the footer row after it is empty until
     * loading), a list longer than the screen loads more.
     */
    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // A load-more needs a stopped scroll, a listener, loading enabled and no load already
        // running.
        if (state != SCROLL_STATE_IDLE || mLoadingListener == null || isLoadingData || !loadingMoreEnabled) {
            return;
        }
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        int lastVisible;
        if (layoutManager instanceof LinearLayoutManager) {
            lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            // For a staggered grid the furthest column counts; for example, [8, 10] gives 10.
            int[] last = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
            lastVisible = last[0];
            for (int position : last) {
                lastVisible = Math.max(lastVisible, position);
            }
        } else {
            return;
        }
        // Counts include the wrapper rows, so itemCount - 2 is the last row before the footer.
        // Example: no header views and 10 items give 12 rows, and loading starts once row 10
        // shows. No load starts while a refresh runs.
        if (layoutManager.getChildCount() > 0
                && lastVisible >= layoutManager.getItemCount() - 2
                && layoutManager.getItemCount() > layoutManager.getChildCount()
                && mRefreshHeader.getState() < BaseRefreshHeader.STATE_REFRESHING) {
            // The flag is set before the callback, so a loadMoreComplete made inside onLoadMore is
            // not overwritten.
            isLoadingData = true;
            mLoadingFooter.setState(BaseLoadingFooter.STATE_LOADING);
            mLoadingListener.onLoadMore();
        }
    }

    private static class RowHolder extends ViewHolder {
        RowHolder(View itemView) {
            super(itemView);
            // Keeps these holders out of the recycled pool, since each wraps one fixed view.
            setIsRecyclable(false);
        }
    }

    private class WrapAdapter extends Adapter<ViewHolder> {

        private final Adapter mAdapter;

        WrapAdapter(Adapter adapter) {
            this.mAdapter = adapter;
            // Stable ids follow the caller's adapter; wrapper rows report NO_ID.
            setHasStableIds(adapter.hasStableIds());
        }

        private boolean isDataPosition(int position) {
            // Example: offset 2 and 5 items give 8 rows; data rows are 2 to 6.
            return position >= offset() && position < getItemCount() - 1;
        }

        @Override
        public int getItemCount() {
            // The footer row is always counted, so an empty list still has offset() + 1 rows.
            return offset() + mAdapter.getItemCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_REFRESH_HEADER;
            }
            if (position < offset()) {
                // Header view i sits at position i + 1.
                return TYPE_HEADER_BASE + position - 1;
            }
            if (position == getItemCount() - 1) {
                return TYPE_FOOTER;
            }
            // The caller's adapter sees its own positions, position - offset().
            return mAdapter.getItemViewType(position - offset());
        }

        @Override
        public long getItemId(int position) {
            return isDataPosition(position) ? mAdapter.getItemId(position - offset()) : NO_ID;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_REFRESH_HEADER) {
                return new RowHolder(mRefreshHeaderRow);
            }
            if (viewType == TYPE_FOOTER) {
                return new RowHolder(mFooterRow);
            }
            // Turns the view type back into a header-view index; any other type goes to the
            // caller's adapter.
            int header = viewType - TYPE_HEADER_BASE;
            if (header >= 0 && header < mHeaderViews.size()) {
                return new RowHolder(mHeaderViews.get(header));
            }
            return mAdapter.onCreateViewHolder(parent, viewType);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Wrapper rows need no binding, since their content is set directly.
            if (isDataPosition(position)) {
                mAdapter.onBindViewHolder(holder, position - offset());
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
            if (isDataPosition(position)) {
                mAdapter.onBindViewHolder(holder, position - offset(), payloads);
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onViewRecycled(ViewHolder holder) {
            if (!(holder instanceof RowHolder)) {
                // RowHolders are never passed to the caller's adapter.
                mAdapter.onViewRecycled(holder);
            }
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            mAdapter.onAttachedToRecyclerView(recyclerView);
            LayoutManager manager = recyclerView.getLayoutManager();
            if (manager instanceof GridLayoutManager) {
                final GridLayoutManager gridManager = (GridLayoutManager) manager;
                // This replaces any span lookup already set on the grid. By default the wrapper
                // rows take the whole width and items take one span.
                gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        boolean head = !isDataPosition(position);
                        // Sections, when set, decides for every row, wrapper rows included, using
                        // the wrapped position.
                        boolean fullRow = mSections != null ? mSections.isSections(position, head) : head;
                        return fullRow ? gridManager.getSpanCount() : 1;
                    }
                });
            }
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            mAdapter.onDetachedFromRecyclerView(recyclerView);
        }
    }

    /**
     * onRefresh follows a pull released past full height or setRefreshing(true); onLoadMore
     * follows a stop near the end. Neither ends by itself.
     */
    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Tells a grid which rows take the whole width: position is the row in the list including
     * the refresh header at 0, head is true for header and footer rows.
     */
    public interface Sections {
        boolean isSections(int position, boolean head);
    }
}
