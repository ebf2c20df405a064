/*
 * Lists shoes for hot drying, with each row showing a picture, a name and the dry time divided by
 * 60; tapping a row opens MiniHotDryActivity with the shoe and the device. Every bind starts a
 * ShoeClassifyTask that fetches the picture through HttpUtil.getBitmap. The holder's boundShoe
 * records which shoe the row currently shows, so a result arriving after the row was rebound to
 * another shoe is dropped. A failed download shows a default image instead.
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
import cn.zalvivio.smart.ui.activity.mini.MiniHotDryActivity;
import cn.zalvivio.smart.utils.HttpUtil;
import cn.zalvivio.smart.utils.LogUtil;
import cn.zalvivio.smart.utils.ShoeClassifyTask;

import com.calsalio.basic.model.DeviceBean;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class HotDryRoomAdapter extends BaseAdapter {

    //region Params
    private static final String TAG = "HotDryShoeAdapter";
    private  final String SHOE_IMAGE = "shoeImage";
    private  final String SHOE_GREEN_IMAGE = "shoeGreenImage";
    private  final String SHOE_NAME = "shoeName";
    private  final String SHOE_HOT_DRY_TIME = "shoeHotDryTime";
    private Context mContext;
    /**
     * The caller's list, shown in order; it must not be null, since the constructor logs its size.
     */
    private List<ShoeSortBean> mShowList;
    /**
     * Passed unchanged to the activity opened on a tap.
     */
    private DeviceBean mDeviceBean;
    //endregion

    //region Constructors
    public HotDryRoomAdapter(Context mContext, List<ShoeSortBean> mShowList, DeviceBean deviceBean) {
        this.mContext = mContext;
        this.mShowList = mShowList;
        mDeviceBean  = deviceBean;
        Log.e(TAG, "HotDryShoeAdapter: " + mShowList.size());
    }
    //endregion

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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null){
            convertView = View.inflate(mContext, R.layout.item_hot_dry_shoe,null);
            holder = new ViewHolder();
            holder.shoeImage = (ImageView) convertView.findViewById(R.id.item_hot_dry_shoe_ima);
            holder.shoeName = (TextView) convertView.findViewById(R.id.item_hot_dry_shoe_name);
            holder.shoeHotDryTime = (TextView) convertView.findViewById(R.id.item_hot_dry_shoe_time);
            convertView.setTag(holder);
            // autoSize runs only on newly inflated views, not on recycled ones.
            AutoUtils.autoSize(convertView);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        //get bitmap
        final ShoeSortBean shoeSortBean = mShowList.get(position);
        final String shoeNormalImaURL = shoeSortBean.getShoeNormalImaURL();
        String shoeName = shoeSortBean.getShoeName();
        int shoeDryTime = shoeSortBean.getShoeDryTime();
        final ViewHolder finalViewHolder = holder;
        // Recorded before the download starts so the callbacks can tell whether this row still
        // shows the same shoe.
        holder.boundShoe = shoeSortBean;
        // A new download starts on every bind, including a rebind of the same shoe, and onSuccess
        // receives the result as an Object that is cast back to Bitmap.
        new ShoeClassifyTask(new ShoeClassifyTask.IDownloadImage() {
            @Override
            public Bitmap downloadBitmap() {
                LogUtil.e(shoeNormalImaURL);
                return HttpUtil.getBitmap(shoeNormalImaURL);
            }
        }, new ShoeClassifyTask.IRequestCallback() {
            @Override
            public void onSuccess(Object o) {
                // Another shoe was bound to this row after the task began, so this result belongs
                // to an earlier binding and is discarded.
                if (finalViewHolder.boundShoe != shoeSortBean) {
                    return;
                }
                finalViewHolder.shoeImage.setImageBitmap((Bitmap) o);
            }

            @Override
            public void onError() {
                if (finalViewHolder.boundShoe != shoeSortBean) {
                    return;
                }
                finalViewHolder.shoeImage.setImageResource(R.mipmap.hot_dry_default_ima);
            }
        }).execute();


        //get shoe info
        holder.shoeName.setText(shoeName);
        // Divides by 60 in floating point and prints the double as is: 90 becomes 1.5 and 120
        // becomes 2.0.
        holder.shoeHotDryTime.setText(shoeDryTime * 1.0 / 60.0 + "");
        // The listener is replaced on every bind so a tap opens the shoe currently shown; both
        // extras must be Serializable or Parcelable for putExtra to accept them.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MiniHotDryActivity.class);
                intent.putExtra("shoeSortBean",shoeSortBean);
                intent.putExtra("device_bean", mDeviceBean);
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    //region Class
    class ViewHolder{
        private ImageView shoeImage;
        private TextView shoeName;
        private TextView shoeHotDryTime;
        /**
         * The shoe this view was last bound to, compared by reference in the download callbacks.
         */
        private ShoeSortBean boundShoe;
    }
    //endregion
}
