package com.calsalio.log.utils;

import com.calsalio.log.HetLogRecord;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * File helpers for the log folders.
 */
public class HetLogFileUtil {

    /**
     * Name of the "back door" file: when it sits in <root>/HetLog/, logs stay local (no upload).
     */
    private static final String BEHIND_DOOR_TAG = "behind_door.tag";

    public static boolean checkUploadBehindDoorTag() {
        String root = HetLogRecord.getInstance().getLogROOTPath();
        return root != null && new File(root + "/HetLog/" + BEHIND_DOOR_TAG).exists();
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    /**
     * The files of a folder sorted by name; an empty list when the folder is missing.
     */
    public static List<File> orderByName(String dirPath) {
        List<File> files = new ArrayList<>();
        File[] list = new File(dirPath).listFiles();
        if (list == null) {
            return files;
        }
        for (File f : list) {
            if (f.isFile()) {
                files.add(f);
            }
        }
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                return o1.getName().compareTo(o2.getName());
            }
        });
        return files;
    }

    /**
     * Size of a file or folder; sizeType 1 = B, 2 = KB, 3 = MB, 4 = GB.
     */
    public static double getFileOrFilesSize(String filePath, int sizeType) {
        long size = sizeOf(new File(filePath));
        switch (sizeType) {
            case 2:
                return size / 1024.0;
            case 3:
                return size / (1024.0 * 1024);
            case 4:
                return size / (1024.0 * 1024 * 1024);
            default:
                return size;
        }
    }

    private static long sizeOf(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += sizeOf(child);
        }
        return size;
    }

    /**
     * Creates the parent folders and the empty file of a path.
     */
    public static void createDipPath(String filePath) {
        File file = new File(filePath);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
