/*
 * Binds message records to swipeable rows showing a picture, a shortened title, a plain-text
 * summary and a friendly creation time. The base adapter supplies the holder and calls
 * HelperBindData for each row. Deleting is handed to an outside listener through the row's delete
 * button, and that listener must be registered with setISwipeMenuClickListener before a delete is
 * tapped.
 */
package cn.zalvivio.smart.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.zalvivio.smart.R;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calsalio.message.sdk.bean.MessageBean;
import com.calsalio.message.sdk.utils.MessageUtils;
import com.calsalio.recyclerview.recycler.HelpRecyclerViewDragAdapter;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewHolder;
import com.calsalio.recyclerview.swipemenu.SwipeMenuLayout;

import java.util.Date;

public class OperateMsgAdapter extends HelpRecyclerViewDragAdapter<MessageBean> {
    private ISwipeMenuClickListener mIDeleteBtnClickListener;

    public OperateMsgAdapter(Context aContext) {
        super(aContext, R.layout.item_operatemsg);
    }

    @Override
    protected void HelperBindData(final HelperRecyclerViewHolder viewHolder, final int position,
            final MessageBean item) {
        // The row's root view is cast to SwipeMenuLayout, so item_operatemsg needs one at its
        // root; swiping is re-enabled on every bind.
        SwipeMenuLayout layout = (SwipeMenuLayout) viewHolder.itemView;
        layout.setSwipeEnable(true);
        SimpleDraweeView iv_img = viewHolder.getView(R.id.iv_icon);
        if (!TextUtils.isEmpty(item.getPictureUrl())) {
            iv_img.setImageURI(Uri.parse(item.getPictureUrl()));
        } else {
            iv_img.setImageURI((Uri) null);
        }

        viewHolder.setText(R.id.tv_title, MessageUtils.limitStrLength(item.getTitle(), 16))
                .setOnClickListener(R.id.btDelete, new View.OnClickListener() {
                    public void onClick(View v) {
                        // Hands the message and the position captured at bind time to the
                        // registered listener.
                        mIDeleteBtnClickListener.onDeleteBtnCilck(item, position);
                    }
                });
        TextView tv_description = viewHolder.getView(R.id.tv_description);
        if (!TextUtils.isEmpty(item.getSummary())) {
            // Html.fromHtml parses the summary markup and toString keeps only its text, so tags
            // are dropped and entities decoded.
            tv_description.setText(Html.fromHtml(item.getSummary()).toString());
        } else {
            tv_description.setText("");
        }
        // createTime is parsed with Long.valueOf and used as epoch milliseconds for the Date.
        Date date = new Date(Long.valueOf(item.getCreateTime()));
        try {
            viewHolder.setText(R.id.tv_createtime, MessageUtils.getFriendlyTime(mContext, date));
        } catch (Exception e) {
            // If formatting the stored time throws, the row shows the friendly form of the current
            // time instead.
            viewHolder.setText(R.id.tv_createtime,
                    MessageUtils.getFriendlyTime(mContext, new Date(System.currentTimeMillis())));
        }
    }

    public void setISwipeMenuClickListener(ISwipeMenuClickListener mDeleteBtnClickListener) {
        mIDeleteBtnClickListener = mDeleteBtnClickListener;
    }

    public interface ISwipeMenuClickListener {
        void onDeleteBtnCilck(MessageBean data, int position);
    }
}
