/*
 * Bottom sheet with male, female and cancel rows; a tap on male or female sends "1" or "2" to the
 * callback, and any of the three taps closes the sheet. setBean colours the row of the stored sex
 * in the highlight colour and the other row plainly.
 */
package com.calsalio.hetloginuisdk.ui.dialog;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.calsalio.hetloginbizsdk.bean.HetUserInfoBean;
import com.calsalio.hetloginuisdk.R;
import com.calsalio.ui.sdk.CommonBottomDialog;

/**
 * Bottom sheet choosing the sex: "1" male, "2" female; the current one is highlighted.
 */
public class UserSexDialog extends CommonBottomDialog implements View.OnClickListener {

    public interface OnSexSelectCallBack {
        void onSexClick(String sex);
    }

    private final TextView mMale;
    private final TextView mFemale;
    private OnSexSelectCallBack mCallBack;

    public UserSexDialog(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.login_dialog_sex, null);
        mMale = (TextView) view.findViewById(R.id.login_sex_male);
        mFemale = (TextView) view.findViewById(R.id.login_sex_female);
        mMale.setOnClickListener(this);
        mFemale.setOnClickListener(this);
        // Cancel shares onClick, where it only dismisses.
        view.findViewById(R.id.login_sex_cancel).setOnClickListener(this);
        setViewContent(view);
    }

    public void setBean(HetUserInfoBean bean) {
        String sex = bean == null ? null : bean.getSex();
        int on = ContextCompat.getColor(getContext(), R.color.common_login_tip_text);
        int off = ContextCompat.getColor(getContext(), R.color.color1);
        // Any other value, such as null, leaves both rows in the plain colour.
        mMale.setTextColor("1".equals(sex) ? on : off);
        mFemale.setTextColor("2".equals(sex) ? on : off);
    }

    public void setOnSexSelectCallBack(OnSexSelectCallBack callBack) {
        mCallBack = callBack;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The callback is optional; without it a choice just closes the sheet.
        if (mCallBack != null && (id == R.id.login_sex_male || id == R.id.login_sex_female)) {
            mCallBack.onSexClick(id == R.id.login_sex_male ? "1" : "2");
        }
        dismiss();
    }
}
