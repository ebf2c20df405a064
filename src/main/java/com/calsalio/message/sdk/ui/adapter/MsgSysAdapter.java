/*
 * Binds system MessageBeans to one of two non-swipeable layouts, a check layout and an operation
 * layout, with checkLayout supplying the bean's readonly value as the selector. Both get a
 * translated title with limit 20 and a friendly creation time. Readonly 0 shows the full
 * translated description. Readonly 1 shortens it with limit 10 and may label the operation control
 * with text stored in shared preferences under sys_msg_operation_text.
 */
package com.calsalio.message.sdk.ui.adapter;

import android.content.Context;

import com.calsalio.basic.utils.SharePreferencesUtil;
import com.calsalio.basic.utils.StringUtils;
import com.calsalio.message.sdk.R;
import com.calsalio.message.sdk.bean.MessageBean;
import com.calsalio.message.sdk.language.HetMsgTransManager;
import com.calsalio.message.sdk.utils.MessageUtils;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewAdapter;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewHolder;

import java.util.Date;


public class MsgSysAdapter extends HelperRecyclerViewAdapter<MessageBean> {

    public MsgSysAdapter(Context context) {
        super(context, R.layout.het_message_item_message_sys_check, R.layout.het_message_item_message_sys_operation);
    }

    @Override
    protected void HelperBindData(HelperRecyclerViewHolder holder, int position, MessageBean bean) {
        String title = HetMsgTransManager.getInstance().transMsgText(bean.getTitle());
        String desc = HetMsgTransManager.getInstance().transMsgText(bean.getDescription());

        title = MessageUtils.limitStrLength(title, 20);

        //时间处理
        Date date = new Date(bean.getCreateTime());

        //type:0无操作  1后台支持点击按钮操作
        switch (bean.getReadonly()) {
            case 0:
                holder .setText(R.id.tv_title, title);
                try {
                    holder.setText(R.id.tv_datatime, MessageUtils.getFriendlyTime(mContext, date));
                } catch (Exception e) {
                    holder.setText(R.id.tv_datatime, MessageUtils.getFriendlyTime(mContext, new Date(System.currentTimeMillis())));
                }
                holder.setText(R.id.tv_content, desc);
                break;

            case 1:
                holder.setText(R.id.tv_title, title);
                try {
                    holder.setText(R.id.tv_datatime, MessageUtils.getFriendlyTime(mContext, date));
                } catch (Exception e) {
                    holder.setText(R.id.tv_datatime, MessageUtils.getFriendlyTime(mContext, new Date(System.currentTimeMillis())));
                }
                holder.setText(R.id.tv_content, MessageUtils.limitStrLength(desc, 10));
                // The operation label is overwritten only when the stored text is not blank;
                // otherwise the layout's existing text stays.
                if (!StringUtils.isBlank(SharePreferencesUtil.getString(mContext, "sys_msg_operation_text"))) {
                    holder.setText(R.id.tv_operation, SharePreferencesUtil.getString(mContext, "sys_msg_operation_text"));
                }
                break;
        }

    }

    @Override
    public int checkLayout(MessageBean bean, int position) {
        return bean.getReadonly();
    }
}
