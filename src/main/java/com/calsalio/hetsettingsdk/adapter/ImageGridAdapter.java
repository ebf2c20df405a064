/*
 * Backs a grid of feedback images where each cell is a square a quarter of the screen wide,
 * optionally showing a check icon and a mask that mark whether the image is selected. setData
 * replaces the image list and clears the selection. select toggles one image, and
 * setDefaultSelected rebuilds the selection from paths matched against the current images, so it
 * finds nothing until setData has supplied them. Each of these calls notifyDataSetChanged so
 * visible cells rebind against the shared selection list.
 */
package com.calsalio.hetsettingsdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calsalio.basic.utils.DensityUtils;
import com.calsalio.hetsettingsdk.R;
import com.calsalio.hetsettingsdk.bean.FeedbackImage;
import com.calsalio.hetsettingsdk.utils.FrescoUtils;

import java.util.ArrayList;
import java.util.List;

public class ImageGridAdapter extends BaseAdapter {
    private Context mContext;
    private boolean showSelectIndicator = true;
    private List<FeedbackImage> mImages=new ArrayList<>();
    private List<FeedbackImage> mSelectedImages = new ArrayList<>();
    private final int mItemWidth;
    private final FrameLayout.LayoutParams mLayoutParams;

    public ImageGridAdapter(Context mContext) {
        this.mContext = mContext;
        // Four columns share the screen width less 6dp, with integer division truncating; on a
        // 1080px screen where 6dp is 18px, (1080 - 18) / 4 = 265.
        mItemWidth = (mContext.getResources().getDisplayMetrics().widthPixels - DensityUtils.dp2px(mContext, 6)) / 4;
        // One params object is built here and reused by every cell so all pictures get the same
        // square size.
        mLayoutParams = new FrameLayout.LayoutParams(mItemWidth, mItemWidth);
    }

    public void showSelectIndicator(boolean b) {
        showSelectIndicator = b;
    }

    public void select(FeedbackImage image) {
        // Toggles membership, so selecting the same image twice leaves it unselected.
        if (mSelectedImages.contains(image)) {
            mSelectedImages.remove(image);
        } else {
            mSelectedImages.add(image);
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces the selection rather than merging into it; a path that matches no current image is
     * skipped.
     */
    public void setDefaultSelected(ArrayList<String> resultList) {
        mSelectedImages.clear();
        for (String mPath : resultList) {
            FeedbackImage image = getImageByPath(mPath);
            if(image!=null){
                mSelectedImages.add(image);
            }
        }
        notifyDataSetChanged();
    }

    private FeedbackImage getImageByPath(String path){
        if(mImages!=null && mImages.size()>0){
            for (FeedbackImage image:mImages){
                // Matching ignores case, and the first image whose path matches is returned.
                if(image.path.equalsIgnoreCase(path)){
                    return image;
                }
            }
        }
        return null;
    }

    public void setData(List<FeedbackImage> images) {
        mSelectedImages.clear();
        // A non-empty list is kept by reference, so later changes to the caller's list show here;
        // null or empty input empties the current list in place.
        if(images!=null && images.size()>0){
            mImages=images;
        }
        else{
            mImages.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mImages.size();
    }


    @Override
    public FeedbackImage getItem(int i) {
        return mImages.get(i);
    }


    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable across data changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A recycled cell already carries its holder as a tag, set in the ViewHolder constructor.
        if (view == null) {
            view = View.inflate(mContext, R.layout.item_select_image, null);
            holder = new ViewHolder(view);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.bindData(getItem(i));
        return view;
    }

    private class ViewHolder {
        View mask;
        SimpleDraweeView ivPicture;
        ImageView ivCheck;

        ViewHolder(View view) {
            ivPicture = (SimpleDraweeView) view.findViewById(R.id.iv_picture);
            // Forces the picture to the square size computed in the adapter constructor.
            ivPicture.setLayoutParams(mLayoutParams);
            ivCheck = (ImageView) view.findViewById(R.id.iv_check);
            mask = view.findViewById(R.id.mask);
            view.setTag(this);
        }

        void bindData(final FeedbackImage data) {
            if (data == null) {
                return;
            }
            // The mask's visibility is only changed while the indicator is shown.
            if (showSelectIndicator) {
                ivCheck.setVisibility(View.VISIBLE);
                if (mSelectedImages.contains(data)) {
                    ivCheck.setImageResource(R.mipmap.btn_selected);
                    mask.setVisibility(View.VISIBLE);
                } else {
                    ivCheck.setImageResource(R.mipmap.btn_unselected);
                    mask.setVisibility(View.GONE);
                }
            } else {
                ivCheck.setVisibility(View.GONE);
            }
            // Loads the local image decoded at the cell size on both sides.
            FrescoUtils.showLocalDraweeView(ivPicture,data.path,mItemWidth,mItemWidth);
        }
    }

}
