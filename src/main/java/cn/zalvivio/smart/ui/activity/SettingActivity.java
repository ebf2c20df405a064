/*
 * Settings screen with account, about and logout entries. initData finds the three views and hides
 * account and logout when no user is logged in. initEvent routes their clicks to onClick, which
 * opens the account-safety screen, the about screen or the logout confirmation. Confirming logout
 * unbinds push first, then logs out, shows a toast and closes the screen.
 */
package cn.zalvivio.smart.ui.activity;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import cn.zalvivio.smart.R;
import cn.zalvivio.smart.api.JPushApi;
import cn.zalvivio.smart.manager.JPushManager;
import cn.zalvivio.smart.ui.widget.ItemView;

import com.calsalio.basic.data.api.token.TokenManager;
import com.calsalio.hetloginbizsdk.api.login.LoginApi;
import com.calsalio.hetloginuisdk.ui.activity.HetAccountSafeActivity;
import com.calsalio.ui.sdk.CommonToast;

public class SettingActivity extends BaseActivity {

    private ItemView account;
    private ItemView about;
    private Button btnLogout;

    @Override
    protected View initView(LayoutInflater inflater) {
        return View.inflate(this, R.layout.activity_setting, null);
    }

    @Override
    protected void initData() {
        super.initData();
        mTitleView.setTitleText(getString(R.string.setting));

        account = (ItemView) mView.findViewById(R.id.itemview_account);
        about = (ItemView) mView.findViewById(R.id.itemview_about);
        btnLogout = (Button) mView.findViewById(R.id.btn_logout);

        // The about entry stays visible whether or not a user is logged in.
        if (!TokenManager.getInstance().isLogin()) {
            account.setVisibility(View.GONE);
            btnLogout.setVisibility(View.GONE);
        }

    }

    @Override
    protected void initEvent() {
        super.initEvent();
        // All three views send clicks to this activity's onClick, which tells them apart by view
        // id.
        btnLogout.setOnClickListener(this);
        account.setOnClickListener(this);
        about.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Ids not listed here are ignored.
        switch (v.getId()) {
            case R.id.btn_logout:
                loginOut();
                break;
            case R.id.itemview_account:
                HetAccountSafeActivity.startHetAccountSafeActivity(SettingActivity.this);
                break;
            case R.id.itemview_about:
                AboutActivity.startAboutActivity(SettingActivity.this);
                break;
        }
    }

    private void loginOut() {

        // Nothing happens unless the user confirms; the cancel button has no listener, so it only
        // closes the dialog.
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.confirm_logout))
                .setPositiveButton(getString(R.string.logout_sure),
                        (dialog, which) -> {
                            // Push is stopped and unbound before logging out; the unbind request
                            // runs asynchronously and is not waited for.
                            pushUnBind();
                            dialog.dismiss();
                            // 退出登录
                            LoginApi.logout(SettingActivity.this);
                            CommonToast.showShortToast(SettingActivity.this, getString(R.string.logout_success));
                            finish();
                        })
                .setNegativeButton(getString(R.string.logout_cancel), null)
                .show();
    }

    /**
     * 取消注册
     */
    private void pushUnBind(){

        // Stops the local push service before asking the server to unbind this device.
        JPushManager.newInstence(this).stopJPush();

        // The result is ignored and a failure is only printed, so logout goes ahead either way.
        JPushApi.getInstance().JPushUnBind()
                .subscribe(result -> {
                }, throwable -> {
                    throwable.printStackTrace();
                });
    }

}
