/*
 * Writes log text through the base saver and picks which file under "<log root>/HetLog/<dir>/"
 * receives it. One lazily created instance is shared by all callers. Both write methods add a
 * newline and pass the text and directory name to the base class's writeLog. The createLogFilePath
 * override keeps using the last file in name order until that file's size reaches 1024, and
 * otherwise starts a new file named with a timestamp and the device id.
 */
package com.calsalio.log.save.impl;

import com.calsalio.log.HetLogRecord;
import com.calsalio.log.save.BaseSaver;
import com.calsalio.log.utils.HetLogAndroidDeviceUtil;
import com.calsalio.log.utils.HetLogFileUtil;

import java.io.File;
import java.util.Date;
import java.util.List;

public class HetLogWriterImpl extends BaseSaver {

    private static volatile HetLogWriterImpl hetLogWriterImpl;

    /**
     * Double-checked locking: the volatile field ensures a thread that sees a non-null value also
     * sees a fully constructed instance, and the lock is only taken while the field is still null.
     */
    public static HetLogWriterImpl getInstance() {
        if (hetLogWriterImpl == null) {
            synchronized (HetLogWriterImpl.class) {
                if (hetLogWriterImpl == null) {
                    hetLogWriterImpl = new HetLogWriterImpl();
                }
            }
        }
        return hetLogWriterImpl;
    }

    private HetLogWriterImpl() {

    }


    public void writeCrashAndWarnLog(String content, String fileRootDirName) {
        super.writeLog(content + "\n", fileRootDirName);
    }

    public void writeExAndInfoLog(String content, String fileRootDirName) {
        super.writeLog(content + "\n", fileRootDirName);
    }


    @Override
    public String createLogFilePath(String logRootFileName) {
        // The formatted current time goes into the name of any new file, so new files in one
        // directory differ by creation second.
        String fileDate = yyyy_MM_dd_HH_mm_ss.format(new Date(System.currentTimeMillis()));
        String origin = HetLogRecord.getInstance().getLogROOTPath() + "/HetLog/" + logRootFileName + "/";
        List<File> files = HetLogFileUtil.orderByName(origin);
        String logPath = "";
        // A null or empty listing means the directory has no files yet, so a new file is named.
        // Otherwise the last file by name is reused until its size, measured with unit argument 2,
        // reaches 1024.
        if (files != null && files.size() != 0) {
            File lastFile = files.get(files.size() - 1);
            //获取文件大小
            double single_length = HetLogFileUtil.getFileOrFilesSize(lastFile.getAbsolutePath().toString(), 2);
            if (single_length >= 1024) {
                logPath = origin + logRootFileName + "_" + fileDate + "_" + HetLogAndroidDeviceUtil.getDeviceId(mContext) + ".txt";
            } else {
                logPath = lastFile.getAbsolutePath().toString();
            }
        } else {
            logPath = origin + logRootFileName + "_" + fileDate + "_" + HetLogAndroidDeviceUtil.getDeviceId(mContext) + ".txt";
        }
        File file = new File(logPath);
        // Creates the missing path before returning it, so callers get a file location that
        // exists.
        if (!file.exists()) {
            HetLogFileUtil.createDipPath(logPath);
        }
        return logPath;
    }

}
