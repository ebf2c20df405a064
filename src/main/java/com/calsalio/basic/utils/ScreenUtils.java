/*
 * Window helpers for activities: making the status bar transparent, reading its height, and
 * setting the screen orientation.
 */
package com.calsalio.basic.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public class ScreenUtils {

    /**
     * Transparent status bar; the content keeps clear of it.
     */
    public static void initStatusBarColorTransparent(Activity activity) {
        initStatusBarColorTransparent(activity, true);
    }

    /**
     * Transparent status bar; with fitsSystemWindows false the content draws under it (the
     * screen pads its own top bar).
     */
    public static void initStatusBarColorTransparent(Activity activity, boolean fitsSystemWindows) {
        // From Lollipop on, the layout flags let content extend behind the bar and its color is
        // cleared. KitKat only has the translucent flag, and older versions leave the bar
        // unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // Must run after setContentView. Before that the content frame has no child, so root is
        // null and the fitsSystemWindows choice is skipped.
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        View root = content == null ? null : content.getChildAt(0);
        if (root != null) {
            root.setFitsSystemWindows(fitsSystemWindows);
        }
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's own dimension by name and gives 0 when the platform defines
        // none.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static void setScreenOrientation(Activity activity, int orientation) {
        if (activity.getRequestedOrientation() != orientation) {
            activity.setRequestedOrientation(orientation);
        }
    }
}
