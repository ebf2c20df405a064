package com.calsalio.module.callback;

public interface OnModuleConfigListener {
    void onMuduleConfigFailed(int code, String msg);

    void onModuleDiscover(Object object);

    void onModuleState(int state, String msg);
}
