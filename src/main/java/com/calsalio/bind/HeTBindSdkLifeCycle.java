/*
 * Library lifecycle hook: loading the class registers the bind bean classes through
 * BindSDK.initDB, onCreate registers BindSDK with LibraryService, and termination does nothing.
 */
package com.calsalio.bind;

import android.app.Application;

import com.calsalio.module.util.Logc;
import com.calsalio.sdk.ILibraryLifeCycle;
import com.calsalio.sdk.LibraryService;

public class HeTBindSdkLifeCycle implements ILibraryLifeCycle {

    static {
        BindSDK.initDB();
        Logc.i("##uu##clife.HeTBindSdkLifeCycle.static " +android.os.Process.myPid());
    }
    @Override
    public void onCreate(Application application) {
        Logc.i("##uu##clife.HeTBindSdkLifeCycle.onCreate");
        LibraryService.registerService(BindSDK.class);
    }

    @Override
    public void onTerminate() {

    }

}
