/*
 * Loads the current user's device catalogue, using a local database copy as a fallback and
 * refreshing it from the network. getDeviceList first fetches user info and stores the returned
 * user id in shared preferences. It then emits any stored DevAllBean for that id and requests the
 * device list; on success it clears the tables and rewrites the whole tree in one background
 * transaction. If the user-info request fails, the stored id is used to find local data, and
 * onError is called only when none is found. A caller can receive onNext more than once per call.
 */
package com.calsalio.bind.sdk;

import android.text.TextUtils;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.calsalio.basic.AppNetDelegate;
import com.calsalio.basic.constact.AppConstant;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.utils.SharePreferencesUtil;
import com.calsalio.bind.api.http.BindHttpApi;
import com.calsalio.bind.logic.bean.UserInfoBean;
import com.calsalio.bind.bean.device.DevAllBean;
import com.calsalio.bind.bean.device.DevBrandBean;
import com.calsalio.bind.bean.device.DevProductBean;
import com.calsalio.bind.bean.device.DevTypeIdBean;
import com.calsalio.log.Logc;

import java.util.List;

import rx.functions.Action1;

/**
 * <pre>
 *     desc   : 设备类型获取库
 * </pre>
 */

public class BindDataSDK {
    /**
     * Volatile so that the double-checked creation in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile BindDataSDK instance;
    /**
     * Shared-preferences key for the last user id; the error path reads it back when user info
     * cannot be fetched.
     */
    private static final String userKey = "user_bean_key";

    private BindDataSDK() {

    }

    /**
     * The first null check skips locking once the instance exists; the second, inside the lock,
     * stops two racing threads from each creating one.
     */
    public static BindDataSDK getInstance() {
        if (instance == null) {
            synchronized (BindDataSDK.class) {
                if (instance == null) {
                    instance = new BindDataSDK();
                }
            }
        }
        return instance;
    }


    /**
     * onNext can receive null (empty response), a stored result with code 0, the network result,
     * or a fresh ApiResult that carries the server's code and message with null data. onError
     * receives transport failures of the device-list request, or a user-info failure when nothing
     * is stored.
     */
    public void getDeviceList(final Action1<ApiResult<DevAllBean>> onNext, final Action1<Throwable> onError) {
        BindHttpApi.getInstance().getUserInfo().subscribe(new Action1<ApiResult<UserInfoBean>>() {
            @Override
            public void call(ApiResult<UserInfoBean> userInfoBeanApiResult) {
                // An empty user-info response is reported to onNext as null rather than as an
                // error.
                if (userInfoBeanApiResult == null) {
                    onNext.call(null);
                    return;
                }
                if (userInfoBeanApiResult.getCode() == 0) {
                    final String userId = userInfoBeanApiResult.getData().getUserId();
                    //保存用户的id
                    SharePreferencesUtil.putString(AppNetDelegate.getAppContext(), userKey, userId);

                    // Emits the stored copy first; when nothing is stored for this user, the
                    // caller hears nothing until the network reply arrives.
                    DevAllBean data = DevAllBean.getData(userId);
                    if (data != null) {
                        ApiResult<DevAllBean> dataBeanApiResult = new ApiResult<DevAllBean>();
                        dataBeanApiResult.setData(data);
                        dataBeanApiResult.setCode(0);
                        onNext.call(dataBeanApiResult);
                    }

                    // Runs even when a stored copy was just emitted, so the caller can get two
                    // onNext calls: the stored data, then the fresh data.
                    BindHttpApi.getInstance().getDeviceList(userId).subscribe(new Action1<ApiResult<DevAllBean>>() {
                        @Override
                        public void call(ApiResult<DevAllBean> dataBeanApiResult) {
                            if (dataBeanApiResult == null) {
                                onNext.call(null);
                                return;
                            }
                            if (dataBeanApiResult.getCode() == 0) {
                                DevAllBean bean = dataBeanApiResult.getData();
                                try {
                                    if (bean != null) {
                                        // The user id is stamped on the bean so the saved rows can
                                        // be found again by DevAllBean.getData(userId). The old
                                        // rows are cleared synchronously, before saveSqlite starts
                                        // its writer thread.
                                        bean.setUserId(userId);
                                        //从网络获取的数据
                                        //先清空数据库
                                        delSqlite();
                                        Logc.i("========从网络获取");
                                        //保存到数据库
                                        saveSqlite(bean);
                                        // The caller gets the same bean object that is being
                                        // written on the background thread.
                                        dataBeanApiResult.setData(bean);
                                    } else {
                                        // Code 0 with no data is passed through unchanged; any
                                        // stored copy emitted earlier stays the caller's latest
                                        // data.
                                        Logc.i("========从数据库获取");
                                    }
                                } catch (Exception e) {

                                } finally {
                                    // In finally, so the caller still gets the network result if
                                    // clearing or saving throws.
                                    onNext.call(dataBeanApiResult);
                                }
                            } else {
                                // A non-zero code is copied into a new result with null data, so
                                // no partial payload reaches the caller.
                                ApiResult<DevAllBean> error = new ApiResult<>();
                                error.setCode(dataBeanApiResult.getCode());
                                error.setMsg(dataBeanApiResult.getMsg());
                                error.setData(null);
                                onNext.call(error);
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // This failure goes straight to onError; only the outer user-info
                            // failure falls back to stored data.
                            onError.call(throwable);

                        }
                    });

                } else {
                    ApiResult<DevAllBean> error = new ApiResult<DevAllBean>();
                    error.setCode(userInfoBeanApiResult.getCode());
                    error.setMsg(userInfoBeanApiResult.getMsg());
                    error.setData(null);
                    onNext.call(error);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Offline fallback: looks up the data saved under the last known user id.
                String userId = SharePreferencesUtil.getString(AppNetDelegate.getAppContext(), userKey);
                if (!TextUtils.isEmpty(userId)) {
                    DevAllBean data = DevAllBean.getData(userId);
                    if (data != null) {
                        ApiResult<DevAllBean> dataBeanApiResult = new ApiResult<DevAllBean>();
                        dataBeanApiResult.setData(data);
                        dataBeanApiResult.setCode(0);
                        onNext.call(dataBeanApiResult);
                        return;
                    }
                }
                // Reached when no user id was stored or no data exists for it.
                onError.call(throwable);
            }
        });

    }




    /**
     * Clears the product, brand and type rows before the DevAllBean rows, then resets the static
     * DevAllBean.data field.
     */
    private void delSqlite() {
        new Delete().from(DevProductBean.class).execute();
        new Delete().from(DevBrandBean.class).execute();
        new Delete().from(DevTypeIdBean.class).execute();
        new Delete().from(DevAllBean.class).execute();
        DevAllBean.data = null;
    }

    /**
     * Only a DevAllBean is written; other objects and null are ignored. The app id is set on the
     * calling thread, and the rows are written on a new thread.
     */
    private void saveSqlite(Object obj) {
        if (obj == null) {
            return;
        }
        if (obj instanceof DevAllBean) {
            final DevAllBean allDataBean = (DevAllBean) obj;
            allDataBean.setAppId(AppConstant.APPID);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // One transaction for the whole tree. endTransaction without
                    // setTransactionSuccessful rolls back, so a failed save leaves none of the new
                    // rows.
                    ActiveAndroid.beginTransaction();
                    try {
                        //DevAllBean中的list  添加到数据库
                        allDataBean.save();
                        List<DevTypeIdBean> devTypeId = allDataBean.getDeviceTypeVos();
                        // With no type list, only the parent row is committed; finally still ends
                        // the transaction.
                        if (devTypeId == null) {
                            ActiveAndroid.setTransactionSuccessful();
                            return;
                        }
                        // Each type row is saved before its products and brands are linked to it.
                        for (DevTypeIdBean devTypeIdBean : devTypeId) {
                            devTypeIdBean.setDevAllBean(allDataBean);
                            devTypeIdBean.save();
                            List<DevProductBean> products = devTypeIdBean.getProduct();
                            if (products != null) {
                                for (DevProductBean product : products) {
                                    product.setDevTypeIdBean(devTypeIdBean);
                                    product.save();
                                }
                            }

                            List<DevBrandBean> brands = devTypeIdBean.getBrand();
                            if (brands == null) {
                                continue;
                            }
                            for (DevBrandBean devBrandBean : brands) {
                                devBrandBean.setDevTypeIdBean(devTypeIdBean);
                                devBrandBean.save();
                                List<DevProductBean> brandProducts = devBrandBean.getProduct();
                                if (brandProducts != null) {
                                    for (DevProductBean product : brandProducts) {
                                        // Products under a brand are linked to both the brand and
                                        // its type, so they can be reached from either parent.
                                        product.setDevBrandBean(devBrandBean);
                                        product.setDevTypeIdBean(devTypeIdBean);
                                        product.save();
                                    }
                                }
                            }
                        }

                        ActiveAndroid.setTransactionSuccessful();
                    } finally {
                        // Always ends the transaction, even when a save throws; the completion log
                        // is written in both cases.
                        ActiveAndroid.endTransaction();
                        Logc.i("========数据入库完毕");
                    }
                }
            }).start();


        }
    }


}
