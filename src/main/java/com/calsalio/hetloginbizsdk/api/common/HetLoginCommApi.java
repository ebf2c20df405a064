/*
 * Wraps the inherited service for third-party account linking, user profile, password,
 * account-binding and push-registration calls. Each public method takes a path constant and most
 * register a progress message against the bound Activity. Each then builds a HetParamsMerge
 * through one of the createParams overloads, which choose the HTTPS, signing, access-token and
 * timestamp flags, and adds its own fields. It returns the service's Observable composed with an
 * RxSchedulers transformer. The Activity given to the constructor is both the base class's context
 * and the host for progress messages.
 */
package com.calsalio.hetloginbizsdk.api.common;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.calsalio.basic.base.BaseRetrofit;
import com.calsalio.basic.base.helper.RxSchedulers;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.data.api.token.model.AuthModel;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.utils.MD5;
import com.calsalio.hetloginbizsdk.bean.AccountsBindedBean;
import com.calsalio.hetloginbizsdk.bean.HetUserInfoBean;
import com.calsalio.hetloginbizsdk.constant.HetLoginSDKRequestURL;
import com.calsalio.thirdlogin.model.QueryResult;

import java.io.File;
import java.util.List;

import rx.Observable;

/**
 * Description : user fixed api
 */

public class HetLoginCommApi extends BaseRetrofit<HetLoginCommonService> {


    /**
     * Used by every setProgressMessage call, so progress messages attach to this Activity.
     */
    private Activity activity;

    public HetLoginCommApi(Activity activity) {
        this.activity = activity;
        // Hands the Activity to the inherited base as its Context; no other state is set here.
        setContext(activity);
    }

    public Observable<ApiResult<List<AccountsBindedBean>>> listBinded(String progressMessage) {
        String path = HetLoginSDKRequestURL.ThirdAccount.LIST_BIND;

        setProgressMessage(activity, progressMessage, path);

        // The one-argument overload turns on all four flags, and listBinded adds no fields of its
        // own.
        HetParamsMerge paramsMerge = createParams(path);
        return api.listBinded(path, paramsMerge.getParams()).compose(RxSchedulers.<ApiResult<List<AccountsBindedBean>>>apply_io_main());
    }

    public Observable<ApiResult<QueryResult>> query(@NonNull String thirdId,
                                                    @NonNull String type,
                                                    String progressMessage) {

        String path = HetLoginSDKRequestURL.ThirdAccount.QUERY;

        setProgressMessage(activity, progressMessage, path);

        // The arguments read (HTTPS, sign, accessToken, timeStamp) = (true, true, false, true), so
        // this lookup is signed and timestamped but carries no access token.
        HetParamsMerge paramsMerge = createParams(path, true, true, false, true);
        paramsMerge.add("thirdId", thirdId);
        paramsMerge.add("type", type);

        return api.query(path, paramsMerge.getParams()).compose(RxSchedulers.<ApiResult<QueryResult>>apply_io_main());
    }

    public Observable<ApiResult<AuthModel>> bind(@NonNull HetUserInfoBean userInfoBean,
                                           String progressMessage) {
        String path = HetLoginSDKRequestURL.ThirdAccount.BIND;
        setProgressMessage(activity, progressMessage, path);

        // Uses the same token-less flags as query, and always sends sync as 0.
        HetParamsMerge merge = createParams(path, true, true, false, true);

        merge.add("thirdId", userInfoBean.getThirdId());
        merge.add("type", userInfoBean.getType());
        merge.add("sync", "0");
        // optional profile fields are only sent when present
        if (!TextUtils.isEmpty(userInfoBean.getUserName()))
            merge.add("userName", userInfoBean.getUserName());
        if (!TextUtils.isEmpty(userInfoBean.getAvatar()))
            merge.add("avatar", userInfoBean.getAvatar());
        if (!TextUtils.isEmpty(userInfoBean.getSex()))
            merge.add("sex", userInfoBean.getSex());
        if (!TextUtils.isEmpty(userInfoBean.getBirthday()))
            merge.add("birthday", userInfoBean.getBirthday());
        if (!TextUtils.isEmpty(userInfoBean.getWeight()))
            merge.add("weight", userInfoBean.getWeight());
        if (!TextUtils.isEmpty(userInfoBean.getHeight()))
            merge.add("height", userInfoBean.getHeight());
        if (!TextUtils.isEmpty(userInfoBean.getCity()))
            merge.add("city", userInfoBean.getCity());

        return api.bind(path, merge.getParams()).compose(RxSchedulers.<ApiResult<AuthModel>>apply_io_main());
    }

    public Observable<ApiResult<String>> relate(String thirdId,
                                                String type,
                                                String account,
                                                String password,
                                                String progressMessage) {
        String path = HetLoginSDKRequestURL.ThirdAccount.RELATE_CLIFE;
        setProgressMessage(activity, progressMessage, path);

        // Uses the same token-less flags as query and bind.
        HetParamsMerge merge = createParams(path, true, true, false, true);
        merge.add("thirdId", thirdId);
        merge.add("type", type);
        merge.add("account", account);
        // Unlike changePassword, setPwd and setAccount_bindAccount, this password is added without
        // MD5.encrypt.
        merge.add("password", password);

        return api.relate(path, merge.getParams()).compose(RxSchedulers.<ApiResult<String>>apply_io_main());
    }

    public Observable<ApiResult<String>> clifeRelateOther(@NonNull HetUserInfoBean userInfoBean,
                                                         String progressMessage){
        String path = HetLoginSDKRequestURL.ThirdAccount.RELATE_THIRD;
        setProgressMessage(activity, progressMessage, path);

        // Unlike bind, all four flags are on, including the access token. Every profile field is
        // added unconditionally, even when empty or null.
        HetParamsMerge merge = createParams(path, true, true, true, true);
        merge.add("thirdId",userInfoBean.getThirdId());
        merge.add("type", userInfoBean.getType());
        merge.add("userName",userInfoBean.getUserName());
        merge.add("avatar",userInfoBean.getAvatar());
        merge.add("sex",userInfoBean.getSex());
        merge.add("birthday",userInfoBean.getBirthday());
        merge.add("weight",userInfoBean.getWeight());
        merge.add("height",userInfoBean.getHeight());
        merge.add("city",userInfoBean.getCity());

        return api.clifeRelateOther(path,merge.getParams())
                .compose(RxSchedulers.<ApiResult<String>>apply_io_main());
    }


    public Observable<ApiResult<String>> unBind(String type, String progressMessage) {
        String path = HetLoginSDKRequestURL.ThirdAccount.UNBIND;

        setProgressMessage(activity, progressMessage, path);

        // All flags are on. Only the third-party type is sent to identify which link to remove.
        HetParamsMerge paramsMerge = createParams(path);
        paramsMerge.add("type", type);

        return api.unBind(path, paramsMerge.getParams()).compose(RxSchedulers.<ApiResult<String>>apply_io_main());
    }

    /**********
     * user begin
     **********/

    public Observable<ApiResult<HetUserInfoBean>> getUserInfo() {
        // No progress message is registered, so this request runs without one.
        String path = HetLoginSDKRequestURL.User.GET_USER_INFO;

        HetParamsMerge paramsMerge = createParams(path);

        return api.getUserInfo(path, paramsMerge.getParams()).compose(RxSchedulers.<ApiResult<HetUserInfoBean>>apply_io_main());
    }

    public Observable<ApiResult<String>> update(HetUserInfoBean bean, String progressMessage) {
        // Fails fast before any path or progress message is set, so a null bean leaves no progress
        // message registered.
        if(bean == null){
            throw new NullPointerException("the HetUserInfoBean cannot be null.");
        }

        String path = HetLoginSDKRequestURL.User.UPDATE;

        setProgressMessage(activity, progressMessage, path);

        HetParamsMerge paramsMerge = createParams(path);
        // The avatar is not sent here; uploadAvatar sends it separately as a file part.
        paramsMerge.add("userName", bean.getUserName());
        paramsMerge.add("sex", bean.getSex());
        paramsMerge.add("birthday", bean.getBirthday());
        paramsMerge.add("weight", bean.getWeight());
        paramsMerge.add("height", bean.getHeight());
        paramsMerge.add("city", bean.getCity());

        return api.update(path, paramsMerge.getParams()).compose(RxSchedulers.<ApiResult<String>>apply_io_main());
    }

    public Observable<ApiResult<String>> uploadAvatar(File file, String progressMessage) {
        String path = HetLoginSDKRequestURL.User.UPLOAD_AVATAR;

        setProgressMessage(activity, progressMessage, path);

        HetParamsMerge paramsMerge = createParams(path);

        paramsMerge.addFile("avatar", file, null);

        // buildParts turns the merged parameters and the file into multipart parts instead of the
        // flat map from getParams. This call composes io_main rather than apply_io_main.
        return api.uploadAvatar(path, paramsMerge.buildParts())
                .compose(RxSchedulers.<ApiResult<String>>io_main());
    }


    /**********
     * user end
     **********/


    /**********
     * password begin
     **********/

    public Observable<ApiResult<String>> changePassword(String oldPassword,
                                                        String password,
                                                        String progressMessage) {
        String path = HetLoginSDKRequestURL.Password.UPDATE;

        setProgressMessage(activity, progressMessage, path);

        HetParamsMerge paramsMerge = createParams(path);
        // Both old and new passwords are hashed with MD5.encrypt before they are added, so neither
        // is sent as entered.
        paramsMerge.add("oldPassword", MD5.encrypt(oldPassword));
        paramsMerge.add("password", MD5.encrypt(password));

        return api.changePwd(path, paramsMerge.getParams()).compose(RxSchedulers.<ApiResult<String>>apply_io_main());
    }

    /**
     * set password
     */
    public Observable<ApiResult<String>> setPwd(String account,
                                                String password,
                                                String progressMessage) {
        String path = HetLoginSDKRequestURL.Password.SET_PWD;
        setProgressMessage(activity, progressMessage, path);

        HetParamsMerge paramsMerge = createParams(path);
        paramsMerge.add("account", account);
        // Only the password is hashed; the account goes as given.
        paramsMerge.add("password", MD5.encrypt(password));

        return api.setPwd(path, paramsMerge.getParams()).compose(RxSchedulers.<ApiResult<String>>apply_io_main());
    }

    /**********
     * password end
     **********/


    /**********
     * Bind account begin
     **********/

    /**
     * get verify code
     */
    public Observable<ApiResult<String>> getVeriCode_bindAccount(String account, String progressMessage) {
        String path = HetLoginSDKRequestURL.AccountBind.GET_VERY_CODE;
        setProgressMessage(activity, progressMessage, path);

        // Flags (true, false, true, true): HTTPS, access token and timestamp, but no signature.
        // This differs from getBindVeriCode in AccountBindApi, which signs and adds a version
        // field.
        HetParamsMerge paramsMerge = createParams(path, true, false, true, true);
        paramsMerge.add("account", account);
        return api.getVeriCode_accountBind(path, paramsMerge.getParams())
                .compose(RxSchedulers.<ApiResult<String>>apply_io_main());
    }

    /**
     * bind account
     */
    public Observable<ApiResult<String>> setAccount_bindAccount(String account,
                                                                String password,
                                                                String code,
                                                                String progressMessage) {
        String path = HetLoginSDKRequestURL.AccountBind.SET_ACCOUNT;
        setProgressMessage(activity, progressMessage, path);

        // All four flags are on, unlike the unsigned code request above.
        HetParamsMerge paramsMerge = createParams(path);
        paramsMerge.add("account", account);
        // An empty or null password is omitted rather than hashed. For example, with password ""
        // and code "1234", only account and code are sent.
        if (!TextUtils.isEmpty(password))
            paramsMerge.add("password", MD5.encrypt(password));
        paramsMerge.add("code", code);
        return api.setAccount(path, paramsMerge.getParams()).compose(RxSchedulers.<ApiResult<String>>apply_io_main());
    }

    /**********
     * Bind account end
     **********/

    /**********
     * Push begin
     **********/

    /**
     * 注册消息推送
     */
    public Observable<ApiResult<String>> pushBind(String deviceId, String channelId, String pushPattern) {
        // No progress message is registered, so registration runs without one.
        String path = HetLoginSDKRequestURL.Push.PUSH_BIND;

        // Unsigned but with the access token, the same flags as getVeriCode_bindAccount.
        HetParamsMerge paramsMerge = createParams(path, true, false, true, true);
        paramsMerge.add("deviceId", deviceId);
        paramsMerge.add("channelId", channelId);
        // deviceType is a fixed literal, not taken from any argument.
        paramsMerge.add("deviceType", "3");
        paramsMerge.add("pushPattern", pushPattern);
        paramsMerge.add("keyVersion", "0");//密钥版本
        return api.pushBind(path, paramsMerge.getParams()).compose(RxSchedulers.<ApiResult<String>>apply_io_main());
    }

    /**
     * 解除消息推送注册
     */
    public Observable<ApiResult<String>> pushUnbind(String deviceId) {
        String path = HetLoginSDKRequestURL.Push.PUSH_UNBIND;
        // Same flags as pushBind; only deviceId identifies the registration to remove.
        HetParamsMerge paramsMerge = createParams(path, true, false, true, true);
        paramsMerge.add("deviceId", deviceId);
        return api.pushUnbind(path, paramsMerge.getParams()).compose(RxSchedulers.<ApiResult<String>>apply_io_main());
    }

    /**********
     * Push end
     **********/

    private HetParamsMerge createParams(@NonNull String path,
                                        boolean isHttps,
                                        boolean sign,
                                        boolean accessToken,
                                        boolean timeStamp) {
        // Each boolean maps straight to the same-named setter. For example, (path, true, false,
        // true, true) gives an unsigned request that still carries HTTPS, token and timestamp.
        HetParamsMerge merge = new HetParamsMerge();

        merge.setPath(path)
                .isHttps(isHttps)
                .sign(sign)
                .accessToken(accessToken)
                .timeStamp(timeStamp);

        return merge;
    }

    /**
     * The all-flags case, used by listBinded, unBind, getUserInfo, update, uploadAvatar,
     * changePassword, setPwd and setAccount_bindAccount.
     */
    private HetParamsMerge createParams(@NonNull String path) {
        return createParams(path, true, true, true, true);
    }
}
