/*
 * Asks the user to confirm a QR login whose id arrives under "uuid" in the launch extras.
 * Confirming checks for a stored access token. Without one, it opens the login screen and closes.
 * Otherwise it sends the id and the token to QrLoginApi.startQRLogin and closes on success. Cancel
 * simply closes the screen.
 */
package com.calsalio.hetloginuisdk.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calsalio.basic.data.api.token.TokenManager;
import com.calsalio.basic.utils.AppTools;
import com.calsalio.basic.utils.StringUtils;
import com.calsalio.basic.utils.ToastUtil;
import com.calsalio.hetloginbizsdk.api.qrcode.QrLoginApi;
import com.calsalio.hetloginuisdk.R;
import com.calsalio.hetloginuisdk.base.GeneralBaseActivity;

/**
 * <pre>
 *     desc   : 扫码登陆校验
 * </pre>
 */

public class HetQrLoginVerifyActivity extends GeneralBaseActivity {

    private Button qrLoginBtn;
    private TextView qrLoginCancel;
    private String uuid;

    /**
     * Launching through here requires a bundle, which initParams reads the "uuid" value from.
     */
    public static void startHetQrLoginVerifyActivity( @NonNull Activity activity,  @NonNull Bundle bundle) {
        AppTools.startForwardActivity(activity, HetQrLoginVerifyActivity.class, bundle, true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_qr_verify_login;
    }

    @Override
    public void initView() {
        super.initView();

        setTopTitle(getString(R.string.het_qr_scan_login_verify));
        setUpNavigateMode();
        qrLoginBtn = (Button) findViewById(R.id.btn_qr_login);
        qrLoginCancel = (TextView) findViewById(R.id.tv_qr_login_cancle);
        setOnClickListeners(qrLoginBtn,qrLoginCancel);

    }

    @Override
    public void initParams() {
        super.initParams();
        // getExtras is non-null only when the intent carried extras, as it does when launched
        // through startHetQrLoginVerifyActivity.
        uuid = getIntent().getExtras().getString("uuid");
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.btn_qr_login) {//登录
            verifyLogin();
        } else if (view.getId() == R.id.tv_qr_login_cancle) {//取消登录
            finish();
        }
    }

    /**
     * 验证用户登录状态 未登录，去登录页登录。 已经登录，调接口登录。
     */
    private void verifyLogin() {
        // A missing auth model or a blank token counts as not logged in. The login screen opens
        // without the uuid, so a new scan is needed afterward.
        if (TokenManager.getInstance().getAuthModel() == null || StringUtils.isBlank(TokenManager.getInstance().getAuthModel().getAccessToken())) {
            HetLoginActivity.startHetLoginActy(this, HetLoginActivity.LaunchMode.NORMAL, null, 0);
            finish();
        } else {
            String accessToken = TokenManager.getInstance().getAuthModel().getAccessToken();
            QrLoginApi qrLoginApi = new QrLoginApi(this);
            qrLoginApi.startQRLogin(getString(R.string.het_qr_scan_login_loding), uuid, accessToken)
                    .subscribe(result -> {
                        // Only a successful result closes the screen. A non-ok result leaves it
                        // open with no message, so the user can press login again.
                        if (result.isOk()) {
                            ToastUtil.showShortToast(this, getString(R.string.het_qr_scan_login_verify_success));
                            finish();
                        }
                    }, throwable -> ToastUtil.showShortToast(this, throwable.getMessage()));
        }
    }
}
