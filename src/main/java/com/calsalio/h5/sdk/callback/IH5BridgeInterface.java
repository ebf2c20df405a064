/*
 * Extends the app bridge callbacks with UI requests from a device page. Each UI method gets the
 * page's arguments as raw strings and answers through an IH5UiCallBack, whose success, failure and
 * complete calls let the screen report back to the page.
 */
package com.calsalio.h5.sdk.callback;

/**
 * What a device screen does for its page's "bindJavaScript" calls (H5NativeBridge): the app
 * page's calls plus the title bar, toasts, dialogs and sheets.
 */
public interface IH5BridgeInterface extends IAppJavaScriptsInterface {
    void onWebViewShow();

    void tips(String tips);

    /**
     * Every value arrives as text, just as the page sent it, so duration and mask have to be
     * parsed by the implementer.
     */
    void showToast(String title, String icon, String duration, String mask, String image, IH5UiCallBack callBack);

    void hideToast();

    void showAlertView(String title, String content, String cancelable, String cancelText, String cancelTextColor,
                       String confirmText, String confirmTextColor, IH5UiCallBack callBack);

    void setNavigationBarTitle(String title, String titleColor, String backgroundColor, String borderColor,
                               IH5UiCallBack callBack);

    void setNavigationBarLeftBarButtonItems(String title, IH5UiCallBack callBack);

    void setNavigationBarRightBarButtonItems(String title, IH5UiCallBack callBack);

    void setNavigationBarMenuItem(String backgroundColor, String borderColor, IH5UiCallBack callBack);

    void setNavigationBarButton(String backButtonStatus, String homeButtonStatus, IH5UiCallBack callBack);

    void showActionSheet(String title, String content, String itemList, IH5UiCallBack callBack);

    /**
     * Unlike showAlertView, this method receives cancelable already as a boolean.
     */
    void showShareActionSheet(String title, String content, boolean cancelable, String image, IH5UiCallBack callBack);
}
