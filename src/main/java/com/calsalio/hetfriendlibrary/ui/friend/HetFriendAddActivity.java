/*
 * Checks a typed account string as a phone number or email, asks the presenter to look it up, and
 * opens HetUserDetailActivity with the outcome. The isSearch flag allows one lookup at a time:
 * search clears it after sending the request, and success and Failed both set it again. For code
 * 1010, a success with a non-null UserBean opens the detail page with the user and the add label.
 * A failure with that code opens it with the typed text and the invite label, and the detail page
 * picks its mode from that label.
 */
package com.calsalio.hetfriendlibrary.ui.friend;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.calsalio.basic.utils.StringUtils;
import com.calsalio.hetfriendlibrary.R;
import com.calsalio.hetfriendlibrary.base.HetFriendBaseActivity;
import com.calsalio.hetfriendlibrary.bean.UserBean;
import com.calsalio.ui.sdk.CommonEditText;

import java.util.regex.Pattern;

/**
 * 添加好友页面
 */
public class HetFriendAddActivity extends HetFriendBaseActivity<FriendPersenter, FriendModel> implements FriendConstract.View{
    Button addFriendBtn;
    CommonEditText addFriendEdt;
    /**
     * True means a new search may start. It is cleared only after a valid query has gone to the
     * presenter.
     */
    private boolean isSearch = true;
    @Override
    public int getLayoutId() {
        return R.layout.het_friend_activity_add_friend;
    }

    @Override
    public void initParams() {

    }

    @Override
    public void initView() {
        super.initView();
        setTopTitle(getString(R.string.common_friend_add_friend));
        setUpNavigateMode();
        addFriendBtn = (Button) findViewById(R.id.btn_add_friend_search);
        addFriendEdt = (CommonEditText) findViewById(R.id.edt_add_friend);
        addFriendEdt.setmShowClearIcon(true);
        addFriendBtn.setOnClickListener(this);
    }

    /**
     * 搜索用户
     */
    private void search(String str){

        // Blank input and input that is neither an email nor a phone number get the same prompt.
        // Nothing is sent, and isSearch stays true.
        if(StringUtils.isBlank(str)){
            tips(getString(R.string.common_friend_please_enter_info));
            return;
        }
        if(!isEmail(str) && !isPhoneNum(str)){
            tips(getString(R.string.common_friend_please_enter_info));
            return;
        }
        mPresenter.getUserByAccount(str);
        isSearch = false;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.btn_add_friend_search){//点击按钮查询
            // Clicks are ignored while a lookup is pending.
            if(isSearch){
                search(addFriendEdt.getText().toString());
            }
        }

    }

    @Override
    public void success(int code, Object info, int index) {
        // Reset before checking the code, so any outcome re-enables the search button, including
        // codes other than 1010.
        isSearch= true;
        if(1010==code){

            UserBean userBean = (UserBean) info;
            if (userBean==null){
                tips(getString(R.string.common_friend_user_not_exist));
                return;
            }
            Intent intent = new Intent(HetFriendAddActivity.this, HetUserDetailActivity.class);
            intent.putExtra("user", userBean);
            // HetUserDetailActivity compares this label with the same string resource to choose
            // add mode.
            intent.putExtra("button", getString(R.string.common_friend_add));
            startActivity(intent);
        }

    }

    @Override
    public void Failed(int code, String msg) {
        isSearch= true;
        if(1010==code){

            Intent intent = new Intent(HetFriendAddActivity.this, HetUserDetailActivity.class);
            // The typed account goes as "userName" with no "user" extra, so the detail page shows
            // it as the name and offers an invite.
            intent.putExtra("userName", addFriendEdt.getText().toString());
            intent.putExtra("button", getString(R.string.common_friend_user_invite));
            startActivity(intent);
        }
    }

    /**
     * 判断是否是手机号
     */
    public static boolean isPhoneNum(String input){
        // The whole string must be 11 digits: a listed three-digit prefix (13x, 17x, 18x, 145,
        // 147, or 15x except 154) followed by exactly eight digits. For example, "13812345678"
        // matches and "15412345678" does not.
        String num = "^((17[0-9])|(13[0-9])|(15[0-3,5-9])|(18[0-9])|(145)|(147))\\d{8}$";
        return Pattern.matches(num, input);
    }

    /**
     * 判断是否是邮箱
     */
    public static boolean isEmail(String input){
        Pattern pattern = Pattern.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\" +
                ".[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})" +
                "(\\]?)$");

        // matches() needs the entire string to fit, so leading or trailing spaces make it fail.
        return pattern.matcher(input).matches();
    }



}
