/*
 * Compresses either a single file or a whole directory tree into one zip archive at dstPath. A
 * single file becomes one entry named by the last "/" segment of its path. A directory is walked
 * recursively by zipSubFolder, and each file is stored under its path relative to the source
 * directory, so the directory's own name is not part of any entry. Any exception is printed and
 * reported as false; otherwise the result is true.
 */
package com.calsalio.log.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class CompressUtil {
    public static boolean zipFileAtPath(String srcPath, String dstPath) {
        File srcFile = new File(srcPath);
        // Try-with-resources closes both output streams on every exit, including when an exception
        // is thrown partway through.
        try (FileOutputStream dest = new FileOutputStream(dstPath);
                ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest))) {
            byte data[] = new byte[2048];

            if (!srcFile.isDirectory()) {
                int count;
                String unmatchedPath = srcPath;
                FileInputStream fi = new FileInputStream(srcPath);
                BufferedInputStream origin = new BufferedInputStream(fi, 2048);


                // The entry name drops the folders, so "/a/b/log.txt" is stored as "log.txt".
                ZipEntry entry = new ZipEntry(getLastPathComponent(unmatchedPath));
                out.putNextEntry(entry);

                while ((count = origin.read(data, 0, 2048)) != -1) {
                    out.write(data, 0, count);
                }
                origin.close();
            } else {
                // The absolute path length of the source is the prefix that zipSubFolder strips
                // from each file path.
                zipSubFolder(out, srcFile, srcFile.getAbsolutePath().length());
            }
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private static void zipSubFolder(ZipOutputStream out, File folder, int basePathLength) throws IOException {

        final int buf = 2048;
        // listFiles returns null for an unreadable folder, and the loop then throws, making
        // zipFileAtPath return false. Empty subfolders produce no entries.
        File[] fileList = folder.listFiles();

        BufferedInputStream origin = null;
        for (File file : fileList) {
            if (file.isDirectory()) {
                zipSubFolder(out, file, basePathLength);
            } else {
                byte data[] = new byte[buf];
                String unmatchedPath = file.getAbsolutePath();
                // The +1 also skips the separator; with base "/data/logs" (length 10),
                // "/data/logs/2/x.txt" becomes "2/x.txt".
                String relativePath = unmatchedPath.substring(basePathLength + 1);
                FileInputStream fi = new FileInputStream(unmatchedPath);
                origin = new BufferedInputStream(fi, buf);
                ZipEntry entry = new ZipEntry(relativePath);
                out.putNextEntry(entry);
                int count;
                while ((count = origin.read(data, 0, buf)) != -1) {
                    out.write(data, 0, count);
                }
                origin.close();
            }
        }
    }

    public static String getLastPathComponent(String filePath) {
        // split drops trailing empty strings, so "a/b/" yields "b", while "/" yields no segments
        // and returns "".
        String[] segments = filePath.split("/");
        if (segments.length == 0)
            return "";
        return segments[segments.length - 1];
    }
}
