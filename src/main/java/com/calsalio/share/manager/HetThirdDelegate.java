/*
 * One process-wide instance holds whichever CommonShareOperate the current screen has set, and
 * forwards shares to it. When nothing is set, shareWebpage does nothing.
 */
package com.calsalio.share.manager;

import com.calsalio.share.model.CommonShareWebpage;

/**
 * Hands shares to the operate bound by the current screen.
 */
public class HetThirdDelegate {

    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built instance.
     */
    private static volatile HetThirdDelegate mInstance;
    private CommonShareOperate mShareOperate;

    public static HetThirdDelegate getInstance() {
        if (mInstance == null) {
            synchronized (HetThirdDelegate.class) {
                if (mInstance == null) {
                    mInstance = new HetThirdDelegate();
                }
            }
        }
        return mInstance;
    }

    public void setShareOperate(CommonShareOperate shareOperate) {
        mShareOperate = shareOperate;
    }

    public void shareWebpage(CommonShareWebpage webpage) {
        // Does nothing silently after releaseResource, or if no operate was ever set.
        if (mShareOperate != null) {
            mShareOperate.shareWebpage(webpage);
        }
    }

    /** Drops the screen's operate (and its activity). */
    public void releaseResource() {
        mShareOperate = null;
    }
}
