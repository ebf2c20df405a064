/*
 * Lets the user choose one device from the current device list and returns its product id and name
 * to the caller. initData copies each device from DeviceFragment's real-device list into a
 * BelongToDeviceBean, marks the one whose product id matches the incoming extra, passes the list
 * to MyAdapter, and shows an empty-state layout when there are no devices. Tapping a row checks
 * it, puts productId and deviceName extras on the result intent and finishes.
 */
package cn.zalvivio.smart.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.zalvivio.smart.R;
import cn.zalvivio.smart.manager.RecyclerViewManager;
import cn.zalvivio.smart.model.BelongToDeviceBean;
import cn.zalvivio.smart.ui.fragment.DeviceFragment;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.recyclerview.XRecyclerView;
import com.calsalio.recyclerview.recycler.BaseRecyclerViewAdapter;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewAdapter;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewHolder;

import java.util.ArrayList;
import java.util.List;

public class BelongToActivity extends BaseActivity {
    /**
     * The same key reads the incoming product id and carries the chosen one back.
     */
    private final String PRODUCT_ID = "productId";
    private final String DEVICE_NAME = "deviceName";
    private MyAdapter mAdapter;
    @Override
    protected View initView(LayoutInflater inflater) {
        return View.inflate(this, R.layout.activity_belongto, null);
    }

    @Override
    protected void initData() {
        super.initData();
        mTitleView.setTitleText(getString(R.string.belongto));
        LinearLayout ll_no_device = (LinearLayout) findViewById(R.id.ll_no_device);
        List<DeviceBean> mDeviceBeanList = DeviceFragment.getRealDeviceList();
        // -1 means the caller sent no id, and then no row starts checked.
        int productId = getIntent().getIntExtra(PRODUCT_ID, -1);
        int size = mDeviceBeanList.size();
        for (int i = 0; i < size; i++) {
            BelongToDeviceBean deviceBean = new BelongToDeviceBean();
            DeviceBean bean = mDeviceBeanList.get(i);
            deviceBean.setIcon(bean.getProductIcon());
            deviceBean.setName(bean.getProductName());
            deviceBean.setProductId(bean.getProductId());
            // Example: with an incoming id of 12, every device whose product id is 12 starts
            // checked and all others do not.
            if (productId != -1 && productId == deviceBean.getProductId()) {
                deviceBean.setChecked(true);
            } else {
                deviceBean.setChecked(false);
            }
            mDataList.add(deviceBean);
        }
        XRecyclerView device_list = (XRecyclerView) findViewById(R.id.device_list);
        // The manager returns the list view to use, so the reassigned reference is the one
        // configured below.
        device_list = new RecyclerViewManager().getXLinearInstance(this, device_list, true, true);
        mAdapter = new MyAdapter(this);
        // Pull-to-refresh is off; the list is only built here.
        device_list.setPullRefreshEnabled(false);
        device_list.setAdapter(mAdapter);
        mAdapter.setListAll(mDataList);
        mAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<BelongToDeviceBean>() {
            @Override
            public void onItemClick(View view, BelongToDeviceBean data, int pos) {
                // The tapped row is marked and redrawn before its product id and name are
                // returned.
                data.setChecked(true);
                mAdapter.notifyDataSetChanged();
                Intent intent = new Intent();
                intent.putExtra(PRODUCT_ID, data.getProductId());
                intent.putExtra(DEVICE_NAME, data.getName());
                // Result code 0 carries the extras back; finish then returns to the caller.
                setResult(0, intent);
                finish();
            }
        });
        // The empty state depends on the size of the source list, which matches the number of rows
        // added.
        if (size == 0) {
            ll_no_device.setVisibility(View.VISIBLE);
            device_list.setVisibility(View.GONE);
        } else {
            device_list.setVisibility(View.VISIBLE);
            ll_no_device.setVisibility(View.GONE);
        }
    }

    /**
     * Filled in initData before the adapter receives it through setListAll.
     */
    private List<BelongToDeviceBean> mDataList = new ArrayList<>();

    class MyAdapter extends HelperRecyclerViewAdapter<BelongToDeviceBean> {
        public MyAdapter(Context context) {
            super(context, R.layout.item_belongto);
        }

        @Override
        protected void HelperBindData(HelperRecyclerViewHolder viewHolder, int position, BelongToDeviceBean item) {
            SimpleDraweeView draweeView = (SimpleDraweeView) viewHolder.getView(R.id.device_icon);
            // The icon string is parsed as a URI for the SimpleDraweeView to load.
            draweeView.setImageURI(Uri.parse(item.getIcon()));
            viewHolder.setText(R.id.device_name, item.getName());
            // Only checked rows show the arrow; INVISIBLE keeps every row's layout aligned.
            if (item.isChecked()) {
                viewHolder.getView(R.id.iv_arrow).setVisibility(View.VISIBLE);
            } else {
                viewHolder.getView(R.id.iv_arrow).setVisibility(View.INVISIBLE);
            }
        }
    }
}
