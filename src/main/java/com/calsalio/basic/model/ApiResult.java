/*
 * Envelope of a cloud answer: an int code, a message and data of type T; isOk tests the code
 * alone.
 */
package com.calsalio.basic.model;

/**
 * The cloud's answer: {"code":0,"msg":"","data":...}; code 0 means success.
 */
public class ApiResult<T> {
    private int code;
    private String msg;
    private T data;

    public ApiResult() {
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    /**
     * code starts at 0, so a result whose code was never set also counts as success.
     */
    public boolean isOk() {
        return code == 0;
    }

    @Override
    public String toString() {
        return "ApiResult{code=" + code + ", msg='" + msg + "', data=" + data + "}";
    }
}
