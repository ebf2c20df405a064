/*
 * Binds each authorized-user entry into a swipeable row that shows the user's name, authorization
 * time and avatar, and hands taps on the row's delete button to the listener stored through
 * setISwipeMenuClickListener. The delete handler calls that listener without checking it, so the
 * listener has to be set before any row can be deleted.
 */
package com.calsalio.device.adpter;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calsalio.device.logic.bean.DeviceAuthUserBean;
import com.calsalio.device.ui.R;
import com.calsalio.recyclerview.recycler.HelpRecyclerViewDragAdapter;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewHolder;
import com.calsalio.recyclerview.swipemenu.SwipeMenuLayout;

public class DevicePermissionAdapter extends HelpRecyclerViewDragAdapter<DeviceAuthUserBean> {
    private ISwipeMenuClickListener mIDeleteBtnClickListener;
    public DevicePermissionAdapter(Context context) {
        super(context, R.layout.device_permission_list_item);
    }

    @Override
    protected void HelperBindData(HelperRecyclerViewHolder viewHolder, final int position,
                                  final DeviceAuthUserBean item) {
        // The row layout's root view must be a SwipeMenuLayout, or this cast throws
        // ClassCastException.
        SwipeMenuLayout layout = (SwipeMenuLayout)viewHolder.itemView;
        layout.setSwipeEnable(true);
        viewHolder.setText(R.id.device_permission_name, item.getUserName())
                   .setText(R.id.device_permission_date, item.getAuthTime()).setOnClickListener(R.id.btDelete,
                   new View.OnClickListener() {
                       @Override
                       public void onClick(View v) {
                           // Passes the item and the position captured when this row was bound.
                           mIDeleteBtnClickListener.onDeleteBtnCilck(item, position);
                       }
                   });
        SimpleDraweeView imageView = (SimpleDraweeView) viewHolder.getView(R.id.device_permission_header);
        // Fresco loads the avatar string as an image URI.
        imageView.setImageURI(Uri.parse(item.getAvatar()));
    }

    public void setISwipeMenuClickListener(ISwipeMenuClickListener mIDeleteBtnClickListener) {
        this.mIDeleteBtnClickListener = mIDeleteBtnClickListener;
    }

    public interface ISwipeMenuClickListener {
        void onDeleteBtnCilck(DeviceAuthUserBean user, int position);
    }


}
