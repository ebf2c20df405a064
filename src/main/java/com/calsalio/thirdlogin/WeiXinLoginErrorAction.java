/*
 * RxJava error callback for the WeChat backend query. It holds the WeiXinLogin and the authorizing
 * Activity and forwards the emitted Throwable to handleQueryError, which reports it and finishes
 * that Activity.
 */
package com.calsalio.thirdlogin;

import android.app.Activity;

import rx.functions.Action1;

final class WeiXinLoginErrorAction implements Action1 { private final WeiXinLogin login; private final Activity activity;

    private WeiXinLoginErrorAction(WeiXinLogin login, Activity activity) { this.login = login;this.activity = activity;
    }

    public static Action1 create(WeiXinLogin login, Activity activity) {
        return new WeiXinLoginErrorAction(login, activity);
    }

    @Override
    public void call(final Object arg) {
        login.handleQueryError(activity, (Throwable) arg);

    }
}
