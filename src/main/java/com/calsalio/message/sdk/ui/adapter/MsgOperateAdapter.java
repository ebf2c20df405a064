/*
 * Binds operation MessageBeans to swipeable rows showing a picture, a translated title with limit
 * 16, a plain-text summary and a friendly creation time. Delete taps go to the
 * ISwipeMenuClickListener set through setISwipeMenuClickListener, together with the bean and its
 * bind-time position.
 */
package com.calsalio.message.sdk.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calsalio.message.sdk.R;
import com.calsalio.message.sdk.bean.MessageBean;
import com.calsalio.message.sdk.language.HetMsgTransManager;
import com.calsalio.message.sdk.utils.MessageUtils;
import com.calsalio.recyclerview.recycler.HelpRecyclerViewDragAdapter;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewHolder;
import com.calsalio.recyclerview.swipemenu.SwipeMenuLayout;

import java.util.Date;


public class MsgOperateAdapter extends HelpRecyclerViewDragAdapter<MessageBean> {

    public MsgOperateAdapter(Context context) {
        super(context, R.layout.het_message_item_operate_msg);
    }

    @Override
    protected void HelperBindData(HelperRecyclerViewHolder holder, final int position, final MessageBean bean) {
        SwipeMenuLayout swipeMenuLayout = (SwipeMenuLayout) holder.itemView;
        swipeMenuLayout.setSwipeEnable(true);
        SimpleDraweeView icon = (SimpleDraweeView) holder.getView(R.id.iv_icon);

        // An empty or null picture address sets a null Uri, which clears any image a recycled row
        // was showing before.
        if (!TextUtils.isEmpty(bean.getPictureUrl())) {
            icon.setImageURI(Uri.parse(bean.getPictureUrl()));
        } else {
            icon.setImageURI((Uri) null);
        }

        String title = HetMsgTransManager.getInstance().transMsgText(bean.getTitle());


        holder.setText(R.id.tv_title, MessageUtils.limitStrLength(title,16));
        holder.setOnClickListener(R.id.btDelete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIDeleteBtnClickListener.onDeleteBtnCilck(bean, position);
            }
        });

        TextView tvDescription = (TextView) holder.getView(R.id.tv_description);
        if (!TextUtils.isEmpty(bean.getSummary())) {
            // Html.fromHtml parses the summary as HTML and toString drops the markup, so tags are
            // not shown as text. An empty summary sets the field to an empty string so recycled
            // rows keep no earlier text.
            tvDescription.setText(Html.fromHtml(bean.getSummary()).toString());
        } else {
            tvDescription.setText("");
        }

        //时间处理
        Date date = new Date(bean.getCreateTime());
        // On any exception while formatting the creation time, the current time is formatted and
        // shown in its place.
        try {
            holder.setText(R.id.tv_createtime, MessageUtils.getFriendlyTime(mContext, date));
        } catch (Exception e) {
            holder.setText(R.id.tv_createtime, MessageUtils.getFriendlyTime(mContext, new Date(System.currentTimeMillis())));
        }
    }
    /**
     * Must be set before a delete tap, since the click handler calls it directly.
     */
    private ISwipeMenuClickListener mIDeleteBtnClickListener;



    public void setISwipeMenuClickListener(ISwipeMenuClickListener listener) {
        mIDeleteBtnClickListener = listener;
    }


    public interface ISwipeMenuClickListener {
         void onDeleteBtnCilck(MessageBean bean, int position);

    }


}
