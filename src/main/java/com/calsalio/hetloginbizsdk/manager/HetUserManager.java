/*
 * Keeps the signed-in user's profile and the push registration settings for the login SDK, and
 * wraps the profile and push calls of HetLoginCommApi. The profile lives in three places at once:
 * the mUserModel field, an ACache entry under USER_MODEL, and an ActiveAndroid table. setUserModel
 * writes all three and posts an "updateSuccess" event, while getUserModel reads the cache first
 * and falls back to the table. The remote calls report through ILoginCallback and store a profile
 * only after an OK response. Push values saved by savePushParams gate pushBind and pushUnbind
 * through the "push_available" flag.
 */
package com.calsalio.hetloginbizsdk.manager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.calsalio.basic.base.RxManage;
import com.calsalio.basic.data.http.retrofit2.exception.ApiException;
import com.calsalio.basic.utils.ACache;
import com.calsalio.basic.utils.SharePreferencesUtil;
import com.calsalio.hetloginbizsdk.HetLoginSDKContext;
import com.calsalio.hetloginbizsdk.api.common.HetLoginCommApi;
import com.calsalio.hetloginbizsdk.api.login.LoginApi;
import com.calsalio.hetloginbizsdk.bean.HetUserInfoBean;
import com.calsalio.hetloginbizsdk.callback.ILoginCallback;
import com.calsalio.log.Logc;

import java.io.File;
import java.util.List;

/**
 <b>功能描述：</b>用户管理  <br>
 */
public class HetUserManager {
    /**
     * Single instance, built lazily; it is volatile so the double-checked lock in getInstance
     * publishes a fully constructed object.
     */
    private static volatile HetUserManager mUserManger = null;
    private String spName = "SP_CLife";
    private String registeredKey = "userName";
    //cache数据
    private static final String USER_MODEL = "userModel";
    private ACache mACache;
    private HetUserInfoBean mUserModel;
    private List<HetUserInfoBean> users = null;
    private Context mContext;

    /**
     * Throws on the first getInstance if the SDK context is not set yet; nothing is cached in that
     * case, so a later call tries again.
     */
    private HetUserManager() {
        mContext = HetLoginSDKContext.getInstance().getContext();
        if (mContext == null) {
            throw new NullPointerException("make sure you have invoked the HetLoginSDKDelegate.init() in your application!");
        }
        mACache = ACache.get(mContext);
    }

    public static HetUserManager getInstance() {
        if (mUserManger == null) {
            synchronized (HetUserManager.class) {
                if (mUserManger == null) {
                    mUserManger = new HetUserManager();
                }
            }
        }
        return mUserManger;
    }

    /**
     * Fetches the profile from the server without storing it. A non-OK response goes to onFailure
     * with the server code and message, and success passes the data with code 0.
     */
    public void getUserInfo(Activity activity, final ILoginCallback<HetUserInfoBean> callback) {
        new HetLoginCommApi(activity).getUserInfo()
                .subscribe(res -> {
                    if (!res.isOk()) {
                        callback.onFailure(res.getCode(), res.getMsg(), -1);
                        return;
                    }
                    callback.onSuccess(res.getData(), 0);
                }, throwable -> {
                    // Stream errors are reported with the ApiException's code and message, with -1
                    // as the third onFailure argument, as in the other error handlers.
                    ApiException e = (ApiException) throwable;
                    callback.onFailure(e.getCode(), e.getMessage(), -1);
                });
    }

    /**
     * Sends the edited bean. Only after an OK response is it stored locally through setUserModel,
     * which also stamps the login time and posts the change event, before the callback gets the
     * whole response.
     */
    public void modifyPersonalInfo(Activity activity, final ILoginCallback callback, HetUserInfoBean bean, int position) {
        new HetLoginCommApi(activity).update(bean, "")
                .subscribe(res -> {
                    if (!res.isOk()) {
                        callback.onFailure(res.getCode(), res.getMsg(), -1);
                        return;
                    }
                    setUserModel(bean);
                    callback.onSuccess(res, 0);
                }, throwable -> {
                    ApiException e = (ApiException) throwable;
                    callback.onFailure(e.getCode(), e.getMessage(), -1);
                });
    }

    public void uploadAvatar(Activity activity, final ILoginCallback callback, File avatarFile, int position) {
        new HetLoginCommApi(activity).uploadAvatar(avatarFile, "")
                .subscribe(res -> {
                    if (!res.isOk()) {
                        callback.onFailure(res.getCode(), res.getMsg(), -1);
                        return;
                    }
                    // The server returns the new avatar path as data. It is written into the
                    // current stored profile and saved again, so the cache, the table and the
                    // listeners all see it.
                    HetUserInfoBean userModel = getUserModel();
                    String avatarPath = res.getData();
                    userModel.setAvatar(avatarPath);
                    setUserModel(userModel);
                    callback.onSuccess(res.getData(), res.getCode());
                }, throwable -> {
                    ApiException e = (ApiException) throwable;
                    callback.onFailure(e.getCode(), e.getMessage(), -1);
                });
    }

    public void setRegistered(boolean registered) {
        SharedPreferences sp = mContext.getSharedPreferences(spName,
                mContext.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        // The flag is kept in "SP_CLife" under the key held in registeredKey. apply() writes
        // asynchronously, and isRegisted() reads false until something has been stored.
        spe.putBoolean(registeredKey, registered);
        spe.apply();
    }

    public boolean isRegisted() {
        return mContext.getSharedPreferences(spName,
                mContext.MODE_PRIVATE).getBoolean(registeredKey, false);
    }

    /**
     * Returns null when LoginApi reports no login. Otherwise it reloads from ACache on every call
     * instead of returning the field, and only on a cache miss takes one row from the
     * HetUserInfoBean table, which is null if the table is empty.
     */
    @Nullable
    public HetUserInfoBean getUserModel() {
        if (LoginApi.isLogin()) {
            mUserModel = (HetUserInfoBean) mACache.getAsObject(USER_MODEL);
            if (mUserModel == null) {
                mUserModel = new Select().from(HetUserInfoBean.class).executeSingle();
            }
            return mUserModel;
        } else {
            return null;
        }
    }

    /**
     * Uses the same lookup as getUserModel, through a separate entry point.
     */
    @Nullable
    public HetUserInfoBean getUserModelForThird() {
        if (LoginApi.isLogin()) {
            mUserModel = (HetUserInfoBean) mACache.getAsObject(USER_MODEL);
            if (mUserModel == null) {
                mUserModel = new Select().from(HetUserInfoBean.class).executeSingle();
            }
            return mUserModel;
        } else {
            return null;
        }
    }

    /**
     * Reads every stored HetUserInfoBean row, not just the current user, and keeps the list in the
     * users field.
     */
    public List<HetUserInfoBean> getUserBeans() {
        users = new Select()
                .from(HetUserInfoBean.class)
                .execute();
        return users;
    }

    /**
     * A non-null model gets the current time in epoch milliseconds as its login time, then goes to
     * the field, the ACache and the database before it is announced. Null only clears the field
     * and leaves the cache and the table as they are.
     */
    public void setUserModel(HetUserInfoBean model) {
        if (model != null) {
            model.setLoginTime(String.valueOf(System.currentTimeMillis()));
            mUserModel = model;
            mACache.put(USER_MODEL, mUserModel);
            mUserModel.save();
            // Must come after the cache write, because notifyUserInfoChange reads the model again
            // through getUserModel, which checks ACache first.
            notifyUserInfoChange();
        } else {
            mUserModel = model;
        }
    }

    /**
     * Removes the cached profile and deletes every HetUserInfoBean row. The mUserModel field is
     * not cleared, but getUserModel reloads from storage, so it then finds nothing.
     */
    public void clearUserModel() {
        mACache.remove(USER_MODEL);
        new Delete().from(HetUserInfoBean.class).execute();
    }

    /**
     * 推送绑定
     */
    public void pushBind(Activity activity) {
        // Binding runs only after savePushParams has stored the parameters. The result is ignored
        // and errors are only logged.
        if (SharePreferencesUtil.getBoolean(mContext, "push_available")) {
            new HetLoginCommApi(activity)
                    .pushBind(mACache.getAsString("push_deviceId"), mACache.getAsString("push_channel_id"), mACache.getAsString("push_pattern"))
                    .subscribe(res -> {
                    }, throwable -> {
                        Logc.e(throwable.getMessage());
                    });
        }
    }

    /**
     * 推送解绑
     */
    public void pushUnbind(Activity activity) {
        // Unbinding needs only the stored device id and uses the same push_available gate.
        if (SharePreferencesUtil.getBoolean(mContext, "push_available")) {
            new HetLoginCommApi(activity).pushUnbind(mACache.getAsString("push_deviceId"))
                    .subscribe(res -> {
                    }, throwable -> {
                        Logc.e(throwable.getMessage());
                    });
        }
    }

    /**
     * Rejects an empty device id or push type. For any type other than "2" a channel id is also
     * required, so with type "2" an empty channelId passes and is stored as given.
     */
    public void savePushParams(String pushType, String pushDeviceId, String channelId) {
        if (TextUtils.isEmpty(pushDeviceId) || TextUtils.isEmpty(pushType)) {
            Logc.e(" pushDeviceId or  pushType is null !!!", false);
            return;
        }
        if (!pushType.equals("2") && TextUtils.isEmpty(channelId)) {
            Logc.e("百度推送 或者apns推送 channelId 不能为空 !!!", false);
            return;
        }

        if (!TextUtils.isEmpty(pushType) && !TextUtils.isEmpty(pushDeviceId)) {
            mACache.put("push_pattern", pushType);
            mACache.put("push_deviceId", pushDeviceId);
            mACache.put("push_channel_id", channelId);
            // Set last, so pushBind and pushUnbind act only once all three values are in the
            // cache.
            SharePreferencesUtil.putBoolean(mContext, "push_available", true);
        }
    }

    /**
     * Clearing the flag stops pushBind and pushUnbind from calling the server until savePushParams
     * succeeds again.
     */
    public void clearPushParams() {
        mACache.remove("push_deviceId");
        mACache.remove("push_pattern");
        mACache.remove("push_channel_id");
        SharePreferencesUtil.putBoolean(mContext, "push_available", false);
    }

    private void notifyUserInfoChange() {
        // Posts the newly stored profile on the "updateSuccess" channel. The payload is null if
        // LoginApi reports no login at that moment.
        RxManage.getInstance().post("updateSuccess", getUserModel());
    }
}
