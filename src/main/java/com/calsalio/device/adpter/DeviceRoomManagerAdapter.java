/*
 * Binds room entries into swipeable rows that show the translated room name, or the stored name
 * when the translation comes back empty. Taps on the row's delete button go to the listener set
 * through setISwipeMenuClickListener, together with the room and the position the row was bound
 * at. The listener is called without a null check, so it must be set before any row can be
 * deleted.
 */
package com.calsalio.device.adpter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.calsalio.device.language.HeTDeviceLanguageSDK;
import com.calsalio.device.logic.detail.bean.RoomsEntity;
import com.calsalio.device.ui.R;
import com.calsalio.recyclerview.recycler.HelpRecyclerViewDragAdapter;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewHolder;
import com.calsalio.recyclerview.swipemenu.SwipeMenuLayout;

/**
 * @desc 房间管理
 */
public class DeviceRoomManagerAdapter extends HelpRecyclerViewDragAdapter<RoomsEntity> {
    private ISwipeMenuClickListener mIDeleteBtnClickListener;

    public DeviceRoomManagerAdapter(Context context) {
        super(context, R.layout.deivce_room_manager_item);
    }

    @Override
    protected void HelperBindData(HelperRecyclerViewHolder viewHolder, final int position,
                                  final RoomsEntity item) {
        SwipeMenuLayout layout = (SwipeMenuLayout)viewHolder.itemView;
        // Swipe is enabled here, unlike in the room selection list, so the row's swipe menu with
        // btDelete can be opened.
        layout.setSwipeEnable(true);
        String deviceRoomNameStr = item.getRoomName();
        deviceRoomNameStr = HeTDeviceLanguageSDK.getInstance().transDevName(deviceRoomNameStr);
        // isEmpty covers both null and empty results from transDevName, and either one falls back
        // to the stored name.
        viewHolder.setText(R.id.deivce_room_name, TextUtils.isEmpty(deviceRoomNameStr) ?
                               item.getRoomName() : deviceRoomNameStr)
                  .setOnClickListener(R.id.btDelete,
                  new View.OnClickListener() {
                      @Override
                      public void onClick(View v) {
                          mIDeleteBtnClickListener.onDeleteBtnCilck(item, position);
                      }
                  });
    }

    public void setISwipeMenuClickListener(ISwipeMenuClickListener mIDeleteBtnClickListener) {
        this.mIDeleteBtnClickListener = mIDeleteBtnClickListener;
    }

    public interface ISwipeMenuClickListener {
        void onDeleteBtnCilck(RoomsEntity room, int position);
    }
}
