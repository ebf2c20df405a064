/*
 * Shows a fixed list of four modes, each with an icon and a name, and marks a mode selected when
 * its entry in the boolean array is true. The array is the caller's own reference, so changes made
 * through setRadioIndex are visible to the caller, and the caller's own changes appear on the next
 * refresh. In radio mode, setRadioIndex leaves only the tapped entry true, and
 * getFirstSelectedIndex reports the selection as a 1-based number.
 */
package cn.zalvivio.smart.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalvivio.smart.R;

/**
 * Explanation ：次 / 模式 control 的处理
 */

public class DeviceModeAdapter extends BaseAdapter {

    //region Params
    private Context mContext;
    /**
     * The icon, name and selection arrays are parallel: index i describes the same mode in all
     * three.
     */
    private int[] mModeResIds = {
            R.drawable.ic_deodorant_selector,
            R.drawable.ic_sterilize_selector,
            R.drawable.ic_air_dried_selector,
            R.drawable.ic_drying_selector};
    private int[] mModeNames = {
            R.string.mode_deodorant,
            R.string.mode_sterilize,
            R.string.mode_air_dried,
            R.string.mode_drying};
    /**
     * Replaced by the constructor's array, which needs at least four entries because getView
     * indexes it for every position below getCount, which is 4.
     */
    private boolean[] mModeSelects = new boolean[4];
    private boolean mIsRadio = false;

    //endregion

    //region Constructors
    public DeviceModeAdapter(Context mContext, boolean[] modeSelects, boolean isRadio) {
        this.mContext = mContext;
        mModeSelects = modeSelects;
        mIsRadio = isRadio;
    }
    //endregion

    public int getFirstSelectedIndex() {
        // Returns the 1-based position of the first true entry, or 0 when none is set; for
        // example, {false, true, true, false} gives 2.
        int state = 0;

        for (int i = 0; i < mModeSelects.length; i++) {
            if (mModeSelects[i]) {
                state = (i + 1);
                break;
            }
        }

        return state;
    }

    public void setRadioIndex(int position) {
        // In multi-select mode the call is ignored. A position outside 0 to 3 leaves every entry
        // false.
        if (!mIsRadio) return;

        for (int i = 0; i < mModeSelects.length; i++) {
            mModeSelects[i] = (i == position);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mModeResIds.length;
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
            view = LayoutInflater.from(mContext).inflate(R.layout.item_device_mode, parent, false);
            holder.ivMode = (ImageView) view.findViewById(R.id.iv_mode_icon);
            holder.tvName = (TextView) view.findViewById(R.id.tv_mode_name);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        // Icon, name and both selected flags are set on every bind, so a recycled view never keeps
        // another row's selected state.
        holder.ivMode.setImageResource(mModeResIds[position]);
        holder.tvName.setText(mModeNames[position]);
        if (mModeSelects[position]) {
            holder.ivMode.setSelected(true);
            holder.tvName.setSelected(true);
        } else {
            holder.ivMode.setSelected(false);
            holder.tvName.setSelected(false);
        }

        return view;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    //region Class
    private class ViewHolder {
        ImageView ivMode;
        TextView tvName;
    }
    //endregion
}
