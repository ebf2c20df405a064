/*
 * Adapts the permission API interface to RxPermissions: it requests the given permissions for an
 * activity and passes the Boolean result, or any error, to an optional listener.
 */
package com.calsalio.bind.ui.v4;

import android.app.Activity;

import com.calsalio.basic.utils.permissions.RxPermissions;
import com.calsalio.module.api.permission.IPermissionApi;
import com.calsalio.module.api.permission.OnPermissionListener;

import rx.functions.Action1;

public class PermissionApi implements IPermissionApi {
    @Override
    public void requestPermissions(Activity context, final OnPermissionListener onPermissionListener, String... permissionTypes) {
        // A null activity or a null permission array ends the request silently, and the listener
        // is never called.
        if (context == null)
            return;
        if (permissionTypes == null)
            return;
        RxPermissions.getInstance(context)
                .request(permissionTypes)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        // Each emitted Boolean goes to onSucess as it is, so a denial also arrives
                        // through onSucess, with false.
                        if (onPermissionListener != null) {
                            onPermissionListener.onSucess(granted);
                        }

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        if (onPermissionListener != null) {
                            onPermissionListener.onFailed(throwable);
                        }
                    }
                });
    }
}
