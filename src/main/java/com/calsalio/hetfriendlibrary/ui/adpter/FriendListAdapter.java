/*
 * Binds each FriendBean to a row of a draggable list, showing the friend name, the avatar loaded
 * from its URI and the authorized-device count. The count and its right-side icon are hidden when
 * the count is "0" or blank. Each row's delete button passes the bound item and its position to
 * the listener given through setISwipeMenuClickListener.
 */
package com.calsalio.hetfriendlibrary.ui.adpter;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calsalio.basic.utils.StringUtils;
import com.calsalio.hetfriendlibrary.R;
import com.calsalio.hetfriendlibrary.bean.FriendBean;
import com.calsalio.recyclerview.recycler.HelpRecyclerViewDragAdapter;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewHolder;

/**
 * 好友列表Adapter
 *
 */

public class FriendListAdapter extends HelpRecyclerViewDragAdapter<FriendBean> {

    /**
     * Read when the delete button is clicked, not when the row is bound, so whichever listener was
     * set last gets the call.
     */
    private ISwipeMenuClickListener mIDeleteBtnClickListener;

    public FriendListAdapter(Context context) {
        super(context, R.layout.het_friend_item_friend_list);
    }

    @Override
    protected void HelperBindData(HelperRecyclerViewHolder viewHolder, final int position, final FriendBean item) {
        // The click handler captures this bind's item and position, so the position reported is
        // the one the row had when it was bound.
        viewHolder.setText(R.id.tv_title, item.getFriendName()).setText(R.id.tv_auth_device_count,item.getAuthDeviceCount()).setOnClickListener(R.id.btDelete, new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mIDeleteBtnClickListener.onDeleteBtnCilck(item, position);
            }
        });



        SimpleDraweeView draweeView = (SimpleDraweeView) viewHolder.getView(R.id.sv_friend_item);
        draweeView.setImageURI(Uri.parse(item.getAvatar()));
        // A count of "0", or one StringUtils.isBlank judges blank, hides both views; any other
        // string, e.g. "3", shows both views and the text as is. Both visibility states are set
        // explicitly because a recycled row may still carry the other state.
        if("0".equals(item.getAuthDeviceCount()) || StringUtils.isBlank(item.getAuthDeviceCount())){
            viewHolder.setVisible(R.id.tv_auth_device_count,false);
            viewHolder.setVisible(R.id.item_icon_view_right_image,false);

        }else {
            viewHolder.setVisible(R.id.tv_auth_device_count,true);
            viewHolder.setVisible(R.id.item_icon_view_right_image,true);
            viewHolder.setText(R.id.tv_auth_device_count,item.getAuthDeviceCount());
        }



    }

    /**
     * Replaces any listener set before; one listener serves every row.
     */
    public void setISwipeMenuClickListener(ISwipeMenuClickListener mIDeleteBtnClickListener) {
        this.mIDeleteBtnClickListener = mIDeleteBtnClickListener;
    }

    /**
     * 点击删除按钮
     */
    public interface ISwipeMenuClickListener {
        void onDeleteBtnCilck(FriendBean data, int position);
    }
}
