/*
 * Renders the reply thread of one feedback item. Each reply is matched against the signed-in user
 * passed in. The user's own replies are labelled with the feedback's product name or its category
 * from mQuestionType and show the user's avatar; replies from others show the replier's name and a
 * fixed local avatar. Replies carrying picture URLs get a nested FeedbackPictureAdapter in detail
 * mode, whose taps open PhotoPreviewActivity on the tapped picture. The adapter owns its reply
 * list and replaces it wholesale in setListData.
 */
package com.calsalio.hetsettingsdk.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calsalio.hetloginbizsdk.bean.HetUserInfoBean;
import com.calsalio.hetsettingsdk.R;
import com.calsalio.hetsettingsdk.bean.FeedbackBean;
import com.calsalio.hetsettingsdk.bean.FeedbackReplyBean;
import com.calsalio.hetsettingsdk.constant.DateUtil;
import com.calsalio.hetsettingsdk.ui.activity.feedback.PhotoPreviewActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * @desc android  反馈回复列表适配器
 */
public class FeedbackReplyAdapter extends RecyclerView.Adapter<FeedbackReplyAdapter.ReplyHolder> {
    /**
     * feedback must be non-null, because its type is read here and cached for every bind;
     * mQuestionType is indexed by type - 1.
     */
    public FeedbackReplyAdapter(Context context, HetUserInfoBean userInfoBean,
                                String[] mQuestionType, FeedbackBean feedback) {
        mContext = context;
        mUserInfoBean = userInfoBean;
        this.mQuestionType = mQuestionType;
        mFeedbackBean = feedback;
        mFeedbackType = mFeedbackBean.getFeedbackType();
        mFeedbackReplyBeans = new ArrayList<>();
    }

    private Context mContext;
    private HetUserInfoBean mUserInfoBean;

    private String[] mQuestionType;
    private int mFeedbackType;
    private FeedbackBean mFeedbackBean;
    private List<FeedbackReplyBean> mFeedbackReplyBeans;

    /**
     * Copies the elements into the adapter's own list, so later changes to the caller's list show
     * only after another call; list must be non-null.
     */
    public void setListData(List<FeedbackReplyBean> list) {
        mFeedbackReplyBeans.clear();
        mFeedbackReplyBeans.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public ReplyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feedback_detail, parent, false);
        return new ReplyHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ReplyHolder holder, int position) {
        final FeedbackReplyBean detailBean = mFeedbackReplyBeans.get(position);
        // Every reply must carry a non-null reply user; only its id may be null.
        String replyUserId = detailBean.getReplyUser().getUserId();
        // A reply without a user id is skipped, and the recycled holder is cleared so no previous
        // content remains.
        if (replyUserId == null) {
            holder.tvName.setText(null);
            holder.tvDesc.setText(null);
            holder.tvTime.setText(null);
            holder.ivAvatar.setImageURI((Uri) null);
            holder.gvPicture.setVisibility(View.GONE);
            return;
        }
        // 设置用户名、内容、头像
        if (replyUserId.equals(mUserInfoBean.getUserId())) {
            // For the user's own replies, type 2 shows the product name or empty text, and other
            // types show the mQuestionType entry at type - 1.
            if (mFeedbackType == 2) {
                holder.tvName.setText(mFeedbackBean.getProduct() != null ? mFeedbackBean.getProduct().getProductName() : "");
            } else {
                holder.tvName.setText(mQuestionType[mFeedbackType - 1]);
            }
            holder.tvDesc.setText(detailBean.getReplyContent().trim());
            holder.ivAvatar.setImageURI(Uri.parse(mUserInfoBean.getAvatar())); // 用户头像
        } else {
            // Replies from anyone else show the sender's own name and the bundled xiaoc avatar.
            holder.tvName.setText(detailBean.getReplyUser().getUserName());
            holder.tvDesc.setText(detailBean.getReplyContent().trim());
            holder.ivAvatar.setImageResource(R.mipmap.xiaoc);
        }
        // 设置时间
        holder.tvTime.setText(DateUtil.format(DateUtil.getLocalDate(DateUtil.parse(DateUtil.format(new Date(detailBean.getReplyTime()), "yyyy-MM-dd HH:mm"), "yyyy-MM-dd HH:mm")), "yyyy-MM-dd HH:mm"));


        // Picture rows get a fresh FeedbackPictureAdapter on each bind, in detail mode so no
        // delete icons show.
        final ArrayList<String> feedbackPicUrls = detailBean.getFeedbackPicUrls();

        if (feedbackPicUrls != null && feedbackPicUrls.size() > 0) {
            holder.gvPicture.setVisibility(View.VISIBLE);
            FeedbackPictureAdapter feedbackPictureAdapter = new FeedbackPictureAdapter(mContext, feedbackPicUrls, true);
            feedbackPictureAdapter.setPictureClickListener(new FeedbackPictureAdapter.PictureClickListener() {
                @Override
                public void OnPictureClickListener(View v, String item, int position) {
                    // Here position is the tapped picture's index within this reply, not the
                    // reply's row; the preview receives the whole URL list and is flagged as
                    // coming from detail.
                    Intent intent = new Intent(mContext, PhotoPreviewActivity.class);
                    intent.putStringArrayListExtra("extra_photos", feedbackPicUrls);
                    intent.putExtra("extra_current_item", position);
                    intent.putExtra("extra_from_detail", true);
                    mContext.startActivity(intent);
                }
            });
            holder.gvPicture.setAdapter(feedbackPictureAdapter); // 显示图片
        } else {
            // Hidden when there are no pictures, so a recycled row does not show an earlier
            // reply's grid.
            holder.gvPicture.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        if (mFeedbackReplyBeans != null) {
            return mFeedbackReplyBeans.size();
        }
        return 0;
    }

    /**
     * Holds the row's views, looked up once per inflated item.
     */
    public static class ReplyHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView ivAvatar;
        TextView tvName;
        TextView tvTime;
        TextView tvDesc;
        GridView gvPicture;

        public ReplyHolder(View itemView) {
            super(itemView);
            ivAvatar = (SimpleDraweeView) itemView.findViewById(R.id.iv_avatar);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            tvDesc = (TextView) itemView.findViewById(R.id.tv_desc);
            gvPicture = (GridView) itemView.findViewById(R.id.gv_feedback_picture);
        }
    }
}
