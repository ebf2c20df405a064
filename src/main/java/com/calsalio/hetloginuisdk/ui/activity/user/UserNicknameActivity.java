/*
 * Lets a logged-in user edit their nickname and send it to the server. The static starter opens
 * the login screen instead when no login is present. initView limits the input and makes the Save
 * text call onClick. initParams then fills the field from the user model cached by HetUserManager.
 * saveNickname writes the edited text back into that same bean before calling modifyPersonalInfo,
 * and the screen closes only when the callback reports success.
 */
package com.calsalio.hetloginuisdk.ui.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.calsalio.basic.data.api.token.TokenManager;
import com.calsalio.hetloginbizsdk.api.login.LoginApi;
import com.calsalio.hetloginbizsdk.bean.HetUserInfoBean;
import com.calsalio.hetloginbizsdk.callback.ILoginCallback;
import com.calsalio.hetloginbizsdk.manager.HetUserManager;
import com.calsalio.hetloginuisdk.R;
import com.calsalio.hetloginuisdk.base.GeneralBaseActivity;
import com.calsalio.hetloginuisdk.ui.activity.HetLoginActivity;
import com.calsalio.hetloginuisdk.utils.NameLengthFilter;
import com.calsalio.ui.sdk.CommonEditText;
import com.calsalio.ui.sdk.CommonToast;

/**
 * 描述：设置昵称界面
 */
public class UserNicknameActivity extends GeneralBaseActivity implements View.OnClickListener {

    public static final String TAG = UserNicknameActivity.class.getSimpleName();
    private CommonEditText mEtSetNickname;
    /**
     * Bean returned by HetUserManager.getUserModel. saveNickname changes its name before sending
     * it. It stays null when no model was loaded, and then saving is skipped.
     */
    private HetUserInfoBean mUserBean;

    public static void startNicknameActivity(Activity mContext) {
        if (!LoginApi.isLogin()) {
            HetLoginActivity.startHetLoginActivity(mContext, null);
        } else {
            Intent mIntent = new Intent(mContext, UserNicknameActivity.class);
            mContext.startActivity(mIntent);
        }
    }

    public int getLayoutId() {
        return R.layout.activity_usercenter_set_nickname;
    }

    public void initView() {
        super.initView();
        mEtSetNickname = (CommonEditText) findViewById(R.id.et_set_nickname);
        // The same limit of 20 is checked again in afterTextChanged, on the trimmed text.
        mEtSetNickname.setFilters(new InputFilter[]{new NameLengthFilter(20)});
        setTopTitle(getString(R.string.set_person_nfo_nickname));
        setRightText(getString(R.string.btn_save), this);
        setUpNavigateMode();
        // bindView must run after findViewById, because it attaches its watcher to mEtSetNickname.
        bindView();
    }

    public void initParams() {
        super.initParams();
        initData();
    }

    public void initData() {
        if (TokenManager.getInstance().isLogin()) {
            mUserBean = HetUserManager.getInstance().getUserModel();
            if (mUserBean == null) return;
            String userName = mUserBean.getUserName();
            mEtSetNickname.setText(userName);
            // Puts the cursor after the last character, so typing adds to the existing name.
            mEtSetNickname.setSelection(mEtSetNickname.length());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.right_text) {
            saveNickname();
        }
    }

    private void bindView() {
        mEtSetNickname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Leading and trailing spaces are not counted. At 21 counted characters, the last
                // character of the whole text is removed and a warning shows. Changing s here
                // calls this watcher again, so it repeats until the trimmed length is 20 or less.
                int length = s.toString().trim().length();
                if (length > 20) {
                    int index = s.length() - 1;
                    s.delete(index, index + 1);
                    UserNicknameActivity.this.tips(getString(R.string.user_info_nickname_error));
                }
            }
        });

    }

    private void saveNickname() {
        String nackname = mEtSetNickname.getText().toString();
        // Empty or whitespace-only names are rejected. A name with spaces around it passes and is
        // saved untrimmed.
        if (TextUtils.isEmpty(nackname.trim())) {
            CommonToast.showShortToast(this, getString(R.string.user_info_nackname_empty));
            return;
        }
        if (mUserBean == null) return;
        mUserBean.setUserName(nackname);
        HetUserManager.getInstance().modifyPersonalInfo(this, new ILoginCallback() {

            @Override
            public void onSuccess(Object tag, int id) {
                // The screen closes only on success. On failure it stays open and shows the server
                // message, so the user can try again.
                finish();
            }

            @Override

            public void onFailure(int code, String msg, int id) {
                UserNicknameActivity.this.tips(msg);
            }
        }, mUserBean, -1);
    }
}
