/*
 * Routes Rx errors into one typed handler. onNext and onCompleted do nothing unless a subclass
 * overrides them.
 */
package com.calsalio.thirdlogin.callback;

import com.calsalio.thirdlogin.model.exception.ApiException;

import rx.Subscriber;

/**
 * Subscriber of the third-party requests: every failure reaches onError(ApiException).
 */
public abstract class AbsAPICallback extends Subscriber<Object> {

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        // An exception of this package's own type is passed on as is.
        if (e instanceof ApiException) {
            onError((ApiException) e);
            return;
        }
        // Other throwables are first classified by the base handleException, then rewrapped with
        // its code and message.
        com.calsalio.basic.data.http.retrofit2.exception.ApiException ex =
                com.calsalio.basic.data.http.retrofit2.exception.ApiException.handleException(e);
        onError(new ApiException(ex.getCode(), ex.getMessage()));
    }

    @Override
    public void onNext(Object o) {
    }

    protected abstract void onError(ApiException ex);
}
