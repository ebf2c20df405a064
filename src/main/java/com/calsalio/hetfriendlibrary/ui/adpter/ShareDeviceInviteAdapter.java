/*
 * Shows devices as checkable rows and keeps the chosen device ids in checkDeviceIdList, which
 * outlives row recycling. Binding restores each checkbox from that list, and user toggles add or
 * remove the row's id. Callers read the selection through getcheckDeviceIdList and reset it with
 * clearCheckDeviceIdList.
 */
package com.calsalio.hetfriendlibrary.ui.adpter;

import android.content.Context;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calsalio.hetfriendlibrary.R;
import com.calsalio.hetfriendlibrary.bean.AuthDeviceBean;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewAdapter;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加共享设备Adapter
 *
 */

public class ShareDeviceInviteAdapter extends HelperRecyclerViewAdapter<AuthDeviceBean> {
    private Context mContext;

    /**
     * The returned list is this same instance, so a caller holding it sees every later toggle and
     * clear.
     */
    private List<String> checkDeviceIdList = new ArrayList<>();

    public ShareDeviceInviteAdapter(Context context) {
        super(context, R.layout.het_friend_item_add_share_device);
    }

    public void clearCheckDeviceIdList(){
        if(checkDeviceIdList.size()>0){
            checkDeviceIdList.clear();
        }
    }

    public List<String> getcheckDeviceIdList() {
        return checkDeviceIdList;
    }

    @Override
    protected void HelperBindData(HelperRecyclerViewHolder viewHolder, int position, final AuthDeviceBean item) {
        viewHolder.setText(R.id.tv_title, item.getDeviceName());

        SimpleDraweeView draweeView = (SimpleDraweeView) viewHolder.getView(R.id.sv_add_device_item);
        draweeView.setImageURI(Uri.parse(item.getDeviceIcon()));

        CheckBox checkBox = (CheckBox)viewHolder.getView(R.id.checkbox_device);
        // The old listener is detached first; otherwise setChecked on a recycled row would fire
        // the previous row's listener and add or remove the wrong device id.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(checkDeviceIdList.contains(item.getDeviceId()));


        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Unchecking removes only the first matching id, as List.remove(Object) does.
                if(isChecked){
                    checkDeviceIdList.add(item.getDeviceId());
                }else if(checkDeviceIdList.contains(item.getDeviceId())){
                    checkDeviceIdList.remove(item.getDeviceId());
                }

            }
        });

    }
}
