package com.calsalio.log.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Where the log folders go by default.
 */
public class HetLogSDCardUtil {

    /**
     * The app's external files folder, else its internal files folder; without a context the
     * external storage root.
     */
    public static String getDefaultRootPath(Context context) {
        if (context == null) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalFilesDir(null);
        }
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }
}
