package com.calsalio.bind.logic.api.bind.callback;

/**
 * Result of a module's connect or router switch.
 */
public interface IBindStatusCallback<T> {
    void onSucess(T t);

    void onFailed(Throwable throwable);
}
