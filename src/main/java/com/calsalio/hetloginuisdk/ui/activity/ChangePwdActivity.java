/*
 * Screen that changes the password from an old and a new entry. Each field has a checkbox that
 * toggles between plain and masked text, and clearing either field hides the inline result line.
 * Submit checks both fields locally, then calls HetLoginCommApi.changePassword and routes the
 * outcome to onChangeSuccess or onChangeError, which finish the screen, show the inline result or
 * show a toast.
 */
package com.calsalio.hetloginuisdk.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.calsalio.basic.data.http.retrofit2.exception.ApiException;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.hetloginbizsdk.api.common.HetLoginCommApi;
import com.calsalio.hetloginuisdk.R;
import com.calsalio.hetloginuisdk.base.GeneralBaseActivity;
import com.calsalio.ui.sdk.CommonEditText;
import com.calsalio.ui.sdk.CommonToast;

public class ChangePwdActivity extends GeneralBaseActivity {

    public static final String TAG = "ChangePwdActivity";

    public static void startChangePwdActivity(Context mContext) {
        Intent intent = new Intent(mContext, ChangePwdActivity.class);
        mContext.startActivity(intent);
    }

    private CheckBox mCheckBoxPwdOlder;
    private CheckBox mCheckBoxPwdNewpwd;
    private CommonEditText mEditTextOldPwd;
    private CommonEditText mEditTextNewpwd;
    private TextView mTextViewResult;
    private Button mBtnChangePwdSubmit;

    private String oldPwd;
    private String newPwd;
    /**
     * Caret position saved before an input-type change so it can be put back afterwards.
     */
    private int mCurrentCursorIndex;

    @Override
    public int getLayoutId() {
        return R.layout.activity_change_pwd;
    }

    @Override
    public void initView() {
        super.initView();
        initTitleBar();
        mEditTextOldPwd = (CommonEditText) findViewById(R.id.change_pwd_older);
        mEditTextNewpwd = (CommonEditText) findViewById(R.id.change_pwd_newpwd);
        mCheckBoxPwdOlder = (CheckBox) findViewById(R.id.iv_change_pwd_older);
        mCheckBoxPwdNewpwd = (CheckBox) findViewById(R.id.iv_change_pwd_newpwd);
        mTextViewResult = (TextView) findViewById(R.id.change_pwd_result);
        mBtnChangePwdSubmit = (Button) findViewById(R.id.change_pwd_submit);
        bindView();
    }

    private void bindView() {
        setTextChangeListener(mEditTextOldPwd);
        setTextChangeListener(mEditTextNewpwd);
        showPassword(mCheckBoxPwdOlder);
        showPassword(mCheckBoxPwdNewpwd);
        mBtnChangePwdSubmit.setOnClickListener(this);
    }

    private void showPassword(CheckBox checkBox) {
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> onPasswordToggle(checkBox, buttonView,
                isChecked));
    }

    /**
     * The checkbox id picks which field to toggle. Changing the input type can move the caret, so
     * its position is saved first and restored with setSelection.
     */
    final void onPasswordToggle(CheckBox checkBox, CompoundButton buttonView, boolean isChecked) {
        int checkBoxId = checkBox.getId();
        CommonEditText editText = null;
        if (checkBoxId == R.id.iv_change_pwd_older) {
            editText = mEditTextOldPwd;
        } else if (checkBoxId == R.id.iv_change_pwd_newpwd) {
            editText = mEditTextNewpwd;
        }
        mCurrentCursorIndex = editText.getSelectionStart();
        if (isChecked) {
            // 显示密码
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            // 隐藏密码
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        editText.setSelection(mCurrentCursorIndex);
    }

    private void setTextChangeListener(CommonEditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Hides the result line once either field becomes empty, so an earlier error does
                // not stay next to fresh input.
                if (TextUtils.isEmpty(editText.getText().toString())) {
                    mTextViewResult.setVisibility(View.GONE);
                }
            }
        });
    }

    public void initTitleBar() {
        setTopBarBgWhite();
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        oldPwd = mEditTextOldPwd.getText().toString();
        newPwd = mEditTextNewpwd.getText().toString();
        // Checks run in order and stop at the first failure: empty old password, then empty new
        // password, then the format rule.
        if (TextUtils.isEmpty(oldPwd)) {
            CommonToast.showShortToast(this, getString(R.string.login_currentpwd_nonull));
        } else if (TextUtils.isEmpty(newPwd)) {
            CommonToast.showShortToast(this, getString(R.string.login_newpwd_nonull));
        } else if (!newPwd.matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,20}$")) {
            showResult(getString(R.string.login_static_newpwd_error));
        } else {
            // The third argument is passed empty; success goes to onChangeSuccess and errors go to
            // onChangeError.
            HetLoginCommApi mApi = new HetLoginCommApi(this);
            mApi.changePassword(oldPwd, newPwd, "").subscribe((result) -> onChangeSuccess(result), (throwable) -> {
                onChangeError(throwable);
            });


        }
    }

    final void onChangeSuccess(ApiResult result) {
        // A result that is not ok shows no message, and the screen stays open.
        if (result.isOk()) {
            tips(getString(R.string.login_pwd_change_success));
            finish();
        }
    }

    final void onChangeError(Throwable throwable) {
        // Error 100021500 is shown inline on the result line; the message of any other error goes
        // to a toast.
        ApiException ex = (ApiException) throwable;
        if (ex.getCode() == 100021500) {
            showResult(getString(R.string.login_error_code_100021500));
        } else {
            tips(throwable.getMessage());
        }
    }

    private void showResult(String resultStr) {
        mTextViewResult.setText(resultStr);
        mTextViewResult.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setTopBarBgWhite() {
        if (tophead != null) {
            tophead.setBackground(ContextCompat.getColor(mContext, R.color.common_login_topbar_background));
            tophead.setTitleColor(ContextCompat.getColor(mContext, R.color.common_login_topbar_text));
            tophead.setTitle("");
            tophead.setUpNavigate(R.drawable.login_topbar_back, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }
}
