/*
 * Binds a list of device records to rows showing the device's icon, name, a share marker and an
 * online colour. For names the adapter checks the default locale: Chinese locales keep the stored
 * name, while for four product ids other locales swap a known stored name for a Korean or English
 * one and write it back into the record. The name finally shown is read from the record after that
 * step, and the text colour comes from isOnline.
 */
package cn.zalvivio.smart.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalvivio.smart.R;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calsalio.basic.model.DeviceBean;

import java.util.List;
import java.util.Locale;

public class MyDeviceAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Caller's list, held by reference; getView modifies records in it when it replaces a name.
     */
    private List<DeviceBean> mDevices;

    private static final int NORMAL = 1;


    public MyDeviceAdapter(Context context, List<DeviceBean> devices) {
        mContext = context;
        mDevices = devices;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mDevices.size();
    }

    @Override
    public Object getItem(int position) {
        return mDevices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            // Inflating with the parent but attachToRoot false gives the row layout params from
            // the parent without adding it; the list view adds the row itself.
            convertView = mLayoutInflater.inflate(R.layout.adapter_mydevice_item, parent, false);
            holder = new ViewHolder();
            holder.deviceName = (TextView) convertView.findViewById(R.id.device_name);
            holder.draweeView = (SimpleDraweeView) convertView.findViewById(R.id.device_icon);
            holder.shareView = (ImageView) convertView.findViewById(R.id.device_share_icon);
            convertView.setTag(holder);
        }
        DeviceBean deviceBean = mDevices.get(position);
        // Locale.toString gives forms such as "zh_CN" or "ko_KR"; contains also matches zh_CN
        // followed by a script or variant suffix, while the Korean test needs the exact string.
        String lang = Locale.getDefault().toString();
        if (lang.contains("zh_CN")) {
            holder.deviceName.setText(deviceBean.getDeviceName());
        } else {
            // Korean locale: for each of the four product ids, a name equal to that product's
            // stored default is replaced with a Korean name in both the row and the record; any
            // other name, or any other id, stays as stored.
            if (lang.equals("ko_KR")) {
                if (deviceBean.getProductId() == 2347) {
                    // Because the record is rewritten, a later bind of the same record no longer
                    // matches here and takes the else branch, which shows the already replaced
                    // name.
                    if (deviceBean.getDeviceName().equals("智能鞋柜护理机")) {
                        holder.deviceName.setText("스마트 신발장 간호기");
                        deviceBean.setDeviceName("스마트 신발장 간호기");
                    } else {
                        holder.deviceName.setText(deviceBean.getDeviceName());
                    }
                } else if (deviceBean.getProductId() == 2430) {
                    if (deviceBean.getDeviceName().equals("冰山火焰加湿器2")) {
                        holder.deviceName.setText("저장 성 2");
                        deviceBean.setDeviceName("저장 성 2");

                    } else {
                        holder.deviceName.setText(deviceBean.getDeviceName());
                    }
                } else if (deviceBean.getProductId() == 4911) {
                    if (deviceBean.getDeviceName().equals("智能鞋柜触屏版")) {
                        holder.deviceName.setText("스마트 신발장 터치 스크린");
                        deviceBean.setDeviceName("스마트 신발장 터치 스크린");
                    } else {
                        holder.deviceName.setText(deviceBean.getDeviceName());
                    }
                } else if (deviceBean.getProductId() == 5048) {
                    if (deviceBean.getDeviceName().equals("智能鞋柜护理机Mini")) {
                        holder.deviceName.setText("스마트 신발장 간호기 미니");
                        deviceBean.setDeviceName("스마트 신발장 간호기 미니");                    } else {
                        holder.deviceName.setText(deviceBean.getDeviceName());
                    }
                }
            } else {
                // All other locales use the same product ids and stored names but swap in English
                // names.
                if (deviceBean.getProductId() == 2347) {
                    if (deviceBean.getDeviceName().equals("智能鞋柜护理机")) {
                        holder.deviceName.setText("Footies");
                        deviceBean.setDeviceName("Footies");
                    } else {
                        holder.deviceName.setText(deviceBean.getDeviceName());
                    }
                } else if (deviceBean.getProductId() == 2430) {
                    if (deviceBean.getDeviceName().equals("冰山火焰加湿器2")) {
                        holder.deviceName.setText("humidifer");
                        deviceBean.setDeviceName("humidifer");
                    } else {
                        holder.deviceName.setText(deviceBean.getDeviceName());
                    }
                } else if (deviceBean.getProductId() == 4911) {
                    if (deviceBean.getDeviceName().equals("智能鞋柜触屏版")) {
                        holder.deviceName.setText("Footies-Touch");
                        deviceBean.setDeviceName("Footies-Touch");
                    } else {
                        holder.deviceName.setText(deviceBean.getDeviceName());
                    }
                } else if (deviceBean.getProductId() == 5048) {
                    if (deviceBean.getDeviceName().equals("智能鞋柜护理机Mini")) {
                        holder.deviceName.setText("Footies-Mini");
                        deviceBean.setDeviceName("Footies-Mini");                    } else {
                        holder.deviceName.setText(deviceBean.getDeviceName());
                    }
                }
            }
        }
        // A null icon clears the image, so a recycled row does not keep the picture of the record
        // it showed before.
        if (deviceBean.getProductIcon() != null) {
            holder.draweeView.setImageURI(Uri.parse(deviceBean.getProductIcon()));
        } else {
            holder.draweeView.setImageURI((Uri) null);
        }
        // Share codes 1 and 3 show the marker; any other value hides it as INVISIBLE, which keeps
        // its space so row layouts line up.
        holder.shareView.setVisibility(((deviceBean.getShare() == 1) || (deviceBean.getShare() == 3)) ?
                View.VISIBLE : View.INVISIBLE);
        // Online devices get the blue tag colour, all others the default gray.
        holder.deviceName.setTextColor(mContext.getResources().getColor(this.isOnline(deviceBean) ? R.color.textcolor_blue_device_tag : R.color.textcolor_default_gray));

        // Replaces the texts set above with the record's current name; where a branch wrote a
        // replacement back the result is the same, and for ids with no rule it is the stored name.
        holder.deviceName.setText(deviceBean.getDeviceName());
        return convertView;
    }

    /**
     * 是否在线.
     *
     * @return boolean 是否在线.
     */
    private boolean isOnline(DeviceBean deviceBean) {
        // Only status 1 counts as online; any other value, including 0, is offline.
        return deviceBean.getOnlineStatus() == 1;
    }

    /**
     * Row view cache kept in the tag, filled once per inflated row.
     */
    class ViewHolder {
        SimpleDraweeView draweeView;
        TextView deviceName;
        ImageView shareView;
    }
}
