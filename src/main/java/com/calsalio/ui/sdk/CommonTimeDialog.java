/*
 * Shows a wheel dialog with an hour wheel (0–23) and a minute wheel (0–59), both preset to the
 * current time, using the wheel, label and toggle views supplied by BaseWheelViewDialog.
 * Confirming reports the two selected positions as hour and minute through the registered
 * callback, then closes the dialog. The repeat and every-day views flip their selected state on
 * each click and report the new value; without a callback, only the visuals change.
 */
package com.calsalio.ui.sdk;

import android.content.Context;

import com.calsalio.ui.sdk.wheelview.SimpleWheelViewAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 通用的显示时间选择器弹出框
 */
public class CommonTimeDialog extends BaseWheelViewDialog
{

    /**
     * Receives the chosen time on confirm and each change to the repeat or every-day toggles.
     */
    public interface onTimeSelectCallBack
    {
        void onTimeSelect(int hour, int min);

        void onTimeRepeat(boolean isRepeat);

        void onTimeEveryDay(boolean isEveryDay);
    }

    private onTimeSelectCallBack onTimeSelectCallBack;

    public CommonTimeDialog(Context context)
    {
        super(context);
    }

    @Override
    protected void initData()
    {
        setWheelViewType(WheelViewType.TWO);
        // Because each list starts at 0, an item's index equals its hour or minute value; setHour,
        // setMin and onConfirmClick rely on this.
        wheelView1.setViewAdapter(new SimpleWheelViewAdapter(getContext(), wheelView1, getDataArray(24)));
        wheelView2.setViewAdapter(new SimpleWheelViewAdapter(getContext(), wheelView2, getDataArray(60)));
        wheelViewText1.setText(getContext().getText(R.string.common_time_hour));
        wheelViewText2.setText(getContext().getText(R.string.common_time_min));
        // The title is left empty.
        titleView.setText("");
        //设置默认显示值为当前时间的时和分
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        setHour(calendar.get(Calendar.HOUR_OF_DAY));
        setMin(calendar.get(Calendar.MINUTE));
    }

    @Override
    protected void onCancelClick()
    {
        CommonTimeDialog.this.dismiss();
    }

    @Override
    protected void onConfirmClick()
    {
        if (null != onTimeSelectCallBack)
        {
            // Wheel positions are passed directly as the hour and minute values.
            onTimeSelectCallBack.onTimeSelect(wheelView1.getCurrentItem(), wheelView2.getCurrentItem());
        }
        CommonTimeDialog.this.dismiss();
    }

    @Override
    protected void onRepeatClick()
    {
        // Flips the selection first, so the callback receives the new state.
        repeatView.setSelected(!repeatView.isSelected());
        if (null != onTimeSelectCallBack)
        {
            onTimeSelectCallBack.onTimeRepeat(repeatView.isSelected());
        }
    }

    @Override
    protected void onEveryDayClick()
    {
        // Same toggle-then-report order as the repeat view.
        everyDayView.setSelected(!everyDayView.isSelected());
        if (null != onTimeSelectCallBack)
        {
            onTimeSelectCallBack.onTimeEveryDay(everyDayView.isSelected());
        }
    }

    public void setOnTimeSelectCallBack(CommonTimeDialog.onTimeSelectCallBack onTimeSelectCallBack)
    {
        this.onTimeSelectCallBack = onTimeSelectCallBack;
    }

    /**
     * 设置时间-小时的值
     *
     * @param hour 小时值
     */
    public void setHour(int hour)
    {
        wheelView1.setCurrentItem(hour);
    }

    /**
     * 设置时间-分钟的值
     */
    public void setMin(int min)
    {
        wheelView2.setCurrentItem(min);
    }

    /**
     * 返回一组0-n的数据
     */
    private List<String> getDataArray(int n)
    {
        // Builds the strings "0" through n-1; for example, n = 3 gives "0", "1", "2", and n ≤ 0
        // gives an empty list.
        List<String> list = new ArrayList<>();
        for (int i = 0; i < n; i++)
        {
            list.add(String.valueOf(i));
        }
        return list;
    }
}
