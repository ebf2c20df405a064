package com.calsalio.sdk;

import android.app.Application;

/**
 * A library's hooks into the application's start and end.
 */
public interface ILibraryLifeCycle {

    void onCreate(Application application);

    void onTerminate();
}
