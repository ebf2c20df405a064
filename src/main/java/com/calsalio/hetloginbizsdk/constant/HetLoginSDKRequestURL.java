/*
 * Groups the account API's relative paths by feature in static nested classes; every path starts
 * with /v1/. The Retrofit services take such a string as {path}, as RegisterFindPwdApi does with
 * the Register and Password ones, also setting it on the signed params.
 */
package com.calsalio.hetloginbizsdk.constant;

/**
 * Paths of the account API.
 */
public class HetLoginSDKRequestURL {

    public static class Login {
        public static final String LOGIN = "/v1/account/login";
        /**
         * The SMS-code and SMS-login paths share the /v1/account/sms/ prefix.
         */
        public static final String GETVERICODE = "/v1/account/sms/getVeriCode";
        public static final String LOGINBYMOBILEPHONE = "/v1/account/sms/login";
        public static final String CHECKPHONE = "/v1/account/checkPhone";
    }

    /**
     * Register and Password end in the same getVeriCode and checkVeriCode segments, so one service
     * method serves both with only the path changing.
     */
    public static class Register {
        public static final String GET_VERI_CODE = "/v1/account/register/getVeriCode";
        public static final String CHECK_VERI_CODE = "/v1/account/register/checkVeriCode";
        /**
         * Same name as AccountBind.SET_ACCOUNT but a different path, so qualify it with its nested
         * class.
         */
        public static final String SET_ACCOUNT = "/v1/account/register";
    }

    public static class Password {
        public static final String GET_VERI_CODE = "/v1/account/password/getVeriCode";
        public static final String CHECK_VERI_CODE = "/v1/account/password/checkVeriCode";
        public static final String SET_NEW_PWD = "/v1/account/password/reset";
        public static final String UPDATE = "/v1/account/password/update";
        public static final String SET_PWD = "/v1/account/password/set";
    }

    public static class AccountBind {
        /**
         * Spelled GET_VERY_CODE here but GET_VERI_CODE in Register and Password.
         */
        public static final String GET_VERY_CODE = "/v1/account/bind/getVeriCode";
        public static final String SET_ACCOUNT = "/v1/account/bind/setAccount";
        public static final String CHECK_PWD = "/v1/account/bind/checkPassword";
    }

    /**
     * Third-party account paths; RELATE_CLIFE and RELATE_THIRD differ only by the Third suffix.
     */
    public static class ThirdAccount {
        public static final String LIST_BIND = "/v1/account/third/listBind";
        public static final String QUERY = "/v1/account/third/query";
        public static final String BIND = "/v1/account/third/bind";
        public static final String RELATE_CLIFE = "/v1/account/third/relate";
        public static final String RELATE_THIRD = "/v1/account/third/relateThird";
        public static final String UNBIND = "/v1/account/third/unbind";
    }

    public static class User {
        public static final String GET_USER_INFO = "/v1/user/get";
        public static final String UPDATE = "/v1/user/update";
        public static final String UPLOAD_AVATAR = "/v1/user/uploadAvatar";
    }

    public static class Push {
        public static final String PUSH_BIND = "/v1/push/bind";
        public static final String PUSH_UNBIND = "/v1/push/unbind";
    }

    /**
     * Paths of the scan step and the login step of QR-code login.
     */
    public static class QrCode {
        public static final String SCAN_QR_CODE = "/v1/account/qrcode/scan";
        public static final String SCAN_LOGIN = "/v1/account/qrcode/login";
    }
}
