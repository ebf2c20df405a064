package com.calsalio.h5.sdk.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.calsalio.h5.sdk.bean.H5DevicePageMessBean;
import com.calsalio.log.Logc;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Files of the H5 packages: a package zip unpacks into one top folder under getfolderPath (a plug
 * holds page/index.html), plug folders are renamed to "..._productId_<pid>_version_<ver>".
 */
public class H5FileUtils {
    private static final String TAG = "H5FileUtils";

    /**
     * Unpacks zipPath into getfolderPath when its MD5 is md5 (hex, any case) and deletes the zip.
     *
     * @return the name of the package's top folder, or "" when the MD5 differs or the zip is empty
     */
    public static String upZipFile(Context context, String zipPath, String md5) throws IOException {
        File zip = new File(zipPath);
        String fileMd5 = md5(zip);
        if (!fileMd5.equalsIgnoreCase(md5)) {
            Logc.e(TAG, "md5 of " + zipPath + " is " + fileMd5 + ", not " + md5);
            return "";
        }
        File dir = new File(getfolderPath(context));
        String top = "";
        byte[] buf = new byte[8192];
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                String name = e.getName();
                if (TextUtils.isEmpty(top)) {
                    int i = name.indexOf('/');
                    top = i < 0 ? name : name.substring(0, i);
                }
                File out = new File(dir, name);
                if (!(out.getCanonicalPath() + File.separator).startsWith(dir.getCanonicalPath() + File.separator)) {
                    throw new IOException("zip entry outside target folder: " + name);
                }
                if (e.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (OutputStream o = new FileOutputStream(out)) {
                    for (int n; (n = in.read(buf)) != -1; ) {
                        o.write(buf, 0, n);
                    }
                }
            }
        }
        zip.delete();
        return top;
    }

    /** The folder the packages unpack into; ends in "/". */
    public static String getfolderPath(Context context) {
        File dir = new File(context.getFilesDir(), "h5");
        dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }

    /** The bytes of all files under path (0 when it is missing). */
    public static long getfolderSize(Context context, String path) {
        return size(new File(path));
    }

    /** Renames from to to (an existing to is replaced); the path the folder has afterwards. */
    public static String renameFile(String from, String to) {
        File target = new File(to);
        if (target.exists()) {
            delete(target);
        }
        return new File(from).renameTo(target) ? to : from;
    }

    /** The page of a plug's page folder path: its index.html URI and the plug version in the folder name. */
    public static H5DevicePageMessBean dealH5DevicePageMessBean(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        H5DevicePageMessBean bean = new H5DevicePageMessBean();
        String url = Uri.fromFile(new File(path)).toString();
        bean.setH5LocalPathUrl(url.contains("/index.html") ? url : url + "/index.html");
        int i = path.lastIndexOf("_version_");
        if (i >= 0) {
            String version = path.substring(i + "_version_".length());
            int end = version.indexOf('/');
            bean.setLibVersion(end < 0 ? version : version.substring(0, end));
        }
        return bean;
    }

    /** The web views' app cache folder. */
    public static String getWebviewCachefolderPath(Context context) {
        File dir = new File(context.getCacheDir(), "h5_webview_cache");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    private static long size(File f) {
        if (f.isFile()) {
            return f.length();
        }
        long size = 0;
        File[] files = f.listFiles();
        if (files != null) {
            for (File c : files) {
                size += size(c);
            }
        }
        return size;
    }

    static void delete(File f) {
        File[] files = f.listFiles();
        if (files != null) {
            for (File c : files) {
                delete(c);
            }
        }
        f.delete();
    }

    private static String md5(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                digest.update(buf, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
