/*
 * Builds explicit intents for a target screen, optionally with extras, starts it and can finish
 * the caller. The shorter overloads pass a null bundle and false for finishing.
 */
package com.calsalio.basic.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Starting screens.
 */
public class AppTools {

    public static void startForwardActivity(Context context, Class<?> target) {
        startForwardActivity(context, target, null, false);
    }

    public static void startForwardActivity(Context context, Class<?> target, boolean isFinish) {
        startForwardActivity(context, target, null, isFinish);
    }

    /**
     * isFinish closes the calling activity after the start.
     */
    public static void startForwardActivity(Context context, Class<?> target, Bundle bundle, boolean isFinish) {
        Intent intent = new Intent(context, target);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // Starting from a non-Activity context such as the application needs a new task. A start
        // from an Activity stays in the caller's task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        // Finishing applies only when the context is an Activity; for any other context isFinish
        // has no effect.
        if (isFinish && context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    /**
     * Starts with the given enter/exit transition.
     */
    public static void startForwardActivity(Activity activity, Class<?> target, Bundle bundle, boolean isFinish,
                                            int enterAnim, int exitAnim) {
        startForwardActivity(activity, target, bundle, isFinish);
        // Called right after the start so the given animations replace the default transition for
        // it.
        activity.overridePendingTransition(enterAnim, exitAnim);
    }

    /**
     * Unlike the forward variants, this needs an Activity, since only an Activity can receive the
     * result, and it adds no task flag.
     */
    public static void startForResultActivity(Activity activity, Class<?> target, int requestCode, Bundle bundle, boolean isFinish) {
        Intent intent = new Intent(activity, target);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivityForResult(intent, requestCode);
        if (isFinish) {
            activity.finish();
        }
    }
}
