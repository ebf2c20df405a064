/*
 * Presenter base holding the view, model and activity that BaseActivity supplies through
 * setActivity and setVM; onDestroy clears the RxManage so its subscriptions end with the screen.
 */
package com.calsalio.basic.base;

import android.app.Activity;

public abstract class BasePresenter<E, T> {
    public T mView;
    public E mModel;
    public RxManage mRxManage = new RxManage();
    public Activity activity;


    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public abstract void onStart();

    public void setVM(T v, E m) {
        this.mView = v;
        this.mModel = m;
    }

    public void onDestroy() {
        mRxManage.clear();
    }

}
