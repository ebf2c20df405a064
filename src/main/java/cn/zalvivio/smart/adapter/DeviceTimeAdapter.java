/*
 * Shows one row of a schedule table as hourly cells. times holds several rows, mIndex picks the
 * row on display, and each cell's value picks the mode icon drawn for that hour. Cells also get
 * alternating label colours, an AM or PM backdrop, and an hour label built by getDataFm.
 */
package cn.zalvivio.smart.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalvivio.smart.R;

public class DeviceTimeAdapter extends BaseAdapter {

    //region Params
    private Context mContext;

    /***      0 ：未设置
     * 1 ：除臭
     * 2 ：杀菌
     * 3 ：风干
     * 4 ：烘干
     */
    private int[][] times;
    /**
     * Row of times currently shown; it must be a valid row index because getCount reads
     * times[mIndex].
     */
    private int mIndex;
    //endregion

    //region Constructors
    public DeviceTimeAdapter(Context mContext, int[][] times, int index) {
        this.mContext = mContext;
        this.times = times;
        mIndex = index;
    }
    //endregion

    public void setIndex(int index) {
        // Only changes the row; the list shows it after the caller triggers a refresh such as
        // notifyDataSetChanged.
        mIndex = index;
    }

    @Override
    public int getCount() {
        return times[mIndex].length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_customize_time, parent, false);
            holder.ivTimeMode = (ImageView) view.findViewById(R.id.iv_time_mode);
            holder.tvTimeIndex = (TextView) view.findViewById(R.id.tv_time_index);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        // Values 0 to 4 follow the table above. 0 draws a colour instead of an icon, and any other
        // value sets no image at all.
        switch (times[mIndex][position]) {
            case 0:
                holder.ivTimeMode.setImageResource(R.color.translate);
                break;
            case 1:
                holder.ivTimeMode.setImageResource(R.mipmap.ic_deodorant_selected_time_set);
                break;
            case 2:
                holder.ivTimeMode.setImageResource(R.mipmap.ic_sterilize_selected_time_set);
                break;
            case 3:
                holder.ivTimeMode.setImageResource(R.mipmap.ic_air_dried_selected_time_set);
                break;
            case 4:
                holder.ivTimeMode.setImageResource(R.mipmap.ic_drying_selected_time_set);
                break;
        }

        // Odd positions use one background colour and even positions use the other, so
        // neighbouring hours alternate; the text stays white in both.
        if (position % 2 != 0) {
            holder.tvTimeIndex.setBackgroundColor(ContextCompat.getColor(mContext, R.color.shoe_custom_32c5));
            holder.tvTimeIndex.setTextColor(ContextCompat.getColor(mContext,R.color.white));

        } else {
            holder.tvTimeIndex.setBackgroundColor(ContextCompat.getColor(mContext,R.color.shoe_custom_12af));
            holder.tvTimeIndex.setTextColor(ContextCompat.getColor(mContext,R.color.white));
        }

        // Positions 0 to 11 get the AM backdrop, and position 12 onward gets the PM one.
        if (position > 11) {
            holder.ivTimeMode.setBackgroundResource(R.mipmap.ic_pm);
        } else {
            holder.ivTimeMode.setBackgroundResource(R.mipmap.ic_am);
        }

        holder.tvTimeIndex.setText(getDataFm(position + 1));
        return view;
    }

    /**
     * Pads one-digit hours with a zero: position 0 passes 1 and shows "01 : 00", position 9 shows
     * "10 : 00", and position 23 shows "24 : 00".
     */
    private String getDataFm(int data) {
        return (data>9 ? new StringBuilder() : new StringBuilder().append("0")).append(data).append(" : 00").toString();
    }

    //region Class
    private class ViewHolder {
        ImageView ivTimeMode;
        TextView tvTimeIndex;
    }
    //endregion
}
