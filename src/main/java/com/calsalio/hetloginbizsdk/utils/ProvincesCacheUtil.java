/*
 * Caches the province list as one Java-serialized file under the app's internal files directory,
 * so it can be reloaded without fetching it again. saveProvinceList replaces the file, isHadCache
 * checks whether it exists, and getProvinceList reads it back, returning null when the file is
 * missing or unreadable.
 */
package com.calsalio.hetloginbizsdk.utils;

import android.content.Context;

import com.calsalio.hetloginbizsdk.bean.ProvincesBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Desc:省市县缓存工具类
 * <p>
 */

public class ProvincesCacheUtil {
    private static final String FILE_NAME = "provinces_cache"; // 四级联动数据本地缓存文件名

    /**
     * The file name is joined straight onto the files directory path string, and all three methods
     * build the path here, so they read and write the same file.
     */
    private static String getPathFileName(Context context) {
        String cachePath = context.getFilesDir().getAbsolutePath();
        return cachePath + FILE_NAME;
    }

    public static boolean isHadCache(Context context) {
        String filePathName = getPathFileName(context);
        File file = new File(filePathName);
        if (file.exists()) {
            return true;
        } else {
            return false;
        }
    }

    public static void saveProvinceList(Context context, List<ProvincesBean> provinceList) {
        String filePathName = getPathFileName(context);
        File file = new File(filePathName);
        try {
            // Deleting first means each save starts from an empty file; I/O errors are only
            // printed, so the caller is not told whether the save failed.
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(filePathName))) {
                oos.writeObject(provinceList);
                oos.flush();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static List<ProvincesBean> getProvinceList(Context context) {
        List<ProvincesBean> provinceList = null;
        String filePathName = getPathFileName(context);
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(filePathName);
            ObjectInputStream ois = new ObjectInputStream(fis);
            // The cast expects an ArrayList; any exception, including a type mismatch or a missing
            // file, is swallowed and leaves the result null.
            provinceList = (ArrayList<ProvincesBean>) ois.readObject();
            ois.close();
        } catch (Exception e) {

        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return provinceList;
    }
}
