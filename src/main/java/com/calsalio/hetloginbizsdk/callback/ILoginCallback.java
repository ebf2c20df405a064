package com.calsalio.hetloginbizsdk.callback;

/**
 * Result callback of the account requests; the int is a request tag or result code.
 */
public interface ILoginCallback<T> {

    void onSuccess(T data, int id);

    void onFailure(int code, String msg, int id);
}
