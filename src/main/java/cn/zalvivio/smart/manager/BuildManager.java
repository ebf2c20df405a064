/*
 * Static helpers for API-level checks and for drawing content behind a transparent status bar.
 * Each setStatusTrans overload makes the window lay out fullscreen and clears the status bar
 * colour, or sets the translucent flag on older levels. It then pushes a given view down by the
 * status bar height so the bar does not cover it. Below API 19 neither overload changes anything.
 */
package cn.zalvivio.smart.manager;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calsalio.basic.utils.ScreenUtils;

public class BuildManager {
    public static boolean isSDKLater21(){
        return Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP?true:false;
    }

    public static boolean isSDKLater19(){
        return Build.VERSION.SDK_INT>= Build.VERSION_CODES.KITKAT?true:false;
    }
    public static boolean isSDKLater18(){
        return Build.VERSION.SDK_INT>= Build.VERSION_CODES.JELLY_BEAN_MR2?true:false;
    }

    public static void setStatusTrans(Activity activity, int layoutType, View view) {
        if (BuildManager.isSDKLater19()) {
            // LAYOUT_STABLE plus LAYOUT_FULLSCREEN lets content extend under the status bar, which
            // is why the view needs the top margin set below.
            activity. getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            // API 21 and later can colour the status bar directly, while API 19 and 20 only
            // support the translucent flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
            } else {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            // layoutType picks the LayoutParams subclass to cast to: 1 for a LinearLayout parent,
            // 2 for a RelativeLayout parent. The view's params must match that choice or the cast
            // throws, and any other value leaves the margins unchanged.
            switch (layoutType) {
                case 1://线性布局
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)view.getLayoutParams();
                    // Mutates the view's current params in place rather than calling
                    // setLayoutParams; only the top margin becomes non-zero.
                    params.setMargins(0,  ScreenUtils.getStatusBarHeight(activity), 0,0);
                    break;
                case 2://相对布局
                    RelativeLayout.LayoutParams relativeLayoutparams = (RelativeLayout.LayoutParams)view.getLayoutParams();
                    relativeLayoutparams.setMargins(0,  ScreenUtils.getStatusBarHeight(activity), 0,0);

                    break;
            }
        }
    }

    /**
     * Performs the same window and margin steps as the overload above, with the margin applied to
     * view.
     */
    public static void setStatusTrans(Activity activity, int layoutType, View view ,View view2) {
        if (BuildManager.isSDKLater19()) {
            activity. getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
            } else {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            switch (layoutType) {
                case 1://线性布局
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)view.getLayoutParams();
                    params.setMargins(0,  ScreenUtils.getStatusBarHeight(activity), 0,0);
                    break;
                case 2://相对布局
                    RelativeLayout.LayoutParams relativeLayoutparams = (RelativeLayout.LayoutParams)view.getLayoutParams();
                    relativeLayoutparams.setMargins(0,  ScreenUtils.getStatusBarHeight(activity), 0,0);
                    break;
            }
        }
    }

}
