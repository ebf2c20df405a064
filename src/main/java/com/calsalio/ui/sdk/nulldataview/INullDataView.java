package com.calsalio.ui.sdk.nulldataview;

/**
 * Empty-state view: no data, or no network (with a retry).
 */
public interface INullDataView {

    void noData(String message);

    void noNetWork(String message);
}
