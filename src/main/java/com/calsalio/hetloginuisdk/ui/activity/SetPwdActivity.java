/*
 * Shows a screen where the user enters a password, and sometimes a verification code, then sends
 * it to one of several presenter calls chosen by the integer flow code from the launching intent.
 * startSetPwdActivity packs the account, a random code and the flow code into extras. initParams
 * reads them and decides the hint and whether the code row and countdown appear. setPwd validates
 * the input, startSetPwd picks the presenter call, and the view callbacks (setPasswordSuccess,
 * checkPasswordSuccess, getVeryCodeSuccess, onFailure) decide what happens next. A single-thread
 * scheduled executor drives a once-per-second countdown that updates the send-code label on the UI
 * thread and blocks resending through isWaiting.
 */
package com.calsalio.hetloginuisdk.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsalio.basic.base.RxManage;
import com.calsalio.basic.utils.MD5;
import com.calsalio.basic.utils.SharePreferencesUtil;
import com.calsalio.hetloginbizsdk.api.password.PasswordApi;
import com.calsalio.hetloginbizsdk.api.password.PasswordContract;
import com.calsalio.hetloginbizsdk.bean.HetUserInfoBean;
import com.calsalio.hetloginbizsdk.callback.ILoginCallback;
import com.calsalio.hetloginbizsdk.manager.HetUserManager;
import com.calsalio.hetloginbizsdk.presenter.PasswordPresenter;
import com.calsalio.hetloginbizsdk.utils.HetLoginSDKStringUtils;
import com.calsalio.hetloginuisdk.R;
import com.calsalio.hetloginuisdk.base.BaseHetLoginSDKActivity;
import com.calsalio.log.Logc;
import com.calsalio.ui.sdk.CommonEditText;
import com.calsalio.ui.sdk.CommonToast;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 设置密码activity
 */

public class SetPwdActivity extends BaseHetLoginSDKActivity<PasswordPresenter, PasswordApi> implements PasswordContract.IPasswordView {

    public static final String TAG = SetPwdActivity.class.getSimpleName();

    private CommonEditText etPassword;
    private CheckBox cbShowpassword;
    private TextView tvTitleName;

    /**
     * 确认
     */
    private Button btnNext;

    /**
     * Account (phone or email) to act on, the random code forwarded to the register and find-back
     * calls, and the flow code: 1 and 2 register, 3 and 4 recover a password, 7 binds a phone, 8
     * binds an email.
     */
    private String mAccount;
    private String mRadomCode;
    private int comeFrom;

    /**
     * 验证码布局
     */
    private LinearLayout mLLVeryCode;

    /**
     * 验证码输入框
     */
    private CommonEditText mEtVeryCode;

    /**
     * 发送验证码
     */
    private TextView mTvSendCode;

    /**
     * 提示
     */
    private TextView mTvBindTips;

    /**
     * 验证码
     */
    private String mVeryCode;

    /**
     * 是否在等待中
     */
    private boolean isWaiting;

    /**
     * Seconds left before a new code may be requested; CountDownTimeRunnable decrements it on the
     * executor thread, and it is reset to 60 when a code is reported sent.
     */
    private int mLessTime = 60;
    /**
     * Created only in initParams for first-time bind flows, so startCountDown does nothing in
     * other flows; shut down in onDestroy.
     */
    private ScheduledExecutorService mCountDownService;

    /**
     * Cursor position saved before the input type changes, so it can be restored afterwards.
     */
    private int mCurrentCursorIndex;
    /**
     * Read from shared preferences under "is_bind_before"; when true in flows 7 and 8, the user
     * only re-enters an existing password to be checked instead of setting a new one with a code.
     */
    private boolean isBindBefore;

    /**
     * Bundle keys here must match the ones read in initParams; loginState becomes comeFrom there.
     */
    public static void startSetPwdActivity(Context context, String username, String radom, int loginState) {
        Bundle bundle = new Bundle();
        bundle.putString("account", username);
        bundle.putString("radom", radom);
        bundle.putInt("type", loginState);
        Intent intent = new Intent(context, SetPwdActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_reg_setpassword;
    }

    @Override
    public void initView() {
        super.initView();
        setTopBarBgWhite();
        etPassword = (CommonEditText) findViewById(R.id.et_password);
        mEtVeryCode = (CommonEditText) findViewById(R.id.et_very_code);
        cbShowpassword = (CheckBox) findViewById(R.id.cb_showpassword);
        tvTitleName = (TextView) findViewById(R.id.tv_title_name);
        btnNext = (Button) findViewById(R.id.btn_next);
        mLLVeryCode = (LinearLayout) findViewById(R.id.ll_very_code);
        mTvSendCode = (TextView) findViewById(R.id.tv_send_code);
        mTvBindTips = (TextView) findViewById(R.id.tv_bind_tips);
        setOnClickListener(etPassword, cbShowpassword, btnNext, mTvSendCode);
        bindView();
    }

    private void bindView() {
        // Changing the input type resets the selection, so the cursor index is captured first and
        // restored after; for example, a cursor at 4 in an 8-character password stays at 4 when
        // visibility is toggled.
        cbShowpassword.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> {
            mCurrentCursorIndex = etPassword.getSelectionStart();
            //显示/隐藏密码逻辑
            if (isChecked) {
                //显示密码
                etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            } else {
                //隐藏密码
                etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            etPassword.setSelection(mCurrentCursorIndex);
        });
    }

    @Override
    public void initParams() {
        // 获取传过来的数据
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            mAccount = bundle.getString("account");
            mRadomCode = bundle.getString("radom");
            // comeFrom falls back to 1 (register) when the "type" extra is absent.
            comeFrom = bundle.getInt("type", 1);
        }

        // Flows 1 to 4 create a new password, so the hint shows the required format; other flows
        // just ask for the password. The views used here come from initView, so it must have run
        // first.
        if (comeFrom == 1 || comeFrom == 2 || comeFrom == 4 || comeFrom == 3) {
            etPassword.setHint(getString(R.string.login_static_pwd_format_hint));

        } else {
            etPassword.setHint(getString(R.string.login_static_input_pwd));
        }

        isBindBefore = SharePreferencesUtil.getBoolean(mContext, "is_bind_before");
        // Only a first-time bind (flow 7 or 8 with no earlier bind) shows the code row and a tip
        // naming the account; the tip is built by replacing a placeholder string resource with
        // mAccount.
        if (!isBindBefore && (comeFrom == 8 || comeFrom == 7)) {
            mLLVeryCode.setVisibility(View.VISIBLE);
            mTvBindTips.setVisibility(View.VISIBLE);
            if (comeFrom == 7) { //手机绑定
                mTvBindTips.setText(getResources().getString(R.string.login_static_newphone_enable).replace(getString(R.string.login_static_newphone), mAccount));
                changeSendCode(1, getResources().getString(R.string.login_func_send_to_phone));
            } else { //邮箱绑定
                mTvBindTips.setText(getResources().getString(R.string.login_static_newemail_enable).replace(getString(R.string.login_static_newemail), mAccount));
                changeSendCode(1, getResources().getString(R.string.login_func_send_to_email));
            }

            // In this case the countdown starts as soon as the screen opens, so send-code taps are
            // ignored for the first 60 seconds.
            if (mCountDownService == null) {
                mCountDownService = Executors.newScheduledThreadPool(1);
            }
            startCountDown();
        } else {
            // GONE removes the code row from the layout, while INVISIBLE keeps the tip's space.
            mLLVeryCode.setVisibility(View.GONE);
            mTvBindTips.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The future is cancelled and then the executor is shut down, which stops further ticks
        // and their UI updates.
        try {
            if (null != scheduledFuture && !scheduledFuture.isCancelled()) {
                scheduledFuture.cancel(true);
            }
        } catch (Exception e) {
            Logc.e(TAG, e.getMessage());
        }

        if (null != mCountDownService) {
            mCountDownService.shutdownNow();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.btn_next) { // 完成
            setPwd();
        } else if (id == R.id.tv_send_code) { //发送验证码
            // Taps on the send-code label are ignored while the countdown runs.
            if (!isWaiting) {
                sendVeryCode();
            }
        }
    }

    /**
     * 获取验证码
     */
    private void sendVeryCode() {
        // Checks run in order: empty account, then phone format for flow 7, then email format for
        // flow 8. Each failure shows a toast and returns without calling the presenter. An empty
        // account in any other flow returns silently.
        if (TextUtils.isEmpty(mAccount)) {
            if (comeFrom == 7) {
                CommonToast.showShortToast(mContext, getResources().getString(R.string.login_phone_nonnull));
            } else if (comeFrom == 8) {
                CommonToast.showShortToast(mContext, getResources().getString(R.string.login_email_nonnull));
            }
            return;
        } else if (!HetLoginSDKStringUtils.isPhoneNum(mAccount) && comeFrom == 7) {
            CommonToast.showShortToast(mContext, getResources().getString(R.string.login_phone_format_error));
            return;
        } else if (!HetLoginSDKStringUtils.isEmail(mAccount) && comeFrom == 8) {
            CommonToast.showShortToast(mContext, getResources().getString(R.string.login_email_format_error));
            return;
        }

        // The countdown is not restarted here; only getVeryCodeSuccess restarts it.
        mPresenter.getBindVeriCode("", mAccount);
    }

    private void setPwd() {
        String password = etPassword.getText().toString();

        if (TextUtils.isEmpty(password)) {
            CommonToast.showShortToast(SetPwdActivity.this, getResources().getString(R.string.login_input_pwd));
            return;
        }

        // A returning binder only needs 6 to 20 letters or digits, so "123456" passes. Every other
        // flow also rejects all-digit and all-letter input through the two lookaheads, so "123456"
        // and "abcdef" fail while "abc123" passes.
        if (isBindBefore && (comeFrom == 8 || comeFrom == 7)) {
            if (!(password.matches("[a-zA-Z0-9]{6,20}"))) {
                CommonToast.showShortToast(mContext, getResources().getString(R.string.login_error_code_100021500));
                return;
            }
        } else {
            // 检验密码格式
            if (!(password.matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,20}$"))) {
                CommonToast.showShortToast(mContext, getResources().getString(R.string.login_static_pwd_format));
                return;
            }
        }


        // 第一次绑定手机号或邮箱时需要验证码
        if (!isBindBefore && (comeFrom == 8 || comeFrom == 7)) {
            // The code is kept in mVeryCode because startSetPwd later passes it to bindSetPwd.
            mVeryCode = mEtVeryCode.getText().toString();
            if (TextUtils.isEmpty(mVeryCode)) {
                CommonToast.showShortToast(mContext, getResources().getString(R.string.login_verycode_nonnull));
                return;
            }
        }
        // Reaching here means the password matched this flow's rule and, for a first bind, a code
        // was entered.
        startSetPwd(password);
    }

    /**
     * 开始设置密码
     */
    private void startSetPwd(String password) {
        // Flow codes other than 1–4, 7 and 8 match no case, so nothing is sent.
        switch (comeFrom) {
            case 1: //注册
            case 2: //注册
                registerSetPwd(password);
                break;
            case 3: // 找回密码
            case 4: // 找回密码
                findbackSetPwd(password);
                break;
            case 7: //绑定手机号
            case 8://绑定邮箱
                // A returning binder's password is only checked; a first bind sets the password
                // together with the account and the code.
                if (isBindBefore) {
                    bindCheckPwd(password);
                } else {
                    bindSetPwd(mAccount, password, mVeryCode);
                }

                break;


        }
    }

    /**
     * 绑定手机号或邮箱时设置密码
     *
     * @param password
     */
    private void bindSetPwd(String account, String password, String verycode) {
        mPresenter.setBindPwd("", account, password, verycode);

    }

    private void bindCheckPwd(String password) {
        mPresenter.checkPassword("", password);
    }

    /**
     * 找回密码
     *
     * @param password
     */
    private void findbackSetPwd(String password) {
        // The random code received through the intent is forwarded here, as it is in
        // registerSetPwd.
        mPresenter.findbackSetPwd("", mAccount, password, mRadomCode);
    }

    /**
     * 注册设置密码
     *
     * @param password
     */
    private void registerSetPwd(String password) {
        mPresenter.setPassword("", mAccount, password, mRadomCode);
    }

    @Override
    public void getVeryCodeSuccess(String data) {
        // Resetting before startCountDown gives each successful send a fresh 60-second wait;
        // startCountDown cancels any running future, so ticks never overlap.
        mLessTime = 60;
        startCountDown();
    }

    @Override
    public void setPasswordSuccess() {
        // The stored loginType ("4" for flow 2, "3" for flow 1) is later copied onto the fetched
        // user model in jump2PersonalInfo.
        switch (comeFrom) {
            case 1: //注册
            case 2: //注册
                if (comeFrom == 2) {
                    SharePreferencesUtil.putString(mContext, "loginType", "4");
                } else if (comeFrom == 1) {
                    SharePreferencesUtil.putString(mContext, "loginType", "3");
                }

                jump2PersonalInfo();
                break;
            case 3: // 找回密码
            case 4: // 找回密码
                tips(getResources().getString(R.string.login_find_pwd_success));

                HetLoginActivity.startHetLoginActivity(SetPwdActivity.this, mAccount); // 返回登录界面
                break;
            case 7://绑定手机号
            case 8://绑定邮箱
                // The cached user model gets the newly bound phone or email and is stored back
                // before the account-safety screen opens.
                HetUserInfoBean model = HetUserManager.getInstance().getUserModel();
                tips(getResources().getString(R.string.login_opreate_success));
                if (comeFrom == 7) {
                    model.setPhone(mAccount);
                } else if (comeFrom == 8) {
                    model.setEmail(mAccount);
                }
                HetUserManager.getInstance().setUserModel(model);
                HetAccountSafeActivity.startHetAccountSafeActivity(SetPwdActivity.this);
                break;
        }
    }

    @Override
    public void updatePwdSuccess() {

    }

    @Override
    public void checkPasswordSuccess(String data) {
        // The field is cleared before leaving. The MD5 stored is of the checked password,
        // which the presenter hands back as data.
        etPassword.setText(null);
        SharePreferencesUtil.putString(mContext, "bind_pwd_md5", MD5.encrypt(data));
        BindAccountActivity.startBindAccountActivity(this, comeFrom);
        finish();
    }

    @Override
    public void onFailure(int errorCode, String errorMsg) {
        // This one error code shows a local string; every other failure shows the message as
        // given.
        if (errorCode == 100021304) {
            tips(getString(R.string.login_error_code_100021304));
        } else {
            tips(errorMsg);
        }
    }

    /**
     * 跳转到设置个人资料页面
     */
    private void jump2PersonalInfo() {
        // User info is fetched again after registering. The registered flag and isThirdLogin=false
        // are set even when data is null; a failure only shows its message.
        HetUserManager.getInstance().getUserInfo(this, new ILoginCallback<HetUserInfoBean>() {
            @Override
            public void onSuccess(HetUserInfoBean data, int code) {
                HetUserManager.getInstance().setRegistered(true);
                if (null != data) {
                    data.setType(SharePreferencesUtil.getString(mContext, "loginType"));
                    HetUserManager.getInstance().setUserModel(data);
                }
                SharePreferencesUtil.putBoolean(mContext, "isThirdLogin", false);
                // When "userRegisterNotSetUserMessage" is set, the profile step is skipped:
                // login_success is posted, the main action is opened and this screen finishes.
                // Otherwise the profile screen opens, register_success is posted, and this
                // activity is not finished.
                if (SharePreferencesUtil.getBoolean(mContext, "userRegisterNotSetUserMessage")) {
                    RxManage.getInstance().post("login_success", data);
                    tips(getResources().getString(R.string.login_register_success));
                    jump2Action();
                    finish();
                } else {
                    SetPersonalInfoActivity.startSetPersonInfoActivity(SetPwdActivity.this);
                    RxManage.getInstance().post("register_success", data);
                }

            }

            @Override
            public void onFailure(int code, String msg, int tag) {
                tips(msg);
            }
        });
    }

    private void jump2Action() {
        try {
            // The implicit action is limited to this app's package and uses
            // FLAG_ACTIVITY_CLEAR_TOP; if no activity handles it, the error is only logged.
            Intent intent = new Intent("HetLoginMainAction");
            intent.setPackage(mContext.getPackageName());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logc.e(e.getMessage(), false);
        }
    }

    /**
     * 1 可执行， 0 不可执行，其他值不改变颜色
     *
     * @param state
     */
    private void changeSendCode(int state, String msg) {
        // Any other state, such as the countdown's 2, leaves the colour unchanged and only swaps
        // the text; an empty msg leaves the text unchanged.
        if (state == 1) {
            mTvSendCode.setTextColor(ContextCompat.getColor(mContext, R.color.common_login_tip_text));
        } else if (state == 0) {
            mTvSendCode.setTextColor(ContextCompat.getColor(mContext, R.color.common_login_text_unusable));
        }

        if (!TextUtils.isEmpty(msg)) {
            mTvSendCode.setText(msg);
        }
    }

    /**
     * 启动倒计时
     */
    private void startCountDown() {
        // Any previous future is cancelled first so that only one ticker updates mLessTime.
        if (null != mCountDownService) {
            if (scheduledFuture != null) {
                scheduledFuture.cancel(true);
            }
            scheduledFuture = mCountDownService.scheduleAtFixedRate(new CountDownTimeRunnable(), 0, 1, TimeUnit.SECONDS);
        }
    }

    /**
     * Handle of the running countdown, shared by startCountDown, the runnable's own cancel, and
     * onDestroy.
     */
    private ScheduledFuture<?> scheduledFuture;


    class CountDownTimeRunnable implements Runnable {


        @Override
        public void run() {
            // Runs on the executor thread. With mLessTime at 60, the first tick runs immediately
            // and shows 59, and the sixtieth shows 0. The next tick sees 0, re-enables sending on
            // the UI thread and cancels its own future.
            isWaiting = true;
            if (mLessTime > 0) {
                mLessTime--;

                runOnUiThread(() -> {
                    // "XX" in the string resource is replaced by the remaining seconds.
                    String msg = getString(R.string.login_already_sent).replace("XX", String.valueOf(mLessTime));
                    changeSendCode(2, msg);
                });
            } else if (mLessTime == 0) {
                runOnUiThread(() -> {
                    isWaiting = false;
                    changeSendCode(2, getResources().getString(R.string.login_func_resend));
                });
                try {
                    scheduledFuture.cancel(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void setTopBarBgWhite() {
        // The top bar is given the login colours and an empty title, and its up arrow finishes
        // this activity.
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
