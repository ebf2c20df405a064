/*
 * Drives one screen that either registers an account or starts password recovery, by phone number
 * or by email, chosen by an integer mode passed in the launching intent. initParams reads that
 * mode and relabels the shared layout, and a text watcher recolours the send-code label as the
 * typed account becomes valid or invalid. Send-code and next-step clicks check the input locally,
 * then hand off to the presenter, whose results come back through getVeryCode, checkVeryCode and
 * onFailed. A successful code request starts a one-second countdown on a single-thread scheduler
 * that blocks resending until it reaches zero, and onDestroy stops that scheduler.
 */
package com.calsalio.hetloginuisdk.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsalio.basic.utils.SharePreferencesUtil;
import com.calsalio.hetloginbizsdk.api.registerFindPwd.RegisterFindPwdApi;
import com.calsalio.hetloginbizsdk.api.registerFindPwd.RegisterFindPwdContract;
import com.calsalio.hetloginbizsdk.presenter.RegisterFindPwdPresenter;
import com.calsalio.hetloginbizsdk.utils.HetLoginSDKStringUtils;
import com.calsalio.hetloginuisdk.R;
import com.calsalio.hetloginuisdk.base.BaseHetLoginSDKActivity;
import com.calsalio.hetloginuisdk.ui.activity.user.UserWebViewActivity;
import com.calsalio.log.Logc;
import com.calsalio.ui.sdk.CommonEditText;
import com.calsalio.ui.sdk.CommonToast;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 账户注册/找回密码
 * 根据传递的参数，自动适配界面展示
 */
public class HetRegisterFindPwdActivity extends BaseHetLoginSDKActivity<RegisterFindPwdPresenter, RegisterFindPwdApi>
        implements RegisterFindPwdContract.IRegisterFindPwdView {
    public static final String TAG = HetRegisterFindPwdActivity.class.getSimpleName();
    private TextView mTvPhoneHeader;
    private CommonEditText mEtAccount;
    private CommonEditText mEtVeryCode;
    private TextView mTvSendCode;
    private TextView mReaderServices;
    private TextView mTvTitle;
    private TextView mEmailReg;
    private CheckBox mCBGuider;
    private Button mBtnNext;
    //注册(手机号注册)：1，注册（邮箱注册）：2，找回密码（手机找回）：3，找回密码（邮箱找回）：4
    private int mComeFrome = 1;
    /**
     * Last account text read from the input; it is refreshed on every edit, on send and on next,
     * and onFailed and checkVeryCode use it to build messages and to pass the account on.
     */
    private String mAccount;
    /**
     * Seconds left before a code may be requested again; getVeryCode resets it to 60 and the
     * countdown task lowers it by one per tick.
     */
    private int mLessTime = 60;
    /**
     * Single-thread scheduler that runs the countdown task, created once in initParams and shut
     * down in onDestroy.
     */
    private ScheduledExecutorService mCountDownService;
    /**
     * True while a countdown is running; onClick ignores send-code taps while it is set, so no
     * second request is sent before the timer ends.
     */
    private boolean isWaiting;
    /**
     * Handle of the running countdown task, kept so it can be cancelled on restart, when it
     * reaches zero, or on destroy.
     */
    private ScheduledFuture<?> scheduledFuture;
    private LinearLayout mLlRegisterCb;

    /**
     * 启动入口
     *
     * @param mode    注册/找回密码 + 邮箱/手机号
     */
    public static void startRegisterFindPwdActivity(Context mContext, int mode) {
        // The mode is stored under the key "index", which initParams reads back; a start without
        // that extra falls back to mode 1.
        Intent intent = new Intent(mContext, HetRegisterFindPwdActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("index", mode);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_register_find_pwd;
    }

    @Override
    public void initView() {
        // The views bound below are used by initParams, so this binding has to happen first.
        super.initView();
        mTvTitle = findViewById(R.id.tv_title_name);
        mEmailReg = findViewById(R.id.tv_reg_email);
        mTvPhoneHeader = findViewById(R.id.tv_phone_header);
        mCBGuider = findViewById(R.id.cb_user_guide);
        mEtAccount = findViewById(R.id.et_register_account);
        mEtVeryCode = findViewById(R.id.et_very_code);
        mReaderServices = findViewById(R.id.tvRegisterServerNoty);
        mTvSendCode = findViewById(R.id.tv_send_code);
        mBtnNext = findViewById(R.id.btn_next);
        mLlRegisterCb = findViewById(R.id.ll_register_cb);

        setOnClickListener(mEmailReg, mReaderServices, mBtnNext, mTvSendCode);
    }

    @Override
    public void initParams() {

        // Without extras the mode keeps its default of 1, phone registration.
        if (getIntent() != null && getIntent().getExtras() != null) {
            mComeFrome = getIntent().getExtras().getInt("index");
        }

        // Both flags are read from shared preferences; only when both are true does the
        // switch-mode link stay visible, every other combination hides it but keeps its space.
        boolean isPhone = SharePreferencesUtil.getBoolean(mContext, "userPhone");
        boolean isEmail = SharePreferencesUtil.getBoolean(mContext, "userEmail");
        if (isPhone && isEmail) { //手机，邮箱都是：可见
            mEmailReg.setVisibility(View.VISIBLE);
        } else if (isPhone) { //手机可见，邮箱隐藏
            mEmailReg.setVisibility(View.INVISIBLE);
        } else if (isEmail) {//邮箱可见，手机隐藏
            mEmailReg.setVisibility(View.INVISIBLE);
        } else {           //手机，邮箱都不可用：隐藏
            mEmailReg.setVisibility(View.INVISIBLE);
        }
        setTopBarBgWhite();
        // 注册(手机号注册 + 邮箱注册) + 找回密码（手机找回 + 邮箱找回）
        if (mComeFrome == 1) {

            mTvTitle.setText(getResources().getString(R.string.login_title_reg_phone));
            mEtAccount.setHint(getResources().getString(R.string.login_input_phone));
            mEtAccount.setInputType(InputType.TYPE_CLASS_PHONE);


            mEmailReg.setText(getResources().getString(R.string.login_title_reg_email));
            // The phone prefix shows only in the phone modes 1 and 3, and the agreement row only
            // in the register modes 1 and 2.
            mTvPhoneHeader.setVisibility(View.VISIBLE);
            mLlRegisterCb.setVisibility(View.VISIBLE);
            changeSendCode(0, getResources().getString(R.string.login_func_send_to_phone));

        } else if (mComeFrome == 2) {

            mTvTitle.setText(getResources().getString(R.string.login_title_reg_email));
            mEtAccount.setHint(getResources().getString(R.string.login_input_email));
            mEtAccount.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

            mEmailReg.setText(getResources().getString(R.string.login_title_reg_phone));
            mTvPhoneHeader.setVisibility(View.GONE);
            mLlRegisterCb.setVisibility(View.VISIBLE);
            changeSendCode(0, getResources().getString(R.string.login_func_send_to_email));
        } else if (mComeFrome == 3) {

            mTvTitle.setText(getResources().getString(R.string.login_title_to_find_pwd));
            mEtAccount.setHint(getResources().getString(R.string.login_input_phone));
            mEtAccount.setInputType(InputType.TYPE_CLASS_PHONE);

            mEmailReg.setText(getResources().getString(R.string.login_func_find_email));
            mTvPhoneHeader.setVisibility(View.VISIBLE);
            mLlRegisterCb.setVisibility(View.GONE);
            changeSendCode(0, getResources().getString(R.string.login_func_send_to_phone));
        } else if (mComeFrome == 4) {

            mTvTitle.setText(getResources().getString(R.string.login_title_to_find_pwd));
            mEtAccount.setHint(getResources().getString(R.string.login_input_email));
            mEtAccount.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

            mEmailReg.setText(getResources().getString(R.string.login_func_find_phone));
            mTvPhoneHeader.setVisibility(View.GONE);
            mLlRegisterCb.setVisibility(View.GONE);
            changeSendCode(0, getResources().getString(R.string.login_func_send_to_email));
        }

        // Created only when absent, so a second initParams call does not leave an extra scheduler
        // running.
        if (mCountDownService == null) {
            mCountDownService = Executors.newScheduledThreadPool(1);
        }

        mEtAccount.addTextChangedListener(new TextWatcher() {
                                              @Override
                                              public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                              }

                                              @Override
                                              public void onTextChanged(CharSequence s, int start, int before, int count) {

                                              }

                                              @Override
                                              public void afterTextChanged(Editable s) {
                                                  // Email modes 2 and 4 check the text as an email,
                                                  // modes 1 and 3 as a phone number; passing an empty
                                                  // tip to changeSendCode only recolours the label and
                                                  // leaves its text as it was.
                                                  mAccount = mEtAccount.getText().toString();
                                                  if (mComeFrome == 4 || mComeFrome == 2) {
                                                      if (HetLoginSDKStringUtils.isEmail(mAccount)) {
                                                          changeSendCode(1, "");
                                                      } else {
                                                          changeSendCode(0, "");
                                                      }
                                                  } else {
                                                      if (HetLoginSDKStringUtils.isPhoneNum(mAccount)) {
                                                          changeSendCode(1, "");
                                                      } else {
                                                          changeSendCode(0, "");
                                                      }
                                                  }
                                              }
                                          }
        );


    }


    /**
     * @param state  0不可点击
     *               1可点击
     *               2已经发送
     * @param tipStr 要提示的文字内容
     */
    @SuppressLint("ResourceAsColor")
    private void changeSendCode(int state, String tipStr) {

        // State 2 matches neither branch, so during the countdown the colour stays as it was and
        // only the text changes.
        if (state == 1) {
            mTvSendCode.setTextColor(ContextCompat.getColor(mContext, R.color.common_login_tip_text));

        } else if (state == 0) {
            mTvSendCode.setTextColor(ContextCompat.getColor(mContext, R.color.common_login_text_unusable));

        }
        // An empty tip keeps the current label text, which lets the text watcher change the colour
        // without overwriting a countdown or resend message.
        if (!TextUtils.isEmpty(tipStr))
            mTvSendCode.setText(tipStr);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Cancelling the periodic task stops it from posting UI updates to this screen after
            // it is destroyed.
            if (scheduledFuture != null && !scheduledFuture.isCancelled()) {
                scheduledFuture.cancel(true);
            }
        } catch (Exception e) {
            Logc.e(TAG, e);
        }
        // shutdownNow also interrupts a tick that may be running, so the scheduler thread does not
        // outlive the activity.
        if (mCountDownService != null)
            mCountDownService.shutdownNow();


    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int viewId = view.getId();
        if (viewId == R.id.tv_send_code) {//发送验证码

            // While the countdown runs, taps on the send-code label do nothing.
            if (!isWaiting) {
                sendVeryCode();
            }

        } else if (viewId == R.id.tv_reg_email) {//注册/找回 邮箱/手机
            // Each mode jumps to its counterpart with the other account type, 1 and 2 for
            // register, 3 and 4 for recovery; any other mode value opens nothing but still
            // finishes.
            if (mComeFrome == 1) {
                startRegisterFindPwdActivity(HetRegisterFindPwdActivity.this, 2);
            } else if (mComeFrome == 2) {
                startRegisterFindPwdActivity(HetRegisterFindPwdActivity.this, 1);
            } else if (mComeFrome == 4) {
                startRegisterFindPwdActivity(HetRegisterFindPwdActivity.this, 3);
            } else if (mComeFrome == 3) {
                startRegisterFindPwdActivity(HetRegisterFindPwdActivity.this, 4);
            }
            // Finishing here replaces this screen with the new one instead of stacking both.
            finish();
        } else if (viewId == R.id.tvRegisterServerNoty) {//用户服务协议
            //启动用户协议webview
            UserWebViewActivity.startWebViewActivity(mContext);
        } else if (viewId == R.id.btn_next) {//下一步
            next();
        }
    }

    private void next() {
        // Checks run in a fixed order and stop at the first failure with a toast: empty account,
        // phone or email format for the mode, empty code, then, in register modes only, the
        // unticked agreement box.
        mAccount = mEtAccount.getText().toString();
        String mVeryCode = mEtVeryCode.getText().toString();

        if (TextUtils.isEmpty(mAccount)) {
            if (mComeFrome == 1 || mComeFrome == 3) {
                CommonToast.showShortToast(mContext, getResources().getString(R.string.login_input_phone));
            } else if (mComeFrome == 2 || mComeFrome == 4) {
                CommonToast.showShortToast(mContext, getResources().getString(R.string.login_input_email));
            }
            return;
        }

        if (!HetLoginSDKStringUtils.isPhoneNum(mAccount) && (mComeFrome == 1 || mComeFrome == 3)) {
            CommonToast.showShortToast(mContext, getResources().getString(R.string.login_phone_format_error));
            return;
        }

        if (!HetLoginSDKStringUtils.isEmail(mAccount) && (mComeFrome == 2 || mComeFrome == 4)) {
            CommonToast.showShortToast(mContext, getResources().getString(R.string.login_email_format_error));
            return;
        }

        if (TextUtils.isEmpty(mVeryCode)) {
            CommonToast.showShortToast(mContext, getResources().getString(R.string.login_verycode_nonnull));
            return;
        }
        // Recovery modes hide the agreement row, so the box is checked only for modes 1 and 2.
        if (!mCBGuider.isChecked() && (mComeFrome == 1 || mComeFrome == 2)) {
            CommonToast.showShortToast(mContext, getResources().getString(R.string.login_agree_user_rules));
            return;
        }
        // Register modes call checkVeriCode and recovery modes call checkVeryCode_findPwd, both
        // with an empty first argument; the answer arrives in checkVeryCode or onFailed.
        if (mComeFrome == 1 || mComeFrome == 2) {
            mPresenter.checkVeriCode("", mAccount, mVeryCode);
        } else if (mComeFrome == 3 || mComeFrome == 4) {
            mPresenter.checkVeryCode_findPwd("", mAccount, mVeryCode);
        }
    }

    private void sendVeryCode() {
        // Uses the same empty and format checks as next, but not the code or agreement checks,
        // since no code exists yet.
        mAccount = mEtAccount.getText().toString();
        if (TextUtils.isEmpty(mAccount)) {

            if (mComeFrome == 1 || mComeFrome == 3) {
                CommonToast.showShortToast(mContext, getResources().getString(R.string.login_input_phone));
            } else if (mComeFrome == 2 || mComeFrome == 4) {
                CommonToast.showShortToast(mContext, getResources().getString(R.string.login_input_email));
            }
            return;
        }

        if (!HetLoginSDKStringUtils.isPhoneNum(mAccount) && (mComeFrome == 1 || mComeFrome == 3)) {
            CommonToast.showShortToast(mContext, getResources().getString(R.string.login_phone_format_error));
            return;
        }

        if (!HetLoginSDKStringUtils.isEmail(mAccount) && (mComeFrome == 2 || mComeFrome == 4)) {
            CommonToast.showShortToast(mContext, getResources().getString(R.string.login_email_format_error));
            return;
        }

        // Focus moves to the code field before the request so the user can type the code when it
        // arrives.
        mEtVeryCode.requestFocus();
        if (mComeFrome == 1 || mComeFrome == 2) {
            mPresenter.getVeriCode("", mAccount);
        } else if (mComeFrome == 3 || mComeFrome == 4) {
            mPresenter.getVeryCode_findPwd("", mAccount);
        }

    }


    @Override
    public void getVeryCode(String vericode) {
        // Called after a code has been sent; resetting to 60 before starting means a repeat
        // request always counts down from the full minute.
        mLessTime = 60;
        startCountDown();
    }

    @Override
    public void checkVeryCode(String rsp) {
        // A non-empty response is passed on to the set-password screen with the account and mode,
        // and this screen closes; an empty one is treated as a wrong code.
        if (!TextUtils.isEmpty(rsp)) {
            SetPwdActivity.startSetPwdActivity(HetRegisterFindPwdActivity.this, mAccount, rsp, mComeFrome);
            finish();
        } else {
            showToast(getString(R.string.login_vericode_error));
        }
    }

    @Override
    public void onFailed(int code, String msg) {
        // For this code the message template has "**" replaced by the mobile or email label,
        // chosen by mode, and "##" by the account; with a non-empty account it also opens the
        // login screen prefilled with it and finishes, then still passes the message to showToast.
        if (code == 100021000) {
            if (mComeFrome == 1 || mComeFrome == 3) {
                msg = getString(R.string.login_error_code_100021000).replace("**", getString(R.string.login_title_mobile)).replace("##", mAccount);
            } else {
                msg = getString(R.string.login_error_code_100021000).replace("**", getString(R.string.login_title_email)).replace("##", mAccount);
            }
            if (!TextUtils.isEmpty(mAccount)) {
                //跳转登录，并传递过来的账号
                HetLoginActivity.startHetLoginActivity(HetRegisterFindPwdActivity.this, mAccount);
                finish();
            }
        } else if (code == 100021001) {
            // Only the account type is filled in here, and codes that match no branch show the
            // message from the server unchanged.
            if (mComeFrome == 1 || mComeFrome == 3) {
                msg = mContext.getString(R.string.login_error_code_100021001).replace("**", getString(R.string.login_title_mobile));
            } else {
                msg = mContext.getString(R.string.login_error_code_100021001).replace("**", getString(R.string.login_title_email));
            }
        } else if (code == 100021304) {
            msg = getString(R.string.login_error_code_100021304);
        } else if (code == 100021300 || code == 100021301) {
            msg = getString(R.string.login_vericode_error);
        }

        showToast(msg);
    }


    private void startCountDown() {
        if (mCountDownService != null) {
            // Cancelling any earlier task first keeps two tasks from lowering mLessTime twice per
            // second.
            if (scheduledFuture != null) {
                scheduledFuture.cancel(true);
            }
            // Zero initial delay makes the first tick run at once, so the label shows 59 right
            // away, 0 after 59 seconds, and the resend text after 60.
            scheduledFuture = mCountDownService.scheduleAtFixedRate(new CountDownTimeRunnable(), 0, 1,
                    TimeUnit.SECONDS);

        }
    }


    /**
     * Inner class so it can read and change the activity's countdown fields; view changes are
     * posted through runOnUiThread because it runs on the scheduler thread.
     */
    class CountDownTimeRunnable implements Runnable {

        @Override
        public void run() {
            // Set on every tick, including the last, which is fine because the final tick then
            // queues the reset to false on the UI thread.
            isWaiting = true;
            if (mLessTime > 0) {
                mLessTime--;
                // The lambda reads mLessTime when it runs on the UI thread, after the decrement,
                // so it shows the lowered value in place of "XX".
                runOnUiThread(() -> changeSendCode(2, getString(R.string.login_already_sent).replace("XX", String.valueOf(mLessTime))));

            } else if (mLessTime == 0) {
                runOnUiThread(() -> {
                    // Cleared on the UI thread together with the resend text, so the send-code
                    // click is enabled again at the same moment as the label changes.
                    isWaiting = false;
                    changeSendCode(2, getResources().getString(R.string.login_func_resend));
                });


                try {
                    // The task cancels its own future at zero so the scheduler stops ticking;
                    // without this it would run every second doing nothing.
                    scheduledFuture.cancel(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void setTopBarBgWhite() {
        // tophead may be null, so the styling is skipped in that case; otherwise it gets the login
        // colours, an empty title and a back arrow that finishes this screen.
        if (null != tophead) {
            tophead.setBackground(ContextCompat.getColor(mContext, R.color.common_login_topbar_background));
            tophead.setTitleColor(ContextCompat.getColor(mContext, R.color.common_login_topbar_text));
            tophead.setTitle("");
            //设置返回按钮
            tophead.setUpNavigate(R.drawable.login_topbar_back, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

        }
    }
}
