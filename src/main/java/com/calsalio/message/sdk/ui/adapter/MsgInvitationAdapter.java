/*
 * Binds invitation MessageBeans to swipeable rows with a translated title (limit 10), a translated
 * description (limit 16) and an icon loaded from the bean's icon address. Unlike the other
 * adapters, a delete tap hands the listener the clicked delete View and the bind-time position
 * rather than the bean. The listener must therefore look up the item itself from that position.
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


public class MsgInvitationAdapter extends HelpRecyclerViewDragAdapter<MessageBean> {

    public MsgInvitationAdapter(Context context) {
        super(context, R.layout.het_message_item_message_invitation);
    }

    @Override
    protected void HelperBindData(HelperRecyclerViewHolder holder, final int position, MessageBean bean) {

        SwipeMenuLayout swipeMenuLayout = (SwipeMenuLayout) holder.itemView;
        swipeMenuLayout.setSwipeEnable(true);

        String title = HetMsgTransManager.getInstance().transMsgText(bean.getTitle());
        String desc = HetMsgTransManager.getInstance().transMsgText(bean.getDescription());

        holder
                .setText(R.id.tv_title, MessageUtils.limitStrLength(title,10));
        holder.setText(R.id.tv_description, MessageUtils.limitStrLength(desc,16));

        SimpleDraweeView icon = (SimpleDraweeView) holder.getView(R.id.sv_msg_item);
        icon.setImageURI(Uri.parse(bean.getIcon()));

        // The handler is reattached on every bind, so a recycled row reports the position it was
        // last bound to rather than an older one.
        holder.setOnClickListener(R.id.btDelete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIDeleteBtnClickListener.onDeleteBtnCilck(v, position);
            }
        });
    }

    /**
     * Set through setISwipeMenuClickListener; each delete click calls it directly, so it must be
     * set before rows are tapped.
     */
    private ISwipeMenuClickListener mIDeleteBtnClickListener;



    public void setISwipeMenuClickListener(ISwipeMenuClickListener listener) {
        mIDeleteBtnClickListener = listener;
    }


    public interface ISwipeMenuClickListener {
        void onDeleteBtnCilck(View view, int position);
    }


}
