package com.calsalio.basic.data.http.retrofit2.exception;

/**
 * A non-zero code of the cloud's answer where the caller wanted only its data.
 */
public class ServerException extends RuntimeException {
    private final int errCode;

    public ServerException(int errCode, String msg) {
        super(msg);
        this.errCode = errCode;
    }

    public int getErrCode() {
        return errCode;
    }
}
