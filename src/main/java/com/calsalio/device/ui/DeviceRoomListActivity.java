/*
 * Room picker for a device. The rooms are built from the user's whole device list, keeping the
 * first entry for each non-empty room id and marking the device's current room. Tapping the
 * current room just closes the screen. Any other room sends an update with the device's existing
 * name and the new room id, closing on success and showing the error message otherwise. The device
 * comes from the detail extra when present, otherwise from the device extra.
 */
package com.calsalio.device.ui;

import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.calsalio.basic.model.DeviceBean;
import com.calsalio.device.adpter.DeviceRoomListAdapter;
import com.calsalio.device.base.BaseDeviceActivity;
import com.calsalio.device.logic.control.DeviceApi;
import com.calsalio.device.logic.detail.DetailApi;
import com.calsalio.device.logic.detail.DeviceDetailContract;
import com.calsalio.device.logic.detail.DeviceDetailModel;
import com.calsalio.device.logic.detail.DeviceDetailPresent;
import com.calsalio.device.logic.detail.bean.RoomsEntity;
import com.calsalio.recyclerview.recycler.BaseRecyclerViewAdapter;
import com.calsalio.recyclerview.swipemenu.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

/**
 * 选择设备所在房间：extras "DeviceBean"、"DeviceDetailBean"（可为空）；房间取自用户设备列表里的房间，
 * 选中后改设备的房间并关闭
 */
public class DeviceRoomListActivity extends BaseDeviceActivity<DeviceDetailPresent, DeviceDetailModel> implements DeviceDetailContract.View {

    private DeviceBean deviceBean;
    private DeviceRoomListAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.deviceui_activity_room_list;
    }

    @Override
    public void initView() {
        super.initView();
        setTopTitle(getString(R.string.device_room_title));
        DeviceBean detail = (DeviceBean) getIntent().getSerializableExtra("DeviceDetailBean");
        // The detail bean wins because its room id decides which row is marked and its name is
        // resent with the update.
        deviceBean = detail != null ? detail : (DeviceBean) getIntent().getSerializableExtra(DeviceBean.class.getSimpleName());
        SwipeMenuRecyclerView listView = (SwipeMenuRecyclerView) findViewById(R.id.deviceui_room_list);
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setPullRefreshEnabled(false);
        listView.setLoadingMoreEnabled(false);
        adapter = new DeviceRoomListAdapter(this);
        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<RoomsEntity>() {
            @Override
            public void onItemClick(View view, RoomsEntity item, int position) {
                chooseRoom(item);
            }
        });
        listView.setAdapter(adapter);

        // Rooms come only from the device list, so a room with no device in it never appears.
        DeviceApi.getApi().getDeviceList().subscribe(new Action1<List<DeviceBean>>() {
            @Override
            public void call(List<DeviceBean> devices) {
                adapter.setListAll(rooms(devices));
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                tips(throwable.getMessage());
            }
        });
    }

    /** 各不相同的房间，设备当前所在的标为选中 */
    private List<RoomsEntity> rooms(List<DeviceBean> devices) {
        List<RoomsEntity> rooms = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        for (DeviceBean d : devices) {
            // Devices without a room are skipped, as is any room id already seen, so each room
            // appears once, in first-seen order. Example: room ids A, empty, A, B give the rows A
            // and B.
            if (TextUtils.isEmpty(d.getRoomId()) || ids.contains(d.getRoomId())) {
                continue;
            }
            ids.add(d.getRoomId());
            RoomsEntity room = new RoomsEntity();
            room.setRoomId(d.getRoomId());
            // The room name is taken from the first device seen in that room.
            room.setRoomName(d.getRoomName());
            // equals is called on the device's non-empty room id, so when the current device has
            // no room id, no row is marked.
            room.setChooseRoom(d.getRoomId().equals(deviceBean.getRoomId()));
            rooms.add(room);
        }
        return rooms;
    }

    private void chooseRoom(RoomsEntity room) {
        // Picking the current room sends no request.
        if (room.isChooseRoom()) {
            closeActivity();
            return;
        }
        // The update takes both a name and a room, so the current name is resent unchanged.
        DetailApi.getApi().update(deviceBean.getDeviceId(), deviceBean.getDeviceName(), room.getRoomId()).subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
                closeActivity();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                tips(throwable.getMessage());
            }
        });
    }
}
