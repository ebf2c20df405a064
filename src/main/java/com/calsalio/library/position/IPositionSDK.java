/*
 * Contract for opening a positioning screen from an Activity with caller data.
 */
package com.calsalio.library.position;

import android.app.Activity;

public interface IPositionSDK<T> {

    /**
     * 启动开始定位界面
     */
    void startPositionActivity(Activity activity, T data);


}
