/*
 * Drives the SDK login screen, with three ways in: account and password, phone and SMS code, and a
 * QQ, WeChat or Weibo authorization. Static starters open the screen; initView and initParams then
 * read SharedPreferences flags to choose the visible forms, prefill the account and set up the
 * third-party handlers. Taps are checked locally and passed to the LoginPresenter, which answers
 * through the LoginContract.ILoginView and IHetThirdLogin callbacks. Success stores the account
 * and login type, sets a result, finishes and posts "login_success" through RxManage. A one-second
 * countdown on a single-thread scheduler blocks repeat code requests, and finish() always posts
 * HET_LOGIN_EXIT.
 */
package com.calsalio.hetloginuisdk.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calsalio.basic.base.RxManage;
import com.calsalio.basic.data.api.token.TokenManager;
import com.calsalio.basic.utils.AppTools;
import com.calsalio.basic.utils.SharePreferencesUtil;
import com.calsalio.basic.utils.StringUtils;
import com.calsalio.basic.utils.Validator;
import com.calsalio.hetloginbizsdk.api.login.LoginApi;
import com.calsalio.hetloginbizsdk.api.login.LoginContract;
import com.calsalio.hetloginbizsdk.bean.HetUserInfoBean;
import com.calsalio.hetloginbizsdk.manager.HetUserManager;
import com.calsalio.hetloginbizsdk.presenter.LoginPresenter;
import com.calsalio.hetloginbizsdk.utils.HetLoginSDKStringUtils;
import com.calsalio.hetloginuisdk.R;
import com.calsalio.hetloginuisdk.base.BaseHetLoginSDKActivity;
import com.calsalio.hetloginuisdk.ui.activity.user.UserWebViewActivity;
import com.calsalio.hetloginuisdk.utils.FastClickUtils;
import com.calsalio.share.db.HetShareDBHelper;
import com.calsalio.share.model.ThirdPlatformKey;
import com.calsalio.share.model.config.QQShareModel;
import com.calsalio.share.model.config.SinaShareModel;
import com.calsalio.share.model.config.WXShareModel;
import com.calsalio.thirdlogin.QQLogin;
import com.calsalio.thirdlogin.SinaWeiboLogin;
import com.calsalio.thirdlogin.WeiXinLogin;
import com.calsalio.thirdlogin.callback.IHetThirdLogin;
import com.calsalio.thirdlogin.model.HetThirdLoginInfo;
import com.calsalio.ui.sdk.CommonEditText;
import com.calsalio.ui.sdk.CommonToast;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 对接第三方平台登陆，实现微信登陆，微博登陆，QQ登陆
 */
public class HetLoginActivity extends BaseHetLoginSDKActivity<LoginPresenter, LoginApi>
        implements LoginContract.ILoginView, IHetThirdLogin {

    /**
     * Also the Bundle key for an account passed in by the starters; initParams copies a non-empty
     * value under this key into the account field.
     */
    public static final String TAG = "HetLoginActivity";

    /**
     * Comma-separated Weibo permission scope, passed with the Sina app key and redirect URL when
     * initParams builds the AuthInfo.
     */
    public static final String SCOPE =
            "email,direct_messages_read,direct_messages_write,"
                    + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                    + "follow_app_official_microblog," + "invitation_write";

    /**
     * RxManage event name posted once from finish(), whatever the outcome, so listeners learn the
     * screen has closed.
     */
    public static final String HET_LOGIN_EXIT = "hetLoginExit";

    private CommonEditText mEdtInputPhoneLogin, mEdtInputPassLogin;
    private CommonEditText edtInputSmsPhone, edtInputCodeLogin;
    private CheckBox cbShowpassword;
    private TextView mTvRegister, mTvFindpass;
    private Button mBtnLogin;
    private TextView mTvSendCode;
    private TextView tvLoginTitle, tvAccountLogin, tvSmsLogin;
    private TextView tvSmsRegisterRead;
    private LinearLayout llSmsLogin, llAccountLogin, llAccountSmsLoginTitle;

    /**
     * third数据
     **/
    private ImageView mIvThirdImageQQ, mIvThirdImageWx, mIvThirdImageWb;
    private RelativeLayout mLlThirdlogin;
    private AuthInfo mSinaAuthInfo;
    private SsoHandler mSinaSsoHandler;
    private SinaWeiboLogin mSinaLogin;
    private QQLogin mQQLogin;
    private View mThirdLineOne, mThirdLineTwo;
    private ThirdPlatformKey mThirdKeyConstant;
    /**
     * Static, so the value outlives this instance: the third-party callbacks set it before
     * startBind, and thirdLoginSuccess reads it to choose between the personal-info screen and
     * finishing.
     */
    public static boolean isFirstThirdLogin = false;
    private String mAccount;
    private boolean isMobileAccount = true;
    private String mSavedPhoneRegex;
    private boolean isWXLogin = false;
    private RelativeLayout rlRegister;
    /**
     * True while a code countdown runs; sendVeryCode requests no new code while it is set, and the
     * countdown clears it when it reaches zero.
     */
    private boolean isWaiting;
    private boolean isSupportSmsLogin, isSupportPhone, isSupportEmail;
    private List<View> mThridViews = new ArrayList<>(3);

    private int mCurrentCursorIndex;
    /**
     * Mode passed to the register/find-password screen: 1 by default, 2 when only email is
     * supported; find_index is 3 or 4 on the same rule.
     */
    private int reg_index = 1;
    private int find_index = 3;
    /**
     * Seconds left before another SMS code may be requested; smsGetCodeSuccess resets it to 60 and
     * the countdown task lowers it by one per tick.
     */
    private int mLessTime = 60;
    private ScheduledExecutorService mCountDownService;
    private ScheduledFuture<?> scheduledFuture;
    /**
     * Read from the "noBackPress" extra in initParams; onBackPressed checks it.
     */
    private boolean mNoBackPress; // 返回键不终止此Activity
    /**
     * Chooses the login form: startLogin calls btnSmsLogin when it is true and btnAccountLogin
     * otherwise, and loginSuccess uses it to pick what to store.
     */
    private boolean isSmsLoginFlag = false;

    /**
     * 供外部调用的启动activity的方法
     */
    public static void startHetLoginActy(@NonNull Activity activity, @Nullable LaunchMode mode,
                                         @Nullable String param, int... requestCode) {
        // A null mode behaves like NORMAL, so callers may pass null.
        if (mode == null) mode = LaunchMode.NORMAL;
        switch (mode) {
            case NORMAL:
                startTargetActyWithoutAnim(activity, HetLoginActivity.class);
                break;
            case NORMAL_RESULT:
                // Result modes need at least one request code; with none the method throws rather
                // than starting the activity without a result.
                if (requestCode.length < 1) {
                    throw new IllegalArgumentException("the requestCode must be offered!");
                }
                startHetLoginOnActivityResult(activity, requestCode[0], null);
                break;
            case NORMAL_ANIM:
                // Copies requestCode into an array of at least five entries, with zeros for
                // missing ones, so indexes 0 to 4 can be read safely. Example: {7, a, b} becomes
                // {7, a, b, 0, 0}. Index 0 is the request code and 1 to 4 go to the animation
                // arguments.
                int[] codes = new int[requestCode.length >= 5 ? requestCode.length : 5];
                for (int i = 0; i < requestCode.length; i++) {
                    codes[i] = requestCode[i];
                }
                // This mode takes no result, so codes[0] is ignored and only indexes 1 to 4 are
                // passed on.
                startTargetActivityWithAnim(activity, HetLoginActivity.class, codes[1], codes[2],
                        codes[3], codes[4]);
                break;
            case NORMAL_ANIM_RESULT:
                codes = new int[requestCode.length >= 5 ? requestCode.length : 5];
                for (int i = 0; i < requestCode.length; i++) {
                    codes[i] = requestCode[i];
                }
                // Same padding as above; codes[0] is the request code, so omitting every value
                // starts for result with request code 0 and zero animation arguments.
                startTargetActyForResultWithAnim(activity, HetLoginActivity.class, codes[0], null,
                        codes[1], codes[2], codes[3], codes[4]);
                break;
            case ONE:
                // The ONE modes carry param under TAG, which initParams later puts into the
                // account field.
                Bundle bundle = new Bundle();
                bundle.putString(TAG, param);
                AppTools.startForwardActivity(activity, HetLoginActivity.class, bundle,
                        false);
                break;
            case ONE_RESULT:
                if (requestCode.length < 1) {
                    throw new IllegalArgumentException("the requestCode must be offered!");
                }
                bundle = new Bundle();
                bundle.putString(TAG, param);
                // Request code plus bundle, with all four animation arguments set to 0.
                startTargetActyForResultWithAnim(activity, HetLoginActivity.class, requestCode[0],
                        bundle, 0, 0, 0, 0);
                break;
            case ONE_ANIM:
               codes = new int[requestCode.length >= 5 ? requestCode.length : 5];
                for (int i = 0; i < requestCode.length; i++) {
                    codes[i] = requestCode[i];
                }
                bundle = new Bundle();
                bundle.putString(TAG, param);
                AppTools.startForwardActivity(activity, HetLoginActivity.class, bundle,
                        false, codes[1], codes[2]);
                break;
            case ONE_ANIM_RESULT:
                codes = new int[requestCode.length >= 5 ? requestCode.length : 5];
                for (int i = 0; i < requestCode.length; i++) {
                    codes[i] = requestCode[i];
                }
                bundle = new Bundle();
                bundle.putString(TAG, param);
                startTargetActyForResultWithAnim(activity, HetLoginActivity.class, codes[0],
                        bundle, codes[1], codes[2], codes[3], codes[4]);
                break;
            default:
                startTargetActyWithoutAnim(activity, HetLoginActivity.class);
                break;
        }
    }

    /**
     * 带参数携带跳转登录
     */
    public static void startHetLoginActivity(Context context, String name) {
        // Prefills the account field with name; CLEAR_TOP brings an existing login screen in the
        // task to the top instead of adding a second one.
        Bundle bundle = new Bundle();
        bundle.putString(TAG, name);
        Intent intent = new Intent(context, HetLoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Also sets the "isHideTopBar" extra, read by setTopBarBgWhite, and the "noBackPress" extra,
     * read in initParams to block the back key.
     */
    public static void startHetLoginActivity(Context context, String name, boolean isHideTobBar, boolean noBackPress) {
        Bundle bundle = new Bundle();
        bundle.putString(TAG, name);
        Intent intent = new Intent(context, HetLoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtras(bundle);
        intent.putExtra("isHideTopBar", isHideTobBar);
        intent.putExtra("noBackPress", noBackPress);
        context.startActivity(intent);
    }

    /**
     * 启动登陆并接收结果的方法
     *
     * @param activity
     * @param requestCode
     * @param bundle      可用来传递登录界面初始参数
     */
    public static void startHetLoginOnActivityResult(@NonNull Activity activity, int requestCode, @Nullable Bundle bundle) {
        // Any bundle entries become extras, so a string under TAG prefills the account just as in
        // the other starters.
        Intent intent = new Intent(activity, HetLoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    public enum LaunchMode {
        /**
         * 用来接收某些常用的界面启动方式
         */
        NORMAL, NORMAL_RESULT, NORMAL_ANIM, NORMAL_ANIM_RESULT, ONE, ONE_RESULT, ONE_ANIM, ONE_ANIM_RESULT
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_login_main;
    }

    @Override
    public void initView() {
        super.initView();
        // Builds the top bar before the views below are looked up; it only touches tophead, so
        // this order is not forced by the fields assigned later.
        setTopBarBgWhite();
        mEdtInputPhoneLogin = (CommonEditText) findViewById(R.id.edt_input_phone_login);
        mEdtInputPassLogin = (CommonEditText) findViewById(R.id.edt_input_pass_login);
        edtInputSmsPhone = (CommonEditText) findViewById(R.id.et_sms_register_account);
        edtInputCodeLogin = (CommonEditText) findViewById(R.id.et_sms_very_code);
        mTvRegister = (TextView) findViewById(R.id.tv_register);
        mTvFindpass = (TextView) findViewById(R.id.tv_findpass);
        tvLoginTitle = (TextView) findViewById(R.id.tvLoginTitle);
        tvAccountLogin = (TextView) findViewById(R.id.tv_title_account_login);
        tvSmsLogin = (TextView) findViewById(R.id.tv_title_sms_login);
        mTvSendCode = (TextView) findViewById(R.id.tv_sms_send_code);
        tvSmsRegisterRead = (TextView) findViewById(R.id.tvSmsRegisterRead);
        mBtnLogin = (Button) findViewById(R.id.btn_login);
        llSmsLogin = (LinearLayout) findViewById(R.id.ll_sms_login);
        llAccountLogin = (LinearLayout) findViewById(R.id.ll_account_login);
        llAccountSmsLoginTitle = (LinearLayout) findViewById(R.id.ll_account_ams_login_title);
        mLlThirdlogin = (RelativeLayout) findView(R.id.rl_third_login);
        rlRegister = (RelativeLayout) findViewById(R.id.rl_account_login);

        /** 第三方登陆 **/
        mIvThirdImageQQ = (ImageView) findViewById(R.id.iv_third_qq);
        mIvThirdImageWx = (ImageView) findViewById(R.id.iv_third_wx);
        mIvThirdImageWb = (ImageView) findViewById(R.id.iv_third_wb);
        mThirdLineOne = findViewById(R.id.v_third_line_one);
        mThirdLineTwo = findViewById(R.id.v_third_line_two);

        cbShowpassword = (CheckBox) findViewById(R.id.cb_showpassword);
        cbShowpassword.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Changing the input type can move the cursor, so its position is saved here and
            // restored after the switch; otherwise toggling visibility could jump the cursor while
            // typing.
            mCurrentCursorIndex = mEdtInputPassLogin.getSelectionStart();
            if (isChecked) {
                // 显示密码
                mEdtInputPassLogin.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            } else {
                // 隐藏密码
                mEdtInputPassLogin.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            mEdtInputPassLogin.setSelection(mCurrentCursorIndex);//定位游标
        });

        setOnClickListener(mTvFindpass, mTvRegister, mBtnLogin, mIvThirdImageQQ, mIvThirdImageWx,
                mIvThirdImageWb, tvSmsLogin, tvAccountLogin, mTvSendCode);

        // Both flags come from SharedPreferences and default to false. The branches below set the
        // account hint, the keyboard type and the register/find indexes from them; with neither
        // flag the screen falls back to phone-only input.
        isSupportPhone = SharePreferencesUtil.getBoolean(this, "userPhone");
        isSupportEmail = SharePreferencesUtil.getBoolean(this, "userEmail");

        // With both phone and email allowed, the input type is left unchanged, so letters can
        // still be typed for an email address.
        if (isSupportPhone && isSupportEmail) {
            mEdtInputPhoneLogin.setHint(mContext.getResources().getString(
                    R.string.login_input_phone_email));
            reg_index = 1;
            find_index = 3;
        } else if (isSupportPhone) {
            mEdtInputPhoneLogin.setHint(mContext.getResources().getString(
                    R.string.login_input_phone));
            mEdtInputPhoneLogin.setInputType(InputType.TYPE_CLASS_PHONE);
            reg_index = 1;
            find_index = 3;
        } else if (isSupportEmail) {
            mEdtInputPhoneLogin.setHint(mContext.getResources().getString(
                    R.string.login_input_email));
            reg_index = 2;
            find_index = 4;
        } else {
            mEdtInputPhoneLogin.setHint(mContext.getResources().getString(
                    R.string.login_input_phone));
            mEdtInputPhoneLogin.setInputType(InputType.TYPE_CLASS_PHONE);
            reg_index = 1;
            find_index = 3;
        }
        // Prefills the account saved by a past successful login; loginSuccess writes this key.
        if (!StringUtils.isBlank(SharePreferencesUtil.getString(mContext, "loginAccount"))) {
            mEdtInputPhoneLogin.setText(SharePreferencesUtil.getString(mContext, "loginAccount"));
        }


        /** 根据SDK使用者配置的第三方登录跟新UI */
        if (SharePreferencesUtil.getBoolean(this, "useThirdAccount")) {
            /** 初始化第三方登录控件 */
            mLlThirdlogin.setVisibility(View.VISIBLE);
        } else {
            mLlThirdlogin.setVisibility(View.GONE);
        }
        /** 根据sharepreference的值决定是否支持短信登录 */
        initSmsLogin();
        // Runs after the third-party container's visibility is set from "useThirdAccount", so it
        // can still hide the whole row when no platform is enabled.
        initThirdLoginView();
        setSmsRegisterRead();
        //获取用户信息
        HetUserManager.getInstance().getUserBeans();
    }

    /**
     * Chooses between one plain title and the account/SMS tab row from the "userAccountAndSmsCode"
     * flag. Both branches open on the account form with the SMS form hidden; smsLogin and
     * accountLogin switch between them later.
     */
    private void initSmsLogin() {
        isSupportSmsLogin = SharePreferencesUtil.getBoolean(this, "userAccountAndSmsCode");
        if (isSupportSmsLogin) {
            if (tvLoginTitle != null)
                tvLoginTitle.setVisibility(View.GONE);
            if (llAccountSmsLoginTitle != null)
                llAccountSmsLoginTitle.setVisibility(View.VISIBLE);
            if (llSmsLogin != null)
                llSmsLogin.setVisibility(View.GONE);
            if (llAccountLogin != null)
                llAccountLogin.setVisibility(View.VISIBLE);
        } else {
            if (tvLoginTitle != null)
                tvLoginTitle.setVisibility(View.VISIBLE);
            if (llAccountSmsLoginTitle != null)
                llAccountSmsLoginTitle.setVisibility(View.GONE);
            if (llSmsLogin != null)
                llSmsLogin.setVisibility(View.GONE);
            if (llAccountLogin != null)
                llAccountLogin.setVisibility(View.VISIBLE);
        }
        // Recolors the send-code button as the phone number is typed: the usable color once the
        // text is a valid phone number, the disabled color otherwise. The button text stays the
        // same because the message is empty.
        edtInputSmsPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mAccount = edtInputSmsPhone.getText().toString();
                if (HetLoginSDKStringUtils.isPhoneNum(mAccount)) {
                    changeSendCode(1, "");
                } else {
                    changeSendCode(0, "");
                }
            }
        });
    }

    /**
     * 初始化数据
     */
    @Override
    public void initParams() {
        // Builds the Weibo AuthInfo from the shared ThirdPlatformKey values and SCOPE, and gives
        // its SsoHandler to SinaWeiboLogin. onActivityResult feeds this same handler the
        // authorization result.
        mThirdKeyConstant = ThirdPlatformKey.getInstance();
        mSinaAuthInfo = new AuthInfo(mContext, mThirdKeyConstant.getSinaAppKey(),
                mThirdKeyConstant.getSinaDirectUrl(), SCOPE);
        mSinaSsoHandler = new SsoHandler((Activity) mContext, mSinaAuthInfo);
        mSinaLogin = new SinaWeiboLogin(this, "");
        mQQLogin = new QQLogin(this);
        mSinaLogin.setSinaSsoHandler(mSinaSsoHandler);

        // One thread is enough: the countdown is the only task, and startCountDown cancels an
        // earlier run before scheduling a new one.
        if (mCountDownService == null)
            mCountDownService = Executors.newScheduledThreadPool(1);

        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // An account passed by a starter overrides the one initView restored from
                // preferences, because this runs afterwards.
                String phone = bundle.getString(TAG);
                if (!TextUtils.isEmpty(phone)) {
                    mEdtInputPhoneLogin.setText(phone);
                }
            }
            mNoBackPress = intent.getBooleanExtra("noBackPress", false);
        }
        // A phone regex saved from a past checkPhone reply is applied to the shared Validator
        // before the new request, so phone checks work while the request is pending.
        mSavedPhoneRegex = SharePreferencesUtil.getString(mContext, "SavedPhoneRegex");
        if (!TextUtils.isEmpty(mSavedPhoneRegex))
            Validator.REGEX_MOBILE = mSavedPhoneRegex;
        mPresenter.checkPhone();
    }


    /**
     * 第三方登录回调方法
     */
    @Override
    public void isFirstLogin(HetThirdLoginInfo hetThirdLoginInfo) {
        // Closes the loading dialog opened in onClick; the flag is set before startBind so
        // thirdLoginSuccess sees the right value.
        hideLoadingDialog();
        if (hetThirdLoginInfo != null) {
            isFirstThirdLogin = true;
            mPresenter.startBind(hetThirdLoginInfo);
        }
    }

    @Override
    public void notFirstLogin(HetThirdLoginInfo hetThirdLoginInfo) {
        hideLoadingDialog();
        if (hetThirdLoginInfo != null) {
            isFirstThirdLogin = false;
            mPresenter.startBind(hetThirdLoginInfo);
        }
    }

    @Override
    public void queryError(int code, String des) {
        hideLoadingDialog();
        // Only messages containing the "not installed" string become a toast; any failure still
        // sets result code 202 and posts "login_fail" with the description.
        if (des != null && des.contains(getString(R.string.not_installed))) {
            CommonToast.showToast(mContext, des);
        }
        setResult(202);
        mPresenter.mRxManage.post("login_fail", des);
    }

    @Override
    public void getThirdIdSuccess(String data, String thirdType) {
        hideLoadingDialog();
    }

    /**
     * 用户手机号密码登录回调方法
     */
    @Override
    public void loginSuccess(String mobile, String pwd) {
        setResult(201);
        finish();
    }

    @Override
    public void thirdLoginSuccess(HetUserInfoBean bean) {
        // A first third-party login opens the personal-info screen and leaves this one open; a
        // returning user gets result 201, the screen finishes, and "login_success" is posted with
        // the bean.
        if (isFirstThirdLogin) {
            SetPersonalInfoActivity.startSetPersonInfoActivity(mContext);
        } else {
            setResult(201);
            finish();
            mPresenter.mRxManage.post("login_success", bean);
        }
    }

    @Override
    public void thirdLoginFailure(int resCode, String msg) {
        CommonToast.showShortToast(this, msg);
    }

    /**
     * Shows only the third-party icons whose stored share model has login enabled, and hides the
     * dividers that would be left hanging. Two line views separate three icons: with one platform
     * missing, the first line goes for a missing QQ or WeChat and the second for a missing Weibo.
     * With one platform left, both lines and the other two icons go; with none, the whole row
     * goes; with all three, nothing changes.
     */
    private void initThirdLoginView() {
        List<Object> sdkAvilibModel = new ArrayList<>();
        WXShareModel wxShareModel = HetShareDBHelper.select(mContext, WXShareModel.class);
        SinaShareModel sinaShareModel = HetShareDBHelper.select(mContext, SinaShareModel.class);
        QQShareModel qqShareModel = HetShareDBHelper.select(mContext, QQShareModel.class);

        if (wxShareModel.isDoLogin()) {
            sdkAvilibModel.add(wxShareModel);
        }

        if (sinaShareModel.isDoLogin()) {
            sdkAvilibModel.add(sinaShareModel);
        }

        if (qqShareModel.isDoQQLogin()) {
            sdkAvilibModel.add(qqShareModel);
        }

        // The checks run in the order QQ, WeChat, Weibo; with two enabled exactly one is false, so
        // only one branch applies.
        if (sdkAvilibModel.size() == 2) {
            if (!qqShareModel.isDoQQLogin()) {
                mIvThirdImageQQ.setVisibility(View.GONE);
                mThirdLineOne.setVisibility(View.GONE);
            } else if (!wxShareModel.isDoLogin()) {
                mIvThirdImageWx.setVisibility(View.GONE);
                mThirdLineOne.setVisibility(View.GONE);
            } else if (!sinaShareModel.isDoLogin()) {
                mIvThirdImageWb.setVisibility(View.GONE);
                mThirdLineTwo.setVisibility(View.GONE);
            }
        } else if (sdkAvilibModel.size() == 1) {
            if (qqShareModel.isDoQQLogin()) {
                mIvThirdImageWx.setVisibility(View.GONE);
                mIvThirdImageWb.setVisibility(View.GONE);
                mThirdLineOne.setVisibility(View.GONE);
                mThirdLineTwo.setVisibility(View.GONE);
            } else if (wxShareModel.isDoLogin()) {
                mIvThirdImageQQ.setVisibility(View.GONE);
                mIvThirdImageWb.setVisibility(View.GONE);
                mThirdLineOne.setVisibility(View.GONE);
                mThirdLineTwo.setVisibility(View.GONE);
            } else if (sinaShareModel.isDoLogin()) {
                mIvThirdImageQQ.setVisibility(View.GONE);
                mIvThirdImageWx.setVisibility(View.GONE);
                mThirdLineOne.setVisibility(View.GONE);
                mThirdLineTwo.setVisibility(View.GONE);
            }
        } else if (sdkAvilibModel.size() == 0) {
            mLlThirdlogin.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps the newest intent, so later getIntent() calls, such as the isHideTopBar lookup in
        // setTopBarBgWhite, read its extras.
        setIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the code countdown, so no tick posts to the destroyed screen.
        if (scheduledFuture != null && !scheduledFuture.isCancelled()) {
            scheduledFuture.cancel(true);
        }
        if (mCountDownService != null) {
            mCountDownService.shutdownNow();
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.btn_login) {
            startLogin();
        } else if (id == R.id.tv_register) {
            HetRegisterFindPwdActivity.startRegisterFindPwdActivity(mContext, reg_index);
        } else if (id == R.id.tv_findpass) {
            String mLoginType = SharePreferencesUtil.getString(mContext,
                    "loginType");
            // loginSuccess stores "4" after a non-phone account login, so once it is seen,
            // find_index is 4 for this and every later tap on this screen.
            if (mLoginType != null && mLoginType.contains("4")) {
                find_index = 4;
            }
            HetRegisterFindPwdActivity.startRegisterFindPwdActivity(this, find_index);
        } else if (id == R.id.tv_title_account_login) {
            accountLogin();
        } else if (id == R.id.tv_title_sms_login) {
            smsLogin();
        } else if (id == R.id.iv_third_wx) {
            /**微信登录,回调方法会有3种调用, 1. isFirstLogin  2. notFirstLogin  3. queryError */
            showLoadingDialog(getString(R.string.common_third_wx_logining));
            // The result comes back through isFirstLogin, notFirstLogin or queryError, and each of
            // them closes the loading dialog shown just before.
            WeiXinLogin.getInstance().startWeixinLogin(this, this);
        } else if (id == R.id.iv_third_wb) {
            /** 新浪微博登录,回到方法同微信, 但微博sdk 已在 authorizeCallBack 回调里做好处理,  */
            showLoadingDialog(getString(R.string.common_third_sina_logining));
            mSinaLogin.startSinaWeiboLogin(this);
        } else if (id == R.id.iv_third_qq) {
            /** QQ登录,回到方法同微信, 但QQsdk 已在 onActivityResult 回调里做好处理 */
            showLoadingDialog(getString(R.string.common_third_qq_logining));
            // QQ answers through onActivityResult, which forwards the result to mQQLogin.
            mQQLogin.startQQLogin(this, false);
        } else if (id == R.id.tv_sms_send_code) {
            sendVeryCode();
        }
    }

    /**
     * 账号密码登录
     */
    private void accountLogin() {
        // Switching to the account form restores the saved account, or clears the field when none
        // is stored, and shows the register row again.
        if (isSmsLoginFlag)
            isSmsLoginFlag = false;
        if (llAccountLogin != null)
            llAccountLogin.setVisibility(View.VISIBLE);
        if (llSmsLogin != null)
            llSmsLogin.setVisibility(View.GONE);
        if (tvAccountLogin != null)
            tvAccountLogin.setTextColor(getResources().getColor(R.color.color1));
        if (tvSmsLogin != null)
            tvSmsLogin.setTextColor(getResources().getColor(R.color.color_register_tips));
        if (rlRegister != null)
            rlRegister.setVisibility(View.VISIBLE);
        String loginAccount = SharePreferencesUtil.getString(mContext,
                "loginAccount");
        if (TextUtils.isEmpty(loginAccount)) {
            mEdtInputPhoneLogin.setText(null);
        } else {
            mEdtInputPhoneLogin.setText(loginAccount);
        }
    }

    /**
     * 短信快速登录
     */
    private void smsLogin() {
        if (!isSmsLoginFlag)
            isSmsLoginFlag = true;
        if (llAccountLogin != null)
            llAccountLogin.setVisibility(View.GONE);
        if (llSmsLogin != null)
            llSmsLogin.setVisibility(View.VISIBLE);
        if (tvAccountLogin != null)
            tvAccountLogin.setTextColor(getResources().getColor(R.color.color_register_tips));
        if (tvSmsLogin != null)
            tvSmsLogin.setTextColor(getResources().getColor(R.color.color1));
        if (rlRegister != null)
            rlRegister.setVisibility(View.GONE);
        if (edtInputSmsPhone != null) {
            String loginAccount = SharePreferencesUtil.getString(mContext,
                    "loginAccount");
            // The SMS field takes the saved account only when it is a phone number, so a saved
            // email is not shown here; the code field is always cleared.
            if (TextUtils.isEmpty(loginAccount) || !HetLoginSDKStringUtils.isPhoneNum(loginAccount)) {
                edtInputSmsPhone.setText(null);
            } else {
                edtInputSmsPhone.setText(loginAccount);
            }
        }
        if (edtInputCodeLogin != null) {
            edtInputCodeLogin.setText(null);
        }
    }

    /**
     * 登录按钮的点击事件
     */
    private void startLogin() {
        // Does nothing while LoginApi reports a logged-in state, so a second login cannot start on
        // top of a live session.
        if (!LoginApi.isLogin()) {
            if (isSmsLoginFlag){
                btnSmsLogin();
            }else {
                btnAccountLogin();
            }
        }
    }

    /**
     * 点击登录的策略处理
     */
    private void btnAccountLogin() {
        // Checks run in order and stop at the first failure: both empty, account empty, password
        // empty, shorter than 6 characters, not 6 to 20 letters or digits, then an account that is
        // neither phone nor email. Example: "abc12" fails the length check, and "abc12!" fails the
        // pattern check.
        mAccount = mEdtInputPhoneLogin.getText().toString().trim();
        String password = mEdtInputPassLogin.getText().toString().trim();
        if (TextUtils.isEmpty(mAccount) && TextUtils.isEmpty(password)) {
            tips(getString(R.string.login_account_pwd_not_null));
            return;
        } else if (TextUtils.isEmpty(mAccount)) {
            tips(getString(R.string.login_account_not_null));
            return;
        } else if (TextUtils.isEmpty(password)) {
            tips(getString(R.string.login_input_pwd));
            return;
        } else if (password.length() < 6) {
            tips(getString(R.string.common_login_pwd_fail));
            return;
        } else if (!password.matches("[a-zA-Z0-9]{6,20}")) {
            CommonToast.showShortToast(mContext, getResources().getString(R.string.login_pwd_format_error));
            return;
        } else if (!HetLoginSDKStringUtils.isPhoneNum(mAccount)
                && !HetLoginSDKStringUtils.isEmail(mAccount)) {
            tips(getString(R.string.login_account_format_error));
            return;
        }
        // Kept for loginFailure and loginSuccess, which use it to fill in the error text and to
        // store loginType "3" or "4".
        isMobileAccount = HetLoginSDKStringUtils.isPhoneNum(mAccount) ? true : false;
        // The fast-click guard runs only after validation passes. The button is then disabled
        // until loginSuccess or loginFailure enables it again.
        if (!FastClickUtils.isClickAvailable()) return;
        mBtnLogin.setClickable(false);
        mPresenter.login(getResources().getString(R.string.login_prompt_logining), mAccount, password);
    }

    /**
     * 点击登录的策略处理
     */
    private void btnSmsLogin() {
        if (edtInputCodeLogin != null)
            edtInputCodeLogin.requestFocus();
        mAccount = edtInputSmsPhone.getText().toString().trim();
        String password = edtInputCodeLogin.getText().toString().trim();
        // An empty phone with a code typed fails the phone-format check, not an emptiness message;
        // only when both are empty is the combined message shown.
        if (TextUtils.isEmpty(mAccount) && TextUtils.isEmpty(password)) {
            tips(getString(R.string.login_account_code_not_null));
            return;
        } else if (!HetLoginSDKStringUtils.isPhoneNum(mAccount)) {
            CommonToast.showShortToast(mContext, getResources().getString(R.string.login_phone_format_error));
            return;
        } else if (TextUtils.isEmpty(password)) {
            CommonToast.showShortToast(mContext, getResources().getString(R.string.login_verycode_nonnull));
            return;
        }
        isMobileAccount = HetLoginSDKStringUtils.isPhoneNum(mAccount) ? true : false;
        if (!FastClickUtils.isClickAvailable()) return;
        mBtnLogin.setClickable(false);
        mPresenter.loginByMobilePhone(getResources().getString(R.string.login_prompt_logining), mAccount, password);
    }
    /**
     * 登录验证成功的回调方法
     */
    @Override
    public void loginSuccess(HetUserInfoBean userBeans) {
        // An SMS login stores loginType "5"; a user whose getIsSetPwd is "0" is sent to set a
        // password, and the screen finishes without setting a result or posting "login_success".
        if (isSmsLoginFlag){
            SharePreferencesUtil.putString(mContext, "loginAccount", mAccount);
            SharePreferencesUtil.putString(mContext, "loginType", "5");
            if (userBeans.getIsSetPwd().equals("0")) {
                SetSmsPwdActivity.startSetSmsPwdActivity(mContext, true);
                finish();
            } else {
                showToast(R.string.login_success);
                setResult(RESULT_OK);
                finish();
                // The first-login flag comes from TokenManager and is copied onto the bean before
                // it is broadcast.
                userBeans.setFirstLogin(TokenManager.getInstance().isFistLogin());
                RxManage.getInstance().post("login_success", userBeans);
            }
        }else {
            showToast(R.string.login_success);
            SharePreferencesUtil.putString(mContext, "loginAccount", mAccount);
            SharePreferencesUtil.putBoolean(mContext, "isThirdLogin", false);
            SharePreferencesUtil.putString(mContext, "loginType", isMobileAccount ? "3" : "4");
            setResult(RESULT_OK);
            finish();
            userBeans.setFirstLogin(TokenManager.getInstance().isFistLogin());
            RxManage.getInstance().post("login_success", userBeans);
        }
        // Runs after finish() too, leaving the button clickable on every success path.
        mBtnLogin.setClickable(true);
    }

    /**
     * 登录失败的回调处理
     *
     * @param errorCode
     */
    @Override
    public void loginFailure(int errorCode, String msg) {
        mBtnLogin.setClickable(true);
        if (errorCode == 100021001) {
            msg = mContext.getString(R.string.login_error_code_100021001);
            if (isMobileAccount) {
                msg = msg.replace("**", getString(R.string.login_func_mobile))
                        .replace("##", mAccount);
            } else {
                msg = msg.replace("**", getString(R.string.login_func_email))
                        .replace("##", mAccount);
            }
        } else if (errorCode == 100021500) {
            msg = mContext.getString(R.string.login_error_code_100021500);
        } else if (errorCode == 100021104) {
            msg = mContext.getString(R.string.login_error_code_100021104);
        } else if (errorCode == 100021103) {
            msg = mContext.getString(R.string.login_error_code_100021103);
        } else if (errorCode == 100010100) {
            msg = mContext.getString(R.string.login_error_code_100010100);
        } else if (errorCode == 100021304) {
            msg = getString(R.string.login_error_code_100021304);
        }
        // No toast when both the local and the server message are empty.
        if (!TextUtils.isEmpty(msg))
            showToast(msg);
    }

    @Override
    public void getPhoneRegexSuccess(String data) {
        // A new non-empty regex replaces the shared Validator pattern and is saved, so the next
        // launch applies it in initParams; an empty or unchanged reply leaves both as they are.
        if (!TextUtils.isEmpty(data) && !data.equals(mSavedPhoneRegex)) {
            Validator.REGEX_MOBILE = data;
            SharePreferencesUtil.putString(mContext, "SavedPhoneRegex", data);
        }
    }

    /**
     * 发送验证码成功
     */
    @Override
    public void smsGetCodeSuccess(String data) {
        // Focus moves to the code field, and the countdown restarts from 60 even when one is
        // already running.
        edtInputCodeLogin.requestFocus();
        mLessTime = 60;
        startCountDown();
    }

    /**
     * 发送验证码失败
     */
    @Override
    public void smsGetCodeFailure(int errorCode, String errorMsg) {
        if (!TextUtils.isEmpty(errorMsg)) {
            tips(errorMsg);
        }
    }

    // 启动后台线程递减计数器
    private void startCountDown() {
        if (mCountDownService != null) {
            // Cancels an earlier countdown first, so two tasks never lower mLessTime together.
            if (scheduledFuture != null) {
                scheduledFuture.cancel(true);
            }
            /**
             * 延迟0ms后，开始执行，每隔1000ms执行一次 ，时间单位
             */
            scheduledFuture = mCountDownService.scheduleAtFixedRate(
                    new CountDownTimeRunnable(), 0, 1, TimeUnit.SECONDS);
        }
    }

    // 后台线程递减计数器
    class CountDownTimeRunnable implements Runnable {
        /**
         * Runs on the scheduler thread, not the UI thread, so views are only touched inside
         * runOnUiThread. Trace: the first tick, with no delay, takes 60 to 59 and shows 59; after
         * 60 ticks the value is 0, and the next tick shows the resend text and cancels itself.
         */
        @Override
        public void run() {
            isWaiting = true;
            // The shown number is read inside the UI-thread block, and "XX" in the sent-code
            // string is replaced with it.
            if (mLessTime > 0) {
                mLessTime--;
                runOnUiThread(() -> {
                    String text = getString(R.string.login_already_sent)
                            .replace("XX", String.valueOf(mLessTime));
                    changeSendCode(2, text);
                });
            } else if (mLessTime == 0) {
                runOnUiThread(() -> {
                    isWaiting = false;
                    changeSendCode(2, getResources().getString(R.string.login_func_resend));
                });
                // Cancelling from inside the task stops further ticks; isWaiting is cleared on the
                // UI thread together with the resend text.
                try {
                    scheduledFuture.cancel(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * State 1 applies the usable color, 0 the disabled color, and any other value, 2 here, changes
     * neither. The text changes only when msg is non-empty.
     */
    private void changeSendCode(int state, String msg) {
        if (state == 1){
            mTvSendCode.setTextColor(ContextCompat.getColor(mContext,
                    R.color.common_login_tip_text));
        }else if (state == 0){
            mTvSendCode.setTextColor(ContextCompat.getColor(mContext,
                    R.color.common_login_text_unusable));
        }
        if (!TextUtils.isEmpty(msg)) {
            mTvSendCode.setText(msg);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to both the QQ login and the Weibo SSO handler; each
        // decides whether the request code is its own.
        mQQLogin.onActivityResult(requestCode, resultCode, data);
        if (mSinaSsoHandler != null) {
            mSinaSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * 把标题设为白色
     */
    @Override
    protected void setTopBarBgWhite() {
        if (tophead != null) {
            tophead.setBackground(ContextCompat.getColor(mContext,
                    R.color.common_login_topbar_background));
            tophead.setTitleColor(ContextCompat.getColor(mContext,
                    R.color.common_login_topbar_text));
            tophead.setTitle("");
            // The top bar is hidden if either the launch extra or the stored "isHideTopBar"
            // preference asks for it. INVISIBLE keeps the bar's space in the layout; otherwise the
            // back arrow finishes the screen.
            boolean isHideTopBar = getIntent().getBooleanExtra("isHideTopBar", false);
            boolean isTopBarExit = SharePreferencesUtil.getBoolean(this, "isHideTopBar");
            if (isHideTopBar || isTopBarExit) {
                tophead.HideLeftImage();
                tophead.setVisibility(View.INVISIBLE);
            } else {
                tophead.setUpNavigate(R.drawable.login_topbar_back, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
            }
        }
    }

    /**
     * The phone is not trimmed here, unlike in btnSmsLogin, and a valid number requests a code
     * only while no countdown is running.
     */
    private void sendVeryCode() {
        mAccount = edtInputSmsPhone.getText().toString();
        if (TextUtils.isEmpty(mAccount)) {
            CommonToast.showShortToast(mContext, getResources().getString(R.string.login_phone_nonnull));
            return;
        }else if (!HetLoginSDKStringUtils.isPhoneNum(mAccount)) {
            CommonToast.showShortToast(mContext, getResources().getString(R.string.login_phone_format_error));
            return;
        }
        if (!isWaiting) {
            mPresenter.getVeriCode(mAccount);
        }
    }

    /**
     * 设置服务条款
     */
    private void setSmsRegisterRead() {
        // Makes the last four characters of the agreement text a link that opens
        // UserWebViewActivity in the link color. Example: a 20-character string gets a span from
        // 16 to 20; LinkMovementMethod makes the span respond to taps.
        String smsRregisterRead = getResources().getString(R.string.login_sms_read_agree);
        SpannableString spannableString = new SpannableString(smsRregisterRead);
        ClickableSpan clickableSpan = new ClickableSpan() {

            @Override
            public void onClick(View view) {
                UserWebViewActivity.startWebViewActivity(mContext);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(mContext.getResources().getColor(R.color.common_login_link_text));
            }
        };
        spannableString.setSpan(clickableSpan,
                smsRregisterRead.length() - 4,
                smsRregisterRead.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvSmsRegisterRead.setText(spannableString);
        tvSmsRegisterRead.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void finish() {
        // Only the first call finishes the screen and posts HET_LOGIN_EXIT; a repeat call while
        // the screen is already finishing does nothing, so the event is posted once.
        if (!isFinishing()) {
            super.finish();
            RxManage.getInstance().post(HET_LOGIN_EXIT, "");
        }
    }

    @Override
    public void onBackPressed() {
        // With noBackPress set, the back key is ignored, so this screen can only close through a
        // login path, queryError or the top bar.
        if (!mNoBackPress) {
            super.onBackPressed();
        }
    }
}
