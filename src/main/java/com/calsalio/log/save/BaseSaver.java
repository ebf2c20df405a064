/*
 * Collects device and app details for log headers, and appends log text to per-type files on one
 * background thread. writeLog and writePageLog queue an append of a message. writePageCompleteLog
 * queues a merge that wraps each line of an input file and appends the result to an output file,
 * then deletes the input. The executor has a single thread, so a merge runs only after every write
 * queued before it.
 */
package com.calsalio.log.save;

import android.content.Context;
import android.text.TextUtils;

import com.calsalio.log.HetLogBean;
import com.calsalio.log.HetLogRecord;
import com.calsalio.log.Logc;
import com.calsalio.log.io.ReadWriteUtils;
import com.calsalio.log.statistic.StatisticManager;
import com.calsalio.log.utils.HetLogAndroidDeviceUtil;
import com.calsalio.log.utils.HetLogFileUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Queues file writes on one background thread, so they run one at a time in call order;
 * subclasses map each saveType to a path through createLogFilePath.
 */
public abstract class BaseSaver implements ISave {

	public ExecutorService mThreadPool = Executors.newSingleThreadExecutor();

	protected Context	mContext	= HetLogRecord.getInstance().getApplicationContext();

  public static final SimpleDateFormat 					yyyy_MM_dd_HH_mm_ss	= new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
  /**
   * Shared by writeLog and writePageLog under the instance lock. The field, not the argument, is
   * what gets queued, and it is replaced only when createLogFilePath returned a non-empty path.
   */
  private String logMessage;
	public HetLogBean getBaseHetLogBean() {
		// Without a context no device details can be looked up, so an unfilled bean is returned.
		if (mContext == null) {
		
			return new HetLogBean();
		}
		HetLogBean baseHetLogBean = new HetLogBean();
		baseHetLogBean.setImei(HetLogAndroidDeviceUtil.getDeviceId(mContext));
		baseHetLogBean.setTime(System.currentTimeMillis());
		baseHetLogBean.setAppversion(HetLogAndroidDeviceUtil.getVersionName(mContext));
		baseHetLogBean.setBundleId(HetLogAndroidDeviceUtil.getPackageName(mContext));
		baseHetLogBean.setDevice(HetLogAndroidDeviceUtil.getModel());
		baseHetLogBean.setSystem(HetLogAndroidDeviceUtil.getOSVersion());
		baseHetLogBean.setAppId(StatisticManager.mAppId);
		baseHetLogBean.setPlatform("Android");
		return baseHetLogBean;
	}

	class WriteRunnable implements Runnable {
		String message = "";
		String path	   = "";
		
		public WriteRunnable(String path, String logMessage) {
			message = logMessage;
			this.path = path;
		}
		
		public void run() {
			try {
				// The whole file is read and rewritten with the message appended. A missing file
				// reads as empty, so the first write creates it.
				StringBuilder temp	= ReadWriteUtils.readFile(path);
				// A file that could not be read is not rewritten, so its earlier logs stay.
				if (temp == null) {
					return;
				}
				temp.append(message);
				message = temp.toString();
				ReadWriteUtils.writeToFile(path, message);
			} catch (Exception e) {
				e.printStackTrace();
        Logc.e(e.getMessage());
			}
		}
	}

  class ReadWriteRunnable implements Runnable {
    String message = "";
    String pathOut	   = "";
    String pathIn	   = "";
    String start;
    String end;

    public ReadWriteRunnable(String start,String end,String pathIn,String pathOut) {
      this.start = start;
      this.end = end;
      this.pathIn = pathIn;
      this.pathOut = pathOut;
    }

    public void run() {
      try {
        StringBuilder pageLogModel	= ReadWriteUtils.readFile(pathOut);
        if (pageLogModel == null) {
          return;
        }
        // Lines are joined with only start and end around each, so any separator between lines
        // must come from them.
        StringBuilder pageLogTemp = ReadWriteUtils.readFileAndAppend(start,end,pathIn);
        // A newline separates the new block from existing output; an empty output gets none.
        if (!TextUtils.isEmpty(pageLogModel)){
          pageLogTemp.insert(0,"\n");
        }
        pageLogModel.append(pageLogTemp.toString());
        message = pageLogModel.toString();
        // 去掉末尾多余的换行
        if (message != null && message.lastIndexOf("\n") == message.length()-1 && message.length() >= 1) {
          // With output "a", input lines "x" and "y", start "" and end "\n", the merge gives
          // "a\nx\ny\n" and this trims it to "a\nx\ny". For an empty message the length check
          // keeps substring from running.
          message = message.substring(0,message.length()-1);
        }
        // The input file is deleted only after the merged output is written.
        if (ReadWriteUtils.writeToFile(pathOut, message)) {
          HetLogFileUtil.deleteFile(new File(pathIn));
        }
      } catch (Exception e) {
        e.printStackTrace();
        Logc.e(e.getMessage());
      }
    }
  }

	@Override
	public synchronized void writeLog(String logMessage, String saveType) {
		String path = createLogFilePath(saveType);
    if (!TextUtils.isEmpty(path)) {
  		this.logMessage = logMessage;
    }
    if (!TextUtils.isEmpty(this.logMessage)) {
  		mThreadPool.execute(new WriteRunnable(path, this.logMessage));
    }
	}

  @Override
  public synchronized void writePageLog(String logMessage, String saveType) {
    String path = createLogFilePath(saveType);
    if (!TextUtils.isEmpty(path)) {
      this.logMessage = logMessage;
    }
    if (!TextUtils.isEmpty(this.logMessage)) {
      mThreadPool.execute(new WriteRunnable(path, this.logMessage));
    }
  }

  @Override
  public synchronized void writePageCompleteLog(String start, String end, String inType, String outType) {
    String pathIn = createLogFilePath(inType);
    String pathOut = createLogFilePath(outType);
    // Queued behind earlier tasks, so lines already submitted for pathIn are in that file before
    // it is read.
    mThreadPool.execute(new ReadWriteRunnable(start,end,pathIn,pathOut));

  }

  /**
   * Maps a saveType to a file path; an empty result makes writeLog and writePageLog keep the
   * previous message.
   */
  public abstract String	createLogFilePath(String saveType);
}
