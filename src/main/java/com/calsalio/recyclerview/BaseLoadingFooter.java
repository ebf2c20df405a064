/*
 * Contract for the load-more footer that XRecyclerView puts in its last row: its state, hints and
 * view.
 */
package com.calsalio.recyclerview;

import android.view.View;

/**
 * Load-more footer of an XRecyclerView. States: 0 loading, 1 complete.
 */
public interface BaseLoadingFooter {

    /**
     * setState takes one of these two values.
     */
    int STATE_LOADING = 0;
    int STATE_COMPLETE = 1;

    boolean isLoadingMore();

    void setState(int state);

    void setLoadingHint(String hint);

    void setNoMoreHint(String hint);

    void setLoadingDoneHint(String hint);

    void setProgressStyle(int style);

    View getFooterView();
}
