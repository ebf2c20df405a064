/*
 * Renders scanned devices as recycler rows with name, MAC address and icon, marks one row as
 * selected and flags devices already bound. The selected index lives in the adapter and is changed
 * through setOnClickItemPosition; rows only reflect a new value when they are bound again.
 */
package com.calsalio.newbind.ui.adpter;

import android.content.Context;

import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.newbind.ui.R;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewAdapter;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewHolder;

public class DeviceScanAdpter extends HelperRecyclerViewAdapter<DeviceProductBean> {

    /**
     * Defaults to 0, so the first row shows as selected before any click.
     */
    private int onClickPosition = 0;//选中的position

    public DeviceScanAdpter(Context context, int... layoutResIds) {
        super(context, layoutResIds);
    }

    @Override
    public void HelperBindData(HelperRecyclerViewHolder viewHolder, int position, DeviceProductBean itemData) {
        System.out.println("############ DeviceScanAdpter " + itemData.getProductName());
        viewHolder.setText(R.id.bind_bindding_text_name, itemData.getProductName());
        viewHolder.setText(R.id.bind_bindding_text_mode, itemData.getDeviceMacAddr());
        viewHolder.setImageUrl(R.id.bind_bindding_img_icon, itemData.getProductIcon());
        // Both branches set visibility explicitly because holders are reused, so a row that showed
        // the mark before must have it hidden again.
        if (onClickPosition == position) {
            viewHolder.setVisible(R.id.bind_bindding_selected, true);
        } else
            viewHolder.setVisible(R.id.bind_bindding_selected, false);
        if (itemData.isBind()) {
            viewHolder.setVisible(R.id.bind_bindding_label, true);
        } else
            viewHolder.setVisible(R.id.bind_bindding_label, false);


    }

    public void setOnClickItemPosition(int onClickPosition) {
        this.onClickPosition = onClickPosition;
    }
}
