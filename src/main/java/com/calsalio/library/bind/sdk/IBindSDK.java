package com.calsalio.library.bind.sdk;

import android.app.Activity;

import com.calsalio.library.bind.sdk.inter.OnBindListener;
import com.calsalio.library.bind.sdk.inter.OnScanListener;

import rx.functions.Action1;

/**
 * Device binding: T is the scan/bind info, R the device list answer.
 */
public interface IBindSDK<T, R> {

    void getDeviceList(Action1<R> callback, Action1<Throwable> error);

    void scan(Activity activity, T bindInfo, OnScanListener onScanListener);

    void bind(T bindInfo, OnBindListener onBindListener);

    void release();
}
