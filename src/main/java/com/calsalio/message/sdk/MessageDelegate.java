/*
 * Keeps the Application given at startup and uses its context to save custom texts and icons for
 * message titles into shared preferences. Each value is saved under a key from MessageConstant.
 * init must run before any setter, since every write goes through getAppContext.
 */
package com.calsalio.message.sdk;

import android.app.Application;
import android.content.Context;

import com.calsalio.basic.utils.SharePreferencesUtil;
import com.calsalio.basic.utils.StringUtils;

import static com.calsalio.message.sdk.constant.MessageConstant.DEVICED_MSG_TITLE_ICON;
import static com.calsalio.message.sdk.constant.MessageConstant.DEVICED_MSG_TITLE_NAME;
import static com.calsalio.message.sdk.constant.MessageConstant.FRIEND_MSG_TITLE_ICON;
import static com.calsalio.message.sdk.constant.MessageConstant.FRIEND_MSG_TITLE_NAME;
import static com.calsalio.message.sdk.constant.MessageConstant.POSTS_MSG_TITLE_ICON;
import static com.calsalio.message.sdk.constant.MessageConstant.POSTS_MSG_TITLE_NAME;
import static com.calsalio.message.sdk.constant.MessageConstant.SYS_MSG_OPERATION_TEXT;
import static com.calsalio.message.sdk.constant.MessageConstant.SYS_MSG_TITLE_ICON;
import static com.calsalio.message.sdk.constant.MessageConstant.SYS_MSG_TITLE_NAME;


public class MessageDelegate {

    /**
     * Set once by init; until then getAppContext returns null.
     */
    private static Application app=null;

    public static void init(final Application app){
        MessageDelegate.app=app;
    }

    /**
     * Returns null before init rather than throwing, so callers must not assume a context.
     */
    public static Context getAppContext() {
        if(app==null){
            return app;
        }
        return app.getApplicationContext();
    }

    /**
     * A blank text is ignored, so any value saved earlier stays in place.
     */
    public static void setCustomOperationText(final String opetationText){
        if (!StringUtils.isBlank(opetationText)) {
            SharePreferencesUtil.putString(getAppContext(), SYS_MSG_OPERATION_TEXT, opetationText);
        }
    }

    /**
     * Each argument is saved on its own key, and blank ones are skipped. For example, passing only
     * sysTitleName and nulls elsewhere updates that one entry and leaves the other seven stored
     * values unchanged.
     */
    public static void setCustomMessage(final String sysTitleIcon, final String sysTitleName, final String friendTitleIcon, final String friendTitleName
            , final String devicedTitleIcon, final String devicedTitleName, final String postsTitleIcon, final String postsTitleName) {
        if (!StringUtils.isBlank(sysTitleIcon)) {
            SharePreferencesUtil.putString(getAppContext(), SYS_MSG_TITLE_ICON, sysTitleIcon);
        }
        if (!StringUtils.isBlank(sysTitleName)) {
            SharePreferencesUtil.putString(getAppContext(), SYS_MSG_TITLE_NAME, sysTitleName);
        }
        if (!StringUtils.isBlank(friendTitleIcon)) {
            SharePreferencesUtil.putString(getAppContext(), FRIEND_MSG_TITLE_ICON, friendTitleIcon);
        }
        if (!StringUtils.isBlank(friendTitleName)) {
            SharePreferencesUtil.putString(getAppContext(), FRIEND_MSG_TITLE_NAME, friendTitleName);
        }
        if (!StringUtils.isBlank(devicedTitleIcon)) {
            SharePreferencesUtil.putString(getAppContext(), DEVICED_MSG_TITLE_ICON, devicedTitleIcon);
        }
        if (!StringUtils.isBlank(devicedTitleName)) {
            SharePreferencesUtil.putString(getAppContext(), DEVICED_MSG_TITLE_NAME, devicedTitleName);
        }
        if (!StringUtils.isBlank(postsTitleIcon)) {
            SharePreferencesUtil.putString(getAppContext(), POSTS_MSG_TITLE_ICON, postsTitleIcon);
        }
        if (!StringUtils.isBlank(postsTitleName)) {
            SharePreferencesUtil.putString(getAppContext(), POSTS_MSG_TITLE_NAME, postsTitleName);
        }
    }

}
