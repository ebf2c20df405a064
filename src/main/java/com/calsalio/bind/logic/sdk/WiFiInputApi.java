/*
 * Saves stored Wi-Fi passwords and looks them up by the access point's BSSID, and reports the
 * currently connected network to a caller. setOnWiFiStatusListener requests permissions, then
 * listenerNetWork emits the current SSID once and follows connectivity broadcasts. Each broadcast
 * is mapped through processNetWorkStatus to a bean carrying the current SSID and any saved
 * password. Every subscription is kept in subscriptions until onDestroy cancels and removes it.
 */
package com.calsalio.bind.logic.sdk;

import android.Manifest;
import android.app.Activity;
import android.text.TextUtils;

import com.activeandroid.query.Select;
import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.base.helper.RxSchedulers;
import com.calsalio.basic.utils.permissions.RxPermissions;
import com.calsalio.bind.logic.bean.SSidInfoBean;
import com.calsalio.bind.logic.utils.RxBroadcastReceiver;
import com.calsalio.bind.logic.utils.Utils;
import com.calsalio.log.Logc;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * des :  WiFi 输入框
 */
public class WiFiInputApi {

    /**
     * Holds the permission, SSID and broadcast subscriptions; onDestroy empties it.
     */
    private List<Subscription> subscriptions = new ArrayList<>();
    //保存ssid
    public SSidInfoBean saveWiFiPassword(String pw, boolean isSave){
        // A null password returns null and saves nothing. Otherwise the bean pairs the password
        // with the current BSSID and SSID, and it is stored only when isSave is true.
        if(pw == null){
            return null;
        }
        String bssid = Utils.getSSidMacAddr(AppDelegate.getAppContext());
        String ssid = Utils.getSSid(AppDelegate.getAppContext());
        SSidInfoBean ssIdInfoBean = new SSidInfoBean(bssid, ssid, pw);
        if(isSave){
            ssIdInfoBean.save();
        }
        return ssIdInfoBean;
    }

    //获取当前ssid
    public SSidInfoBean getCurrentWiFiInfo(){
        // Returns the saved row whose bssid equals the current one, or null when none is stored.
        String bssid = Utils.getSSidMacAddr(AppDelegate.getAppContext());
        //根据Bssid查询
        SSidInfoBean ssIdInfoBean = new Select().from(SSidInfoBean.class).where("bssid = ?", bssid)
                .orderBy("bssid ASC").executeSingle();
        return ssIdInfoBean;
    }

    /**
     * 设置ssid状态监听
     * @param onNextConnectedWifiSsid    连接的ssid
     */
    public void setOnWiFiStatusListener(final Activity activity, final Action1<SSidInfoBean> onNextConnectedWifiSsid, final Action1<Throwable> onError){
        // This permission subscription is tracked, so onDestroy cancels it. Location
        // access is requested together with storage because all three are asked for in one
        // request.
        Subscription permissionSubscription = RxPermissions.getInstance(activity).request(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean grant) {
                        // Granted permissions start the SSID listeners. Denial sends an exception
                        // to onError, and no listener starts.
                        if (grant) {
                            Logc.i("@@@@@@@@@@@@@:权限申请成功");
                            listenerNetWork(activity, onNextConnectedWifiSsid, onError);
                        }else{
                            Logc.e(Logc.HetLogRecordTag.DEVICE_BIND_ERROR, "@@@@@@@@@@@@@:权限申请失败");
                            onError.call(new Exception("write and read permission died"));
                        }
                    }
                });
        subscriptions.add(permissionSubscription);
    }

    private void listenerNetWork(Activity activity, final Action1<SSidInfoBean> onNextConnectedWifiSsid, final Action1<Throwable> onError){
        // Emits the current SSID once when subscribed and never completes. An empty SSID is
        // reported through onError; otherwise onNext gets a bean with that SSID and an empty
        // password.
        Subscription subscription = Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                subscriber.onNext(Utils.getSSid(AppDelegate.getAppContext()));
            }
        }).subscribe(new Action1<String>() {
            @Override
            public void call(String ssid) {
                if(TextUtils.isEmpty(ssid)){
                    onError.call(new Exception("ssid is null"));
                }else{
                    onNextConnectedWifiSsid.call(new SSidInfoBean(ssid, ""));
                }
            }
        });
        subscriptions.add(subscription);
        // Each connectivity broadcast yields a fresh bean. Null, meaning Wi-Fi is not connected,
        // is passed to onError, and the subscription stays active for later broadcasts.
        Subscription subscriptionReceiver = getssidinfo(activity).subscribe(new Action1<SSidInfoBean>() {
            @Override
            public void call(SSidInfoBean ssIdInfoBean) {
                if(ssIdInfoBean == null){
                    onError.call(new Exception("ssid is null"));
                }else{
                    onNextConnectedWifiSsid.call(ssIdInfoBean);
                }
            }
        });
        subscriptions.add(subscriptionReceiver);
    }

    private Observable<SSidInfoBean> getssidinfo(final Activity activity){
        return RxBroadcastReceiver.fromConnectivityManager(activity)
                .map(new Func1<Boolean, SSidInfoBean>() {
            @Override
            public SSidInfoBean call(Boolean aBoolean) {
                return processNetWorkStatus(aBoolean, activity);
            }
        }).compose(RxSchedulers.<SSidInfoBean>io_main());
    }

    /**
     * The broadcast's boolean is not used; the result depends only on the current BSSID, the saved
     * rows and whether Wi-Fi is connected.
     */
    private SSidInfoBean processNetWorkStatus(boolean aBoolean, Activity activity) {
        SSidInfoBean ssIdInfoBean = null;
        String bssid = Utils.getSSidMacAddr(activity);
        if(!TextUtils.isEmpty(bssid)) {
            //根据Bssid查询
            ssIdInfoBean = new Select().from(SSidInfoBean.class).where("bssid = ?", bssid)
                    .orderBy("bssid ASC").executeSingle();
        }

        // Without a saved row that has a non-empty SSID, a new bean with the current SSID and a
        // null password is made. Otherwise the saved row keeps its password and takes the current
        // SSID, in memory only, since it is not saved again.
        if(ssIdInfoBean == null || TextUtils.isEmpty(ssIdInfoBean.getSsid())){
            ssIdInfoBean = new SSidInfoBean(Utils.getSSid(AppDelegate.getAppContext()), null);
        }else{
            ssIdInfoBean.setSsid(Utils.getSSid(AppDelegate.getAppContext()));
        }

        // Not being connected to Wi-Fi overrides everything and yields null.
        if(!Utils.isWifiConnected(AppDelegate.getAppContext())){
            ssIdInfoBean = null;
        }
        return ssIdInfoBean;
    }

    public void onDestroy(){
        if(subscriptions != null && !subscriptions.isEmpty()){
            Iterator<Subscription> iterator = subscriptions.iterator();
            while (iterator.hasNext()){
                Subscription subscription = iterator.next();
                // Logs each subscription's state before cancelling it; the list ends empty.
                boolean unsubscribed = subscription.isUnsubscribed();
                System.out.println("@@@@@@@##### " + unsubscribed + " " + subscription.toString());
                subscription.unsubscribe();
                iterator.remove();
            }
        }
    }
}
