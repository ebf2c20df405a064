package com.calsalio.message.sdk.language;

/**
 * Translates a message text the server sends (set through HetMsgTransManager).
 */
public interface IMsgTranslate {
    String transMsgText(String msgText);
}
