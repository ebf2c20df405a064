/*
 * Shows the user's bound devices in a grid, opens a product-specific control screen on tap, and
 * starts the binding flow from the title's right button. getDeviceList fills mDeviceList, which
 * the adapter shares, then notifies the adapter and toggles an empty-state view. A successful bind
 * posts a device_bind event and fetches the list again. A device_update event patches the name and
 * room of matching entries in place, without a new request.
 */
package cn.zalvivio.smart.ui.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;

import cn.zalvivio.smart.R;
import cn.zalvivio.smart.adapter.MyDeviceAdapter;
import cn.zalvivio.smart.ui.activity.humidifier.HumiControlActivity;
import cn.zalvivio.smart.ui.activity.mini.MiniDeviceCtrlActivity;
import cn.zalvivio.smart.ui.activity.shoebox.DeviceControlActivity;

import com.calsalio.basic.base.RxManage;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.bind.logic.api.bind.callback.IBindCallBack;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.bind.ui.HetBindUiSdkManager;
import com.calsalio.bind.ui.callback.IDeviceItemListener;
import com.calsalio.device.logic.control.DeviceApi;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

public class MyDeviceActivity extends BaseActivity {
    /**
     * The adapter holds this same list object, so it is cleared and refilled rather than replaced;
     * the click handler indexes it by grid position.
     */
    private List<DeviceBean> mDeviceList = new ArrayList<>();

    private MyDeviceAdapter mDeviceAdapter;
    private GridView mGridView;

    @Override
    protected View initView(LayoutInflater inflater) {
        return View.inflate(this, R.layout.activity_mydevice, null);

    }

    @Override
    protected void initData() {
        super.initData();
        initTitle();
        mGridView = (GridView) mView.findViewById(R.id.mydevice_gridvide);
        mGridView.setOnItemClickListener((parent, view, position, id) -> {
            // The grid position maps straight to a list index because the adapter is built over
            // this list.
            DeviceBean deviceBean = mDeviceList.get(position);
            if (deviceBean != null) {
                // Product ids pick the control screen; a device whose id matches none of these
                // branches does nothing when tapped.
                if ((deviceBean.getProductId() == 2347) || (deviceBean.getProductId() == 4911)) {
                    DeviceControlActivity.startDeviceControlActivity(MyDeviceActivity.this, deviceBean);
                } else if (deviceBean.getProductId() == 2430) {
                    HumiControlActivity.startHumiControlActivity(MyDeviceActivity.this, deviceBean);
                } else if (deviceBean.getProductId() == 5048) {
                    MiniDeviceCtrlActivity.startMiniDeviceCtrlActivity(this, deviceBean);
                }
            }
        });

        mDeviceAdapter = new MyDeviceAdapter(this, mDeviceList);
        mGridView.setAdapter(mDeviceAdapter);

        // Initial fetch; the list stays empty until the request returns.
        getDeviceList();

        // 刷新列表
        RxManage.getInstance().register("device_update", (data) -> {
            // The event payload is cast to DeviceBean, and every entry with an equal device id
            // gets its name, room id and room name copied in.
            DeviceBean bindedDeviceBean = (DeviceBean) data;
            int count = mDeviceList.size();
            for (int i = 0; i < count; i++) {
                DeviceBean deviceBean = mDeviceList.get(i);
                if (deviceBean.getDeviceId().equals(bindedDeviceBean.getDeviceId())) {
                    deviceBean.setDeviceName(bindedDeviceBean.getDeviceName());
                    deviceBean.setRoomId(bindedDeviceBean.getRoomId());
                    deviceBean.setRoomName(bindedDeviceBean.getRoomName());
                }
            }

            // The adapter is notified once after the loop, even when no entry matched.
            mDeviceAdapter.notifyDataSetChanged();
        });
    }


    private void initTitle() {
        mTitleView.setTitleText(getString(R.string.my_device));
        mTitleView.setRightOnClickListener((view) -> {
            //添加设备
            IBindCallBack bindCallBack = new IBindCallBack() {
                @Override
                public void onSucess(DeviceBean deviceBean, int code) {
                    RxManage.getInstance().post("device_bind", deviceBean);
                    getDeviceList();
                }

                @Override
                public void onFaild(Throwable e) {
                    dismissView();
                }
            };
            HetBindUiSdkManager.getInstance().startBind(MyDeviceActivity.this, bindCallBack,
                    1);
            // For bind types 4 or 6 the tap opens MacImeiBindActivity and returns true; every
            // other type returns false.
            HetBindUiSdkManager.getInstance().setDeviceItemListener(new IDeviceItemListener<DeviceProductBean>() {
                @Override
                public boolean onItemOnclick(DeviceProductBean deviceProductBean) {
                    if (deviceProductBean != null && (deviceProductBean.getBindType() == 4 || deviceProductBean.getBindType() == 6)) {
                        MacImeiBindActivity.startBindAty(MyDeviceActivity.this, deviceProductBean, new MacImeiBindActivity.OnBindListener() {
                            @Override
                            public void bindSuccess(DeviceBean deviceBean) {
                                // The bind SDK is released before the event is posted and the list
                                // is refreshed.
                                HetBindUiSdkManager.getInstance().release();
                                RxManage.getInstance().post("device_bind", deviceBean);
                                getDeviceList();
                            }
                        });
                        return true;
                    } else { //绑定其他类型设备～
                        return false;
                    }
                }

            });

        }, R.mipmap.add_plan);
    }
    
    /**
     * 获取绑定的设备列表
     */
    final void getDeviceList() {
        // The dialog is hidden on both the success path and the error path, so it never stays open
        // after the request ends.
        showDialog(getString(R.string.data_getting));
        DeviceApi.getApi().getDeviceList()
                .subscribe(new Action1<List<DeviceBean>>() {
                    @Override
                    public void call(List<DeviceBean> deviceBeans) {
                        hideDialog();
                        // Clearing and refilling keeps the list object the adapter holds, so
                        // notifyDataSetChanged shows the new contents.
                        mDeviceList.clear();
                        mDeviceList.addAll(deviceBeans);
                        mDeviceAdapter.notifyDataSetChanged();
                        dismissView();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        hideDialog();
                        // On error the previous list contents stay as they were, and only the
                        // empty view is updated.
                        throwable.printStackTrace();
                        dismissView();
                    }
                });
    }

    private void dismissView(){
        // The placeholder view is looked up by id on each call and shown only when no device is
        // listed.
        if (mDeviceList.size() == 0) {
            findViewById(R.id.my_device_nodevice).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.my_device_nodevice).setVisibility(View.GONE);
        }
    }

}
