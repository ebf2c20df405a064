package com.calsalio.share.listener;

import com.calsalio.share.manager.CommonSharePlatform;

/**
 * A platform was chosen in the share dialog, and the outcome of the share.
 */
public interface ICommonShareListener {

    void onStartShare(CommonSharePlatform sharePlatform);

    void onShareSuccess(CommonSharePlatform sharePlatform, String msg);

    void onShareFialure(CommonSharePlatform sharePlatform, String msg);

    void onShareCancel(CommonSharePlatform sharePlatform, String msg);
}
