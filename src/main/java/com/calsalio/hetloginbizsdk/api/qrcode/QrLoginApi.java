/*
 * Drives QR-code login: scanQrcode reports a scanned code by putting its UUID into the URL, and
 * startQRLogin confirms the login for that UUID with an access token. Both start from createParams
 * with HTTPS, signing, access token and timestamp enabled. The constructor's activity is kept for
 * progress messages and set as the Retrofit context.
 */
package com.calsalio.hetloginbizsdk.api.qrcode;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.calsalio.basic.base.BaseRetrofit;
import com.calsalio.basic.base.helper.RxSchedulers;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.hetloginbizsdk.constant.HetLoginSDKRequestURL;

import rx.Observable;

public class QrLoginApi extends BaseRetrofit<QrLoginService> {
    /**
     * Both requests pass this field to setProgressMessage.
     */
    private Activity activity;

    public QrLoginApi(Activity activity) {
        this.activity = activity;
        setContext(activity);
    }

    /**
     * 扫描二维码
     */
    public Observable<ApiResult<String>> scanQrcode(String tag, String qrCodeUuid) {
        // The UUID becomes part of the URL rather than a parameter, so a UUID of abc gives
        // SCAN_QR_CODE + "/abc".
        String path = HetLoginSDKRequestURL.QrCode.SCAN_QR_CODE + "/" + qrCodeUuid;
        setProgressMessage(activity, tag, path);
        // Scheduled with RxSchedulers.io_main(), whereas every other request here uses
        // apply_io_main().
        return api.scanQrcode(path, createParams(path, true, true, true, true).getParams())
                .compose(RxSchedulers.io_main());
    }

    /**
     * 执行二维码登录操作
     */
    public Observable<ApiResult<String>> startQRLogin(String tag, String qrCodeUuid, String accessToken) {
        String path = HetLoginSDKRequestURL.QrCode.SCAN_LOGIN;
        setProgressMessage(activity, tag, path);
        // Here the UUID travels as a parameter, and the accessToken argument is added explicitly
        // beside the accessToken(true) flag.
        HetParamsMerge params = createParams(path, true, true, true, true);
        params.add("uuid", qrCodeUuid);
        params.add("accessToken", accessToken);
        return api.scanLogin(path, params.getParams())
                .compose(RxSchedulers.apply_io_main());
    }

    /**
     * Sets only the path and flags; callers add their own parameters to the returned merge before
     * calling getParams().
     */
    private HetParamsMerge createParams(@NonNull String path, boolean isHttps,
                                        boolean sign, boolean accessToken, boolean timeStamp) {
        HetParamsMerge params = new HetParamsMerge();
        params.setPath(path)
                .isHttps(isHttps)
                .sign(sign)
                .accessToken(accessToken)
                .timeStamp(timeStamp);
        return params;
    }
}
