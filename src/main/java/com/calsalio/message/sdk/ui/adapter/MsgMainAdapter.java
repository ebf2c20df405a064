package com.calsalio.message.sdk.ui.adapter;

import android.content.Context;
import android.net.Uri;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calsalio.basic.utils.StringUtils;
import com.calsalio.log.Logc;
import com.calsalio.message.sdk.R;
import com.calsalio.message.sdk.bean.MessageTypeBean;
import com.calsalio.message.sdk.language.HetMsgTransManager;
import com.calsalio.message.sdk.utils.MessageUtils;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewAdapter;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewHolder;

import java.util.Date;


/**
 * One row per message category. It extends the plain helper adapter, so rows have no swipe menu.
 */
public class MsgMainAdapter extends HelperRecyclerViewAdapter<MessageTypeBean> {

    public MsgMainAdapter(Context context) {
        super(context, R.layout.het_message_item_message_main);
    }

    @Override
    protected void HelperBindData(HelperRecyclerViewHolder holder, final int position, final MessageTypeBean item) {
        // Any exception during bind is logged and swallowed. Views set before the failure keep
        // their new values, and the rest keep the recycled row's values.
        try {

            // custom value 1 is the title, 2 is the icon
            String title = StringUtils.isBlank(MessageUtils.findCustomValue(mContext, item.getMessageType(), 1)) ? item.getTitle() : MessageUtils.findCustomValue(mContext, item.getMessageType(), 1);
            // A non-blank custom value for this message type overrides the server field, key 1 for
            // the title and key 2 for the icon. The lookup is repeated when it is non-blank.
            String imgUrl = StringUtils.isBlank(MessageUtils.findCustomValue(mContext, item.getMessageType(), 2)) ? item.getIcon() : MessageUtils.findCustomValue(mContext, item.getMessageType(), 2);

            // Translation runs after the override, so custom titles are translated too. The title
            // is not length-limited; the description is cut to 16.
            title = HetMsgTransManager.getInstance().transMsgText(title);
            String desc = HetMsgTransManager.getInstance().transMsgText(item.getDescription());

            holder.setText(R.id.tv_title, title);
            holder.setText(R.id.tv_description, MessageUtils.limitStrLength(desc, 16));
            SimpleDraweeView icon = (SimpleDraweeView) holder.getView(R.id.sv_msg_item);
            icon.setImageURI(Uri.parse(imgUrl));
            // Counts of zero or below hide the badge; otherwise the raw number is shown with no
            // cap.
            if (item.getUnreadCount() <= 0) {
                holder.setVisible(R.id.tv_unread, false);
            } else {
                holder.setVisible(R.id.tv_unread, true);
                holder.setText(R.id.tv_unread, item.getUnreadCount() + "");
            }

            Date date = new Date(item.getCreateTime());
            try {
                holder.setText(R.id.tv_createtime, MessageUtils.getFriendlyTime(mContext, date));
            } catch (Exception e) {
                holder.setText(R.id.tv_createtime, MessageUtils.getFriendlyTime(mContext, new Date(System.currentTimeMillis())));
            }
        } catch (Exception e) {
            Logc.e(e.getMessage());
            e.printStackTrace();
        }
    }
}
