package com.calsalio.recyclerview;

import android.view.View;

/**
 * Pull-to-refresh header of an XRecyclerView. States: 0 normal, 1 release to refresh,
 * 2 refreshing, 3 done.
 */
public interface BaseRefreshHeader {

    int STATE_NORMAL = 0;
    int STATE_RELEASE_TO_REFRESH = 1;
    int STATE_REFRESHING = 2;
    int STATE_DONE = 3;

    /**
     * Grows or shrinks the shown part by the pulled distance.
     */
    void onMove(float delta);

    /**
     * Called when the finger lifts; true when this release starts a refresh.
     */
    boolean releaseAction();

    void refreshComplete();

    void setState(int state);

    int getState();

    boolean isRefreshHreader();

    View getHeaderView();

    void setArrowImageView(int resId);

    void setProgressStyle(int style);

    int getVisibleHeight();
}
