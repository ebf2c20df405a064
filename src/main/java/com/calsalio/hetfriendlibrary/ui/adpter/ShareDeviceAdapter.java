/*
 * Binds each AuthDeviceBean to a draggable list row showing the device name and an icon loaded
 * from the device icon URI. Each row's delete button passes the bound item and its position to the
 * listener set through setISwipeMenuClickListener, which is read at click time.
 */
package com.calsalio.hetfriendlibrary.ui.adpter;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calsalio.hetfriendlibrary.R;
import com.calsalio.hetfriendlibrary.bean.AuthDeviceBean;
import com.calsalio.recyclerview.recycler.HelpRecyclerViewDragAdapter;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewHolder;

/**
 * 好友共享设备列表Adapter
 *
 */

public class ShareDeviceAdapter extends HelpRecyclerViewDragAdapter<AuthDeviceBean> {

    private ISwipeMenuClickListener mIDeleteBtnClickListener;

    public ShareDeviceAdapter(Context context) {
        super(context, R.layout.het_friend_item_share_device);
    }

    @Override
    protected void HelperBindData(HelperRecyclerViewHolder viewHolder, final int position, final AuthDeviceBean item) {
        // The handler captures the item and position of this bind, so a click reports the position
        // the row had when it was last bound.
        viewHolder.setText(R.id.tv_title, item.getDeviceName()).setOnClickListener(R.id.btDelete, new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mIDeleteBtnClickListener.onDeleteBtnCilck(item, position);
            }
        });



        // The icon string is parsed as given and handed to the Fresco view.
        SimpleDraweeView draweeView = (SimpleDraweeView) viewHolder.getView(R.id.sv_share_device_item);
        draweeView.setImageURI(Uri.parse(item.getDeviceIcon()));
    }

    public void setISwipeMenuClickListener(ISwipeMenuClickListener mIDeleteBtnClickListener) {
        this.mIDeleteBtnClickListener = mIDeleteBtnClickListener;
    }

    /**
     * 点击删除按钮
     */
    public interface ISwipeMenuClickListener {
        void onDeleteBtnCilck(AuthDeviceBean data, int position);
    }
}
