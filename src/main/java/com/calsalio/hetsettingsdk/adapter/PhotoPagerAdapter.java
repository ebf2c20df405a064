/*
 * Supplies ViewPager pages that preview photos from a list of paths, inflating one page per
 * position and loading it into a Fresco view. A tap on any photo is forwarded to an optional click
 * listener.
 */
package com.calsalio.hetsettingsdk.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calsalio.hetsettingsdk.R;

import java.io.File;
import java.util.List;

public class PhotoPagerAdapter  extends PagerAdapter {

    private Context mContext;
    private List<String> mPhotoPaths;

    public PhotoViewClickListener listener;

    public PhotoPagerAdapter(Context context, List<String> photoPaths) {
        this.mContext = context;
        this.mPhotoPaths = photoPaths;

    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = View.inflate(mContext, R.layout.item_photo_preview, null);
        SimpleDraweeView photoView = (SimpleDraweeView) view.findViewById(R.id.iv_preview_page);

        String photoPath = mPhotoPaths.get(position);
        // Any path beginning with "http", including "https", is loaded as a URI; anything else,
        // such as "/sdcard/a.jpg", is wrapped as a local file URI.
        if (photoPath.startsWith("http")) {
            photoView.setImageURI(Uri.parse(photoPath));
        } else {
            photoView.setImageURI(Uri.fromFile(new File(photoPath)));
        }
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read at tap time, so one set after the pages are created still
                // receives taps.
                if (listener != null) {
                    listener.OnPhotoTapListener(view);
                }
            }
        });

        container.addView(view);
        return view;
    }




    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view itself as the key object, so identity comparison
        // is enough.
        return view == o;
    }

    @Override
    public int getCount() {
        return mPhotoPaths.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }



    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes the ViewPager destroy and recreate all pages on
        // notifyDataSetChanged.
        return POSITION_NONE;
    }


    public void setPhotoViewClickListener(PhotoViewClickListener listener) {
        this.listener = listener;
    }

    public interface PhotoViewClickListener {
        void OnPhotoTapListener(View view);
    }

}
