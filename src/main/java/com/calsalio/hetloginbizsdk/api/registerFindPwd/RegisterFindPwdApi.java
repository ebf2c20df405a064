/*
 * Builds the four verification-code requests of registration and password recovery. The public
 * methods only pick the Register or Password path and delegate to getCode or checkCode. Those set
 * the progress message, build the signed form params and apply the scheduler transformer.
 */
package com.calsalio.hetloginbizsdk.api.registerFindPwd;

import com.calsalio.basic.base.BaseRetrofit;
import com.calsalio.basic.base.helper.RxSchedulers;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.hetloginbizsdk.constant.HetLoginSDKRequestURL;

import rx.Observable;

/**
 * Verification codes of registration and password recovery; a checked code answers the "random"
 * that the set-password step sends back.
 */
public class RegisterFindPwdApi extends BaseRetrofit<RegisterFindPwdService> implements RegisterFindPwdContract.RegisterFindPwdModel {

    @Override
    public Observable<ApiResult<String>> getVeriCode(String tag, String account) {
        // Register and Password paths differ only in their middle segment, e.g.
        // /v1/account/register/getVeriCode against /v1/account/password/getVeriCode.
        return getCode(HetLoginSDKRequestURL.Register.GET_VERI_CODE, tag, account);
    }

    @Override
    public Observable<ApiResult<String>> checkVeriCode(String tag, String account, String code) {
        return checkCode(HetLoginSDKRequestURL.Register.CHECK_VERI_CODE, tag, account, code);
    }

    @Override
    public Observable<ApiResult<String>> getVeriCode_findPwd(String tag, String account) {
        return getCode(HetLoginSDKRequestURL.Password.GET_VERI_CODE, tag, account);
    }

    @Override
    public Observable<ApiResult<String>> checkVeriCode_findPwd(String tag, String account, String code) {
        return checkCode(HetLoginSDKRequestURL.Password.CHECK_VERI_CODE, tag, account, code);
    }

    /**
     * The path does two jobs: it fills {path} of the request, and it is also handed to the params
     * builder through setPath.
     */
    private Observable<ApiResult<String>> getCode(String path, String tag, String account) {
        // Uses the inherited activity. It runs when this method builds the Observable, not when
        // the Observable is subscribed.
        setProgressMessage(activity, tag, path);
        return api.getVeriCode(path, new HetParamsMerge()
                .add("account", account)
                .setPath(path)
                .isHttps(true)
                .sign(true)
                .timeStamp(true)
                .getParams())
                .compose(RxSchedulers.<ApiResult<String>>apply_io_main());
    }

    private Observable<ApiResult<String>> checkCode(String path, String tag, String account, String code) {
        setProgressMessage(activity, tag, path);
        // Differs from getCode only in the added code field and the checkVeriCode endpoint.
        return api.checkVeriCode(path, new HetParamsMerge()
                .add("account", account)
                .add("code", code)
                .setPath(path)
                .isHttps(true)
                .sign(true)
                .timeStamp(true)
                .getParams())
                .compose(RxSchedulers.<ApiResult<String>>apply_io_main());
    }
}
