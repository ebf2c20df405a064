/*
 * Banner page holder: createView builds one image view per holder and UpdateUI loads the
 * advertisement's picture into it, so createView must run before UpdateUI.
 */
package cn.zalvivio.smart.ui.activity;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import cn.zalvivio.smart.R;
import cn.zalvivio.smart.model.AdvContentBean;
import cn.zalvivio.smart.ui.widget.convenientbanner.holder.Holder;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * A banner page showing an advertisement's picture.
 */
public class NetworkImageHolderView implements Holder<AdvContentBean> {
    /**
     * The single view this holder made; UpdateUI writes to it rather than to a view passed in.
     */
    private SimpleDraweeView imageView;

    @Override
    public View createView(Context context) {
        imageView = new SimpleDraweeView(context);
        // Center crop fills the page and trims the picture's overflowing edges.
        imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        // Shown until a picture loads.
        imageView.getHierarchy().setPlaceholderImage(R.mipmap.banner_default);
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, int position, AdvContentBean data) {
        // A null URL loads nothing and leaves whatever the view shows, which on a fresh view is
        // the placeholder.
        if (data.getImageUrl() != null) {
            imageView.setImageURI(Uri.parse(data.getImageUrl()));
        }
    }
}
