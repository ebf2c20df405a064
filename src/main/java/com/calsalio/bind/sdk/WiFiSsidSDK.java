/*
 * Reports the current Wi-Fi SSID, together with any password saved for it, to a listener each time
 * the connectivity broadcast stream emits. getWiFiInfo first cancels earlier work with release. On
 * Android M and later it subscribes only once the storage and coarse-location permissions are all
 * granted; below M it subscribes at once. listenerWiFiState turns each broadcast into a WiFiBean
 * by reading the SSID and looking up the password that save stored under that SSID as the
 * preference key. The broadcast subscription stays active until release unsubscribes it, so
 * callers should call release when they are done.
 */
package com.calsalio.bind.sdk;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;

import com.calsalio.basic.base.helper.RxSchedulers;
import com.calsalio.basic.utils.SharePreferencesUtil;
import com.calsalio.basic.utils.permissions.RxPermissions;
import com.calsalio.bind.sdk.callback.OnWiFiStateListener;
import com.calsalio.bind.logic.utils.RxBroadcastReceiver;
import com.calsalio.bind.logic.utils.Utils;
import com.calsalio.module.bean.WiFiBean;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * 获取Wifi的ssid及已保存的密码
 */

public class WiFiSsidSDK {

    private Activity activity;

    private Subscription subscription;

    private Subscription permissionSubscription;

    public WiFiSsidSDK(Activity activity) {
        this.activity = activity;
    }


    /**
     * 获取WiFi信息
     */
    public void getWiFiInfo(final OnWiFiStateListener onWiFiStateListener) {
        // Cancelling both earlier subscriptions first keeps repeated calls from stacking listeners
        // on the same broadcast stream.
        release();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionSubscription = RxPermissions.getInstance(activity)
                    .request(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean isAllGranted) {
                            // If any of the three permissions is refused, nothing is subscribed
                            // and the listener is never called.
                            if (isAllGranted) {
                                // The subscription is assigned only when the permission result
                                // arrives; release() called before that cancels the pending
                                // request instead.
                                subscription = listenerWiFiState().subscribe(new Action1<Object>() {
                                    @Override
                                    public void call(Object bean) {
                                        // listenerWiFiState emits null when no SSID can be read,
                                        // so these checks drop that case as well as a missing
                                        // listener.
                                        if (bean != null && onWiFiStateListener != null) {
                                            if (bean instanceof WiFiBean) {
                                                WiFiBean wiFiBean = (WiFiBean) bean;
                                                onWiFiStateListener.onWiFiChange(wiFiBean);
                                            }
                                        }

                                    }
                                });
                            }
                        }

                    });
        } else {
            // Below Android M these permissions are granted at install time, so the stream is
            // subscribed directly.
            subscription = listenerWiFiState().subscribe(new Action1<Object>() {
                @Override
                public void call(Object bean) {
                    if (bean != null && onWiFiStateListener != null) {
                        if (bean instanceof WiFiBean) {
                            WiFiBean wiFiBean = (WiFiBean) bean;
                            onWiFiStateListener.onWiFiChange(wiFiBean);

                        }
                    }
                }
            });
        }

    }

    private Observable<Object> listenerWiFiState() {
        return RxBroadcastReceiver.fromConnectivityManager(activity)
                .map(new Func1<Boolean, WiFiBean>() {
                    @Override
                    public WiFiBean call(Boolean streamReceiverResult) {
                        // The SSID is read again on every broadcast, so each bean reflects the
                        // network at the time of that event.
                        String ssid = Utils.getSSid(activity);
                        WiFiBean wiFiBean = null;
                        // An empty or null SSID yields a null bean rather than one with blank
                        // fields.
                        if (!TextUtils.isEmpty(ssid)) {
                            wiFiBean = new WiFiBean();
                            // The password is looked up under the SSID text itself, which is the
                            // same key save writes to.
                            wiFiBean.setPassword(getString(ssid));
                            wiFiBean.setSsid(ssid);
                        }
                        return wiFiBean;
                    }
                })
                .compose(RxSchedulers.<WiFiBean>io_main());
    }

    /**
     * 存储密码
     *
     * @param ssid
     * @param password
     */
    public void save(String ssid, String password) {
        // Stores the password under the SSID as the key, which is the key listenerWiFiState reads
        // on the next broadcast for that SSID.
        putString(ssid, password);
    }

    protected void putString(String key, String value) {
        SharePreferencesUtil.putString(activity, key, value);
    }


    protected String getString(String key) {
        return SharePreferencesUtil.getString(activity, key);
    }

    /**
     * The fields are not cleared, so a later call unsubscribes the same subscriptions again, which
     * RxJava treats as a no-op.
     */
    public void release() {
        if (permissionSubscription != null) {
            permissionSubscription.unsubscribe();
        }
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }


}
