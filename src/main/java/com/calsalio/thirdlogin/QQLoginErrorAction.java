/*
 * RxJava error callback that casts each emitted value to Throwable and passes it to
 * handleQueryError on the QQLogin given to create.
 */
package com.calsalio.thirdlogin;

import rx.functions.Action1;

final class QQLoginErrorAction implements Action1 { private final QQLogin login;

    private QQLoginErrorAction(QQLogin login) { this.login = login;
    }

    public static Action1 create(QQLogin login) {
        return new QQLoginErrorAction(login);
    }

    @Override
    public void call(final Object arg) {
        login.handleQueryError((Throwable) arg);

    }
}
