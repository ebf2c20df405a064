/*
 * Keeps sections and their brand lists in insertion order and flattens them into the list it
 * shares with SectionedExpandableGridAdapter: each header, followed by its items only while the
 * section is expanded. The add and remove methods change only the maps, so callers must then call
 * notifyDataSetChanged to rebuild the flat list and refresh the adapter. The helper also receives
 * expand and collapse events from the adapter and applies them the same way.
 */
package com.calsalio.bind.ui.widget.xrecyclerview.adpter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

import com.calsalio.bind.logic.bean.device.DeviceBrandBean;
import com.calsalio.bind.logic.bean.device.DeviceTypeIdBean;
import com.calsalio.recyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 列表帮助类
 *
 */
public class SectionedExpandableLayoutHelper implements SectionStateChangeListener {
    /**
     * Insertion order here is the on-screen section order. Keys are bean objects, so lookups
     * depend on the bean's equals and hashCode.
     */
    private LinkedHashMap<DeviceTypeIdBean, List<DeviceBrandBean>> mSectionDataMap = new LinkedHashMap<DeviceTypeIdBean, List<DeviceBrandBean>>();
    private List<Object> mDataArrayList = new ArrayList<Object>();
    /**
     * Indexes sections by the String form of deviceTypeId for the id-based methods. Adding a
     * different bean with an id already present replaces the index entry but leaves the older bean
     * in mSectionDataMap.
     */
    private HashMap<String, DeviceTypeIdBean> mSectionMap = new HashMap<>();
    private SectionedExpandableGridAdapter mSectionedExpandableGridAdapter;
    private XRecyclerView mRecyclerView;

    public SectionedExpandableLayoutHelper(Context context, XRecyclerView recyclerView,
                                           ItemClickListener itemClickListener, int spanCount) {
        GridLayoutManager layoutManager = new GridLayoutManager(context, spanCount);
        recyclerView.setLayoutManager(layoutManager);
        // mDataArrayList is passed by reference, so the adapter reads the same list that
        // generateDataList rebuilds.
        mSectionedExpandableGridAdapter = new SectionedExpandableGridAdapter(context, mDataArrayList, layoutManager,
                itemClickListener, this, recyclerView);
        recyclerView.setAdapter(mSectionedExpandableGridAdapter);
        mRecyclerView = recyclerView;
    }

    public void notifyDataSetChanged() {
        generateDataList();
        mSectionedExpandableGridAdapter.notifyDataSetChanged();
    }

    public void addSection(DeviceTypeIdBean section, List<DeviceBrandBean> items) {
        mSectionMap.put(String.valueOf(section.getDeviceTypeId()), section);
        mSectionDataMap.put(section, items);
    }

    public void addItem(String id, DeviceBrandBean item) {
        // An unknown id gives null from both lookups and throws NullPointerException. The item is
        // added to the list passed to addSection, so the caller's list changes too.
        mSectionDataMap.get(mSectionMap.get(id)).add(item);
    }

    public void removeItem(String id, DeviceBrandBean item) {
        mSectionDataMap.get(mSectionMap.get(id)).remove(item);
    }

    public void removeSection(String deviceTypeId) {
        mSectionDataMap.remove(mSectionMap.get(deviceTypeId));
        mSectionMap.remove(deviceTypeId);
    }

    public void clearSection() {
        mSectionDataMap.clear();
        mSectionMap.clear();
    }

    private void generateDataList() {
        // The list is cleared and refilled in place, not replaced, because the adapter holds this
        // instance. For example, A expanded with items a1 and a2, followed by B collapsed, gives
        // [A, a1, a2, B].
        mDataArrayList.clear();
        for (Map.Entry<DeviceTypeIdBean, List<DeviceBrandBean>> entry : mSectionDataMap.entrySet()) {
            DeviceTypeIdBean section = entry.getKey();
            mDataArrayList.add(section);
            if (section.isExpanded()) {
                List<DeviceBrandBean> items = entry.getValue();
                if (items != null) {
                    mDataArrayList.addAll(items);
                }
            }
        }
    }

    @Override
    public void onSectionStateChanged(DeviceTypeIdBean section, boolean isOpen) {
        // While the RecyclerView is computing layout, adapter notifications are not allowed, so
        // the event is dropped and the section's expanded flag is left unchanged.
        if (!mRecyclerView.isComputingLayout()) {
            section.setIsExpanded(isOpen);
            notifyDataSetChanged();
        }
    }
}
