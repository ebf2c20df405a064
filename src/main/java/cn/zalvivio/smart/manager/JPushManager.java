package cn.zalvivio.smart.manager;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

/**
 * Push of this install: the user's alias, the registration id, stopping push at logout.
 */
public class JPushManager {
    private static Context sContext;

    public interface SetAliasAndTagsCallBack {
        void setSuccess();

        void setFailure();
    }

    private JPushManager() {
    }

    public static JPushManager newInstence(Context context) {
        sContext = context.getApplicationContext();
        return new JPushManager();
    }

    /** Push stopped at a logout starts again for the next user. */
    public void setAliasAndTags(String alias, final SetAliasAndTagsCallBack callBack) {
        if (JPushInterface.isPushStopped(sContext)) {
            JPushInterface.resumePush(sContext);
        }
        JPushInterface.setAliasAndTags(sContext, alias, null, (code, a, tags) -> {
            if (code == 0) {
                callBack.setSuccess();
            } else {
                callBack.setFailure();
            }
        });
    }

    /** The registration id of this install, or null before any JPushManager was made. */
    public static String getRegistrationId() {
        return sContext == null ? null : JPushInterface.getRegistrationID(sContext);
    }

    public void stopJPush() {
        JPushInterface.stopPush(sContext);
    }
}
