/*
 * Constant user-facing error texts in Chinese; the outer ones cover network, timeout, parse and
 * certificate failures, matching their constant names.
 */
package com.calsalio.basic.data.http.retrofit2.exception;

/**
 * Texts ApiException.handleException shows for transport failures.
 */
public class HttpErrorCode {
    public static final String NETWORD_ERROR_STRING = "网络连接失败，请检查网络";
    public static final String TIMEOUT_ERROR_ERRORSTRING = "网络连接超时，请稍后重试";
    public static final String PARSE_ERROR_STRING = "数据解析错误";
    public static final String SSL_ERROR_STRING = "证书验证失败";

    /**
     * Texts keyed by HTTP status, as the constant names show, plus a generic text for unknown
     * errors and one asking the user to retry later.
     */
    public static class HttpStatusCode {
        public static final String UNAUTHORIZED_STRING = "未授权的请求";
        public static final String FORBIDDEN_STRING = "禁止访问";
        public static final String NOT_FOUND_STRING = "请求的地址不存在";
        public static final String REQUEST_TIMEOUT_STRING = "请求超时";
        public static final String INTERNAL_SERVER_ERROR_STRING = "服务器内部错误";
        public static final String BAD_GATEWAY_STRING = "网关错误";
        public static final String SERVICE_UNAVAILABLE_STRING = "服务器暂不可用";
        public static final String GATEWAY_TIMEOUT_STRING = "网关超时";
        public static final String UNKNOW_STRING = "未知错误";
        public static final String SERVER_ERROR_TRY = "服务器开小差了，请稍后重试";
    }
}
