/*
 * Backs the feedback picture grid from a list of path strings, in which the sentinel add_picture
 * draws an add button. In edit mode, local files are shown through FrescoUtils with a delete icon
 * that opens a confirmation dialog; in detail mode, entries are remote URLs shown without delete.
 * Deleting mutates the stored list and re-appends the sentinel when room frees up. Picture taps go
 * to an optional PictureClickListener.
 */
package com.calsalio.hetsettingsdk.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calsalio.hetsettingsdk.R;
import com.calsalio.hetsettingsdk.utils.FrescoUtils;
import com.calsalio.ui.sdk.BaseAbstractDialog;
import com.calsalio.ui.sdk.CommonDialog;

import java.util.List;

/**
 * @desc Android  android  反馈意见图片选择适配器
 */

public class FeedbackPictureAdapter extends BaseAdapter {
    private Context mContext;
    private List<String> mPicPathList;

    private boolean mIsFromDetail = false;

    private PictureClickListener pictureClickListener;

    /**
     * Keeps the caller's list object, so later deletions from the dialog change that same list.
     */
    public void setPicPathList(List<String> picPathList) {
        mPicPathList = picPathList;
        notifyDataSetChanged();
    }

    public FeedbackPictureAdapter(Context context) {
        this.mContext = context;
        mItemWidth = mContext.getResources().getDimensionPixelOffset(R.dimen.feedback_picture_width);
    }

    public FeedbackPictureAdapter(Context context, List<String> picPathList, boolean isFromDetail) {
        this.mContext = context;
        mItemWidth = mContext.getResources().getDimensionPixelOffset(R.dimen.feedback_picture_width);
        this.mPicPathList = picPathList;
        this.mIsFromDetail = isFromDetail;
    }

    /**
     * Side length used for both the decode width and height of local pictures.
     */
    private final int mItemWidth;

    @Override
    public int getCount() {
        // A null list shows an empty grid, so getView is only reached once a list is set.
        if (mPicPathList != null) {
            return mPicPathList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int i) {
        if (mPicPathList != null) {
            return mPicPathList.get(i);
        }
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (view == null) {
            holder = new ViewHolder();
            view = View.inflate(mContext, R.layout.item_feedback_picture, null);
            holder.ivDelete = (ImageView) view.findViewById(R.id.iv_delete);
            holder.feedbackPic = (SimpleDraweeView) view.findViewById(R.id.feedback_picture);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final String picPath = mPicPathList.get(position);
        // The sentinel cell hides the delete icon and loads the add icon through a res URI built
        // from its resource id.
        if ("add_picture".equals(picPath)) {
            holder.ivDelete.setVisibility(View.GONE);
            Uri uri = new Uri.Builder()
                    .scheme("res")
                    .path(String.valueOf(R.mipmap.ic_add_feedback_picture))
                    .build();
            holder.feedbackPic.setImageURI(uri);
        } else if (mIsFromDetail) { // 从详情进来的，都是网络url
            holder.ivDelete.setVisibility(View.GONE);
            holder.feedbackPic.setImageURI(Uri.parse(picPath));
        } else {
            holder.ivDelete.setVisibility(View.VISIBLE);
            FrescoUtils.showLocalDraweeView(holder.feedbackPic, picPath, mItemWidth, mItemWidth);
        }
        // Listeners are reassigned on every bind, so a recycled view reports its current position.
        holder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 showDeleteDialog(position);
            }
        });

        holder.feedbackPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null != pictureClickListener){
                    // For the add cell, item is the string add_picture, which is how a listener
                    // can tell the add button from a picture.
                    pictureClickListener.OnPictureClickListener(v, picPath, position);
                }
            }
        });

        return view;
    }

    private void showDeleteDialog(final int position) {
        final CommonDialog dialog = new CommonDialog(mContext);
        dialog.setDialogType(CommonDialog.DialogType.OnlyMes);
        dialog.setCancleText(mContext.getString(R.string.common_setting_cancel));
        dialog.setConfirmText(mContext.getString(R.string.common_setting_sure));
        dialog.setMessage(mContext.getString(R.string.common_confirm_to_delete));
        dialog.setMessageGravity(Gravity.CENTER_HORIZONTAL);
        dialog.setCommonDialogCallBack(new BaseAbstractDialog.CommonDialogCallBack() {
            @Override
            public void onConfirmClick(String... content) {
                // 删除举动，判断是否需添加回去
                mPicPathList.remove(position); // 移除一个
                // The sentinel stays last and appears once: deleting b from [a, b, c] gives [a, c,
                // add_picture], while deleting a from [a, add_picture] leaves [add_picture].
                if (mPicPathList.size() < 3 && !mPicPathList.contains("add_picture")) { // 少于3个显示添加按钮
                    mPicPathList.add("add_picture");
                }
                notifyDataSetChanged();
            }

            @Override
            public void onCancelClick() {

            }
        });

        dialog.show();
    }

    public void setPictureClickListener(PictureClickListener pictureClickListener) {
        this.pictureClickListener = pictureClickListener;
    }

    public interface PictureClickListener{
        public void OnPictureClickListener(View v, String item, int position);
    }

    /**
     * Cached on the row through setTag, so recycled views skip findViewById.
     */
    private static class ViewHolder {
        ImageView ivDelete;
        SimpleDraweeView feedbackPic;
    }
}
