package com.calsalio.bind.ui.widget.xrecyclerview.adpter;

import com.calsalio.bind.logic.bean.device.DeviceTypeIdBean;

/**
 * A section of the category grid was opened or closed.
 */
public interface SectionStateChangeListener {
    void onSectionStateChanged(DeviceTypeIdBean section, boolean isOpen);
}
