/*
 * RxJava success callback used by SinaWeiboLogin.query. It keeps the login info that was queried
 * and passes it to handleQueryResult together with the emitted value, cast to ApiResult.
 */
package com.calsalio.thirdlogin;

import com.calsalio.basic.model.ApiResult;
import com.calsalio.thirdlogin.model.HetThirdLoginInfo;

import rx.functions.Action1;

final class SinaLoginResultAction implements Action1 { private final SinaWeiboLogin login; private final HetThirdLoginInfo info;

    private SinaLoginResultAction(SinaWeiboLogin login, HetThirdLoginInfo info) { this.login = login;this.info = info;
    }

    public static Action1 create(SinaWeiboLogin login, HetThirdLoginInfo info) {
        return new SinaLoginResultAction(login, info);
    }

    @Override
    public void call(final Object arg) {
        login.handleQueryResult(info, (ApiResult) arg);

    }
}
