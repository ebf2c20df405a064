package com.calsalio.basic.base.helper;

/**
 * Told which host NetWorkSwitchActivity switched to (0 release, 1 pre, 2 test, 3 custom).
 */
public interface INetWorkChangeCallback {

    void sucess(int index);
}
