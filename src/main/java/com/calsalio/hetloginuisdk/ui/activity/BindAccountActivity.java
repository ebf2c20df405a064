/*
 * Screen that sets or replaces the user's phone (bindType 7) or email (bindType 8) through a
 * verification-code flow driven by AccountBindPresenter. initView reads the launch extra and
 * stored flags to pick texts and input type, and a text watcher recolors the send-code label as
 * the entry becomes valid. The is_bind_before preference chooses the path: when false, Next only
 * requests a code and hands off to SetPwdActivity; when true, the code row is shown, a one-thread
 * scheduler runs a 60-second resend countdown, and Next submits account plus code. Presenter
 * results return through getVeryCodeSuccess, setAccountSuccess and onFailed.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsalio.basic.utils.SharePreferencesUtil;
import com.calsalio.hetloginbizsdk.api.bind.AccountBindApi;
import com.calsalio.hetloginbizsdk.api.bind.AccountBindContract;
import com.calsalio.hetloginbizsdk.bean.HetUserInfoBean;
import com.calsalio.hetloginbizsdk.manager.HetUserManager;
import com.calsalio.hetloginbizsdk.presenter.AccountBindPresenter;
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

public class BindAccountActivity extends BaseHetLoginSDKActivity<AccountBindPresenter, AccountBindApi>
        implements AccountBindContract.IAccountBindView {

    /**
     * Also used as the Intent extra key that carries bindType.
     */
    public static final String TAG = BindAccountActivity.class.getSimpleName();

    private TextView mTitleName;
    private TextView mTvPhoneHeader;
    private CommonEditText mEtAccount;
    private CommonEditText mEtVeryCode;
    private TextView mTvSendCode;
    private LinearLayout mLLVeryCode;
    private TextView mTvBindTips;
    private Button mBindNextButton;

    private String mAccount;
    /**
     * Seconds left in the resend countdown; reset to 60 before each start and decremented on the
     * scheduler thread.
     */
    private int mLessTime = 60;
    /**
     * True while the countdown runs, and onClick ignores send-code taps meanwhile; set on the
     * scheduler thread and cleared on the UI thread when the count reaches zero.
     */
    private boolean isWaiting;
    /**
     * Copied from the is_bind_before preference in initView; it chooses between the
     * request-code-then-set-password path and the code-plus-submit path.
     */
    private boolean isBindBefore;
    private int bindType;
    /**
     * Created in initParams only when isBindBefore is true; while it is null, startCountDown does
     * nothing.
     */
    private ScheduledExecutorService mCountDownService;
    private ScheduledFuture<?> scheduledFuture;

    /**
     * Callers pass 7 for phone or 8 for email; any other value still opens the screen but skips
     * the type-specific setup in initView.
     */
    public static void startBindAccountActivity(Context context, int bindType) {
        Intent intent = new Intent(context, BindAccountActivity.class);
        intent.putExtra(TAG, bindType);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_bindaccount;
    }

    @Override
    public void initView() {
        super.initView();
        setTopBarBgWhite();
        mTitleName = (TextView) findViewById(R.id.tv_title_name);
        mTvPhoneHeader = (TextView) findViewById(R.id.tv_phone_header);
        mEtAccount = (CommonEditText) findViewById(R.id.et_bind_account);
        mEtVeryCode = (CommonEditText) findViewById(R.id.et_very_code);
        mTvSendCode = (TextView) findViewById(R.id.tv_send_code);
        mBindNextButton = (Button) findViewById(R.id.btn_next);
        mLLVeryCode = (LinearLayout) findViewById(R.id.ll_very_code);
        mTvBindTips = (TextView) findViewById(R.id.tv_bind_tips);
        setOnClickListener(mBindNextButton, mTvSendCode);

        // The code row and tips appear only in the bind-before path; the other path needs no code
        // entry on this screen.
        isBindBefore = SharePreferencesUtil.getBoolean(mContext, "is_bind_before");
        if (isBindBefore) {
            mLLVeryCode.setVisibility(View.VISIBLE);
            mTvBindTips.setVisibility(View.VISIBLE);
        } else {
            mLLVeryCode.setVisibility(View.GONE);
            mTvBindTips.setVisibility(View.GONE);
        }
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra defaults to 7, the phone setup.
            bindType = intent.getIntExtra(TAG, 7);
            if (bindType == 7) {
                // An already bound phone switches to the change-phone wording and relabels the
                // Next button; otherwise the bind-phone wording and the layout's own button text
                // remain.
                boolean isBindPhone = SharePreferencesUtil.getBoolean(mContext, "is_bind_mobile");
                if (isBindPhone) {
                    mTitleName.setText(getString(R.string.login_static_change_phone));
                    mTvBindTips.setText(getString(R.string.login_static_newphone_enable));
                    mEtAccount.setHint(R.string.login_static_input_newphone);
                    mBindNextButton.setText(R.string.login_common_update_email_or_phone);
                } else {
                    mTitleName.setText(getString(R.string.login_static_input_phone));
                    mTvBindTips.setText(getString(R.string.login_static_bindphone_enable));
                    mEtAccount.setHint(R.string.login_static_input_bindphone);
                }
                mTvPhoneHeader.setVisibility(View.VISIBLE);
                mEtAccount.setInputType(InputType.TYPE_CLASS_PHONE);
                // State 0 greys the send label until the watcher sees a valid number.
                changeSendCode(0, getResources().getString(R.string.login_func_send_to_phone));
            } else if (bindType == 8) {
                boolean isBindEmail = SharePreferencesUtil.getBoolean(mContext, "is_bind_email");
                if (isBindEmail) {
                    mTitleName.setText(getString(R.string.login_title_change_email));
                    mTvBindTips.setText(getString(R.string.login_static_newemail_enable));
                    mEtAccount.setHint(R.string.login_static_input_newemail);
                    mBindNextButton.setText(R.string.login_common_update_email_or_phone);
                } else {
                    mTitleName.setText(getString(R.string.login_title_bind_email));
                    mTvBindTips.setText(getString(R.string.login_static_bindemail_enable));
                    mEtAccount.setHint(R.string.login_static_input_bindemail);
                }
                mTvPhoneHeader.setVisibility(View.GONE);
                mEtAccount.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                changeSendCode(0, getResources().getString(R.string.login_func_send_to_email));
            }
        }
        HetUserInfoBean userInfoModel = HetUserManager.getInstance().getUserModel();
        // INVISIBLE rather than GONE hides the tips while keeping their space in the layout.
        if (userInfoModel != null && "0".equals(userInfoModel.getIsSetPwd())) {
            mTvBindTips.setVisibility(View.INVISIBLE);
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
                mAccount = mEtAccount.getText().toString();
                // Types 4, 2 and 8 are validated as email and every other type as a phone number;
                // a valid entry gets the tip color, an invalid one the unusable color, and the
                // empty text leaves the label's wording, such as a running countdown, untouched.
                if (bindType == 4 || bindType == 2 || bindType == 8) {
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
        });
    }

    @Override
    public void initParams() {
        // Depends on isBindBefore having already been read from preferences; when it is false no
        // executor is made, so no countdown can run.
        if (isBindBefore && mCountDownService == null) {
            mCountDownService = Executors.newScheduledThreadPool(1);
        }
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

    /**
     * 取消定时重发验证码
     */
    @Override
    protected void onDestroy() {
        // Cancels the pending countdown task and then shuts the pool down, so no further ticks run
        // after the screen is destroyed.
        super.onDestroy();
        try {
            if (scheduledFuture != null && !scheduledFuture.isCancelled()) {
                scheduledFuture.cancel(true);
            }
        } catch (Exception e) {
            Logc.e(TAG, e.getMessage());
        }
        if (mCountDownService != null) {
            mCountDownService.shutdownNow();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int viewId = v.getId();
        if (viewId == R.id.tv_send_code) {
            // Taps are ignored while the countdown is running.
            if (!isWaiting) {
                sendVeryCode();
            }
        } else if (viewId == R.id.btn_next) {
            bindAccount();
        }
    }

    /**
     * 发送验证码
     */
    private void sendVeryCode() {
        // Reads the entry untrimmed. An empty entry shows a type-specific toast, or none for types
        // other than 7 and 8, and format checks apply only to types 7 and 8 before the presenter
        // is asked for a code.
        mAccount = mEtAccount.getText().toString();
        if (TextUtils.isEmpty(mAccount)) {
            if (bindType == 7) {
                CommonToast.showShortToast(mContext, getResources().getString(R.string.login_phone_nonnull));
            } else if (bindType == 8) {
                CommonToast.showShortToast(mContext, getResources().getString(R.string.login_email_nonnull));
            }
            return;
        } else if (!HetLoginSDKStringUtils.isPhoneNum(mAccount) && bindType == 7) {
            CommonToast.showShortToast(mContext, getResources().getString(R.string.login_phone_format_error));
            return;
        } else if (!HetLoginSDKStringUtils.isEmail(mAccount) && bindType == 8) {
            CommonToast.showShortToast(mContext, getResources().getString(R.string.login_email_format_error));
            return;
        }
        mPresenter.getBindVeriCode("", mAccount);
    }

    /**
     * 显示按钮状态
     */
    private void changeSendCode(int state, String text) {
        // State 1 uses the tip color and 0 the unusable color; the countdown passes 2, which keeps
        // the current color and changes only the text. Empty text leaves the label as it was.
        if (state == 1) {
            mTvSendCode.setTextColor(ContextCompat.getColor(mContext, R.color.common_login_tip_text));
        } else if (state == 0) {
            mTvSendCode.setTextColor(ContextCompat.getColor(mContext, R.color.common_login_text_unusable));
        }
        if (!TextUtils.isEmpty(text)) {
            mTvSendCode.setText(text);
        }
    }

    /**
     * 启动定时器获取验证码
     */
    private void startCountDown() {
        // Any earlier future is cancelled first so a second start does not leave two tasks
        // decrementing mLessTime; the initial delay of 0 makes the first tick run at once.
        if (mCountDownService != null) {
            if (scheduledFuture != null) {
                scheduledFuture.cancel(true);
            }
            scheduledFuture = mCountDownService.scheduleAtFixedRate(new CountDownTimeRunnable(), 0, 1, TimeUnit
                    .SECONDS);
        }
    }

    /**
     * 绑定账号
     */
    private void bindAccount() {
        // Account and code are trimmed here; an empty account shows the field's own hint as the
        // toast.
        mAccount = mEtAccount.getText().toString().trim();
        String veriCode = mEtVeryCode.getText().toString().trim();
        if (TextUtils.isEmpty(mAccount)) {
            CommonToast.showShortToast(this, mEtAccount.getHint().toString());
            return;
        }
        if (bindType == 7) {
            if (!HetLoginSDKStringUtils.isPhoneNum(mAccount)) {
                CommonToast.showShortToast(this, getResources().getString(R.string.login_phone_format_error));
                return;
            }
        } else if (bindType == 8) {
            if (!HetLoginSDKStringUtils.isEmail(mAccount)) {
                CommonToast.showShortToast(this, getResources().getString(R.string.login_email_format_error));
                return;
            }
        }
        // Without a prior bind, the button only requests a code and getVeryCodeSuccess then opens
        // SetPwdActivity; with one, a non-empty code is required and the stored bind_pwd_md5
        // preference is sent along with the account and code.
        if (!isBindBefore) {
            mPresenter.getBindVeriCode("", mAccount);
        } else {
            if (TextUtils.isEmpty(veriCode)) {
                CommonToast.showShortToast(mContext, getResources().getString(R.string.login_verycode_nonnull));
                return;
            }
            mPresenter.setBindAccount("", mAccount, SharePreferencesUtil.getString(mContext, "bind_pwd_md5"),
                    veriCode);
        }
    }

    @Override
    public void getVeryCodeSuccess(String result) {
        // The same callback serves both paths: the first-bind path moves on to SetPwdActivity with
        // the account and bindType, and the bind-before path restarts the 60-second countdown.
        if (!isBindBefore) {
            SetPwdActivity.startSetPwdActivity(mContext, mAccount, null, bindType);
        } else {
            mLessTime = 60;
            startCountDown();
        }
    }

    @Override
    public void setAccountSuccess(String result) {
        tips(getResources().getString(R.string.login_opreate_success));
        // Updates the cached user with the new phone or email, records it as loginAccount, then
        // opens HetAccountSafeActivity for types 7 and 8.
        HetUserInfoBean userModel = HetUserManager.getInstance().getUserModel();
        if (bindType == 7) {
            userModel.setPhone(mAccount);
        } else if (bindType == 8) {
            userModel.setEmail(mAccount);
        }
        SharePreferencesUtil.putString(mContext, "loginAccount", mAccount);
        HetUserManager.getInstance().setUserModel(userModel);
        if (bindType == 7 || bindType == 8) {
            HetAccountSafeActivity.startHetAccountSafeActivity(this);
        }
    }

    @Override
    public void onFailed(int code, String msg) {
        // For error 100021000, the resource's ** placeholder becomes the mobile or email label and
        // ## becomes the raw entered text; 100021304 uses its own resource; any other code shows
        // the message as given.
        if (code == 100021000) {
            if (bindType == 7) {
                msg = getString(R.string.login_error_code_100021000).replace("**", getString(R.string
                        .login_func_mobile)).replace("##", mEtAccount.getText().toString());
            } else if (bindType == 8) {
                msg = getString(R.string.login_error_code_100021000).replace("**", getString(R.string
                        .login_func_email)).replace("##", mEtAccount.getText().toString());
            }
        } else if (code == 100021304) {
            msg = getString(R.string.login_error_code_100021304);
        }
        tips(msg);
    }

    /**
     * Runs every second on the scheduler thread and posts view changes with runOnUiThread.
     * Starting from 60, the first tick shows 59 and the sixtieth shows 0; the next one shows the
     * resend text, clears isWaiting and cancels its own future.
     */
    class CountDownTimeRunnable implements Runnable {

        @Override
        public void run() {
            isWaiting = true;
            if (mLessTime > 0) {
                --mLessTime;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // XX in the resource is replaced by the seconds left.
                        String retry = getString(R.string.login_already_sent).replace("XX", String.valueOf
                                (mLessTime));
                        changeSendCode(2, retry);
                    }
                });
            } else if (mLessTime == 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isWaiting = false;
                        changeSendCode(2, getResources().getString(R.string.login_func_resend));
                    }
                });
                try {
                    scheduledFuture.cancel(true);
                } catch (Exception e) {
                    Logc.e(TAG, e.toString());
                }
            }
        }
    }
}
