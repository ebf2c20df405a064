// Stand-in for AutoLayout's AutoLayoutHelper (com.zhy.autolayout.utils): layouts keep their written sizes,
// so there is nothing to rescale.
package com.zhy.autolayout.utils;

import android.view.ViewGroup;

public class AutoLayoutHelper {
    public AutoLayoutHelper(ViewGroup host) {
    }

    /** Rescales the children of the host to the screen: sizes stay as written. */
    public void adjustChildren() {
    }
}
