/*
 * Lists the users a device is shared with and lets the owner revoke one. initView sets up a plain
 * list with pull refresh and load more turned off, registers this activity as the swipe-delete
 * listener and loads the users once. A swipe delete opens a confirmation dialog. On confirm, the
 * unshare request is sent, and the user is removed from the adapter only when the request
 * succeeds. After every load or removal, showEmpty checks whether the adapter has any items, and
 * this also runs after a failed load.
 */
package com.calsalio.device.ui;

import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.View;

import com.calsalio.basic.model.DeviceBean;
import com.calsalio.device.adpter.DevicePermissionAdapter;
import com.calsalio.device.base.BaseDeviceActivity;
import com.calsalio.device.logic.bean.DeviceAuthUserBean;
import com.calsalio.device.logic.detail.DetailApi;
import com.calsalio.device.logic.detail.DeviceDetailContract;
import com.calsalio.device.logic.detail.DeviceDetailModel;
import com.calsalio.device.logic.detail.DeviceDetailPresent;
import com.calsalio.recyclerview.swipemenu.SwipeMenuRecyclerView;
import com.calsalio.ui.sdk.BaseAbstractDialog;
import com.calsalio.ui.sdk.CommonDialog;

import java.util.List;

import rx.functions.Action1;

/**
 * 设备共享给的用户（extra "DeviceBean"）；左滑删除取消该用户的控制权限
 */
public class DevicePermissionListActivity extends BaseDeviceActivity<DeviceDetailPresent, DeviceDetailModel>
        implements DeviceDetailContract.View, DevicePermissionAdapter.ISwipeMenuClickListener {

    private DeviceBean deviceBean;
    private DevicePermissionAdapter adapter;
    /**
     * Shown in place of the list whenever the adapter is empty; only showEmpty toggles it.
     */
    private View emptyView;

    @Override
    public int getLayoutId() {
        return R.layout.deviceui_activity_permission_list;
    }

    @Override
    public void initView() {
        super.initView();
        setTopTitle(getString(R.string.device_permission_title));
        deviceBean = (DeviceBean) getIntent().getSerializableExtra(DeviceBean.class.getSimpleName());
        emptyView = findViewById(R.id.deviceui_permission_empty);
        SwipeMenuRecyclerView listView = (SwipeMenuRecyclerView) findViewById(R.id.deviceui_permission_list);
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setPullRefreshEnabled(false);
        listView.setLoadingMoreEnabled(false);
        adapter = new DevicePermissionAdapter(this);
        adapter.setISwipeMenuClickListener(this);
        listView.setAdapter(adapter);
        loadUsers();
    }

    private void loadUsers() {
        // Loaded once, in initView; with no refresh, the list changes afterwards only through
        // local removals.
        DetailApi.getApi().getDeviceAuthUser(deviceBean.getDeviceId()).subscribe(new Action1<List<DeviceAuthUserBean>>() {
            @Override
            public void call(List<DeviceAuthUserBean> users) {
                adapter.setListAll(users);
                showEmpty();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                tips(throwable.getMessage());
                // On failure the adapter keeps its starting empty list, so the empty view appears
                // along with the error tip.
                showEmpty();
            }
        });
    }

    private void showEmpty() {
        emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDeleteBtnCilck(final DeviceAuthUserBean user, int position) {
        CommonDialog dialog = new CommonDialog(this);
        dialog.setDialogType(CommonDialog.DialogType.TitleWithMes);
        dialog.setTitle(getString(R.string.device_detail_ctrl));
        dialog.setMessage(getString(R.string.device_permission_del_sure, user.getUserName()));
        dialog.setMessageGravity(Gravity.CENTER);
        dialog.setConfirmText(getString(R.string.device_fireware_sure));
        dialog.setCancleText(getString(R.string.device_fireware_cancel));
        dialog.setCommonDialogCallBack(new BaseAbstractDialog.CommonDialogCallBack() {
            @Override
            public void onConfirmClick(String... args) {
                // The adapter changes only after the server confirms; on failure the user stays
                // listed and the error message is shown.
                DetailApi.getApi().unsharebind(deviceBean.getDeviceId(), user.getUserId()).subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        adapter.remove(user);
                        showEmpty();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        tips(throwable.getMessage());
                    }
                });
            }

            @Override
            public void onCancelClick() {
            }
        });
        dialog.show();
    }
}
