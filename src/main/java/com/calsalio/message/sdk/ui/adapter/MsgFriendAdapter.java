/*
 * Binds friend-related MessageBeans to swipeable rows. Each row shows a translated title (limit
 * 16), a translated description (limit 14), an icon, a friendly creation time and, for actionable
 * messages, an accept button. The delete button calls ISwipeMenuClickListener and an enabled
 * accept button calls OnAcceptListener, each with the bean and its bind-time position. Both
 * setters should be called before rows can be tapped, since the click handlers use the fields
 * directly.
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

import java.util.Date;


public class MsgFriendAdapter extends HelpRecyclerViewDragAdapter<MessageBean> {

    public MsgFriendAdapter(Context context) {
        super(context, R.layout.het_message_item_message_friend);
    }

    @Override
    protected void HelperBindData(HelperRecyclerViewHolder holder, final int position, final MessageBean item) {

        SwipeMenuLayout swipeMenuLayout = (SwipeMenuLayout) holder.itemView;
        swipeMenuLayout.setSwipeEnable(true);

        String title = HetMsgTransManager.getInstance().transMsgText(item.getTitle());
        String desc = HetMsgTransManager.getInstance().transMsgText(item.getDescription());

        holder
                .setText(R.id.tv_title, MessageUtils.limitStrLength(title,16))
                .setText(R.id.tv_description,MessageUtils.limitStrLength(desc,14))
                .setOnClickListener(R.id.btDelete, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mIDeleteBtnClickListener.onDeleteBtnCilck(item, position);
                    }
                });

        SimpleDraweeView icon = (SimpleDraweeView) holder.getView(R.id.sv_msg_item);
        icon.setImageURI(Uri.parse(item.getIcon()));
        //时间处理
        Date date = new Date(item.getCreateTime());
        try {
            holder.setText(R.id.tv_createtime, MessageUtils.getFriendlyTime(mContext, date));
        } catch (Exception e) {
            holder.setText(R.id.tv_createtime, MessageUtils.getFriendlyTime(mContext, new Date(System.currentTimeMillis())));
        }
        // A readonly value of 0 hides the accept button; any other value shows it and lets status
        // pick its state. Status 1 gives an enabled Accept button wired to OnAcceptListener,
        // status 2 gives a disabled already-accepted label, and other statuses change neither the
        // text nor the enabled state.
        if (item.getReadonly() == 0) {
            holder.setVisible(R.id.tv_accept,false);
        } else {
            holder.setVisible(R.id.tv_accept,true);
            if (item.getStatus() == 1) {
                // Enabling is set explicitly because rows are recycled, and this view may have
                // been disabled by an earlier status-2 bind.
                holder.getView(R.id.tv_accept).setEnabled(true);
                holder.setText(R.id.tv_accept, mContext.getString(R.string.common_msg_accept))
                        .setOnClickListener(R.id.tv_accept, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mOnAcceptListener.onAccept(item, position);
                            }
                        });
            } else if (item.getStatus() == 2) {
                holder.getView(R.id.tv_accept).setEnabled(false);
                holder.setText(R.id.tv_accept, mContext.getString(R.string.common_msg_already_accept));
            }
        }

    }
    private ISwipeMenuClickListener mIDeleteBtnClickListener;

    /**
     * Receives accept taps; only status-1 rows attach a click handler that calls it.
     */
    private OnAcceptListener mOnAcceptListener;


    public void setISwipeMenuClickListener(ISwipeMenuClickListener listener) {
        mIDeleteBtnClickListener = listener;
    }

    public void setOnAcceptListener(OnAcceptListener listener) {
        mOnAcceptListener = listener;
    }

    public interface ISwipeMenuClickListener {
        void onDeleteBtnCilck(MessageBean bean, int position);
    }

    public interface OnAcceptListener {
        void onAccept(MessageBean bean, int position);
    }

}
