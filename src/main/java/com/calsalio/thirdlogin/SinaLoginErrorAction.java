/*
 * RxJava error callback used by SinaWeiboLogin.query. It casts the emitted value to Throwable and
 * forwards it to handleQueryError, which reports it as code -1.
 */
package com.calsalio.thirdlogin;

import rx.functions.Action1;

final class SinaLoginErrorAction implements Action1 { private final SinaWeiboLogin login;

    private SinaLoginErrorAction(SinaWeiboLogin login) { this.login = login;
    }

    public static Action1 create(SinaWeiboLogin login) {
        return new SinaLoginErrorAction(login);
    }

    @Override
    public void call(final Object arg) {
        login.handleQueryError((Throwable) arg);

    }
}
