/*
 * Wraps any failure from the network layer as one unchecked exception type that carries an
 * app-level code, a user-facing message and, for HTTP failures, the status in httpcode.
 * handleException is the entry point. It checks the throwable's type in a fixed order and builds a
 * new ApiException with one code per category, or it returns an incoming ApiException itself after
 * possibly rewriting its message. isOk, isSucessCode and isPublicIgnoreCode are static checks on
 * server result codes and touch no instance.
 */
package com.calsalio.basic.data.http.retrofit2.exception;

import android.net.ParseException;

import com.google.gson.JsonParseException;
import com.calsalio.basic.AppNetDelegate;
import com.calsalio.basic.net.R;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;

import retrofit2.adapter.rxjava.HttpException;

public class ApiException extends RuntimeException {
    /**
     * App-level result code. It stays 0 for the constructors that do not take one, and 0 is
     * exactly what isSucessCode treats as success.
     */
    public int code;
    public String message;
    /**
     * HTTP status of the failed response. Only the HttpException branch of handleException sets
     * it, so it is 0 in every other case.
     */
    public int httpcode;
    public ApiException(String message) {
        super(message);
        this.message = message;
    }

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
        this.message = message;
    }

    public ApiException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
        this.message = detailMessage;
    }

    public ApiException(Throwable throwable) {
        super(throwable);
    }

    /**
     * The message comes from the cause's getMessage(), which may be null. Only this constructor,
     * (String), (String, Throwable) and (int, String) set the field.
     */
    public ApiException(Throwable throwable, int code) {
        super(throwable);
        this.code = code;
        this.message = throwable.getMessage();
    }


    /**
     * True for code 0 or any code listed in isPublicIgnoreCode. For example, isOk(100010101) is
     * true, while isOk(100010100) is false because that value is not in the list.
     */
    public static boolean isOk(int code) {
        return (isSucessCode(code) || isPublicIgnoreCode(code));
    }


    public int getCode() {
        return code;
    }

    /**
     * The (Throwable) constructor never sets the field, so this returns null for it.
     */
    @Override
    public String getMessage() {
        return message;
    }

    /**
     * 转换异常
     */
    public static ApiException handleException(Throwable e) {
        // Each branch below replaces the message taken from the cause with a fixed string. A
        // throwable that matches none of the types keeps its own message under code 1000.
        if (e instanceof HttpException) { // HTTP错误
            HttpException httpException = (HttpException) e;
            // Code 1003 marks every HTTP failure; the actual status is stored separately in
            // httpcode on the next line.
            ApiException apiException = new ApiException(e, 1003);
            apiException.httpcode = httpException.code();

            /**
             * 对于HTTP错误，提示用户稍后重试
             */
            switch (httpException.code()) {
                // In every case the second assignment overwrites the first, so the message left is
                // SERVER_ERROR_TRY whatever the status; callers that need the status must read
                // httpcode.
                case 401:
                    apiException.message = HttpErrorCode.HttpStatusCode.UNAUTHORIZED_STRING;
                    apiException.message = HttpErrorCode.HttpStatusCode.SERVER_ERROR_TRY;
                    break;
                case 403:
                    apiException.message = HttpErrorCode.HttpStatusCode.FORBIDDEN_STRING;
                    apiException.message = HttpErrorCode.HttpStatusCode.SERVER_ERROR_TRY;
                    break;
                case 404:
                    apiException.message = HttpErrorCode.HttpStatusCode.NOT_FOUND_STRING;
                    apiException.message = HttpErrorCode.HttpStatusCode.SERVER_ERROR_TRY;
                    break;
                case 408:
                    apiException.message = HttpErrorCode.HttpStatusCode.REQUEST_TIMEOUT_STRING;
                    apiException.message = HttpErrorCode.HttpStatusCode.SERVER_ERROR_TRY;
                    break;
                case 500:
                    apiException.message = HttpErrorCode.HttpStatusCode.INTERNAL_SERVER_ERROR_STRING;
                    apiException.message = HttpErrorCode.HttpStatusCode.SERVER_ERROR_TRY;
                    break;
                case 502:
                    apiException.message = HttpErrorCode.HttpStatusCode.BAD_GATEWAY_STRING;
                    apiException.message = HttpErrorCode.HttpStatusCode.SERVER_ERROR_TRY;
                    break;
                case 503:
                    apiException.message = HttpErrorCode.HttpStatusCode.SERVICE_UNAVAILABLE_STRING;
                    apiException.message = HttpErrorCode.HttpStatusCode.SERVER_ERROR_TRY;
                    break;
                case 504:
                    apiException.message = HttpErrorCode.HttpStatusCode.GATEWAY_TIMEOUT_STRING;
                    apiException.message = HttpErrorCode.HttpStatusCode.SERVER_ERROR_TRY;
                    break;
                default:
                    apiException.message = HttpErrorCode.HttpStatusCode.UNKNOW_STRING;
                    apiException.message = HttpErrorCode.HttpStatusCode.SERVER_ERROR_TRY;
                    break;
            }
            return apiException;
        } else if (e instanceof ApiException) {
            // The same instance is returned, so its code and httpcode survive; only its message
            // may change.
            ApiException resultException = (ApiException) e;
            if (resultException.getCode() == 100010100){
                // Reads the string through the application context held by AppNetDelegate, which
                // must already be set whenever this branch runs.
                resultException.message = AppNetDelegate.getAppContext().getString(R.string.common_basic_no_access_token);
            }
            return resultException;
        } else if (e instanceof JsonParseException
                || e instanceof JSONException
                || e instanceof ParseException) {
            // Gson, org.json and android.net parse failures all map to code 1001. The message that
            // remains is SERVER_ERROR_TRY, which replaces PARSE_ERROR_STRING.
            ApiException apiException = new ApiException(e, 1001);
            apiException.message = HttpErrorCode.PARSE_ERROR_STRING;
            apiException.message = HttpErrorCode.HttpStatusCode.SERVER_ERROR_TRY;
            return apiException;
        } else if (e instanceof ConnectException) {
            // A refused connection here and an unresolved host further down share code 1002 and
            // the same network message.
            ApiException apiException = new ApiException(e, 1002);
            apiException.message = HttpErrorCode.NETWORD_ERROR_STRING;
            return apiException;
        } else if (e instanceof SSLHandshakeException) {
            ApiException apiException = new ApiException(e, 1005);
            apiException.message = HttpErrorCode.SSL_ERROR_STRING;
            return apiException;
        } else if (e instanceof ConnectTimeoutException) {
            // Connect timeouts and socket timeouts are distinct types and are checked separately,
            // but both map to code 1006 with the same message.
            ApiException apiException = new ApiException(e, 1006);
            apiException.message = HttpErrorCode.TIMEOUT_ERROR_ERRORSTRING;
            return apiException;
        } else if (e instanceof SocketTimeoutException) {
            ApiException apiException = new ApiException(e, 1006);
            apiException.message = HttpErrorCode.TIMEOUT_ERROR_ERRORSTRING;
            return apiException;
        } else if (e instanceof UnknownHostException) {
            ApiException apiException = new ApiException(e, 1002);
            apiException.message = HttpErrorCode.NETWORD_ERROR_STRING;
            return apiException;
        } else {
            // Anything else keeps the cause's own getMessage() as its message, and that message
            // may be null.
            return new ApiException(e, 1000);
        }
    }

    public static boolean isSucessCode(int code) {
        return code == 0;
    }

    /**
     * Lists eight fixed result codes that isOk accepts alongside 0; any other value returns false.
     */
    public static boolean isPublicIgnoreCode(int code) {
        switch (code) {
            case 100010101:
            case 100010102:
            case 100010104:
            case 100010105:
            case 100021006:
            case 100022000:
            case 100022001:
            case 100022006:
                return true;
            default:
                return false;
        }
    }
}
