/*
 * Builds the two account-binding requests: fetching a verification code for an account, and
 * binding that account with a password and code. Each method first registers its progress message
 * for the request path. It then fills a HetParamsMerge with HTTPS, signing, timestamp and
 * access-token flags all on, and returns the inherited service's Observable composed with
 * RxSchedulers.apply_io_main.
 */
package com.calsalio.hetloginbizsdk.api.bind;

import com.calsalio.basic.base.BaseRetrofit;
import com.calsalio.basic.base.helper.RxSchedulers;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.hetloginbizsdk.constant.HetLoginSDKRequestURL;

import rx.Observable;

/**
 * Description : 绑定相关api
 */
public class AccountBindApi extends BaseRetrofit<AccountBindService> implements AccountBindContract.AccountBindModel {


    @Override
    public Observable<ApiResult<String>> getBindVeriCode(String progressMessage,
                                                         String account) {
        String path = HetLoginSDKRequestURL.AccountBind.GET_VERY_CODE;
        setProgressMessage(activity, progressMessage, path);

        HetParamsMerge merge = new HetParamsMerge();
        // Only this request adds a fixed version field; setBindAccount sends no version.
        merge.add("account", account)
                .add("version", "1.1")
                .setPath(path)
                .isHttps(true)
                .sign(true)
                .timeStamp(true)
                .accessToken(true);

        return api.getBindVeriCode(path, merge.getParams()).compose(RxSchedulers.<ApiResult<String>>apply_io_main());

    }

    @Override
    public Observable<ApiResult<String>> setBindAccount(String progressMessage,
                                                        String account, String password,
                                                        String code) {

        String path = HetLoginSDKRequestURL.AccountBind.SET_ACCOUNT;
        setProgressMessage(activity, progressMessage, path);

        HetParamsMerge merge = new HetParamsMerge();
        // The password is added as given, with no MD5.encrypt. It is also added even when empty,
        // unlike setAccount_bindAccount in HetLoginCommApi.
        merge.add("account", account)
                .add("password", password)
                .add("code", code);


        // The flags are set after the fields here. This is the same set as in getBindVeriCode, so
        // both requests carry a signature, a timestamp and the access token.
        merge.isHttps(true)
                .sign(true)
                .setPath(path)
                .timeStamp(true)
                .accessToken(true);

        return api.setBindAccount(path, merge.getParams()).compose(RxSchedulers.<ApiResult<String>>apply_io_main());
    }

}
