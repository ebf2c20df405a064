/*
 * Holds shared constants for the message module: message type codes as both strings and ints,
 * shared-preference keys for custom titles, result codes for list and invitation operations, and
 * intent extra keys for the message web page.
 */
package com.calsalio.message.sdk.constant;

public class MessageConstant {

    /**
     * Appended to the app files directory path to form the web view cache path in WebViewManager.
     */
    public static final String WEBVIEW_CACHE_PATH = "c_life_webview_cache";

    /**
     * Each string type code has an int twin below with the same value, for example MSG_TYPE_DEV
     * "2" and MSG_TYPE_DEV_INT 2; the two sets must be changed together.
     */
    public static final String MSG_TYPE_SYS = "0";
    public static final String MSG_TYPE_FRI = "1";
    public static final String MSG_TYPE_DEV = "2";
    public static final String MSG_TYPE_INV = "3";
    public static final String MSG_TYPE_OPE = "5";

    public static final int MSG_TYPE_SYS_INT = 0;
    public static final int MSG_TYPE_FRI_INT = 1;
    public static final int MSG_TYPE_DEV_INT = 2;
    public static final int MSG_TYPE_INV_INT = 3;
    public static final int MSG_TYPE_OPE_INT = 5;

    /**
     * Preference keys that MessageDelegate writes the custom title icons and names under.
     */
    public static final String SYS_MSG_TITLE_ICON = "sys_msg_title_icon";
    public static final String FRIEND_MSG_TITLE_ICON = "friend_msg_title_icon";
    public static final String DEVICED_MSG_TITLE_ICON ="deviced_msg_title_icon";
    public static final String POSTS_MSG_TITLE_ICON = "posts_msg_title_icon";

    public static final String SYS_MSG_TITLE_NAME = "sys_msg_title_name";
    public static final String FRIEND_MSG_TITLE_NAME = "friend_msg_title_name";
    public static final String DEVICED_MSG_TITLE_NAME = "deviced_msg_title_name";
    public static final String POSTS_MSG_TITLE_NAME = "posts_msg_title_name";
    public static final String SYS_MSG_OPERATION_TEXT = "sys_msg_operation_text";
    public static final String DEV_MSG_CONTENT_TEXT = "deveice_msg_content_text";

    /**
     * Result codes for list refresh, load, delete and update, and for accepting friend and device
     * invitations; each success code is followed by its failure code.
     */
    public static final int MSG_TYPE_LIST_REFRESH_SUCCESS = 1001;
    public static final int MSG_TYPE_LIST_REFRESH_FAIL = 1002;
    public static final int MSG_TYPE_LIST_LOAD_SUCCESS = 1003;
    public static final int MSG_TYPE_LIST_LOAD_FAIL = 1004;
    public static final int MSG_TYPE_LIST_DELETE_SUCCESS = 1005;
    public static final int MSG_TYPE_LIST_DELETE_FAIL = 1006;

    public static final int MSG_FRIEND_ACCEPT_SUCCESS = 1007;
    public static final int MSG_FRIEND_ACCEPT_FAIL = 1008;
    public static final int MSG_TYPE_LIST_UPDATE_SUCCESS = 1009;
    public static final int MSG_TYPE_LIST_UPDATE_FAIL = 1010;
    public static final int MSG_DEVICE_ACCEPT_SUCCESS = 1011;
    public static final int MSG_DEVICE_ACCEPT_FAIL = 1012;

    /**
     * Intent extra keys read by the message web page; HetMsgManager fills them when opening a
     * message.
     */
    public static class WebView{
        public static final String URL = "url";
        public static final String TITLE = "title";
        public static final String TITLE_FLAG = "title_flag";
    }

}
