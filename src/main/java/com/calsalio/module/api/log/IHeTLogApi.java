/*
 * Log calls by level, and upload calls: one without arguments, one taking a text.
 */
package com.calsalio.module.api.log;

public interface IHeTLogApi {
    void i(String message);

    void d(String message);

    void v(String message);

    void e(String message);

    void w(String message);

    void upload();

    void uploadString(String msg);
}
