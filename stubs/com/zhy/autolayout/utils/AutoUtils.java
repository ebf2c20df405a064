// Stand-in for AutoLayout's AutoUtils (com.zhy.autolayout.utils): views keep their written sizes.
package com.zhy.autolayout.utils;

import android.view.View;

public class AutoUtils {

    /** Rescales a view inflated outside an auto layout: sizes stay as written. */
    public static void autoSize(View view) {
    }
}
