/*
 * Binds feedback history rows in a swipe-to-delete list: each row shows the trimmed content, a
 * category label chosen from feedbackType and a reformatted submission time. Taps on the swipe
 * delete button go to an optional listener set through setISwipeMenuClickListener; the adapter
 * itself removes nothing.
 */
package com.calsalio.hetsettingsdk.adapter;

import android.content.Context;
import android.view.View;

import com.calsalio.hetloginbizsdk.bean.HetUserInfoBean;
import com.calsalio.hetloginbizsdk.manager.HetUserManager;
import com.calsalio.hetsettingsdk.R;
import com.calsalio.hetsettingsdk.bean.FeedbackBean;
import com.calsalio.hetsettingsdk.constant.DateUtil;
import com.calsalio.recyclerview.recycler.HelpRecyclerViewDragAdapter;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewHolder;
import com.calsalio.recyclerview.swipemenu.SwipeMenuLayout;

import java.util.Date;

/**
 * @desc android  反馈主页面的ListView的Adapter
 */

public class FeedbackAdapter extends HelpRecyclerViewDragAdapter<FeedbackBean> {
    private HetUserInfoBean userInfoBean;
    private Context context;

    //删除按钮的回调监听
    public interface ISwipeMenuClickListener {
        /**
         * Receives the bound item and the adapter position captured when the row was bound.
         */
        void onDeleteBtnCilck(FeedbackBean bean, int position);
    }

    private ISwipeMenuClickListener mIDeleteBtnClickListener;

    public void setISwipeMenuClickListener(ISwipeMenuClickListener listener) {
        mIDeleteBtnClickListener = listener;
    }

    public FeedbackAdapter(Context context) {
        super(context, R.layout.item_feedback);
        this.context = context;
        userInfoBean = HetUserManager.getInstance().getUserModel();
    }

    @Override
    protected void HelperBindData(HelperRecyclerViewHolder viewHolder, final int position, final FeedbackBean item) {
        ((SwipeMenuLayout) viewHolder.itemView).setSwipeEnable(true);
        viewHolder.setOnClickListener(R.id.btDelete, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener registered, the tap does nothing.
                if (mIDeleteBtnClickListener != null) {
                    mIDeleteBtnClickListener.onDeleteBtnCilck(item, position);
                }
            }
        });
        viewHolder.setText(R.id.question, item.getContent().trim());
        // Indexed by feedbackType - 1, so types must be 1 to 5: type 1 maps to the first entry and
        // 5 to the indented others label; the second entry is never read, because type 2 uses the
        // product name.
        String[] questions = new String[]{
                context.getString(R.string.common_setting_suggestion_desc),
                context.getString(R.string.common_setting_hardware_device),
                context.getString(R.string.common_setting_network_rel),
                context.getString(R.string.common_setting_suggestion_),
                "     " + context.getString(R.string.common_setting_others)};
        int feedbackType = item.getFeedbackType();
        // Type 2 shows the product name. With no product, the name view is cleared.
        if (feedbackType == 2) {
            if (null != item.getProduct()) {
                viewHolder.setText(R.id.name, item.getProduct().getProductName());
            } else {
                viewHolder.setText(R.id.name, "");
            }
        } else {
            viewHolder.setText(R.id.name, questions[feedbackType - 1]);
        }
        // The timestamp is formatted to minutes, parsed back, passed through DateUtil.getLocalDate
        // and formatted again with the same pattern.
        viewHolder.setText(R.id.time, DateUtil.format(DateUtil.getLocalDate(DateUtil.parse(DateUtil.format(new Date(item.getFeedbackTime()), "yyyy-MM-dd HH:mm"), "yyyy-MM-dd HH:mm")), "yyyy-MM-dd HH:mm"));
    }
}
