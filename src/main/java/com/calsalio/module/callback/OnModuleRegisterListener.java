package com.calsalio.module.callback;

public interface OnModuleRegisterListener {
    void onRegisterSucess(Object object);

    void onRegisterFailed(int code, Throwable throwable);

    void onRegiterState(int state, String msg);
}
