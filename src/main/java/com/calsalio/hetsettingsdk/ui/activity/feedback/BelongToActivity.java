/*
 * Lets the user choose which device a feedback entry belongs to, and returns that choice to the
 * screen that started it for a result. startBelongToActivity packs a DeviceBean list and a
 * preselected productId into the extras. initView reads them back, turns each device into a
 * BelongToDeviceBean row and marks rows whose productId matches as checked. It then shows the rows
 * through MyAdapter, or shows the no-device layout when the list is empty. Tapping a row sends its
 * productId and name back with RESULT_OK and closes the screen.
 */
package com.calsalio.hetsettingsdk.ui.activity.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.basic.utils.AppTools;
import com.calsalio.hetsettingsdk.R;
import com.calsalio.hetsettingsdk.bean.BelongToDeviceBean;
import com.calsalio.hetsettingsdk.ui.activity.HetSettingBaseActivity;
import com.calsalio.recyclerview.XRecyclerView;
import com.calsalio.recyclerview.recycler.BaseRecyclerViewAdapter;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewAdapter;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>描述：所属设备</p>
 */
public class BelongToActivity extends HetSettingBaseActivity {

    private MyAdapter mAdapter;

    private List<BelongToDeviceBean> mDataList = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_belongto;
    }

    /**
     * The bundle keys "deviceList" and "productId" must match what initView reads.
     * FeedbackAddActivity's request code is reused, so the result comes back under that code.
     */
    public static void startBelongToActivity(Activity activity, ArrayList<DeviceBean> deviceList,int productId) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("deviceList",deviceList);
        bundle.putInt("productId",productId);
        AppTools.startForResultActivity(activity, BelongToActivity.class, FeedbackAddActivity.REQUEST_CODE_BELONG_DEVICE, bundle, false);
    }

    @Override
    public void initView() {
        super.initView();

        setTopTitle(getString(R.string.common_setting_suggestion_shuyu));
        setUpNavigateMode();

        LinearLayout llNoDevice = (LinearLayout)findViewById(R.id.ll_no_device);

        // The extra must be present, because size() is called on the list straight away; a screen
        // started without it would fail here with a NullPointerException.
        List<DeviceBean> deviceList = (ArrayList<DeviceBean>) getIntent().
                getSerializableExtra("deviceList");
        // -1 is the "nothing preselected" default, and the check below treats it that way.
        int productId = getIntent().getIntExtra("productId",-1);
        int deviceListSize = deviceList.size();

        for (int i = 0; i < deviceListSize; i++){
            DeviceBean deviceBean = deviceList.get(i);
            BelongToDeviceBean belongToDeviceBean = new BelongToDeviceBean();
            belongToDeviceBean.setIcon(deviceBean.getProductIcon());
            belongToDeviceBean.setName(deviceBean.getProductName());
            belongToDeviceBean.setProductId(deviceBean.getProductId());
            // For example, with productId 12 passed in, every device whose productId is 12 is
            // checked and shows its arrow. With -1, no row is checked.
            if (productId != -1 && productId == belongToDeviceBean.getProductId()) {
                belongToDeviceBean.setChecked(true);
            }else {
                belongToDeviceBean.setChecked(false);
            }
            mDataList.add(belongToDeviceBean);
        }

        XRecyclerView recyclerView = (XRecyclerView) findViewById(R.id.device_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        mAdapter = new MyAdapter(this);

        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setAdapter(mAdapter);
        mAdapter.setListAll(mDataList);
        mAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<BelongToDeviceBean>() {
            @Override
            public void onItemClick(View view, BelongToDeviceBean beanData, int position) {
                // The row is marked and redrawn before the result is set. The screen then finishes
                // at once, so the caller gets the tapped row's productId and display name under
                // "productId" and "deviceName".
                beanData.setChecked(true);
                mAdapter.notifyDataSetChanged();

                Intent intent = new Intent();
                intent.putExtra("productId",beanData.getProductId());
                intent.putExtra("deviceName",beanData.getName());

                setResult(RESULT_OK,intent);
                finish();
            }
        });

        // An empty device list shows the no-device layout instead of the list.
        if (deviceListSize == 0){
            llNoDevice.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }else {
            recyclerView.setVisibility(View.VISIBLE);
            llNoDevice.setVisibility(View.GONE);
        }
    }

    /**
     * Binds each BelongToDeviceBean to one item_belongto row: icon, name, and an arrow that marks
     * the checked row.
     */
    class MyAdapter extends HelperRecyclerViewAdapter<BelongToDeviceBean> {

        public MyAdapter(Context context) {
            super( context, R.layout.item_belongto);
        }

        @Override
        protected void HelperBindData(HelperRecyclerViewHolder viewHolder, int position, BelongToDeviceBean mData) {

            SimpleDraweeView ivIcon = viewHolder.getView(R.id.device_icon);
            String iconUrl = mData.getIcon();
            // TextUtils.isEmpty also covers a null URL, so rows without an icon get the
            // placeholder image instead of a parse attempt.
            if (TextUtils.isEmpty(iconUrl)) {
                ivIcon.setImageResource(R.mipmap.common_icon_empty_img);
            }else {
                ivIcon.setImageURI(Uri.parse(iconUrl));
            }

            viewHolder.setText(R.id.device_name,mData.getName());

            if (mData.isChecked()){
                viewHolder.getView(R.id.iv_arrow).setVisibility(View.VISIBLE);
            }else {
                // INVISIBLE rather than GONE keeps the arrow's space in the row layout, so checked
                // and unchecked rows keep the same shape.
                viewHolder.getView(R.id.iv_arrow).setVisibility(View.INVISIBLE);
            }
        }
    }
}
