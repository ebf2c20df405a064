package com.calsalio.ui.sdk.nulldataview;

/**
 * Told when the user asks the empty-state view to load again.
 */
public interface NullDataViewListener {

    void refreshData();
}
