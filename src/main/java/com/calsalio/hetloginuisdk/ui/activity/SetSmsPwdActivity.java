/*
 * Shows one password field with a show/hide toggle. On submit, it checks the password locally and
 * sends it, with the account stored in shared preferences under "loginAccount", to
 * HetLoginCommApi.setPwd. An OK reply closes the screen and posts "login_success" on RxManage. The
 * "isSetFinish" extra, set by startSetSmsPwdActivity, decides whether the finish link is shown and
 * whether leaving by that link or the back arrow shows the login_success toast. The submit path
 * and onDestroy share the loginPosted flag so the event goes out once.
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

import com.calsalio.basic.base.RxManage;
import com.calsalio.basic.data.http.retrofit2.exception.ApiException;
import com.calsalio.basic.utils.SharePreferencesUtil;
import com.calsalio.hetloginbizsdk.api.common.HetLoginCommApi;
import com.calsalio.hetloginuisdk.R;
import com.calsalio.hetloginuisdk.base.GeneralBaseActivity;
import com.calsalio.ui.sdk.CommonEditText;
import com.calsalio.ui.sdk.CommonToast;

public class SetSmsPwdActivity extends GeneralBaseActivity {

    public static final String TAG = SetSmsPwdActivity.class.getSimpleName();
    private CommonEditText mEditTextNewpwd;
    private TextView tvSetFinish;
    private CheckBox mCheckBoxPwdNewpwd;
    private String newPwd;
    private Button mBtnChangePwdSubmit;
    private int mCurrentCursorIndex;
    /**
     * Read from the intent in initView, defaulting to false. When true, the finish link is shown,
     * and the finish link, the back arrow and onDestroy treat leaving as a completed login.
     */
    private boolean isSetFinish;
    private boolean loginPosted;
    private String mAccount;

    /**
     * The extra key "isSetFinish" must match the key read in initView.
     */
    public static void startSetSmsPwdActivity(Context context, boolean isFinish) {
        Intent intent = new Intent(context, SetSmsPwdActivity.class);
        intent.putExtra("isSetFinish", isFinish);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_set_sms_pwd;
    }

    @Override
    public void initView() {
        super.initView();
        initTitleBar();
        mEditTextNewpwd = findViewById(R.id.change_pwd_newpwd);
        mCheckBoxPwdNewpwd = findViewById(R.id.iv_change_pwd_newpwd);
        mBtnChangePwdSubmit = findViewById(R.id.change_pwd_submit);
        tvSetFinish = findViewById(R.id.tv_sms_finish);
        isSetFinish = getIntent().getBooleanExtra("isSetFinish", false);
        // The account is read once here, so a stored account that changes after the screen opens
        // is not used.
        mAccount = SharePreferencesUtil.getString(mContext, "loginAccount");
        bindView();
    }

    private void bindView() {
        setTextChangeListener(mEditTextNewpwd);
        showPassword(mCheckBoxPwdNewpwd);
        mBtnChangePwdSubmit.setOnClickListener(this);
        tvSetFinish.setOnClickListener(this);
        if (isSetFinish) {
            tvSetFinish.setVisibility(View.VISIBLE);
        } else {
            tvSetFinish.setVisibility(View.GONE);
        }
    }

    private void showPassword(CheckBox checkBoxPwdNewpwd) {
        checkBoxPwdNewpwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The caret position is saved before the input type changes and restored after it,
                // so toggling between hidden and visible text keeps the caret in place.
                mCurrentCursorIndex = mEditTextNewpwd.getSelectionStart();
                if (isChecked) {
                    mEditTextNewpwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    mEditTextNewpwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                mEditTextNewpwd.setSelection(mCurrentCursorIndex);
            }
        });
    }

    private void setTextChangeListener(CommonEditText editText) {
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                TextUtils.isEmpty(editText.getText().toString());
            }
        });
    }

    public void initTitleBar() {
        setTopBarBgWhite();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int viewId = v.getId();
        if (viewId == R.id.change_pwd_submit) {
            newPwd = mEditTextNewpwd.getText().toString();
            if (TextUtils.isEmpty(newPwd)) {
                CommonToast.showShortToast(SetSmsPwdActivity.this, getString(R.string.login_pwd_nonull));
                return;
            }

            // Accepts 6 to 20 ASCII letters and digits that are neither all digits nor all
            // letters. "abc123" passes, while "123456", "abcdef" and the five-character "abc12"
            // get the format toast and no request is sent.
            if (!newPwd.matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,20}$")) {
                CommonToast.showShortToast(mContext, getResources().getString(R.string.login_static_pwd_format));
                return;
            }
            //设置验证码登录的密码
            new HetLoginCommApi(this).setPwd(mAccount, newPwd, "").subscribe(apiResult -> {
                // On an OK result the screen finishes and login_success is posted whatever
                // isSetFinish is. loginPosted is set after finish(), but onDestroy runs only
                // later, so it still sees the flag. A result that is not OK does nothing.
                if (apiResult.isOk()) {
                    finish();
                    loginPosted = true;
                    RxManage.getInstance().post("login_success", "");
                }

            }, e -> {
                // A request error is shown as a tip carrying the exception's message.
                tips(((ApiException) e).getMessage());
            });
        } else if (viewId == R.id.tv_sms_finish) {
            // The finish link and the top-bar back arrow act alike. They show the success toast
            // only when opened with isSetFinish, then close, and onDestroy posts the event.
            if (isSetFinish) {
                showToast(R.string.login_success);
            }
            finish();
        }
    }

    @Override
    protected void setTopBarBgWhite() {
        // Without a top bar, no back-arrow handler is installed from here.
        if (tophead != null) {
            tophead.setBackground(ContextCompat.getColor(mContext, R.color.common_login_topbar_background));
            tophead.setUpNavigate(R.drawable.login_topbar_back, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isSetFinish) {
                        showToast(R.string.login_success);
                    }
                    finish();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // When opened with isSetFinish, every way out posts login_success, unless a successful
        // submit already posted it, so listeners receive the event once.
        if (isSetFinish && !loginPosted) {
            RxManage.getInstance().post("login_success", "");
        }
    }

}
