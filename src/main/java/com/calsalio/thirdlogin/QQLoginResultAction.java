/*
 * RxJava success callback that captures a QQLogin and the HetThirdLoginInfo being checked. It
 * casts each emitted value to ApiResult and passes both the info and the result to that QQLogin's
 * handleQueryResult.
 */
package com.calsalio.thirdlogin;

import com.calsalio.basic.model.ApiResult;
import com.calsalio.thirdlogin.model.HetThirdLoginInfo;

import rx.functions.Action1;

final class QQLoginResultAction implements Action1 { private final QQLogin login; private final HetThirdLoginInfo info;

    private QQLoginResultAction(QQLogin login, HetThirdLoginInfo info) { this.login = login;this.info = info;
    }

    public static Action1 create(QQLogin login, HetThirdLoginInfo info) {
        return new QQLoginResultAction(login, info);
    }

    @Override
    public void call(final Object arg) {
        login.handleQueryResult(info, (ApiResult) arg);

    }
}
