/*
 * Binds each DeviceProductBean in a scan list to a recycler row, showing its product name and a
 * connection-type label; the base adapter supplies the layouts and holders.
 */
package com.calsalio.newbind.ui.adpter;

import android.content.Context;

import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.newbind.ui.R;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewAdapter;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewHolder;

public class ApDeviceScanAdpter extends
        HelperRecyclerViewAdapter<DeviceProductBean> {
    public ApDeviceScanAdpter(Context context, int... layoutResIds) {
        super(context, layoutResIds);
    }

    @Override
    protected void HelperBindData(HelperRecyclerViewHolder viewHolder,
                                  int position, DeviceProductBean itemData) {
        viewHolder.setText(R.id.device_name, itemData.getProductName());
        // Every row gets the same literal label, whatever the item's bind type.
        viewHolder.setText(R.id.device_type, "WiFi");
    }
}
