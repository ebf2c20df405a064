/*
 * Mutable description of one row on the device detail page. It holds either a custom view or a
 * name, value, arrow icon resource and click handler, plus the product id and device the row
 * belongs to.
 */
package com.calsalio.device.sdk.bean;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsalio.basic.model.DeviceBean;

/**
 * 设备详情页的一行；没有自定义 view 时由详情页按名称、值、箭头生成，并回填 mValueTv/mArrowImg。
 * 只在 productId 与设备相同时显示。
 */
public class DetailColumn {

    /**
     * These widget fields are public and never set by this class, so they stay null until the
     * detail page fills them.
     */
    public TextView mValueTv;
    public ImageView mArrowImg;

    private View view;
    private String columnName;
    private String columnValue;
    private int columnArrowResId;
    /**
     * May be null; nothing here checks it.
     */
    private View.OnClickListener columnOnClick;
    private int productId;
    private DeviceBean deviceBean;

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public String getColumnValue() {
        return columnValue;
    }

    public void setColumnValue(String columnValue) {
        this.columnValue = columnValue;
    }

    public int getColumnArrowResId() {
        return columnArrowResId;
    }

    public void setColumnArrowResId(int columnArrowResId) {
        this.columnArrowResId = columnArrowResId;
    }

    public View.OnClickListener getColumnOnClick() {
        return columnOnClick;
    }

    public void setColumnOnClick(View.OnClickListener columnOnClick) {
        this.columnOnClick = columnOnClick;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public DeviceBean getDeviceBean() {
        return deviceBean;
    }

    public void setDeviceBean(DeviceBean deviceBean) {
        this.deviceBean = deviceBean;
    }
}
