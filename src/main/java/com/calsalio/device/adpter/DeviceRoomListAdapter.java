/*
 * Binds room entries into non-swipeable rows that show a check mark on the chosen room and the
 * room name translated through HeTDeviceLanguageSDK, falling back to the stored name.
 */
package com.calsalio.device.adpter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsalio.device.language.HeTDeviceLanguageSDK;
import com.calsalio.device.logic.detail.bean.RoomsEntity;
import com.calsalio.device.ui.R;
import com.calsalio.recyclerview.recycler.HelpRecyclerViewDragAdapter;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewHolder;
import com.calsalio.recyclerview.swipemenu.SwipeMenuLayout;

/**
 * @desc 房间列表
 */
public class DeviceRoomListAdapter extends HelpRecyclerViewDragAdapter<RoomsEntity> {
    public DeviceRoomListAdapter(Context context) {
        super(context, R.layout.deivce_room_list_item);
    }

    @Override
    protected void HelperBindData(HelperRecyclerViewHolder viewHolder, final int position,
                                  RoomsEntity item) {
        SwipeMenuLayout layout = (SwipeMenuLayout)viewHolder.itemView;
        // Swiping stays off because this list only marks a selected room and offers no delete
        // button handler.
        layout.setSwipeEnable(false);
        ImageView imageView = (ImageView)layout.findViewById(R.id.device_room_item_check);
        TextView deviceRoomName = (TextView)(layout.findViewById(R.id.deivce_room_name));
        // A null item leaves the row's views as they were, so a recycled row keeps its previous
        // check mark and text.
        if (item != null) {
            if (item.isChooseRoom()) {
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.GONE);
            }
            if (deviceRoomName != null) {
                String deviceRoomNameStr = item.getRoomName();
                deviceRoomNameStr = HeTDeviceLanguageSDK.getInstance().transDevName(deviceRoomNameStr);
                // TextUtils.isEmpty covers both a null and an empty translation; in either case
                // the stored getRoomName() value is shown instead.
                deviceRoomName.setText(TextUtils.isEmpty(deviceRoomNameStr) ? item.getRoomName() : deviceRoomNameStr);

            }
        }
    }
}
