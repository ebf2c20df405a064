/*
 * Two wheels pick the weight: whole kilograms from 10 to 200 and a tenth from .0 to .9. The stored
 * weight is in grams, so setBean splits it into kilograms and hundreds of grams, and confirm joins
 * them back before saving through UserHeightDialog.save.
 */
package com.calsalio.hetloginuisdk.ui.dialog;

import android.content.Context;
import android.text.TextUtils;

import com.calsalio.hetloginbizsdk.bean.HetUserInfoBean;
import com.calsalio.hetloginuisdk.R;
import com.calsalio.ui.sdk.BaseWheelViewDialog;
import com.calsalio.ui.sdk.wheelview.SimpleWheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the weight in kilograms and tenths and saves it (in grams) to the user's profile.
 */
public class UserWeightDialog extends BaseWheelViewDialog {

    static final int MIN = 10;
    static final int MAX = 200;
    static final int DEFAULT = 60;
    private HetUserInfoBean mBean;
    /** The screen that opened the dialog (getContext() is a theme wrapper). */
    private final Context mOwner;

    public UserWeightDialog(Context context) {
        super(context);
        mOwner = context;
    }

    @Override
    protected void initData() {
        List<String> kg = new ArrayList<>();
        for (int i = MIN; i <= MAX; i++) {
            kg.add(String.valueOf(i));
        }
        List<String> tenths = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            tenths.add("." + i);
        }
        wheelView1.setViewAdapter(new SimpleWheelViewAdapter(getContext(), wheelView1, kg));
        wheelView2.setViewAdapter(new SimpleWheelViewAdapter(getContext(), wheelView2, tenths));
        wheelViewText2.setText("kg");
        titleView.setText(R.string.login_label_weight);
        setWheelViewType(WheelViewType.TWO);
        // Row 50 is 60 kg; the tenths wheel stays where it starts.
        wheelView1.setCurrentItem(DEFAULT - MIN);
    }

    public void setBean(HetUserInfoBean bean) {
        mBean = bean;
        String weight = bean == null ? null : bean.getWeight();
        if (!TextUtils.isEmpty(weight) && TextUtils.isDigitsOnly(weight) && !"0".equals(weight)) {
            int grams = Integer.parseInt(weight);
            // "65300" gives 65 kg (row 55) and 300 g, tenths row 3 (".3"); grams below a hundred,
            // as in 65350, are dropped.
            wheelView1.setCurrentItem(grams / 1000 - MIN);
            wheelView2.setCurrentItem(grams % 1000 / 100);
        }
    }

    @Override
    protected void onConfirmClick() {
        if (mBean != null) {
            // Rows 55 and 3 give (55 + 10) * 1000 + 3 * 100 = 65300.
            int grams = (wheelView1.getCurrentItem() + MIN) * 1000 + wheelView2.getCurrentItem() * 100;
            mBean.setWeight(String.valueOf(grams));
            UserHeightDialog.save(mOwner, mBean);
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
