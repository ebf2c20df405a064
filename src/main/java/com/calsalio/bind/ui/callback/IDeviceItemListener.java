package com.calsalio.bind.ui.callback;

/**
 * Asked first when a product is tapped; true takes the tap over.
 */
public interface IDeviceItemListener<T> {
    boolean onItemOnclick(T item);
}
