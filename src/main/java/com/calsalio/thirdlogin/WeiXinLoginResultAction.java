/*
 * RxJava success callback for the WeChat backend query. It captures the WeiXinLogin, the login
 * info built from the profile and the Activity, then casts the emitted value to ApiResult and
 * passes all three to handleQueryResult, which finishes the Activity.
 */
package com.calsalio.thirdlogin;

import android.app.Activity;

import com.calsalio.basic.model.ApiResult;
import com.calsalio.thirdlogin.model.HetThirdLoginInfo;

import rx.functions.Action1;

final class WeiXinLoginResultAction implements Action1 { private final WeiXinLogin login; private final HetThirdLoginInfo info; private final Activity activity;

    private WeiXinLoginResultAction(WeiXinLogin login, HetThirdLoginInfo info, Activity activity) { this.login = login;this.info = info;this.activity = activity;
    }

    public static Action1 create(WeiXinLogin login, HetThirdLoginInfo info, Activity activity) {
        return new WeiXinLoginResultAction(login, info, activity);
    }

    @Override
    public void call(final Object arg) {
        login.handleQueryResult(info, activity, (ApiResult) arg);

    }
}
