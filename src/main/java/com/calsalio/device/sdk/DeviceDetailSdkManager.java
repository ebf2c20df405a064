/*
 * Process-wide singleton that configures the device detail screen. It holds three ordered lists of
 * extra DetailColumn entries, two feature flags (both true by default) and the callbacks handed in
 * by launch or the setters. launch stores callbacks before starting DeviceDetailActivity, so the
 * screen can read them back through getInstance(). clear() empties the lists and drops
 * detailCallback and detailEvent, but leaves detailCb and both flags as they are.
 */
package com.calsalio.device.sdk;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.device.sdk.bean.DetailColumn;
import com.calsalio.device.sdk.callback.IDetailCallback;
import com.calsalio.device.sdk.callback.IDetailUnBindEvent;
import com.calsalio.device.ui.DeviceDetailActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DeviceDetailSdkManager {
    private static volatile DeviceDetailSdkManager instance;

    private List<DetailColumn> firstColumn = new ArrayList<>();
    private List<DetailColumn> secondColumn = new ArrayList<>();
    private List<DetailColumn> thirdColumn = new ArrayList<>();
    private boolean isDeviceControlOpen = true;
    private boolean isDeviceRomUpdate = true;
    private IDetailCallback detailCallback;
    private IDetailCallback detailCb;

    private IDetailUnBindEvent detailEvent;

    /**
     * The check is repeated inside the lock, and instance is volatile, so concurrent first calls
     * still create a single manager.
     */
    public static DeviceDetailSdkManager getInstance() {
        if (instance == null) {
            synchronized (DeviceDetailSdkManager.class) {
                if (instance == null) {
                    instance = new DeviceDetailSdkManager();
                }
            }
        }

        return instance;
    }


    /**
     * ROM升级
     */
    public boolean isDeviceRomUpdate() {
        return isDeviceRomUpdate;
    }

    public void setDeviceRomUpdate(boolean deviceRomUpdate) {
        isDeviceRomUpdate = deviceRomUpdate;
    }

    public IDetailCallback getDetailCallback() {
        return detailCallback;
    }

    public IDetailUnBindEvent getDetailEvent() {
        return detailEvent;
    }

    public void setDetailEvent(IDetailUnBindEvent detailEvent) {
        this.detailEvent = detailEvent;
    }

    /**
     * This overload leaves detailCb at whatever an earlier launch stored.
     */
    public void launch(Context context, DeviceBean deviceBean, IDetailCallback<DeviceBean> detailCallback) {
        this.detailCallback = detailCallback;

        Intent intent = new Intent(context, DeviceDetailActivity.class);
        // The bean travels under the key "DeviceBean", which the activity must read with the same
        // key.
        intent.putExtra("DeviceBean", deviceBean);
        context.startActivity(intent);
    }


    public void launch(Context context, DeviceBean deviceBean, IDetailCallback<DeviceBean> detailCallback,
            IDetailCallback<ApiResult> detailCb) {
        this.detailCallback = detailCallback;
        this.detailCb = detailCb;

        Intent intent = new Intent(context, DeviceDetailActivity.class);
        intent.putExtra("DeviceBean", deviceBean);
        context.startActivity(intent);
    }

    /**
     * Returns the live list itself. Entries added through it skip the name replacement done by
     * addFirstColumn.
     */
    public List<DetailColumn> getFirstColumn() {

        return firstColumn;
    }

    public IDetailCallback getDetailCb() {
        return detailCb;
    }

    public boolean isDeviceControlOpen() {
        return isDeviceControlOpen;
    }

    public void setDeviceControlOpen(boolean isOpen) {
        this.isDeviceControlOpen = isOpen;
    }


    /**
     * An existing entry whose name matches ignoring case is removed and the new one is appended,
     * so a replacement moves to the end. For example, with [A, Info, B], adding "INFO" gives [A,
     * B, INFO]. An empty or null name never replaces and is never replaced, so such entries can
     * repeat.
     */
    public void addFirstColumn(DetailColumn column) {
        if (column == null) {
            return;
        }
        Iterator<DetailColumn> iterator = firstColumn.iterator();
        while (iterator.hasNext()) {
            DetailColumn columnTemp = iterator.next();
            if (columnTemp != null) {
                if (!TextUtils.isEmpty(column.getColumnName()) && !TextUtils.isEmpty(columnTemp.getColumnName())) {
                    if (columnTemp.getColumnName().equalsIgnoreCase(column.getColumnName())) {
                        iterator.remove();
                    }
                }
            }
        }

        firstColumn.add(column);
    }

    public List<DetailColumn> getSecondColumn() {
        return secondColumn;
    }

    /**
     * Same replace-then-append rule as addFirstColumn, applied to the second list.
     */
    public void addSecondColumn(DetailColumn column) {
        if (column == null) {
            return;
        }
        Iterator<DetailColumn> iterator = secondColumn.iterator();
        while (iterator.hasNext()) {
            DetailColumn columnTemp = iterator.next();
            if (columnTemp != null) {
                if (!TextUtils.isEmpty(column.getColumnName()) && !TextUtils.isEmpty(columnTemp.getColumnName())) {
                    if (columnTemp.getColumnName().equalsIgnoreCase(column.getColumnName())) {
                        iterator.remove();
                    }
                }
            }
        }

        secondColumn.add(column);
    }

    public List<DetailColumn> getThirdColumn() {
        return thirdColumn;
    }

    /**
     * Same replace-then-append rule as addFirstColumn, applied to the third list.
     */
    public void addThirdColumn(DetailColumn column) {
        if (column == null) {
            return;
        }
        Iterator<DetailColumn> iterator = thirdColumn.iterator();
        while (iterator.hasNext()) {
            DetailColumn columnTemp = iterator.next();
            if (columnTemp != null) {
                if (!TextUtils.isEmpty(column.getColumnName()) && !TextUtils.isEmpty(columnTemp.getColumnName())) {
                    if (columnTemp.getColumnName().equalsIgnoreCase(column.getColumnName())) {
                        iterator.remove();
                    }
                }
            }
        }

        thirdColumn.add(column);
    }

    /**
     * Lists are emptied in place, so references returned earlier by the getters see the cleared
     * contents.
     */
    public void clear() {
        firstColumn.clear();
        secondColumn.clear();
        thirdColumn.clear();
        detailCallback = null;
        detailEvent = null;

    }
}
