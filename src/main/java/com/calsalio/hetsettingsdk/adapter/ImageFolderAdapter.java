/*
 * Lists image folders for a picker, with a synthetic first row for all images: row 0 shows the
 * summed count and the first folder's cover, and row k shows folder k - 1. The selected row is
 * tracked as an adapter position and marked with an indicator, so index 0 means all images.
 */
package com.calsalio.hetsettingsdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calsalio.hetsettingsdk.R;
import com.calsalio.hetsettingsdk.bean.FeedbackImageFolder;
import com.calsalio.hetsettingsdk.utils.FrescoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc Android  图片文件夹选择列表适配器
 */

public class ImageFolderAdapter extends BaseAdapter {
    private Context mContext;

    private List<FeedbackImageFolder> mFolders = new ArrayList<>();

    /**
     * Adapter position of the marked row; it starts at 0, the all-images row.
     */
    private int lastSelected = 0;

    private final int mItemImageWidth;

    public ImageFolderAdapter(Context mContext) {
        this.mContext = mContext;
        mItemImageWidth = mContext.getResources().getDimensionPixelOffset(R.dimen.folder_cover_size);
    }

    /**
     * 数据重置
     * @param folders
     */
    public void setData(List<FeedbackImageFolder> folders) {
        // Non-empty input is stored by reference; null or empty input clears the current list,
        // which after an earlier call is the list that caller passed in.
        if (folders != null && folders.size() > 0) {
            mFolders = folders;
        } else {
            mFolders.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One more than the folder count, for the all-images row, so even with no folders the list
        // has one row.
        return mFolders.size()+1;
    }

    @Override
    public FeedbackImageFolder getItem(int position) {
        // Row 0 has no folder; row 3 maps to mFolders.get(2).
        if (position == 0) return null;
        return mFolders.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_picture_folder, null);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A recycled view without a ViewHolder tag is returned as it is.
        if (holder == null) {
            return convertView;
        }

        // 第一个特殊处理
        if (position == 0) {
            holder.tvFolderName.setText(mContext.getResources().getString(R.string.all_image));
            // Row 0 uses a fixed 张 suffix, while other rows use the common_picture_unit string.
            holder.tvFolderSize.setText(getTotalImageSize() + "张");
            // The cover is set only when a folder exists.
            if (mFolders.size() > 0) {
                FeedbackImageFolder f = mFolders.get(0);
                FrescoUtils.showLocalDraweeView(holder.ivCover, f.cover.path, mItemImageWidth, mItemImageWidth);
            }
        } else {
            FeedbackImageFolder folder = getItem(position);
            holder.tvFolderName.setText(folder.name);
            holder.tvFolderSize.setText(folder.images.size() + mContext.getString(R.string.common_picture_unit));
            FrescoUtils.showLocalDraweeView(holder.ivCover, folder.cover.path, mItemImageWidth, mItemImageWidth);
        }

        if (lastSelected == position) {
            holder.ivIndicator.setVisibility(View.VISIBLE);
        } else {
            holder.ivIndicator.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    /**
     * 所有图片数目
     */
    private int getTotalImageSize() {
        // Sums image counts across folders, e.g. folders with 3 and 5 images give 8.
        int result = 0;
        if (mFolders != null && mFolders.size() > 0) {
            for (FeedbackImageFolder f : mFolders) {
                result += f.images.size();
            }
        }
        return result;
    }

    public void setSelectIndex(int i) {
        // Selecting the current row again skips the redraw.
        if (lastSelected == i) return;

        lastSelected = i;
        notifyDataSetChanged();
    }

    public int getSelectIndex() {
        return lastSelected;
    }

    private static class ViewHolder {
        SimpleDraweeView ivCover;
        TextView tvFolderName;
        TextView tvFolderSize;
        ImageView ivIndicator;

        ViewHolder(View view) {
            ivCover = (SimpleDraweeView) view.findViewById(R.id.iv_folder_cover);
            tvFolderName = (TextView) view.findViewById(R.id.tv_folder_name);
            tvFolderSize = (TextView) view.findViewById(R.id.tv_folder_size);
            ivIndicator = (ImageView) view.findViewById(R.id.iv_select_indicator);
            view.setTag(this);
        }
    }

}
