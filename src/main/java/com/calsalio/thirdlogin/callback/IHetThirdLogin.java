package com.calsalio.thirdlogin.callback;

import com.calsalio.thirdlogin.model.HetThirdLoginInfo;

/**
 * Outcome of a third-party login: the vendor query found a first or a returning login, failed,
 * or (bind mode) only the third-party id was wanted.
 */
public interface IHetThirdLogin {

    void isFirstLogin(HetThirdLoginInfo info);

    void notFirstLogin(HetThirdLoginInfo info);

    void queryError(int code, String msg);

    void getThirdIdSuccess(String thirdId, String type);
}
