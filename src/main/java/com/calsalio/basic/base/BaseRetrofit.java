/*
 * Builds a Retrofit service of type T, whose class comes from TUtil.getTT, through
 * RetrofitManager, and attaches OkHttpTag settings per request path, such as progress bar,
 * message, tag value and activity. setContext creates the base tag that every per-path setter
 * clones, so it must be called before those setters.
 */
package com.calsalio.basic.base;

import android.app.Activity;
import android.text.TextUtils;

import com.calsalio.basic.base.util.TUtil;
import com.calsalio.basic.constact.AppGlobalHost;
import com.calsalio.basic.data.http.okhttp.OkHttpManager;
import com.calsalio.basic.data.http.okhttp.util.OkHttpTag;
import com.calsalio.basic.data.http.retrofit2.RetrofitManager;

import retrofit2.Retrofit;

public class BaseRetrofit<T> {

    protected T api;
    protected Activity activity;
    /**
     * Field initializers run before the constructor body, so clazz is already set when the
     * constructor calls api().
     */
    private Class<?> clazz = TUtil.getTT(this);
    private OkHttpTag okHttpTag;
    private Retrofit retrofit;

    public BaseRetrofit() {
        // okHttpTag is still null here because setContext can only be called after construction,
        // so the first lookup passes a null tag.
        api();
    }

    public T api() {

        api = getRetrofit(clazz);
        return api;
    }

    public void setContext(Activity activity) {
        this.activity = activity;
        okHttpTag = new OkHttpTag(activity.getClass().getName());
        okHttpTag.setActivity(activity);
    }

    public T getRetrofit(Class clazz) {
        retrofit = RetrofitManager.getRetrofit(okHttpTag);
        // The retrofit field keeps the instance that setOkTag later uses; a null lookup throws
        // rather than leaving api unset.
        if (retrofit == null) {

            throw new NullPointerException("createRetrofit method can't return null !");
        }
        return (T) retrofit.create(clazz);
    }

    public T buildHttps() {

        Retrofit newRetrofit = RetrofitManager.getRetrofitBuilder(OkHttpManager.newOkHttp(),
                AppGlobalHost.getHttps()).build();

        // The new instance is registered with the current tag but not stored in the retrofit
        // field, so later path settings still go to the instance from getRetrofit.
        RetrofitManager.createRetrofit(newRetrofit, okHttpTag);


        return (T) newRetrofit.create(clazz);
    }

    public T buildHttp() {

        Retrofit newRetrofit = RetrofitManager.getRetrofitBuilder(OkHttpManager.newOkHttp(), AppGlobalHost.getHttp()).build();

        RetrofitManager.createRetrofit(newRetrofit, okHttpTag);
        return (T) newRetrofit.create(clazz);

    }


    //本方法可对特定接口不显示等待框，但是服务器还是可以接受到所有请求
    public void noProgressBar(String path) {
        noProgressBar(path, null);
    }

    //本方法可对特定的接口设置提示信息
    public void noProgressBar(String path, String value) {
        OkHttpTag tag = okHttpTag.clone();
        tag.setPath(path);
        if (!TextUtils.isEmpty(value)) {
            tag.setShowMsg(value);
        }
        tag.setNeedProgressBar(false);
        setOkTag(tag);
    }

    //本方法可对特定的接口显示等待框
    public void needProgressBar(String path) {
        OkHttpTag tag = okHttpTag.clone();
        tag.setPath(path);
        tag.setNeedProgressBar(true);
        setOkTag(tag);
    }

    //本方法可以设置Tag标签
    public void setTag(Object value, String path) {
        OkHttpTag tag = okHttpTag.clone();
        tag.setPath(path);
        tag.setTag(value);
        tag.setNeedProgressBar(true);
        setOkTag(tag);
    }

    public void setActivity(Activity activity, String path) {

        OkHttpTag tag = okHttpTag.clone();
        tag.setPath(path);
        tag.setActivity(activity);
        tag.setNeedProgressBar(true);
        setOkTag(tag);

    }

    public void setProgressMessage(Activity activity, String msg, String path) {
        if (activity != null) {
            setActivity(activity, path);
        }

        OkHttpTag tag = okHttpTag.clone();
        tag.setPath(path);
        tag.setShowMsg(msg);
        if (activity != null) {
            tag.setActivity(activity);
        }
        setOkTag(tag);

    }

    private void setOkTag(OkHttpTag tag) {
        if (retrofit != null) {
            RetrofitManager.setOkHttp(retrofit, tag);
        }
    }
}
