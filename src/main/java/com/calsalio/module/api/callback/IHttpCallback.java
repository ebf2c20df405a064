/*
 * Generic network callback: a typed response, a completion signal, or a failure with its status
 * code and error.
 */
package com.calsalio.module.api.callback;

/**
 * 功能：网络访问回调接口<br/>
 * 描述：<br/>
 */
public interface IHttpCallback<T> {

    void onResponse(T t);

    void onComplete();

    void onFailed(int statusCode, Throwable error);
}
