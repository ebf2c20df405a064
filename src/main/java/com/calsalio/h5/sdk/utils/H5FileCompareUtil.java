package com.calsalio.h5.sdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.calsalio.basic.utils.SharePreferencesUtil;

import java.io.File;

/**
 * Whether the unpacked H5 packages are still as they were stored: a folder whose size differs from
 * the size kept at download counts as changed.
 */
public class H5FileCompareUtil {

    /** The product's plug is on disk: its page folder holds index.html and the plug's size is unchanged. */
    public static boolean judgeH5PlugFolder(Context context, String productId) {
        String page = SharePreferencesUtil.getString(context, "H5_PRODUCTID_URL_DEV" + productId);
        if (TextUtils.isEmpty(page) || !new File(page, "index.html").isFile()) {
            return false;
        }
        String plug = new File(page).getParent();
        return H5FileUtils.getfolderSize(context, plug) == SharePreferencesUtil.getLong(context, "H5_PRODUCTID_SIZE" + productId);
    }

    /** The path of the unpacked common package (the folder that is no product's plug), or "". */
    public static String isComFolderExit(Context context) {
        File[] dirs = new File(H5FileUtils.getfolderPath(context)).listFiles();
        if (dirs != null) {
            for (File d : dirs) {
                if (d.isDirectory() && !d.getName().contains("_productId_")) {
                    return d.getAbsolutePath();
                }
            }
        }
        return "";
    }

    /** A missing or changed common folder clears its stored version, so that it is fetched again. */
    public static void judgeCommonFolderChange(Context context, String appSign) {
        if (TextUtils.isEmpty(appSign)) {
            return;
        }
        String path = isComFolderExit(context);
        if (TextUtils.isEmpty(path)
                || H5FileUtils.getfolderSize(context, path) != SharePreferencesUtil.getLong(context, "H5_COMMON_SIZE" + appSign)) {
            SharePreferencesUtil.putString(context, appSign, null);
        }
    }
}
