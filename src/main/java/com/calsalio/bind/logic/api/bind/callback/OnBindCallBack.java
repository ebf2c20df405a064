package com.calsalio.bind.logic.api.bind.callback;

/**
 * Result of a module's bind step.
 */
public interface OnBindCallBack<T> {
    boolean onSucess(T t);

    boolean onFailed(T t, Throwable throwable);
}
