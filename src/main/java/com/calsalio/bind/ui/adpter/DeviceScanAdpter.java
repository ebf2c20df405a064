/*
 * Binds scanned devices to list rows that show a translated name, the MAC address and an icon. A
 * selection marker appears on the one row whose position equals onClickItemPosition, and a label
 * appears on devices that are already bound; callers change the selection through
 * setOnClickItemPosition.
 */
package com.calsalio.bind.ui.adpter;

import android.content.Context;
import android.text.TextUtils;

import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.bind.ui.R;
import com.calsalio.bind.ui.language.HeTBindLanguageSDK;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewAdapter;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewHolder;

public class DeviceScanAdpter extends HelperRecyclerViewAdapter<DeviceProductBean> {
    /**
     * Defaults to 0, so the first row shows as selected until a caller sets another position.
     */
    private int onClickItemPosition = 0;

    public DeviceScanAdpter(Context content, int layout) {
        super(content, layout);
    }

    @Override
    protected void HelperBindData(final HelperRecyclerViewHolder helperViewHolder,
                                  final int position, final DeviceProductBean item) {
        System.out.println("############ DeviceScanAdpter " + item.getProductName());


        String name = item.getProductName();
        String transName = HeTBindLanguageSDK.getInstance().transDevName(name);
        if(!TextUtils.isEmpty(transName)){
            name = transName;
        }
        helperViewHolder.setText(R.id.bind_bindding_text_name,name);
        helperViewHolder.setText(R.id.bind_bindding_text_mode,item.getDeviceMacAddr());
        helperViewHolder.setImageUrl(R.id.bind_bindding_img_icon, item.getProductIcon());

            // The setter only stores the value, so the marker moves only when rows are bound
            // again.
            if (onClickItemPosition == position) {
                helperViewHolder.setVisible(R.id.bind_bindding_selected, true);
            } else {
                helperViewHolder.setVisible(R.id.bind_bindding_selected, false);
            }

            // Visibility is set in both branches so that recycled holders do not keep the label
            // from an earlier device.
            if (item.isBind()) {
                helperViewHolder.setVisible(R.id.bind_bindding_label, true);
            } else {
                helperViewHolder.setVisible(R.id.bind_bindding_label, false);
            }
        }

    public void setOnClickItemPosition(int position) {
        onClickItemPosition = position;
    }


    /**
     * Clears the mContext reference inherited from the base adapter.
     */
    public void release() {
        this.mContext = null;
    }


}
