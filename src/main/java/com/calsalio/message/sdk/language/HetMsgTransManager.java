/*
 * Routes message text through a translator that the app can plug in, held in one lazily created
 * shared instance.
 */
package com.calsalio.message.sdk.language;

import android.text.TextUtils;

public class HetMsgTransManager {

    private IMsgTranslate mMsgTranslate;

    private static class HetMsgTransManagerHolder {
        /**
         * Built on first use of getInstance, through class loading of the holder.
         */
        private static final HetMsgTransManager sInstance = new HetMsgTransManager();

    }

    private HetMsgTransManager() {
    }
    public static HetMsgTransManager getInstance() {
        return HetMsgTransManagerHolder.sInstance;
    }

    public void setMsgTranslate(IMsgTranslate msgTranslate) {
        this.mMsgTranslate = msgTranslate;
    }

    /**
     * Returns the text unchanged when no translator is set or the text is null or empty.
     */
    public String transMsgText(String msgText) {
        if (mMsgTranslate == null || TextUtils.isEmpty(msgText)) {
            return msgText;
        }
        return mMsgTranslate.transMsgText(msgText);
    }
}
