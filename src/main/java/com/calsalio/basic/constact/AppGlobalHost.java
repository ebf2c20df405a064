package com.calsalio.basic.constact;

/**
 * The cloud host in "scheme://host[:port]" form, without a trailing slash. It comes from the
 * system property smart.cloud.host and points at this machine. The stand-in serves one scheme, so
 * the http and https hosts are the same value.
 */
public class AppGlobalHost {

    public static final String RELEASE_HOST = System.getProperty("smart.cloud.host", "https://127.0.0.1:8090");
    public static final String PRE_HOST = "https://127.0.0.1:8091";
    public static final String TEST_HOST = "https://127.0.0.1:8092";

    private static String host = RELEASE_HOST;

    public static String getHost() {
        return host;
    }

    public static String getHttp() {
        return host;
    }

    public static String getHttps() {
        return host;
    }

    public static void setHostHttp(String url) {
        host = trim(url);
    }

    public static void setHostHttps(String url) {
        host = trim(url);
    }

    private static String trim(String url) {
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }
}
