/*
 * Shows a place picker built on the base wheel dialog and hands the chosen names to a callback on
 * confirm. With the three-list constructor, each change of the province wheel refills the city
 * wheel and each change of the city wheel refills the area wheel, resetting the refilled wheel to
 * its first row. The city and area lists are found by the name under the wheel to the left, so
 * cities are keyed by province name and areas by city name alone. The one-list constructor leaves
 * both maps null, adds no listeners and reports empty city and area.
 */
package com.calsalio.hetloginuisdk.ui.dialog;

import android.content.Context;
import android.view.View;

import com.calsalio.hetloginuisdk.R;
import com.calsalio.ui.sdk.BaseWheelViewDialog;
import com.calsalio.ui.sdk.wheelview.OnWheelChangedListener;
import com.calsalio.ui.sdk.wheelview.SimpleWheelViewAdapter;
import com.calsalio.ui.sdk.wheelview.WheelView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Picks a place: province, city and area wheels (cities and areas follow the wheel left of them),
 * or a single wheel of states abroad.
 */
public class UserCityDialog extends BaseWheelViewDialog implements OnWheelChangedListener {

    public interface OnCitySelectCallBack {
        void onCityClick(String province, String city, String area);
    }

    private List<String> mProvinces;
    private Map<String, List<String>> mCities;
    private Map<String, List<String>> mAreas;
    private OnCitySelectCallBack mCallBack;

    public UserCityDialog(Context context, List<String> provinces, Map<String, List<String>> cities,
                          Map<String, List<String>> areas) {
        super(context);
        mProvinces = provinces;
        mCities = cities;
        mAreas = areas;
        // The province wheel is filled first, since updateCities() reads its current row to pick
        // the city list.
        wheelView1.setViewAdapter(adapter(wheelView1, mProvinces));
        updateCities();
        // Listeners are attached only after all three wheels are filled.
        wheelView1.addChangingListener(this);
        wheelView2.addChangingListener(this);
    }

    /** States abroad: one wheel. */
    public UserCityDialog(Context context, List<String> states) {
        super(context);
        mProvinces = states;
        // No change listeners are added here; cities() and areas() need the maps, which stay null
        // in this mode.
        wheelView1.setViewAdapter(adapter(wheelView1, mProvinces));
        setWheelViewType(WheelViewType.TWO);
        ((View) wheelView2.getParent()).setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        titleView.setText(R.string.login_label_choose_city);
    }

    /** Moves the wheels to the given place; names not in the lists are ignored. */
    public void setDefaultCity(String province, String city, String area) {
        // The province goes first because cities() and areas() read the current rows of the wheels
        // to their left.
        select(wheelView1, mProvinces, province);
        if (mCities != null) {
            select(wheelView2, cities(), city);
            select(wheelView3, areas(), area);
        }
    }

    public void setOnCitySelectCallBack(OnCitySelectCallBack callBack) {
        mCallBack = callBack;
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == wheelView1) {
            updateCities();
        } else if (wheel == wheelView2) {
            updateAreas();
        }
    }

    private void updateCities() {
        wheelView2.setViewAdapter(adapter(wheelView2, cities()));
        wheelView2.setCurrentItem(0);
        updateAreas();
    }

    private void updateAreas() {
        wheelView3.setViewAdapter(adapter(wheelView3, areas()));
        wheelView3.setCurrentItem(0);
    }

    private List<String> cities() {
        // With provinces [A, B, C] and wheel1 on row 2 this looks up mCities.get("C"); a name
        // without an entry yields an empty list, not null.
        List<String> list = mCities.get(item(mProvinces, wheelView1));
        return list == null ? Collections.<String>emptyList() : list;
    }

    private List<String> areas() {
        List<String> list = mAreas.get(item(cities(), wheelView2));
        return list == null ? Collections.<String>emptyList() : list;
    }

    private SimpleWheelViewAdapter adapter(WheelView wheel, List<String> items) {
        // The adapter gets its own copy of the list.
        return new SimpleWheelViewAdapter(getContext(), wheel, new ArrayList<>(items));
    }

    private static String item(List<String> list, WheelView wheel) {
        int i = wheel.getCurrentItem();
        // Returns "" for a null list or a row past its end, as with an empty city list.
        return list == null || i >= list.size() ? "" : list.get(i);
    }

    private static void select(WheelView wheel, List<String> list, String name) {
        // indexOf uses equals, so the name must match exactly; a null list or a missing name
        // leaves the wheel where it is.
        int i = list == null ? -1 : list.indexOf(name);
        if (i >= 0) {
            wheel.setCurrentItem(i);
        }
    }

    @Override
    protected void onConfirmClick() {
        if (mCallBack != null) {
            // In single-wheel mode only the state is reported.
            if (mCities == null) {
                mCallBack.onCityClick(item(mProvinces, wheelView1), "", "");
            } else {
                mCallBack.onCityClick(item(mProvinces, wheelView1), item(cities(), wheelView2), item(areas(), wheelView3));
            }
        }
        dismiss();
    }

    @Override
    protected void onCancelClick() {
        dismiss();
    }

    @Override
    protected void onRepeatClick() {
    }

    @Override
    protected void onEveryDayClick() {
    }
}
