/*
 * Fills one wheel with the whole centimetres from 50 to 250, shows the user's stored height on it,
 * and on confirm writes the chosen value into the bean and sends the profile through
 * HetUserManager. Row and height differ by MIN in both directions, so row = cm - 50. save() is
 * shared with the weight dialog.
 */
package com.calsalio.hetloginuisdk.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.calsalio.hetloginbizsdk.bean.HetUserInfoBean;
import com.calsalio.hetloginbizsdk.callback.ILoginCallback;
import com.calsalio.hetloginbizsdk.manager.HetUserManager;
import com.calsalio.hetloginuisdk.R;
import com.calsalio.ui.sdk.BaseWheelViewDialog;
import com.calsalio.ui.sdk.CommonToast;
import com.calsalio.ui.sdk.wheelview.SimpleWheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the height in centimetres and saves it to the user's profile.
 */
public class UserHeightDialog extends BaseWheelViewDialog {

    static final int MIN = 50;
    static final int MAX = 250;
    static final int DEFAULT = 170;
    private HetUserInfoBean mBean;
    /** The screen that opened the dialog (getContext() is a theme wrapper). */
    private final Context mOwner;

    public UserHeightDialog(Context context) {
        super(context);
        mOwner = context;
    }

    @Override
    protected void initData() {
        List<String> items = new ArrayList<>();
        for (int i = MIN; i <= MAX; i++) {
            items.add(String.valueOf(i));
        }
        wheelView1.setViewAdapter(new SimpleWheelViewAdapter(getContext(), wheelView1, items));
        wheelViewText1.setText("cm");
        titleView.setText(R.string.login_label_height);
        setWheelViewType(WheelViewType.TWO);
        ((View) wheelView2.getParent()).setVisibility(View.GONE);
        // Row 120 is 170 cm, shown until setBean brings a stored height.
        wheelView1.setCurrentItem(DEFAULT - MIN);
    }

    public void setBean(HetUserInfoBean bean) {
        mBean = bean;
        String height = bean == null ? null : bean.getHeight();
        // Empty, non-digit and "0" heights keep the current row; "175" moves to row 125.
        if (!TextUtils.isEmpty(height) && TextUtils.isDigitsOnly(height) && !"0".equals(height)) {
            wheelView1.setCurrentItem(Integer.parseInt(height) - MIN);
        }
    }

    @Override
    protected void onConfirmClick() {
        // Without a bean nothing is saved and the dialog just closes.
        if (mBean != null) {
            // Row 125 becomes "175".
            mBean.setHeight(String.valueOf(wheelView1.getCurrentItem() + MIN));
            save(mOwner, mBean);
        }
        dismiss();
    }

    /** Saves the profile; the user screen refreshes on the "updateSuccess" it posts. */
    static void save(final Context context, HetUserInfoBean bean) {
        // A context that is not an Activity reaches modifyPersonalInfo as null.
        Activity activity = context instanceof Activity ? (Activity) context : null;
        HetUserManager.getInstance().modifyPersonalInfo(activity, new ILoginCallback() {
            @Override
            public void onSuccess(Object data, int id) {
            }

            @Override
            public void onFailure(int code, String msg, int id) {
                // A failure shows its message as a toast; success needs nothing here.
                CommonToast.showShortToast(context, msg);
            }
        }, bean, -1);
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
