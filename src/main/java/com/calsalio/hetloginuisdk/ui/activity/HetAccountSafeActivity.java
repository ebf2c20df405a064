/*
 * Shows the signed-in user's account security screen, with rows for user name, bound phone, bound
 * email and setting or changing the password. Each onResume fetches the bound-account list and the
 * user profile from the server. freshBindUI and getUserMess then redraw the rows, and freshBindUI
 * writes the "is_bind_before", "is_bind_mobile" and "is_bind_email" flags to shared preferences.
 * Clicks read "is_bind_before" and the cached mUserInfoBean to pick the next screen, so routing is
 * only current once both requests have returned. HetLoginUIManager's SafeActivityParam can hide
 * the phone and email rows.
 */
package com.calsalio.hetloginuisdk.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;

import com.calsalio.basic.data.http.retrofit2.exception.ApiException;
import com.calsalio.basic.utils.SharePreferencesUtil;
import com.calsalio.hetloginbizsdk.api.common.HetLoginCommApi;
import com.calsalio.hetloginbizsdk.api.login.LoginApi;
import com.calsalio.hetloginbizsdk.bean.AccountsBindedBean;
import com.calsalio.hetloginbizsdk.bean.HetUserInfoBean;
import com.calsalio.hetloginbizsdk.manager.HetUserManager;
import com.calsalio.hetloginuisdk.R;
import com.calsalio.hetloginuisdk.base.GeneralBaseActivity;
import com.calsalio.hetloginuisdk.manager.HetLoginUIManager;
import com.calsalio.hetloginuisdk.model.SafeActivityParam;
import com.calsalio.ui.sdk.ItemView;

import java.util.List;

/**
 * <pre>
 *     desc   : 账户安全界面
 * </pre>
 */
public class HetAccountSafeActivity extends GeneralBaseActivity {
    public final static String TAG = "HetAccountSafeActivity";

    /**
     * Matched against AccountsBindedBean.getType() in freshBindUI; these are not the codes that
     * onClick passes to the bind screens.
     */
    private final int BINDTYPE_MOBILE = 6;//绑定类型为手机
    private final int BINDTYPE_EMAIL = 7;//绑定类型为邮箱

    private ItemView mAccountNameItemView;
    private ItemView mMobileItemView;
    private ItemView mEmailItemView;
    private ItemView mChangePwdItemView;

    /**
     * Holds the raw bound phone or the "unbind" text from getBindInfo; masking is applied only to
     * the copy shown in the row.
     */
    private String mBindMobileAccount;
    private String mBindEmailAccount;
    /**
     * Starts as the locally cached user model and is replaced by each successful server fetch;
     * onClick ignores taps that need it while it is null.
     */
    private HetUserInfoBean mUserInfoBean;


    public static void startHetAccountSafeActivity(Activity activity) {
        // A caller that is not logged in is sent to the login screen instead, so this screen is
        // only opened with a session.
        if (!LoginApi.isLogin()) {
            HetLoginActivity.startHetLoginActivity(activity,null);
        } else {
            Intent intent = new Intent(activity, HetAccountSafeActivity.class);
            // CLEAR_TOP reuses an existing instance in the task by finishing the activities above
            // it, rather than stacking a second copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_account_safe;
    }

    @Override
    public void initView() {


        super.initView();
        setTopBarBgWhite();

        setTopTitle(getString(R.string.login_title_account_safe));

        mAccountNameItemView = (ItemView) findViewById(R.id.account_name);
        mMobileItemView = (ItemView) findViewById(R.id.account_safe_mobile);
        mEmailItemView = (ItemView) findViewById(R.id.accountsafe_email);
        mChangePwdItemView = (ItemView) findViewById(R.id.accountsafe_changepwd);

        setOnClickListeners(mAccountNameItemView,
                mMobileItemView,
                mEmailItemView,
                mChangePwdItemView);

        //需要隐藏的item
        SafeActivityParam safeActivityParam = HetLoginUIManager.getInstance().getSafeActivityParam();
        // With no SafeActivityParam configured, both rows keep the visibility set by the layout.
        if (safeActivityParam != null) {
            mMobileItemView.setVisibility(safeActivityParam.isHidePhone() ? View.GONE : View.VISIBLE);

            mEmailItemView.setVisibility(safeActivityParam.isHideEmail() ? View.GONE : View.VISIBLE);

        }
    }

    @Override
    public void initParams() {
        // Fills the rows from the cached user at once; onResume's getUserMess later overwrites
        // them with server data.
        mUserInfoBean = HetUserManager.getInstance().getUserModel();

        if (null != mUserInfoBean) {

            mAccountNameItemView.setRightText(TextUtils.isEmpty(mUserInfoBean.getUserName()) ? "" : mUserInfoBean.getUserName());
            //是否设置过密码
            if ("0".equals(mUserInfoBean.getIsSetPwd())) {
                mChangePwdItemView.setLeftText(getString(R.string.login_title_set_password));

            } else {
                mChangePwdItemView.setLeftText(getString(R.string.login_title_change_password));

            }


        }

    }

    /**
     * 获取用户信息用于判断用户修改
     */
    private void getUserMess() {
        HetLoginCommApi loginCommApi = new HetLoginCommApi(this);
        loginCommApi.getUserInfo()
                .subscribe(result -> {
                    // A non-ok result or null data leaves the rows as they were and shows nothing;
                    // only a thrown error reaches the tips toast.
                    if (result.isOk()) {
                        mUserInfoBean = result.getData();
                        if (mUserInfoBean != null) {
                            mAccountNameItemView.setRightText(TextUtils.isEmpty(mUserInfoBean.getUserName()) ? "" : mUserInfoBean.getUserName());
                            //是否设置过密码
                            if ("0".equals(mUserInfoBean.getIsSetPwd())) {
                                mChangePwdItemView.setLeftText(getString(R.string.login_title_set_password));

                            } else {
                                mChangePwdItemView.setLeftText(getString(R.string.login_title_change_password));

                            }
                        }
                    }
                }, throwable -> {
                    tips(throwable.getMessage());
                });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Both requests run again whenever the screen returns from the bind, set-password or
        // change-password screens, so changes made there appear. Their callbacks may arrive in
        // either order.
        getBindList();
        getUserMess();
    }


    @Override
    public void onClick(View view) {
        super.onClick(view);
        //绑定手机
        if (view.getId() == R.id.account_safe_mobile) {

            // This flag is written only by freshBindUI, so its value comes from the last
            // bound-list response, possibly from an earlier visit.
            Boolean is_bind_before = SharePreferencesUtil.getBoolean(mContext, "is_bind_before");//判断用户是否有绑定手机号或邮箱
            if (is_bind_before) {//已绑定
                //验证用户是否设置有密码
                if (mUserInfoBean == null) return; // not loaded yet; onResume's getUserMess fills it
                // Bound with no password goes to the bind screen, and bound with a password goes
                // to SetPwdActivity. The unbound case below also uses the bind screen, so only
                // "bound and has password" differs. The phone row always passes 7.
                if ("0".equals(mUserInfoBean.getIsSetPwd())) {//没设置密码
                    BindAccountActivity.startBindAccountActivity(this, 7);
                } else {//设置了密码
                    //修改绑定手机
                    SetPwdActivity.startSetPwdActivity(this, null, null, 7);
                }
            } else {//未绑定
                BindAccountActivity.startBindAccountActivity(this, 7);
            }

        } else if (view.getId() == R.id.accountsafe_email) { //绑定邮箱
            //判断用户是否有绑定手机号或邮箱
            Boolean is_bind_before = SharePreferencesUtil.getBoolean(mContext, "is_bind_before");
            if (is_bind_before) {//已绑定
                //验证用户是否设置有密码
                if (mUserInfoBean == null) return; // not loaded yet; onResume's getUserMess fills it
                // Same routing as the phone row, but every path passes 8.
                if ("0".equals(mUserInfoBean.getIsSetPwd())) {//没设置密码
                    BindAccountActivity.startBindAccountActivity(this, 8);
                } else {//设置了密码
                    //修改绑定邮箱
                    SetPwdActivity.startSetPwdActivity(this, null, null, 8);
                }
            } else {//未绑定
                BindAccountActivity.startBindAccountActivity(this, 8);
            }

        } else if (view.getId() == R.id.accountsafe_changepwd) {//修改密码
            //判断用户是否设置有密码
            if (mUserInfoBean == null) return;
            // A user without a password sets one through the SMS flow; everyone else goes to the
            // change-password screen.
            if ("0".equals(mUserInfoBean.getIsSetPwd())) {//没设置密码
                //设置手机短信 修改密码
                SetSmsPwdActivity.startSetSmsPwdActivity(this,false);
            } else {//设置了密码
                ChangePwdActivity.startChangePwdActivity(this);
            }
        }
    }

    /**
     * 验证是否绑定手机号或邮箱
     */
    private void getBindList() {
        HetLoginCommApi loginCommApi = new HetLoginCommApi(this);
        // An empty string is passed as the first argument. A failed result or null data leaves the
        // rows untouched.
        loginCommApi.listBinded("")
                .subscribe(result -> {
                    if (result.isOk() && result.getData() != null) {
                        freshBindUI(result.getData());
                    }
                }, throwable -> {
                    // Only ApiException errors are shown; other failures, such as network
                    // exceptions, are dropped silently.
                    if (throwable instanceof ApiException) {
                        showToast(throwable.getMessage());
                    }
                });

    }

    /**
     * 刷新绑定手机，邮箱 UI
     */
    private void freshBindUI(List<AccountsBindedBean> list) {
        // Resets both rows to "unbind" and shows the password row before applying the list, so an
        // account removed on the server no longer shows its old value.
        mMobileItemView.setRightText(getResources().getString(R.string.login_func_unbind));
        mEmailItemView.setRightText(getResources().getString(R.string.login_func_unbind));
        mChangePwdItemView.setVisibility(View.VISIBLE);
        // A non-empty list sets is_bind_before and clears both per-type flags, then sets a
        // per-type flag for each matching entry. An empty list hides the password row and leaves
        // the per-type flags as they were.
        if (list != null && list.size() > 0) {
            SharePreferencesUtil.putBoolean(HetAccountSafeActivity.this, "is_bind_before", true);
            SharePreferencesUtil.putBoolean(HetAccountSafeActivity.this, "is_bind_mobile", false);
            SharePreferencesUtil.putBoolean(HetAccountSafeActivity.this, "is_bind_email", false);
            String mMobile = "";
            for (AccountsBindedBean bean : list) {
                int type = bean.getType();
                String account = bean.getName();
                //绑定手机（type：6）
                if (type == BINDTYPE_MOBILE) {
                    SharePreferencesUtil.putBoolean(HetAccountSafeActivity.this, "is_bind_mobile", true);

                    mBindMobileAccount = getBindInfo(account);
                    //隐藏手机号中间四位
                    mMobile = mBindMobileAccount.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
                    mMobileItemView.setRightText(mMobile);
                } else if (type == BINDTYPE_EMAIL) {//绑定邮箱（type：7）
                    SharePreferencesUtil.putBoolean(HetAccountSafeActivity.this, "is_bind_email", true);
                    mBindEmailAccount = getBindInfo(account);
                    mEmailItemView.setRightText(mBindEmailAccount);
                }
            }
        } else {
            SharePreferencesUtil.putBoolean(HetAccountSafeActivity.this, "is_bind_before", false);
            mChangePwdItemView.setVisibility(View.GONE);
        }
    }

    /**
     * 获取绑定信息，为空时返回未绑定文字
     */
    private String getBindInfo(String account) {
        // An empty or null bound name shows the "unbind" text instead of a blank row.
        if (TextUtils.isEmpty(account)) {
            return getResources().getString(R.string.login_func_unbind);
        }
        return account;
    }


    /**
     * 设置topBar背景为白色
     */
    @Override
    protected void setTopBarBgWhite() {
        // tophead may be null when the layout has no top bar, and then nothing is styled.
        if (tophead != null) {
            tophead.setBackground(ContextCompat.getColor(mContext, R.color.common_login_topbar_background));
            tophead.setTitleColor(ContextCompat.getColor(mContext, R.color.common_login_topbar_text));
            tophead.setTitle("");
            // The back arrow finishes only this activity.
            tophead.setUpNavigate(R.drawable.login_topbar_back, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HetAccountSafeActivity.this.finish();
                }
            });
        }
    }
}
