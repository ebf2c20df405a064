/*
 * Feeds a list of shoe entries into a list view, one row per entry showing a downloaded picture,
 * the name and the drying time. getView reuses rows through a ViewHolder kept in each row's tag,
 * starts an image download on every bind, and wires a click that opens HotDryActivity with the
 * row's entry and the shared device. The list and device given to the constructor are held by
 * reference, so list changes appear only after notifyDataSetChanged.
 */
package cn.zalvivio.smart.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalvivio.smart.R;
import cn.zalvivio.smart.model.shoebox.ShoeSortBean;
import cn.zalvivio.smart.ui.activity.shoebox.HotDryActivity;
import cn.zalvivio.smart.utils.HttpUtil;
import cn.zalvivio.smart.utils.LogUtil;
import cn.zalvivio.smart.utils.ShoeClassifyTask;

import com.calsalio.basic.model.DeviceBean;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class HotDryShoeAdapter extends BaseAdapter {
    /**
     * Backing list read by getCount, getItem and getView; it is the caller's list, so its size
     * must not change without notifying the adapter.
     */
    private List<ShoeSortBean> mShowList;
    private Context mContext;
    /**
     * Passed unchanged into every click intent under the "device_bean" key.
     */
    private DeviceBean mDeviceBean;
    private static final String TAG = "HotDryShoeAdapter";
    private final String SHOE_IMAGE = "shoeImage";
    private final String SHOE_GREEN_IMAGE = "shoeGreenImage";
    private final String SHOE_NAME = "shoeName";
    private final String SHOE_HOT_DRY_TIME = "shoeHotDryTime";


    public HotDryShoeAdapter(Context context, List<ShoeSortBean> showList, DeviceBean deviceBean) {
        this.mContext = context;
        this.mShowList = showList;
        this.mDeviceBean = deviceBean;
        Log.e(TAG,"HotDryShoeAdapter: "+ this.mShowList.size());
    }

    @Override
    public int getCount() {
        return mShowList.size();
    }

    @Override
    public Object getItem(int position) {
        return mShowList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the row positions, so an id is not tied to one entry when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder = null;
        // A null convertView means a fresh row: inflate it, look up its three views once and keep
        // them in the tag, so recycled rows skip findViewById.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_hot_dry_shoe, null);
            mViewHolder = new ViewHolder();
            mViewHolder.shoeImage = (ImageView) convertView.findViewById(R.id.item_hot_dry_shoe_ima);
            mViewHolder.shoeName = (TextView) convertView.findViewById(R.id.item_hot_dry_shoe_name);
            mViewHolder.shoeHotDryTime = (TextView) convertView.findViewById(R.id.item_hot_dry_shoe_time);
            convertView.setTag(mViewHolder);
            // Scales the new row through the AutoUtils layout helper, once per inflated row.
            AutoUtils.autoSize(convertView);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        final ShoeSortBean shoeSortBean = (ShoeSortBean) mShowList.get(position);
        final String shoeNormalImaURL = shoeSortBean.getShoeNormalImaURL();
        String shoeName = shoeSortBean.getShoeName();
        int shoeDryTime = shoeSortBean.getShoeDryTime();

        final ViewHolder finalViewHolder = mViewHolder;
        // Fresh token per bind: when a recycled row is rebound to another position it gets a new
        // token, so a download started for its old position finds a different tag and is dropped
        // instead of showing the wrong shoe.
        final Object bindToken = new Object();
        finalViewHolder.shoeImage.setTag(bindToken);
        new ShoeClassifyTask(new ShoeClassifyTask.IDownloadImage() {
            public Bitmap downloadBitmap() {
                LogUtil.e(shoeNormalImaURL);
                return HttpUtil.getBitmap(shoeNormalImaURL);
            }
        }, new ShoeClassifyTask.IRequestCallback() {
            public void onSuccess(Object result) {
                if (finalViewHolder.shoeImage.getTag() != bindToken) {
                    return;
                }
                finalViewHolder.shoeImage.setImageBitmap((Bitmap) result);
            }

            public void onError() {
                if (finalViewHolder.shoeImage.getTag() != bindToken) {
                    return;
                }
                // On a failed download the default picture is shown, under the same token check.
                finalViewHolder.shoeImage.setImageResource(R.mipmap.hot_dry_default_ima);
            }
        }).execute();

        mViewHolder.shoeName.setText(shoeName);
        // Divides by 60 in floating point, so 90 becomes "1.5" and 120 becomes "2.0".
        mViewHolder.shoeHotDryTime.setText(shoeDryTime * 1.0 / 60 + "");
        convertView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(mContext, HotDryActivity.class);
                // The entry and the device go through putExtra, so the started activity receives
                // marshalled copies, not the objects held by this adapter.
                intent.putExtra("shoeSortBean", shoeSortBean);
                intent.putExtra("device_bean", mDeviceBean);
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Per-row view cache stored in the row's tag, created only when a row is inflated.
     */
    class ViewHolder {
        private ImageView shoeImage;
        private TextView shoeName;
        private TextView shoeHotDryTime;
    }
}
