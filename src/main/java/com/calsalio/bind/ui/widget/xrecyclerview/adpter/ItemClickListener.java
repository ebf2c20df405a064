package com.calsalio.bind.ui.widget.xrecyclerview.adpter;

import com.calsalio.bind.logic.bean.device.DeviceBrandBean;
import com.calsalio.bind.logic.bean.device.DeviceTypeIdBean;

/**
 * Taps in the category grid: a type (section) or a brand (item).
 */
public interface ItemClickListener {
    void itemClicked(DeviceTypeIdBean section);

    void itemClicked(DeviceBrandBean item);
}
