/*
 * Drives H5 plugin checks and downloads by starting an intent service and listening for its local
 * broadcasts. checkH5plug stores the caller's callback, starts H5PlugIntentService and registers
 * MsgPlugReceiver for the plug action. Each broadcast carries an H5GetPlugBean, and dealMsgIntent
 * maps its status to a callback method, unregistering the receiver on error or finish.
 * downLoadNewH5plug follows the same pattern with H5NewPlugIntentService, MsgNewPlugReceiver and
 * dealNewMsgIntent. Both flows report through the one stored callback, so a download reports to
 * whichever callback the latest check supplied.
 */
package com.calsalio.h5.sdk.biz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.calsalio.basic.model.DeviceBean;
import com.calsalio.h5.sdk.bean.H5DevicePlugBean;
import com.calsalio.h5.sdk.bean.H5GetPlugBean;
import com.calsalio.h5.sdk.bean.H5PlugIntentBean;
import com.calsalio.h5.sdk.callback.IH5PlugCallBack;
import com.calsalio.h5.sdk.service.H5NewPlugIntentService;
import com.calsalio.h5.sdk.service.H5PlugIntentService;
import com.calsalio.h5.sdk.utils.H5VersionUtil;
import com.calsalio.log.Logc;

/**
 * 获取H5插件管理类
 * 
 */
public class H5BasePlugManager {

	public static final String TAG = HetH5SdkBaseManager.COMMON_TAG + H5BasePlugManager.class.getSimpleName();
	/**
	 * Local broadcast action that MsgPlugReceiver filters on; broadcasts must use this exact
	 * string to reach dealMsgIntent.
	 */
	public String SERVICE_RECEIVER_PLUG = "com.calsalio.h5.plug.receiver";
	public String SERVICE_RECEIVER_NEW_PLUG = "com.calsalio.h5.new.plug.receiver";

	private MsgPlugReceiver msgPlugReceiver;
	private MsgNewPlugReceiver msgNewPlugReceiver;
	/**
	 * Shared by both flows; it is replaced on each checkH5plug call and never set by
	 * downLoadNewH5plug.
	 */
	private IH5PlugCallBack curh5PlugCallBack;
	private static H5BasePlugManager instance = null;
	private boolean isRegisterReceiver = false;
	/**
	 * Last status handled by dealMsgIntent, used to drop repeated statuses; 0 means none seen yet.
	 */
	private int lastStatues = 0;

	public static H5BasePlugManager getInstance() {
		if (instance == null) {
			synchronized (H5BasePlugManager.class) {
				instance = new H5BasePlugManager();
			}
		}
		return instance;
	}

	private H5BasePlugManager() {

	}

	/**
	 * 检查更新H5插件包
	 * 
	 * @param mContext
	 * @param device
	 *            设备信息
	 * @param curh5PlugCallBack
	 */
	public void checkH5plug(final Context mContext, final DeviceBean device, final IH5PlugCallBack curh5PlugCallBack) {
		if (null == mContext) {
			throw new IllegalArgumentException("mContext is null...");
		}
		// Because the flag is cleared here, the registration below runs on every call to this
		// method.
		isRegisterReceiver = false;
		this.curh5PlugCallBack = curh5PlugCallBack;

		H5PlugIntentBean plugIntentBean = new H5PlugIntentBean();
		plugIntentBean.setDeviceBean(device);
		plugIntentBean.setHasNewVersion(false);
		Intent plugIntent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("H5_PLUG_INTENT_BEAN", plugIntentBean);
		plugIntent.setClass(mContext, H5PlugIntentService.class);
		plugIntent.putExtras(bundle);
		mContext.startService(plugIntent);

		if (msgPlugReceiver == null) {
			msgPlugReceiver = new MsgPlugReceiver();
		}
		IntentFilter itf = new IntentFilter();
		itf.addAction(SERVICE_RECEIVER_PLUG);
		if (!isRegisterReceiver) {
			LocalBroadcastManager.getInstance(mContext).registerReceiver(msgPlugReceiver, itf);
			isRegisterReceiver = true;
		}
		// Reset so that the first status of this check is not taken for a repeat of the previous
		// run's last status.
		lastStatues = 0;

	}

	private void dealMsgIntent(Context context, Intent intent) {
		if (intent != null) {
			H5GetPlugBean h5GetPlugBean = (H5GetPlugBean) intent.getSerializableExtra("H5_PLUG_SERVICE_MSG_STATUES_DATA");
			// The broadcast must carry this extra, since its status is read without a null check.
			int status = h5GetPlugBean.getStatus();

			// Consecutive equal statuses are dropped, except 1002, so every progress value
			// reaches the callback.
			if (status == lastStatues && status != H5VersionUtil.H5_PLUG_STASUS_PROGESS) {
				return;
			}
			if (status == H5VersionUtil.H5_PLUG_STASUS_PROGESS) {// 进度
				if (curh5PlugCallBack != null) {
					int progess = h5GetPlugBean.getProgess();
					curh5PlugCallBack.onProgess(progess);
				}
			} else if (status == H5VersionUtil.H5_PLUG_STASUS_GET_ERROR) {// 获取失败
				if (curh5PlugCallBack != null) {
					int errorId = h5GetPlugBean.getErrId();
					String errorMsg = h5GetPlugBean.getErrMsg();
					curh5PlugCallBack.onH5PlugGetFailed(errorId, errorMsg);
					// Dropping the receiver reference makes the next checkH5plug build a fresh
					// one.
					if (isRegisterReceiver) {

						LocalBroadcastManager.getInstance(context).unregisterReceiver(msgPlugReceiver);
						msgPlugReceiver = null;
						isRegisterReceiver = false;
					}
				}
			} else if (status == H5VersionUtil.H5_PLUG_STASUS_LOCAL_PATH) {// 初始化成功
				if (curh5PlugCallBack != null) {
					String destPath = h5GetPlugBean.getH5PlugPath();
					Logc.d(TAG, destPath);
					// An empty or null path is logged but not passed on.
					if (!TextUtils.isEmpty(destPath)) {
						curh5PlugCallBack.onH5PlugPath(destPath);
					}
				}
			} else if (status == H5VersionUtil.H5_PLUG_STASUS_HAS_NEW_VERSION) {// 发现新包
				if (curh5PlugCallBack != null) {
					curh5PlugCallBack.hasNewH5Plug(h5GetPlugBean.getH5DevicePlugBean());
				}
			} else if (status == H5VersionUtil.H5_PLUG_STASUS_START) {// 开始执行
				if (curh5PlugCallBack != null) {
					curh5PlugCallBack.onStart();
				}
			} else if (status == H5VersionUtil.H5_PLUG_STASUS_FINISH) {// 插件包过程结束onFinish
				if (curh5PlugCallBack != null) {
					curh5PlugCallBack.onFinish();
					if (isRegisterReceiver) {
						LocalBroadcastManager.getInstance(context).unregisterReceiver(msgPlugReceiver);
						isRegisterReceiver = false;
						msgPlugReceiver = null;
					}
				}
			}

			// Recorded even for statuses that matched no branch, so repeats of those are dropped
			// too. For example, two START broadcasts in a row call onStart once.
			lastStatues = status;
		}
	}

	/**
	 * Handles download broadcasts without the repeat filter, so every status reaches the callback.
	 * A new-version status is reported through onH5PlugPath, the same way as a local-path status.
	 * On error or finish the receiver is unregistered but its reference is kept, so
	 * downLoadNewH5plug reuses that object.
	 */
	private void dealNewMsgIntent(Context context, Intent intent) {
		if (intent != null) {
			H5GetPlugBean h5GetPlugBean = (H5GetPlugBean) intent.getSerializableExtra("H5_PLUG_SERVICE_MSG_STATUES_DATA");
			int status = h5GetPlugBean.getStatus();
			Logc.e("dealNewMsgIntent", status + "");
			if (status == H5VersionUtil.H5_PLUG_STASUS_PROGESS) {// 进度
				if (curh5PlugCallBack != null) {
					int progess = h5GetPlugBean.getProgess();
					curh5PlugCallBack.onProgess(progess);
				}
			} else if (status == H5VersionUtil.H5_PLUG_STASUS_GET_ERROR) {// 获取失败
				if (curh5PlugCallBack != null) {
					int errorId = h5GetPlugBean.getErrId();
					String errorMsg = h5GetPlugBean.getErrMsg();
					curh5PlugCallBack.onH5PlugGetFailed(errorId, errorMsg);
					LocalBroadcastManager.getInstance(context).unregisterReceiver(msgNewPlugReceiver);
				}
			} else if (status == H5VersionUtil.H5_PLUG_STASUS_LOCAL_PATH) {// 插件升级成功
				if (curh5PlugCallBack != null) {
					String destPath = h5GetPlugBean.getH5PlugPath();
					curh5PlugCallBack.onH5PlugPath(destPath);

				}
			} else if (status == H5VersionUtil.H5_PLUG_STASUS_HAS_NEW_VERSION) {// 发现新包
				if (curh5PlugCallBack != null) {
					String destPath = h5GetPlugBean.getH5PlugPath();
					curh5PlugCallBack.onH5PlugPath(destPath);
				}
			} else if (status == H5VersionUtil.H5_PLUG_STASUS_START) {// 开始执行
				if (curh5PlugCallBack != null) {
					curh5PlugCallBack.onStart();
				}
			} else if (status == H5VersionUtil.H5_PLUG_STASUS_FINISH) {// 插件包过程结束
				if (curh5PlugCallBack != null) {
					curh5PlugCallBack.onFinish();
					LocalBroadcastManager.getInstance(context).unregisterReceiver(msgNewPlugReceiver);
				}
			}
		}
	}

	/**
	 * 更新新的H5插件包
	 * 
	 * @param mContext
	 * @param device
	 */
	public void downLoadNewH5plug(final Context mContext, final H5DevicePlugBean device) {
		// The receiver object is created once and registered again on each call, before the
		// service is started.
		if (msgNewPlugReceiver == null) {
			msgNewPlugReceiver = new MsgNewPlugReceiver();
		}
		IntentFilter itf = new IntentFilter();
		itf.addAction(SERVICE_RECEIVER_NEW_PLUG);
		LocalBroadcastManager.getInstance(mContext).registerReceiver(msgNewPlugReceiver, itf);

		Intent plugIntent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("H5_DEVICE_PLUG_BEAN", device);
		plugIntent.setClass(mContext, H5NewPlugIntentService.class);
		plugIntent.putExtras(bundle);
		mContext.startService(plugIntent);

	}

	public class MsgPlugReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Only the plug action is handled; MsgNewPlugReceiver, by contrast, passes on every
			// intent it gets.
			if (intent.getAction().equals(SERVICE_RECEIVER_PLUG)) {
				dealMsgIntent(context, intent);
			}
		}
	}

	public class MsgNewPlugReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			dealNewMsgIntent(context, intent);
		}
	}

}
