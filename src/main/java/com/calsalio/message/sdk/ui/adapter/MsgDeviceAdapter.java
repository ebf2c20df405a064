/*
 * Binds each MessageBean to a swipeable device-invitation row. The row shows the translated title,
 * shortened with limit 8, followed by a fixed invite-control string, and an icon loaded from the
 * bean's icon address. A tap on the row's delete button goes to the listener set through
 * setISwipeMenuClickListener, along with the bean and its bind-time position. That listener must
 * be set before any delete tap.
 */
package com.calsalio.message.sdk.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calsalio.message.sdk.R;
import com.calsalio.message.sdk.bean.MessageBean;
import com.calsalio.message.sdk.language.HetMsgTransManager;
import com.calsalio.message.sdk.utils.MessageUtils;
import com.calsalio.recyclerview.recycler.HelpRecyclerViewDragAdapter;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewHolder;
import com.calsalio.recyclerview.swipemenu.SwipeMenuLayout;


public class MsgDeviceAdapter extends HelpRecyclerViewDragAdapter<MessageBean> {

    public MsgDeviceAdapter(Context context) {
        super(context, R.layout.het_message_item_message_device);
    }

    @Override
    protected void HelperBindData(HelperRecyclerViewHolder holder, final int position, final MessageBean item) {
        // The item layout's root is cast to SwipeMenuLayout, so het_message_item_message_device
        // must use one as its root view. Swiping is re-enabled on every bind.
        SwipeMenuLayout swipeMenuLayout = (SwipeMenuLayout)holder.itemView;
        swipeMenuLayout.setSwipeEnable(true);

        String title = HetMsgTransManager.getInstance().transMsgText(item.getTitle());

        holder.setText(R.id.tv_title, MessageUtils.limitStrLength(title,8) + mContext.getString(R.string.common_msg_invite_control_device))
                .setOnClickListener(R.id.btDelete, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mIDeleteBtnClickListener.onDeleteBtnCilck(item, position);
                    }
                });

        SimpleDraweeView icon = (SimpleDraweeView)holder.getView(R.id.sv_msg_item);

        icon.setImageURI(Uri.parse(item.getIcon()));
    }

    /**
     * Receives delete taps and stays unset until setISwipeMenuClickListener is called, yet each
     * delete click calls it directly.
     */
    private ISwipeMenuClickListener mIDeleteBtnClickListener;

    public void setISwipeMenuClickListener(ISwipeMenuClickListener listener) {
        mIDeleteBtnClickListener = listener;
    }

    public interface ISwipeMenuClickListener {
        void onDeleteBtnCilck(MessageBean bean, int position);
    }


}
