/*
 * Fetches the device catalogue, hot-product lists, binding status and guide page URLs for the
 * binding flow, and delivers every result through onNext/onError callbacks. Catalogue and hot
 * lists come from ApiBind and are written to the ActiveAndroid tables on a background thread. They
 * are read back from those tables when the network returns null. On API level 23 and up the
 * storage permissions are requested first. Every Subscription created here is kept in
 * subscriptions, including those started inside callbacks, so release must be called to cancel
 * pending work; getFilters builds on getAllDeviceData and then filters its products by module id.
 */
package com.calsalio.bind.logic.sdk;

import android.Manifest;
import android.os.Build;
import android.text.TextUtils;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.constact.AppConstant;
import com.calsalio.basic.constact.AppGlobalHost;
import com.calsalio.basic.utils.permissions.RxPermissions;
import com.calsalio.bind.logic.HeTBindApi;
import com.calsalio.bind.logic.api.ApiBind;
import com.calsalio.bind.logic.bean.ParamValueBean;
import com.calsalio.bind.logic.bean.UserInfoBean;
import com.calsalio.bind.logic.bean.device.DeviceAllDataBean;
import com.calsalio.bind.logic.bean.device.DeviceBrandBean;
import com.calsalio.bind.logic.bean.device.DeviceHotProductBean;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.bind.logic.bean.device.DeviceTypeIdBean;
import com.calsalio.log.Logc;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class DataApi {

    /**
     * Every Subscription started by this instance, including nested ones added from inside
     * callbacks; release unsubscribes them all and empties the list.
     */
    private List<Subscription> subscriptions = new ArrayList<>();

    //手机配网
    public void getApFilters(Action1<List<DeviceProductBean>> onNext, Action1<Throwable> onError){
        // Same filtering as getFilters, with the module id fixed at 70.
        getFilters(70, onNext, onError);
    }

    //设备发现
    public void getFilters(final int moduleId, final Action1<List<DeviceProductBean>> onNext, final Action1<Throwable> onError){
        // Collects every product whose module id equals moduleId from two places: the products
        // directly under each device type, and the products under each of that type's brands. No
        // duplicate check is made, so a product listed in both places is added twice.
        HeTBindApi.getInstance().getDataApi().getAllDeviceData(new Action1<DeviceAllDataBean>() {
            @Override
            public void call(DeviceAllDataBean data) {
                List<DeviceProductBean> list = new ArrayList<>();
                List<DeviceTypeIdBean> deviceTypeVos = data.getDeviceTypeVos();
                // A catalogue without a type list goes to onError, so onNext never sees a partial
                // result.
                if(deviceTypeVos == null){
                    onError.call(new Exception("list is null"));
                    return;
                }
                for(DeviceTypeIdBean typeBean : deviceTypeVos){
                    List<DeviceProductBean> productListOne = typeBean.getProduct();
                    if(productListOne != null){
                        for(DeviceProductBean productBean : productListOne){
                            if(productBean.getModuleId() == moduleId){
                                list.add(productBean);
                            }
                        }
                    }
                    List<DeviceBrandBean> brandList = typeBean.getBrand();
                    if(brandList != null){
                        for(DeviceBrandBean brandBean : brandList){
                            List<DeviceProductBean> productListTwo = brandBean.getProduct();
                            if(productListTwo != null){
                                for(DeviceProductBean productBean : productListTwo){
                                    if(productBean.getModuleId() == moduleId){
                                        list.add(productBean);
                                    }
                                }

                            }
                        }
                    }
                }
                // No match is reported through onError rather than as an empty list, so onNext
                // only ever receives a non-empty list.
                if(list.isEmpty()){
                    onError.call(new Exception("list is null"));
                    return;
                }
                onNext.call(list);
            }
        }, onError);
    }

    //是否绑定
    public Subscription isBind(final int type, final String mac,  final Action1<String> onNext, final Action1<Throwable> onError){
        // The bind query result is forwarded only when it equals 1, and then onNext receives the
        // queried mac. Null or any other value produces no callback at all. The subscription is
        // tracked and also returned, so the caller can cancel this one request alone.
        Subscription subscription = ApiBind.getInstance().isBind(type, mac).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                if(integer != null){
                    if(integer == 1){
                        onNext.call(mac);
                    }
                }
            }
        }, onError);
        subscriptions.add(subscription);
        return subscription;
    }


    public void getGuideHtmlFiveUrl(final Action1<String> onNext, final Action1<Throwable> onError, final DeviceProductBean deviceProductBean){

        // Asks the server for the guide base URL. A null bean or an empty value ends silently,
        // with neither onNext nor onError. Otherwise the add-device page path is appended, and
        // getUrl adds the scheme and the bindType/productId query.
        Subscription subscription = ApiBind.getInstance().getGuideHtmlFiveUrl().subscribe(new Action1<ParamValueBean>() {
            @Override
            public void call(ParamValueBean valueBean) {
                if(valueBean != null){
                    String value = valueBean.getValue();
                    if(!TextUtils.isEmpty(value)){
                        String url = value + "/manages/mobile/bindDevice/addDevice.html";
                        url = getUrl(url, deviceProductBean);
                        onNext.call(url);
                    }
                }
            }
        }, onError);

        subscriptions.add(subscription);
    }

    public String getBindFailedUrl(DeviceProductBean deviceProductBean) {
        // Synchronous variant that builds the error page URL from the locally configured host
        // instead of a server value, with productId and appId as the query.
        String url = AppGlobalHost.getHost() + "/wifiSetting/clife-open-app/page/bindDevice/addDeviceError.html";
        url = getAppIdUrl(url, deviceProductBean);
        return url;
    }

    public void getBindFailedUrl(final Action1<String> onNext, final Action1<Throwable> onError, final DeviceProductBean deviceProductBean){
        // Same server lookup as getGuideHtmlFiveUrl, but it appends the error page path and the
        // productId/appId query; an empty value again ends with no callback.
        Subscription subscription = ApiBind.getInstance().getGuideHtmlFiveUrl().subscribe(new Action1<ParamValueBean>() {
            @Override
            public void call(ParamValueBean valueBean) {
                if(valueBean != null){
                    String value = valueBean.getValue();
                    if(!TextUtils.isEmpty(value)){
                        String url = value + "/wifiSetting/clife-open-app/page/bindDevice/addDeviceError.html";
                        url = getAppIdUrl(url, deviceProductBean);
                        onNext.call(url);
                    }
                }
            }
        }, onError);
        subscriptions.add(subscription);
    }


    private String getParam(DeviceProductBean deviceProductBean) {
        if(deviceProductBean != null) {
            // For bindType 2 and productId 15 this returns "?bindType=2&productId=15". A null bean
            // gives an empty string, which leaves the URL without a query.
            return new StringBuffer().append("?")
                    .append("bindType=")
                    .append(deviceProductBean.getBindType())
                    .append("&")
                    .append("productId=")
                    .append(deviceProductBean.getProductId())
                    .toString();
        }
        return "";
    }

    private String getAppIdParam(DeviceProductBean deviceProductBean) {
        if(deviceProductBean != null) {
            // Like getParam, but the query carries productId and the app id constant; a null bean
            // again yields "".
            return new StringBuffer().append("?")
                    .append("productId=")
                    .append(deviceProductBean.getProductId())
                    .append("&")
                    .append("appId=")
                    .append(AppConstant.APPID)
                    .toString();
        }
        return "";
    }


    private String getUrl(String url, DeviceProductBean deviceProductBean){
        if(url.startsWith("https")){
            url = url + getParam(deviceProductBean);
        }else if(url.startsWith("http")){
            url = url + getParam(deviceProductBean);
        }else{
            url = "http://" + url + getParam(deviceProductBean);
        }
        Logc.i("## WebHtmlUrl=" + url);
        return url;
    }

    /**
     * Same scheme handling as getUrl, but with the appId query from getAppIdParam.
     */
    private String getAppIdUrl(String url, DeviceProductBean deviceProductBean){
        if(url.startsWith("https")){
            url = url + getAppIdParam(deviceProductBean);
        }else if(url.startsWith("http")){
            url = url + getAppIdParam(deviceProductBean);
        }else{
            url = "http://" + url + getAppIdParam(deviceProductBean);
        }
        Logc.i("## WebHtmlUrl=" + url);
        return url;
    }

    //热门分类数据
    public void getHotDeviceData(final Action1<List<DeviceHotProductBean>> onNext, final Action1<Throwable> onError) {
        // On API 23 and up the cached hot list is read only after the storage permissions are
        // granted. The network result is then delivered as well, so onNext can fire twice: first
        // with the database copy, then with fresh data.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Subscription subscription = RxPermissions.getInstance(AppDelegate.getAppContext()).request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean grant) {
                            if (grant) {
                                Logc.w("@@@@@@@@@@@@@读写:申请成功");
                                // Delivers the database copy right away when one exists; a null
                                // query result sends nothing here.
                                loadHotFromDataBase(onNext);

                                subscriptions.add(ApiBind.getInstance().getHotDeviceAllData().subscribe(new Action1<List<DeviceHotProductBean>>() {
                                    @Override
                                    public void call(List<DeviceHotProductBean> data) {
                                        // On this path, null network data produces no second
                                        // callback, unlike the pre-23 branch, which falls back to
                                        // the database.
                                        if (data != null) {
                                            try {
                                                // Old rows are cleared before saveHotSqlite writes
                                                // the new list on its own thread. An exception
                                                // thrown by either is caught, and onNext still runs
                                                // from finally.
                                                delHotSqlite();
                                                Logc.i("========已经从网络获取");
                                                saveHotSqlite(data);
                                            }catch (Exception e){

                                            }finally {
                                                onNext.call(data);
                                            }
                                        }
                                    }
                                }, onError));

                            } else {
                                Logc.w("@@@@@@@@@@@@@读写权限:申请失败");
                                onError.call(new Exception("write and read permission died"));
                            }

                        }
                    }, onError);

            subscriptions.add(subscription);
        }else{
            // Below API 23 no permission is requested. The database copy is delivered first, then
            // the network result or, when that is null, a second read of the database.
            loadHotFromDataBase(onNext);
            Subscription subscription = ApiBind.getInstance().getHotDeviceAllData().subscribe(new Action1<List<DeviceHotProductBean>>() {
                @Override
                public void call(List<DeviceHotProductBean> data) {
                    try {
                        if (data != null) {
                            delHotSqlite();
                            Logc.i("========已经从网络获取");
                            saveHotSqlite(data);
                        } else {
                            Logc.i("========从数据库获取");
                            data = DeviceHotProductBean.getDeviceHotTypes();
                        }
                    }catch (Exception e){

                    }finally {
                        onNext.call(data);
                    }
                }
            }, onError);
            subscriptions.add(subscription);
        }

    }

    //所有的数据
    public void getAllDeviceData(final Action1<DeviceAllDataBean> onNext, final Action1<Throwable> onError) {
        // User info is fetched first so the catalogue can be requested per user. A null bean or
        // any error falls back to a null user id, so the catalogue request is made in every case
        // and this error handler never reaches onError.
        Subscription subscription = ApiBind.getInstance().getUserInfo().subscribe(new Action1<UserInfoBean>() {
            @Override
            public void call(UserInfoBean userInfoBean) {
                String userId = userInfoBean != null ? userInfoBean.getUserId() : null;
                getAllData(onNext, onError, userId);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                if (throwable != null) {
                    throwable.printStackTrace();
                }
                getAllData(onNext, onError, null);
            }
        });
        subscriptions.add(subscription);
    }

    private void getAllData(final Action1<DeviceAllDataBean> onNext, final Action1<Throwable> onError, final String userId) {
        // Mirrors the permission gate of getHotDeviceData, but delivers only once: network data
        // when present, otherwise the rows read for userId. A denied permission goes to onError.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Subscription subscription = RxPermissions.getInstance(AppDelegate.getAppContext()).request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean grant) {
                            if (grant) {
                                Logc.i("@@@@@@@@@@@@@读写:申请成功");

                                subscriptions.add(ApiBind.getInstance().getDeviceAllData(userId).subscribe(new Action1<DeviceAllDataBean>() {
                                    @Override
                                    public void call(DeviceAllDataBean data) {
                                        try {
                                            if (data != null) {
                                                // Only this branch stamps the user id on network
                                                // data before it is saved.
                                                data.setUserId(userId);
                                                delSqlite();
                                                Logc.i("========从网络获取");
                                                saveSqlite(data);
                                            } else {
                                                Logc.i("========从数据库获取");
                                                data = DeviceAllDataBean.getData(userId);
                                            }
                                        }catch (Exception e){

                                        }finally {
                                            // onNext runs from finally, so it still fires if
                                            // clearing or saving throws.
                                            onNext.call(data);
                                        }
                                    }
                                }, onError));

                            } else {
                                Logc.e(Logc.HetLogRecordTag.DEVICE_BIND_ERROR, "@@@@@@@@@@@@@读写权限:申请失败");
                                onError.call(new Exception("write and read permission died"));
                            }

                        }
                    }, onError);

            subscriptions.add(subscription);
        }else{
            // Without a permission step the flow is the same, except that the user id is not set
            // on network data, and an exception from delSqlite or saveSqlite is not caught here,
            // so onNext is skipped.
            Subscription subscription = ApiBind.getInstance().getDeviceAllData(userId).subscribe(new Action1<DeviceAllDataBean>() {
                @Override
                public void call(DeviceAllDataBean data) {
                    if (data != null) {
                        delSqlite();
                        Logc.i("========从网络获取");
                        saveSqlite(data);
                    } else {
                        Logc.i("========从数据库获取");
                        data = DeviceAllDataBean.getData(userId);
                    }
                    onNext.call(data);
                }
            }, onError);
            subscriptions.add(subscription);
        }

    }

    //删除指定数据库数据
    public void delSqlite() {
        // Clears the four catalogue tables, removing products and brands before the type rows and
        // the top-level record they are linked to.
        new Delete().from(DeviceProductBean.class).execute();
        new Delete().from(DeviceBrandBean.class).execute();
        new Delete().from(DeviceTypeIdBean.class).execute();
        new Delete().from(DeviceAllDataBean.class).execute();
    }

    //保存所有数据
    private void saveSqlite(Object data) {
        // Accepts only a DeviceAllDataBean; null or any other type is ignored.
        if (data == null) {
            return;
        }
        if (data instanceof DeviceAllDataBean) {
            final DeviceAllDataBean bean = (DeviceAllDataBean) data;
            bean.setAppId(AppConstant.APPID);
            // Writing happens on a new thread, so the caller returns before the rows are stored.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The delete and all inserts share one transaction. If a save throws,
                    // endTransaction runs without setTransactionSuccessful and this transaction's
                    // changes are rolled back.
                    ActiveAndroid.beginTransaction();
                    try {
                        delSqlite();
                        // Each parent is saved before its children so every child can be linked to
                        // a saved row; the same order repeats for types, brands and brand
                        // products.
                        bean.save();
                        List<DeviceTypeIdBean> deviceTypeVos = bean.getDeviceTypeVos();
                        // A catalogue with no type list still commits, storing only the top-level
                        // record.
                        if(deviceTypeVos == null){
                            ActiveAndroid.setTransactionSuccessful();
                            return;
                        }
                        for (DeviceTypeIdBean typeId : deviceTypeVos) {
                            typeId.setDeviceAllDataBean(bean);
                            typeId.save();
                            List<DeviceProductBean> productList = typeId.getProduct();
                            if (productList != null) {
                                for (DeviceProductBean productBean : productList) {
                                    productBean.setDeviceTypeIdBean(typeId);
                                    productBean.save();
                                }
                            }
                            List<DeviceBrandBean> brandList = typeId.getBrand();
                            if (brandList != null) {
                                for (DeviceBrandBean brandBean : brandList) {
                                    brandBean.setDeviceTypeIdBean(typeId);
                                    brandBean.save();
                                    List<DeviceProductBean> brandProductList = brandBean.getProduct();
                                    if (brandProductList != null) {
                                        for (DeviceProductBean productBean : brandProductList) {
                                            // Products under a brand are linked to both their
                                            // brand and their device type.
                                            productBean.setDeviceBrandBean(brandBean);
                                            productBean.setDeviceTypeIdBean(typeId);
                                            productBean.save();
                                        }
                                    }
                                }
                            }

                        }
                        ActiveAndroid.setTransactionSuccessful();
                    } finally {
                        ActiveAndroid.endTransaction();
                        Logc.i("========数据入库完毕");
                    }
                }
            }).start();
        }
    }

    /**
     * 热门数据
     */
    public void delHotSqlite() {
        new Delete().from(DeviceHotProductBean.class).execute();
    }

    //保存热门数据
    private void saveHotSqlite(final Object data) {
        if (data == null) {
            return;
        }

        // Only the first element's type is checked before the whole list is saved as
        // DeviceHotProductBean. An empty list returns here without writing anything.
        final List list = (List) data;
        if (list.size() == 0) {
            return;
        }

        if (list.get(0) instanceof DeviceHotProductBean) {


            new Thread(new Runnable() {
                @Override
                public void run() {
                    // As in saveSqlite, the delete and the inserts run in one transaction on a new
                    // thread.
                    ActiveAndroid.beginTransaction();
                    try {
                        delHotSqlite();
                        for (DeviceHotProductBean bean : (List<DeviceHotProductBean>) list) {
                            bean.save();
                        }
                        ActiveAndroid.setTransactionSuccessful();
                    } finally {
                        ActiveAndroid.endTransaction();
                        Logc.i("========数据入库完毕");
                    }
                }
            }).start();
        }
    }

    /**
     * Passes the cached hot list to onNext and returns true. When the query yields null, it
     * returns false and calls nothing.
     */
    private boolean loadHotFromDataBase(final Action1<List<DeviceHotProductBean>> onNext){
        Logc.i("========从数据库获取");
        List<DeviceHotProductBean> data = DeviceHotProductBean.getDeviceHotTypes();
        if(data == null){
            return false;
        }
        onNext.call(data);
        return true;
    }

    public void release(){
        // Each subscription is unsubscribed and removed, leaving the list empty so the instance
        // can be used again.
        if(subscriptions != null && !subscriptions.isEmpty()){
            Iterator<Subscription> iterator = subscriptions.iterator();
            while (iterator.hasNext()){
                Subscription subscription = iterator.next();
                subscription.unsubscribe();
                iterator.remove();
            }
        }
    }


}
