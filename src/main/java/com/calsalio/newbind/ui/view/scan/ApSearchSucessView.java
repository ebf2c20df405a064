/*
 * Screen listing the devices found by an access-point search. initView builds a vertical recycler
 * list with pull-to-refresh turned off and backs it with an ApDeviceScanAdpter. The caller then
 * passes results through setList and wires the item and re-search clicks. The adapter only exists
 * once initView has run, so the click setters and setList rely on that order.
 */
package com.calsalio.newbind.ui.view.scan;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.newbind.ui.R;
import com.calsalio.newbind.ui.adpter.ApDeviceScanAdpter;
import com.calsalio.recyclerview.XRecyclerView;
import com.calsalio.recyclerview.recycler.BaseRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ApSearchSucessView extends ApBaseView {
    private TextView ap_re_search;
    private XRecyclerView recyclerView;
    private List<DeviceProductBean> list = new ArrayList<>();

    public ApSearchSucessView(Activity activity) {
        super(activity);
    }

    @Override
    public int getLayoutId() {
        return R.layout.ap_search_sucess;
    }

    @Override
    public void initView(Context context) {
        ap_re_search = (TextView) view.findViewById(R.id.ap_re_search);
        recyclerView = (XRecyclerView) view.findViewById(R.id.ap_scan_listview);
        // Pull-to-refresh is off, so a new search starts from the re-search text rather than from
        // a pull gesture.
        recyclerView.setPullRefreshEnabled(false);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        adpter = new ApDeviceScanAdpter(context, R.layout.ap_scan_list_item);
        recyclerView.setAdapter(adpter);
    }

    private ApDeviceScanAdpter adpter;

    public void setOnItemClickListener(BaseRecyclerViewAdapter.OnItemClickListener onItemClickListener) {
        adpter.setOnItemClickListener(onItemClickListener);
    }

    public void setReSearchClick(View.OnClickListener onReSearchClick) {
        ap_re_search.setOnClickListener(onReSearchClick);
    }


    public void setList(List<DeviceProductBean> list) {
        // An empty result returns early and leaves the adapter's current rows as they were.
        if (list.isEmpty()) {
            return;
        }
        // The sort reorders the caller's own list in place, using DeviceProductBean's natural
        // ordering.
        Collections.sort(list);
        adpter.setListAll(list);
    }

    /**
     * Returns null until initView has created the adapter, and the adapter's list after that.
     */
    public List getList() {
        if (adpter != null) {
            return adpter.getList();
        }
        return null;
    }
}
