/*
 * A three-wheel year, month and day picker built on the base wheel dialog, which supplies the
 * wheels, labels and action views used here. initData loads years from 1900 to the current year,
 * selects today and registers this class as change listener on all three wheels. onChanged then
 * rebuilds the month and day adapters so the lists fit the selected year and month and never reach
 * past today. Wheel indices become calendar values by adding YEAR_MIN to the year index and 1 to
 * the month and day indices. A single Calendar is shared by these methods and reset to the present
 * before each use.
 */
package com.calsalio.ui.sdk;

import android.content.Context;

import com.calsalio.ui.sdk.wheelview.OnWheelChangedListener;
import com.calsalio.ui.sdk.wheelview.SimpleWheelViewAdapter;
import com.calsalio.ui.sdk.wheelview.WheelView;
import com.calsalio.ui.sdk.wheelview.WheelViewAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CommonDateDialog extends BaseWheelViewDialog implements OnWheelChangedListener {
    /**
     * The year at wheel index 0; the methods below add or subtract it.
     */
    private final int YEAR_MIN = 1900;
    /**
     * 日历
     */
    private Calendar calendar;

    /**
     * 月数据
     */

    private WheelViewAdapter mouthAdapter;

    /**
     * 日数据
     */
    private SimpleWheelViewAdapter dayWheelAdapter;

    /**
     * Receiver of confirm, repeat and every-day events; while null, confirm only dismisses and the
     * two toggles do nothing.
     */
    private onDateSelectCallBack onDateSelectCallBack;

    public CommonDateDialog(Context context) {
        super(context);
    }

    /**
     * setDate runs after the base constructor has returned, so the wheels it addresses must
     * already exist, and its date replaces whatever they showed.
     */
    public CommonDateDialog(Context context, int year, int month, int day) {
        super(context);
        setDate(year, month, day);
    }

    public CommonDateDialog(Context context, boolean cancelable) {
        super(context, cancelable);
    }

    /**
     * Each part is validated and applied on its own; month and day are not checked against each
     * other here, and onChanged is not called directly. Returns this for chaining.
     */
    public CommonDateDialog setDate(int year, int month, int day) {

        setYear(year);
        setMonth(month);
        setDay(day);
        return this;
    }

    @Override
    protected void initData() {
        // getYears and getDaysCount both read and reset this calendar, so it must exist before
        // they run.
        calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // Index 0 is 1900 and the last index is the current year.
        wheelView1.setViewAdapter(new SimpleWheelViewAdapter(getContext(), wheelView1, getYears()));
        mouthAdapter = new SimpleWheelViewAdapter(getContext(), wheelView2, getDataArray(12));
        // getDaysCount uses whatever year and month the wheels show now; onChanged resizes this
        // list again once today is selected.
        dayWheelAdapter = new SimpleWheelViewAdapter(getContext(), wheelView3, getDataArray(getDaysCount
                ()));
        wheelView2.setViewAdapter(mouthAdapter);
        wheelView3.setViewAdapter(dayWheelAdapter);
        wheelViewText1.setText(R.string.common_time_year);
        wheelViewText2.setText(R.string.common_time_month);
        wheelViewText3.setText(R.string.common_time_day);
        titleView.setText("");

        // Calendar.MONTH is zero-based, hence the +1 that setMonth takes off again.
        setYear(calendar.get(Calendar.YEAR));
        setMonth(calendar.get(Calendar.MONTH) + 1);
        setDay(calendar.get(Calendar.DAY_OF_MONTH));
        // Listeners are added only after the initial selection, so the setters above cannot reach
        // onChanged through them.
        wheelView1.addChangingListener(this);
        wheelView2.addChangingListener(this);
        wheelView3.addChangingListener(this);
        // Fits the month and day lists to the preselected year and month.
        onChanged(wheelView1, 0, wheelView1.getCurrentItem());
    }

    @Override
    protected void onCancelClick() {
        dismiss();
    }

    @Override
    protected void onConfirmClick() {
        // Maps indices back to calendar values, e.g. year index 90 gives 1990, month index 0 gives
        // 1, day index 14 gives 15. The dialog closes whether or not a callback is set.
        if (onDateSelectCallBack != null) {
            onDateSelectCallBack.onDateSelect(wheelView1.getCurrentItem() + YEAR_MIN, wheelView2
                    .getCurrentItem() + 1, wheelView3.getCurrentItem() + 1);
        }
        dismiss();
    }

    @Override
    protected void onEveryDayClick() {
        // The view toggles only when a callback is registered, and its new selected state is what
        // gets reported.
        if (onDateSelectCallBack != null) {
            everyDayView.setSelected(!everyDayView.isSelected());
            onDateSelectCallBack.onDateEveryDayClick(everyDayView.isSelected());
        }
    }

    @Override
    protected void onRepeatClick() {
        // Same rule as the every-day toggle: without a callback the repeat view keeps its state.
        if (onDateSelectCallBack != null) {
            repeatView.setSelected(!repeatView.isSelected());
            onDateSelectCallBack.onDateRepeatClick(repeatView.isSelected());
        }
    }

    /**
     * Year changes rebuild the month list, month changes rebuild the day list, and day changes
     * alter nothing. For the current year, months stop at the present month and days at today, and
     * both wheels jump to today; other years get 12 months and the day count from getDaysCount.
     */
    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // 当前选择的年份
        int year = wheelView1.getCurrentItem() + YEAR_MIN;

        if (wheel == wheelView1) {
            // Resets the shared calendar to the present, because getDaysCount may have moved it to
            // another date.
            calendar.setTime(new Date());
            int currentYear = calendar.get(Calendar.YEAR);

            // In the current year only January to the present month can be chosen, e.g. on 15 May
            // the month list is 1 to 5 and the month wheel goes to index 4.
            if (year == currentYear) {
                //如果当前选择的是当前的年份的话
                mouthAdapter = new SimpleWheelViewAdapter(getContext(), wheelView2,
                        getDataArray(calendar.get(Calendar.MONTH) + 1));
                wheelView2.setViewAdapter(mouthAdapter);
                //设置当前的月份
                wheelView2.setCurrentItem(calendar.get(Calendar.MONTH));

                int currentMouth = calendar.get(Calendar.MONTH);
                // When the month is the present one, days are cut to today's date and today is
                // selected, e.g. 1 to 15 with index 14 on 15 May.
                if (wheelView2.getCurrentItem() == currentMouth) {
                    dayWheelAdapter = new SimpleWheelViewAdapter(getContext(), wheelView3,
                            getDataArray(calendar.get(Calendar.DAY_OF_MONTH)));
                    wheelView3.setViewAdapter(dayWheelAdapter);
                    wheelView3.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
                }
                // Returning skips the final day rebuild, which would restore the full month
                // length.
                return;
            } else {
                //不是当前年份
                mouthAdapter = new SimpleWheelViewAdapter(getContext(), wheelView2,
                        getDataArray(12));
                // Other years get all 12 months, then control falls through to the day rebuild at
                // the end.
                wheelView2.setViewAdapter(mouthAdapter);
            }
        }

        if (wheel == wheelView2) {
            calendar.setTime(new Date());
            int currentMouth = calendar.get(Calendar.MONTH);
            // Days are capped only when both month and year are the present ones; otherwise the
            // full length of the chosen month is used.
            if (newValue == currentMouth && year == calendar.get(Calendar.YEAR)) {
                dayWheelAdapter = new SimpleWheelViewAdapter(getContext(), wheelView3,
                        getDataArray(calendar.get(Calendar.DAY_OF_MONTH)));
                wheelView3.setViewAdapter(dayWheelAdapter);
                //设置当前的日子
                wheelView3.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
                return;
            } else {
                dayWheelAdapter = new SimpleWheelViewAdapter(getContext(), wheelView3,
                        getDataArray(getDaysCount()));
                wheelView3.setViewAdapter(dayWheelAdapter);
                // Clamps a day past the month's end to its last day: index 30 (day 31) in a 30-day
                // month becomes index 29.
                int dayIndex = wheelView3.getCurrentItem() > getDaysCount() - 1 ?
                        getDaysCount() - 1 : wheelView3.getCurrentItem();
                wheelView3.setCurrentItem(dayIndex);
                return;
            }
        }
        // Reached only from a year change to a year other than the current one, so February
        // follows leap years.
        if (wheel == wheelView1 || wheel == wheelView2) {
            // 是否大于指定月份天数
            int day = wheelView3.getCurrentItem();

            dayWheelAdapter = new SimpleWheelViewAdapter(getContext(), wheelView3,
                    getDataArray(getDaysCount
                            ()));
            wheelView3.setViewAdapter(dayWheelAdapter);
            // 更新之前在大于指定月份天数时,已被选中的天数
            if (day < dayWheelAdapter.getItemsCount()) {
                wheelView3.setCurrentItem(day);
            } else {
                wheelView3.setCurrentItem(dayWheelAdapter.getItemsCount() - 1);
            }
        }
    }

    public void setOnDateSelectCallBack(onDateSelectCallBack onDateSelectCallBack) {
        this.onDateSelectCallBack = onDateSelectCallBack;
    }

    /**
     * 时间选择回调函数
     */
    public interface onDateSelectCallBack {

        /**
         * Year is the full calendar year; month and day are 1-based.
         */
        void onDateSelect(int year, int mouth, int day);

        void onDateRepeatClick(boolean isRepeat);

        void onDateEveryDayClick(boolean isEveryDay);

    }

    /**
     * Last values passed to setYear, setMonth and setDay, or -1 before any call; scrolling the
     * wheels does not change them, and the getters return them.
     */
    private int originYear = -1;
    private int originMouth = -1;
    private int originDay = -1;

    public void setYear(int year) {

        // Converts the year to a wheel index, e.g. 1990 gives 90; only years before 1900 are
        // rejected here.
        int size = year - YEAR_MIN;
        if (size < 0) {
            throw new IllegalArgumentException("illeagal year");
        }
        wheelView1.setCurrentItem(size);
        originYear = year;
    }

    public void setMonth(int month) {
        // Month 1 maps to index 0; only values below 1 throw.
        int size = month - 1;
        if (size < 0) {
            throw new IllegalArgumentException("illeagal mouth");
        }
        wheelView2.setCurrentItem(size);
        originMouth = month;
    }

    public void setDay(int day) {
        // Day 1 maps to index 0; only values below 1 throw, the month length is not checked here.
        int size = day - 1;
        if (size < 0) {
            throw new IllegalArgumentException("illeagal day");
        }
        wheelView3.setCurrentItem(size);
        originDay = day;
    }

    /**
     * 获取显示的数据
     *
     * @return
     */
    private List<String> getYears() {
        int startYear = YEAR_MIN;
        calendar.setTime(new Date());
        // With current year Y the list holds Y - 1900 + 1 labels, from "1900" to Y.
        int endYears = calendar.get(Calendar.YEAR);

        List<String> years = new ArrayList<>();

        for (int i = 0; i <= (endYears - startYear); i++) {
            years.add(String.valueOf(i + startYear));
        }
        return years;
    }

    /***
     * 生成数据
     *
     * @param size
     * @return
     */
    private List<String> getDataArray(int size) {
        // Labels run from "1" to size; size 0 or less gives an empty list.
        List<String> result = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            result.add(String.valueOf(i + 1));
        }
        return result;
    }

    /**
     * 根据年 , 月 获取对应的天数
     *
     * @return
     */
    private int getDaysCount() {
        // Changes the shared calendar, so callers needing the present date reset it afterwards, as
        // onChanged does.
        calendar.setTime(new Date());
        int year = wheelView1.getCurrentItem() + YEAR_MIN;
        int month = wheelView2.getCurrentItem() + 1;

        calendar.set(Calendar.YEAR, year);
        // The 1-based month given to zero-based Calendar.MONTH selects the following month; its
        // day 1 minus one day is the last day of the chosen month. For February 2000: MONTH 2 is
        // March, 1 March minus a day is 29 February, giving 29. December rolls to January of the
        // next year, giving 31.
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DATE, 1);
        calendar.add(Calendar.DATE, -1);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 获取设置的年份
     *
     * @return
     */
    public int getYear() {
        return originYear;
    }

    /**
     * 获取设置的月份
     *
     * @return
     */
    public int getMouth() {
        return originMouth;
    }

    /**
     * 获取设置的日期
     *
     * @return
     */
    public int getDay() {
        return originDay;
    }
}
