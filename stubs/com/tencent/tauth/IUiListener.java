// Stand-in for the QQ SDK (com.tencent.tauth): the result of a login, a profile read or a share.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
