/*
 * Binds the device list, where each MyDeviceBean becomes either a placeholder row, when it carries
 * no DeviceBean, or a device row with an icon, a name and a state text. checkLayout picks the row
 * kind, and HelperBindData switches on the same result, so the two must stay in agreement. On a
 * device row, the icon, displayed name and state text all branch on the product id, and the name
 * also branches on the default locale. The placeholder row's height is derived from the list
 * height passed in through setListHeight.
 */
package cn.zalvivio.smart.adapter;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalvivio.smart.R;
import cn.zalvivio.smart.model.MyDeviceBean;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.basic.utils.DensityUtils;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewAdapter;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewHolder;

import java.util.Locale;

public class DeviceAdapter extends HelperRecyclerViewAdapter<MyDeviceBean> {
    /**
     * Kept so strings, string arrays and dp sizes can be resolved while binding.
     */
    private Context context;
    /**
     * List height in pixels, used only for the placeholder row; it stays 0 until setListHeight is
     * called.
     */
    private int mListHeight;

    public DeviceAdapter(Context mContex) {
        // Case 0 of HelperBindData looks up ll_no_device and case 1 looks up the device views, so
        // the layout each checkLayout result selects must hold those views.
        super(mContex, R.layout.item_device_empty, R.layout.item_device);
        this.context = mContex;
    }
    @Override
    public int checkLayout(MyDeviceBean o, int position) {
        if (o.getDeviceBean() == null) {
            return 0;
        } else {
            return 1;
        }
    }
    public void setListHeight(int mListHeight) {
        this.mListHeight = mListHeight;
        // Rebinds every row so the placeholder row takes the new height.
        notifyDataSetChanged();
    }

    @Override
    protected void HelperBindData(HelperRecyclerViewHolder viewHolder, int position, MyDeviceBean item) {
        DeviceBean deviceBean = item.getDeviceBean();
        switch (checkLayout(item, position)) {
            case 0:
                LinearLayout emptyLayout = (LinearLayout) viewHolder.getView(R.id.ll_no_device);
                // The placeholder fills the width and takes the list height minus 227 dp converted
                // to pixels; for example, if dp2px gives 681 px, a 1500 px list leaves 819 px.
                LinearLayout.LayoutParams parmas = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,mListHeight - DensityUtils.dp2px(context,227));

                emptyLayout.setLayoutParams(parmas);
                break;
            case 1:
                //验证从服务器获取到的设备信息的有效性

                DeviceBean itemBean = item.getDeviceBean();
                // This branch is only reached for items that checkLayout rated 1, so itemBean is
                // non-null here. Ids 2347, 3776, 4911 and 5048 share one icon, 2430 has its own,
                // and other ids get no icon set here.
                if (itemBean != null ) {
                    SimpleDraweeView simgLogo = viewHolder.getView(R.id.iv_device_icon);

                    if(itemBean.getProductId() ==2347){
                        simgLogo.setImageResource(R.mipmap.device_footies_device_fragment);
                    }else if(itemBean.getProductId() ==2430){
                        simgLogo.setImageResource(R.mipmap.device_humidi_device_fragment);
                    }else if(itemBean.getProductId()==3776)
                    {
                        simgLogo.setImageResource(R.mipmap.device_footies_device_fragment);
                    }else if(itemBean.getProductId()==4911)
                    {
                        simgLogo.setImageResource(R.mipmap.device_footies_device_fragment);
                    }else if(itemBean.getProductId()==5048)
                    {
                        simgLogo.setImageResource(R.mipmap.device_footies_device_fragment);
                    }
                }
                // Locale.toString gives forms such as zh_CN or en_US. contains also accepts a
                // zh_CN locale carrying a script suffix, while the Korean test needs exactly
                // ko_KR.
                String lan = Locale.getDefault().toString();
//判断当前系统的语言
                if(lan.contains("zh_CN")) //返回简体中文
                {
                    // Simplified Chinese shows the stored name for every product and never
                    // rewrites it.
                    viewHolder.setText(R.id.tv_device_name, itemBean.getDeviceName());

                } else if(lan.equals("ko_KR")){

                   // For Korean, a name is replaced only when it exactly equals the listed string
                   // for its product id, and any other name is shown as is. setDeviceName writes
                   // the replacement back into the bean, so later readers of this item see it too.
                   // Product ids not listed show their name as is.
                   if(itemBean.getProductId() ==2347)
                    {
                        if(itemBean.getDeviceName().equals("智能鞋柜护理机"))
                        {
                            viewHolder.setText(R.id.tv_device_name, "스마트 신발장 간호기");
                            itemBean.setDeviceName("스마트 신발장 간호기");
                        }else{
                            viewHolder.setText(R.id.tv_device_name, itemBean.getDeviceName());
                        }
                    }else if(itemBean.getProductId() ==2430)
                    {
                        if(itemBean.getDeviceName().equals("冰山火焰加湿器2"))
                        {
                            viewHolder.setText(R.id.tv_device_name, "저장 성 2");
                            itemBean.setDeviceName("저장 성 2");

                        }else{
                            viewHolder.setText(R.id.tv_device_name, itemBean.getDeviceName());
                        }
                    }else if(itemBean.getProductId()==4911)
                    {
                        if(itemBean.getDeviceName().equals("智能鞋柜触屏版"))
                        {
                            viewHolder.setText(R.id.tv_device_name, "스마트 신발장 터치 스크린");
                            itemBean.setDeviceName("스마트 신발장 터치 스크린");

                        }else{
                            viewHolder.setText(R.id.tv_device_name, itemBean.getDeviceName());
                        }
                    }else if(itemBean.getProductId()==5048)
                    {
                        if(itemBean.getDeviceName().equals("智能鞋柜护理机Mini"))
                        {
                            viewHolder.setText(R.id.tv_device_name, "스마트 신발장 간호기 미니");
                            itemBean.setDeviceName("스마트 신발장 간호기 미니");

                        }else{
                            viewHolder.setText(R.id.tv_device_name, itemBean.getDeviceName());
                        }
                    }else{
                        viewHolder.setText(R.id.tv_device_name, itemBean.getDeviceName());
                    }
                }
                else{
                    // Every other locale, for example en_US or zh_TW, gets the English names under
                    // the same matching and write-back rules as the Korean branch; other products
                    // show their name as is.
                    if(itemBean.getProductId() ==2347)
                    {
                        if(itemBean.getDeviceName().equals("智能鞋柜护理机"))
                        {
                            viewHolder.setText(R.id.tv_device_name, "Footies");
                            itemBean.setDeviceName("Footies");

                        }else{
                            viewHolder.setText(R.id.tv_device_name, itemBean.getDeviceName());
                        }
                    }else if(itemBean.getProductId() ==2430)
                    {
                        if(itemBean.getDeviceName().equals("冰山火焰加湿器2"))
                        {
                            viewHolder.setText(R.id.tv_device_name, "humidifer");
                            itemBean.setDeviceName("humidifer");

                        }else{
                            viewHolder.setText(R.id.tv_device_name, itemBean.getDeviceName());
                        }
                    }else if(itemBean.getProductId()==4911)
                    {
                        if(itemBean.getDeviceName().equals("智能鞋柜触屏版"))
                        {
                            viewHolder.setText(R.id.tv_device_name, "Footies-Touch");
                            itemBean.setDeviceName("Footies-Touch");

                        }else{
                            viewHolder.setText(R.id.tv_device_name, itemBean.getDeviceName());
                        }
                    }else if(itemBean.getProductId()==5048)
                    {
                        if(itemBean.getDeviceName().equals("智能鞋柜护理机Mini"))
                        {
                            viewHolder.setText(R.id.tv_device_name, "Footies-Mini");
                            itemBean.setDeviceName("Footies-Mini");

                        }else{
                            viewHolder.setText(R.id.tv_device_name, itemBean.getDeviceName());
                        }
                    }else{
                        viewHolder.setText(R.id.tv_device_name, itemBean.getDeviceName());
                    }
                }


                TextView tvState = viewHolder.getView(R.id.tv_device_state);

                // An online status of 2 shows the offline text. Any other status looks up the text
                // by getCurStateIndex, which must lie within the array chosen below.
                if (deviceBean.getOnlineStatus() == 2) {
                    tvState.setText(context.getString(R.string.offline));
                } else {
                    // Product 2430 reads work_state_arr_humi, and ids 2347, 4911 and 5048 read
                    // work_state_arr. Any other id, 3776 included, shows an empty state text.
                    String[] strings = context.getResources().getStringArray(R.array.work_state_arr);
                    String[] strings_humi = context.getResources().getStringArray(R.array.work_state_arr_humi);
                    if(itemBean.getProductId() ==2347){
                        tvState.setText(strings[item.getCurStateIndex()]);
                    }else if(itemBean.getProductId() ==2430){
                        tvState.setText(strings_humi[item.getCurStateIndex()]);
                    }else if(itemBean.getProductId()==4911){
                        tvState.setText(strings[item.getCurStateIndex()]);
                    }else if(itemBean.getProductId()==5048){
                        tvState.setText(strings[item.getCurStateIndex()]);
                    }else{
                        tvState.setText("");
                    }

                }

                // Hides the divider view on the last row only.
                viewHolder.setVisible(R.id.line, !(position == getItemCount() - 1));
                break;
        }
    }
}
