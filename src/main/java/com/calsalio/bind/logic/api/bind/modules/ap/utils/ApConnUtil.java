/*
 * Drives AP-mode device binding. A scan thread repeatedly scans Wi‑Fi, parses a type and subtype
 * out of hotspot SSIDs, and reports matching devices through the ApCallBack. bind() then starts a
 * connection thread that joins the device hotspot and keeps sending 8100 packets, carrying the
 * router SSID and password, to the gateway and broadcast addresses. recv8200 stops that thread and
 * starts a check thread that rejoins the router and polls an internet check URL once a second
 * until it succeeds, then calls onComplete. init() must run before scan() or bind(), and release()
 * interrupts the threads and resets the shared bind state.
 */
package com.calsalio.bind.logic.api.bind.modules.ap.utils;

import com.calsalio.udp.core.UdpSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.text.TextUtils;

import com.calsalio.basic.AppDelegate;
import com.calsalio.bind.logic.HeTBindApi;
import com.calsalio.bind.logic.R;
import com.calsalio.bind.logic.api.bind.ModuleManager;
import com.calsalio.bind.logic.api.bind.factory.UdpBindFactory;
import com.calsalio.bind.logic.api.bind.modules.ap.callback.ApCallBack;
import com.calsalio.bind.logic.api.bind.modules.ap.callback.NetWorkConnectListener;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.bind.logic.utils.NetTools;
import com.calsalio.bind.logic.utils.Utils;
import com.calsalio.log.Logc;
import com.calsalio.udp.core.Utils.IpUtils;
import com.calsalio.udp.wifi.model.UdpDeviceDataBean;
import com.calsalio.udp.wifi.utils.ByteUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * ap绑定设备的时候一些通讯操作的抽象，这里主要是连接设备热点，连接之前路由网络
 * 同时监听设备是否联网成功
 */
public class ApConnUtil {

	/** 设备AP信号列表 */
	private List<ScanResult> list = new ArrayList<>();
	/** WiFi连接工具类 */
	private WifiUtils mWifiUtils;
	/**
	 * Receives scan results, onConnecting and onComplete. While it is null, the check thread never
	 * probes the internet and only retries the router connection every 10 passes.
	 */
	private ApCallBack<DeviceProductBean> apCallBack;
	/** 设备热点wifi名称 */
	private String mDeviceApWiFi;
	/** 扫描到的设备信息 */
	private ScanResult mDeviceApScanResult;
	/**
	 * Router credentials that are packed into every 8100 body and used to rejoin the router after
	 * 8200. They must be set through setmRouterSsid and setMainSsisPassword before bind().
	 */
	private String mRouterSsid;
	private String mRouterPassword;
	private Context context;

	/**
	 * wifiautoconnect serves reConnAp. wifiConnector serves connectTargetWiFi and is released in
	 * release().
	 */
	private WifiAutoConnectManager wifiautoconnect;
	private WifiConnector wifiConnector;

	/** 只能扫描指定设备的别名 */
	private String filter = null;
	/**
	 * Template device. The scan thread clones it for each hotspot, and its getObject() may hold a
	 * list of candidate devices that are matched by type and subtype.
	 */
	private DeviceProductBean device;

	private WifiReceiver receiverWifi = new WifiReceiver();

	/**
	 * Static, so it is shared by every instance. The scan loop and connect loop run only while it
	 * is true; init() sets it and release() clears it.
	 */
	private static boolean isScanning = true;

	private UdpBindFactory udpBindFactory;

	public ApConnUtil(Context context) {
		this.context = context;
	}

	/**
	 * Resets the bind state and creates the Wi‑Fi helpers that scan(), bind() and connect()
	 * dereference, so it must be called first, and again after release() to start a new round.
	 */
	public void init() {
		isRecv8200 = false;
		bindStep = 0;
		mWifiUtils = new WifiUtils(context);
		wifiConnector = new WifiConnector(mWifiUtils.getWiFiManager());
		registerWifiListener(context);
		isScanning = true;
		wifiautoconnect = new WifiAutoConnectManager(context);
	}

	public void setUdpBindFactory(UdpBindFactory udpBindFactory) {
		this.udpBindFactory = udpBindFactory;
	}

	public void setConnectListener(NetWorkConnectListener connectListener) {
		this.connectListener = connectListener;
	}

	private NetWorkConnectListener connectListener;

	/**
	 * Overwrites connectListener with the listener held by HeTBindApi on each call, so a value
	 * from setConnectListener lasts only until the first call here. Callers test the return value
	 * and then use the field.
	 */
	private NetWorkConnectListener getNetworkListener() {
		connectListener = HeTBindApi.getInstance().getBindApi().getOnNetworkListener();
		return connectListener;
	}

	public void setDevice(DeviceProductBean device) {
		this.device = device;
	}

	private boolean wifireceiverRegiter = false;

	/**
	 * 注册wifi连接状态监听
	 * Listen to the wifi connection status
	 *
	 * @param context
	 */
	private void registerWifiListener(Context context) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction("android.net.conn.WIFI_STATE_CHANGED");
		filter.addAction("android.net.conn.STATE_CHANGE");
		filter.addAction("android.net.wifi.STATE_CHANGE");
		filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
		filter.addAction("android.net.wifi.SCAN_RESULTS");
		// This flag is what unregisterWifiListener checks before clearing it.
		wifireceiverRegiter = true;
	}

	/**
	 * 注销wifi连接状态监听
	 * Cancellation wifi connection status monitoring
	 *
	 * @param context
	 */
	private void unregisterWifiListener(Context context) {
		if (null != receiverWifi && null != context && wifireceiverRegiter) {
			wifireceiverRegiter = false;
		}
	}

	/**
	 * The scan thread only sees the interrupt at its next Thread.sleep, which throws and ends its
	 * loop, so a pass already in progress may finish first.
	 */
	public void stopScan() {
		if (scanThread != null) {
			scanThread.interrupt();
			scanThread = null;
		}
		if (null != context) {
		}
	}

	/**
	 * isScanning is cleared first so the scan and connect loops also stop by condition if an
	 * interrupt lands outside a sleep. bindStep and isRecv8200 are then reset so scan() and
	 * recv8200 work again in the next round.
	 */
	public void release() {
		isScanning = false;
		stopScan();

		unregisterWifiListener(context);
		if (null != connThread) {
			connThread.interrupt();
			connThread = null;
		}
		if (threadCheckDone != null) {
			threadCheckDone.interrupt();
			threadCheckDone = null;
		}
		if (wifiConnector != null)
			wifiConnector.release();
		interupt0100thread();
		Logc.w("uu== ########################## release :" + isRecv8200);
		isRecv8200 = false;
		bindStep = 0;
	}

	private void interupt0100thread() {
		System.out.println("==########################## interupt0100thread");
		if (thread0100 != null) {
			thread0100.interrupt();
			thread0100 = null;
		}
	}

	/**
	 * Makes recv8200 act only once per round; init() and release() reset it.
	 */
	private boolean isRecv8200;
	private Thread connThread = null;

	/**
	 * On the first call it stops the connection thread, which ends 8100 sending, and reports
	 * onConnecting(null). It copies the device MAC onto the current device when both exist, then
	 * starts the router and internet check and tells the listener that configuration is complete.
	 * Repeated 8200 replies are ignored.
	 */
	public void recv8200(UdpDeviceDataBean udpdevice) {
		if (!isRecv8200) {
			if (connThread != null) {
				connThread.interrupt();
				connThread = null;
			}
			isRecv8200 = true;
			if (apCallBack != null)
				apCallBack.onConnecting(null);
			if (udpdevice != null
					&& !TextUtils.isEmpty(udpdevice.getDeviceMac())
					&& ModuleManager.getInstance().getCurrentDevice() != null)
				ModuleManager.getInstance().getCurrentDevice()
						.setDeviceMacAddr(udpdevice.getDeviceMac());
			Logc.e(Logc.HetLogRecordTag.DEVICE_BIND_ERROR, "uu== ======成功收到设备8200指令 ");

			interupt0100thread();
			notifyReturnNetDone();

			if (getNetworkListener() != null) {
				connectListener.onDeviceConfigComplete(context);
			}
		}
	}

	private boolean isMoblie(boolean connected, String ssidNet) {
		return connected && !ssidNet.equalsIgnoreCase(ap);
	}

	private boolean isWiFi(boolean connected, String ssidNet) {
		// Counts as Wi‑Fi only when connected to an SSID other than the placeholder "unknown ssid"
		// and the device hotspot. Because equalsIgnoreCase(null) is false, any other SSID passes
		// before bind() sets ap.
		return connected && !ssidNet.equalsIgnoreCase("unknown ssid") && !ssidNet.equalsIgnoreCase(ap);
	}

	private Thread threadCheckDone = null;

	private boolean isInternet() {
		return connBaiduTest();
	}

	/**
	 * 连接百度，测试链接是否有畅通的网络
	 *
	 * @return
	 */
	public static boolean connBaiduTest() {
		HttpURLConnection conn = null;
		boolean result = false;
		try {
			URL url = new URL(UdpSettings.internetCheckUrl());
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setInstanceFollowRedirects(false);
			conn.setConnectTimeout(1000);
			conn.setReadTimeout(1000);
			conn.setUseCaches(false);
			conn.connect();
			result = conn.getResponseCode() == HttpURLConnection.HTTP_OK;
		} catch (Exception e) {

		} finally {
			if (conn != null) {
				conn.disconnect();
				conn = null;
			}
		}
		return result;
	}

	/**
	 * Clears the listener's timeout trigger and replaces any earlier check thread. It pre-sets the
	 * step-2 failure reason, so a failure from here on is reported with that text until success.
	 */
	private void notifyReturnNetDone() {

		if (getNetworkListener() != null) {
			connectListener.setTimeoutTrigger(false);
		}

		if (threadCheckDone != null) {
			threadCheckDone.interrupt();
			threadCheckDone = null;
		}

		if (null != context) {
			String errMsg = context.getResources().getString(R.string.bind_step_2_failed);
			ModuleManager.getInstance().setBindFailedReason(errMsg + context.getResources().getString(R.string.ap_failed_no_network));
		}
		// Always true here, because the field was just cleared above.
		if (threadCheckDone == null) {
			threadCheckDone = new Thread(new Runnable() {
				@Override
				public void run() {
					int i = 0;
					int connCout = 0;
					try {
						// Rejoins the router once before polling; the loop itself only retries
						// when apCallBack is null.
						connectWiFi(mRouterSsid, mRouterPassword);
						// Runs until the field is cleared, which happens on success here or in
						// release().
						while (threadCheckDone != null) {
							if (apCallBack != null) {
								// The internet probe is the only success signal. On success the
								// listener is told, the 8100 and connect threads are stopped,
								// onComplete fires and the thread clears itself.
								if (isInternet()) {
									Logc.e("uu==========互联网畅通====");
									if (getNetworkListener() != null) {

										Logc.i("0 uu=======网络拦截器====timeout:" + connectListener.getTimeout() + " " + connectListener.isTimeoutTrigger());
										connectListener.onNetworkConnected(context);
									}
									interupt0100thread();
									if (connThread != null) {
										getNetworkListener();
										connThread.interrupt();
										connThread = null;
									}
									apCallBack.onComplete();
									if (threadCheckDone != null) {
										threadCheckDone.interrupt();
										threadCheckDone = null;
									}

									return;
								} else {
									// connCout counts failed probes, about one per second plus
									// probe time. With getTimeout() returning 30,
									// onNetworkConnTimeout fires on the 31st failure and only
									// once, because the trigger is set to true; polling continues
									// afterwards.
									connCout++;
									Logc.i("uu=======互联网已断开====connCout:" + connCout + " " + getNetworkListener());
									if (getNetworkListener() != null) {
										Logc.i("uu=======互联网已断开====timeout:" + connectListener.getTimeout() + " " + connectListener.isTimeoutTrigger());

										if ((connCout > connectListener.getTimeout()) && !connectListener.isTimeoutTrigger()) {
											connectListener.onNetworkConnTimeout(context);
											connectListener.setTimeoutTrigger(true);
										}
									}
								}
							} else {
								// Without a callback it rejoins the router every 10th pass,
								// roughly every 10 s.
								i++;
								if (i >= 10) {
									connectWiFi(mRouterSsid, mRouterPassword);
									i = 0;
								}
							}
							Thread.sleep(1000);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			});
			threadCheckDone.setName("notifyReturnNetDone");
			threadCheckDone.start();
		}
	}

	private Thread scanThread = null;

	/**
	 * Returns at once after bind() has set bindStep, so scanning cannot restart during a bind. It
	 * replaces any earlier scan thread and pre-sets the step-1 failure reason.
	 */
	public void scan() {
		if(bindStep > 0 )		return;
		Logc.i(Logc.HetLogRecordTag.DEVICE_BIND_ERROR, "uu==== start scan...");
		if (scanThread != null) {
			scanThread.interrupt();
			scanThread = null;
		}
		if (null != context) {
			String errMsg = context.getResources().getString(R.string.bind_step_1_failed);
			ModuleManager.getInstance().setBindFailedReason(errMsg + context.getResources().getString(R.string.ap_failed_no_lis));
		}
		scanThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Each pass turns Wi‑Fi on, starts a scan, waits 3 s and reads the results.
					// The same hotspot is therefore reported again on every pass, and one pass may
					// call onScanResult for several hotspots.
					while (isScanning) {
						mWifiUtils.WifiOpen();
						mWifiUtils.WifiStartScan();
						Thread.sleep(3 * 1000);
						list = mWifiUtils.getScanResults();
						mWifiUtils.getConfiguration();
						if (list != null) {   //根据名称判断是否为设备热点
							for (int i = list.size() - 1; i >= 0; i--) {
								ScanResult scanResult = list.get(i);
								if (scanResult != null && !TextUtils.isEmpty(scanResult.SSID)) {
									String ssid = scanResult.SSID;
									// Case-insensitive prefix match; for example, filter "dev"
									// accepts "DEV_001A03". A null filter accepts every SSID.
									if (filter != null) {
										if (!ssid.toUpperCase().startsWith(filter.toUpperCase())) {
											continue;
										}
									}
									mDeviceApScanResult = scanResult;
									if (apCallBack != null && device != null) {
										// The template is cloned so it stays unchanged. Type and
										// subtype are zeroed before parsing, and the MAC comes
										// from the BSSID without colons, so "aa:bb:cc:dd:ee:ff"
										// gives "aabbccddeeff", which is also used as the product
										// code.
										DeviceProductBean device_clone = device.clone();
										device_clone.setScanResult(scanResult);
										device_clone.setDeviceTypeId(0);
										device_clone.setDeviceSubtypeId(0);
										device_clone.setApSsid(scanResult.SSID);
										device_clone.setDeviceMacAddr(scanResult.BSSID.replaceAll(":", ""));
										device_clone.setProductName(scanResult.SSID);
										device_clone.setProductCode(device_clone.getDeviceMacAddr());
										// SSIDs whose type part does not parse are dropped here.
										if (parseDeviceType(device_clone, scanResult.SSID)) {
											Logc.i(Logc.HetLogRecordTag.DEVICE_BIND_ERROR, "uu====扫描到设备 filter:" + filter + " scanResult.SSID:" + scanResult.SSID);

											// With a candidate list, a hotspot is reported only if
											// some listed device has the same type and subtype.
											// That entry is updated in place while the clone is
											// reported. Without a list, the clone must match the
											// template's type and subtype.
											if (device.getObject() != null && device.getObject() instanceof List) { List<DeviceProductBean> devices = (List<DeviceProductBean>) device.getObject();
												DeviceProductBean clirentDev = getDevice
														(devices, device_clone);
												if (clirentDev != null) {
													clirentDev.setApSsid(scanResult.SSID);
													clirentDev.setDeviceMacAddr(scanResult.BSSID.replaceAll(":", ""));
													clirentDev.setProductName(scanResult.SSID);
													clirentDev.setProductCode(device_clone.getDeviceMacAddr());
													apCallBack.onScanResult(device_clone);
												}
											} else {
												if (isTypeEquelDev(device, device_clone))
													apCallBack.onScanResult(device_clone);
											}
										}
									}
								}
							}
						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
					Logc.i(Logc.HetLogRecordTag.DEVICE_BIND_ERROR, "uu==== 扫描线程停止");
				}

			}
		});
		scanThread.setName("scanThread-" + ByteUtils.getCurrentTime());
		scanThread.start();

	}

	private boolean isTypeEquelDev(DeviceProductBean target, DeviceProductBean scanDevice) {
		return target != null && scanDevice != null && target.getDeviceTypeId() == scanDevice.getDeviceTypeId() && target.getDeviceSubtypeId() == scanDevice.getDeviceSubtypeId();
	}

	/**
	 * Returns the first device with equal type and subtype, or null for a null argument or no
	 * match.
	 */
	private DeviceProductBean getDevice(List<DeviceProductBean> devices, DeviceProductBean max_clirentDev) {

		if (devices == null || max_clirentDev == null)  return null;

		for (DeviceProductBean device : devices) {
			if (device != null && max_clirentDev != null && device.getDeviceTypeId() == max_clirentDev.getDeviceTypeId()
					&& device.getDeviceSubtypeId() == max_clirentDev.getDeviceSubtypeId()
					) {
				return device;
			}
		}
		return null;
	}

	/**
	 * Device hotspot credentials kept by bind() for reConnectAp and for the comparison in isWiFi.
	 */
	private String ap;
	private String appassword;

	/**
	 * Reads the second "_"-separated part of the SSID. Its first 4 characters are the type and the
	 * next 2 the subtype, both hex. For example, "Dev_001A03" gives type 26 and subtype 3. A part
	 * shorter than 6 characters, a missing "_" or non-hex text returns false and leaves scanDevice
	 * unchanged.
	 */
	private boolean parseDeviceType(DeviceProductBean scanDevice, String scanResultSSid) {
		if (TextUtils.isEmpty(scanResultSSid)) return false;
		String[] strs = scanResultSSid.split("_");
		if (strs != null && strs.length > 1) {
			String typePart = strs[1];
			if (typePart.length() < 6) return false;
			String firstStr = typePart.substring(0, 4);//截取前四位
			String lastStr = typePart.substring(4, 6);//截取后二位
			try {
				int type = Integer.parseInt(firstStr, 16);
				int sub = Integer.parseInt(lastStr, 16);
				scanDevice.setDeviceTypeId(type);
				scanDevice.setDeviceSubtypeId(sub);
				return true;
			} catch (Exception e) {
				Logc.i(Logc.HetLogRecordTag.DEVICE_BIND_ERROR, "uu==== parseDeviceType:" + scanResultSSid + " exception:" + e.getMessage());
				return false;
			}
		}
		return false;
	}

	/**
	 * Reuses connect(), so it replaces any running connection thread with one targeting the
	 * router.
	 */
	private void backMainSSID() {
		Logc.i(Logc.HetLogRecordTag.DEVICE_BIND_ERROR, "uu== ======切换回路由器 " + mRouterSsid);
		connect(mRouterSsid, mRouterPassword);
	}

	private Thread thread0100 = null;
	/**
	 * 0 before bind() and 1 after it; scan() refuses to run while it is above 0.
	 */
	private int bindStep = 0;
	/**
	 * The connection thread gives up after more than 60 sends, that is on the 61st send.
	 */
	final int cmd8100Count = 60; //8100指令最大发送次数

	/**
	 * Router credentials must already be set, because the connection thread packs them into each
	 * 8100 body. The hotspot SSID becomes the target that checkWiFiConnectState compares against.
	 */
	public void bind(String ssid, String password) {
		if (scanThread != null) {
			scanThread.interrupt();
			scanThread = null;
		}
		mDeviceApWiFi = ssid;
		ap = ssid;
		appassword = password;
		Logc.i(Logc.HetLogRecordTag.DEVICE_BIND_ERROR, "uu== ======开始连接设备热点 " + ssid);
		connect(ssid, password);
		bindStep = 1;
	}

	private void reConnectAp() {
		Logc.i(Logc.HetLogRecordTag.DEVICE_BIND_ERROR, "uu== ======开始连接设备热点 " + ap);
		connect(ap, appassword);
	}

	/**
	 * Ignores an empty SSID and replaces any earlier connection thread. The thread requests the
	 * network, waits 3 s, then loops while isScanning, checking the current SSID and sending 8100
	 * on each pass of about one second or more.
	 */
	public void connect(final String ssid, final String password) {
		if (TextUtils.isEmpty(ssid))
			return;
		if (connThread != null) {
			connThread.interrupt();
			connThread = null;
		}
		Logc.i(Logc.HetLogRecordTag.DEVICE_BIND_ERROR, "uu== ############## connect ssid " + ssid);
		if (null != context) {
			String errMsg = context.getResources().getString(R.string.bind_step_1_failed);
			ModuleManager.getInstance().setBindFailedReason(errMsg + context.getResources().getString(R.string.ap_failed_no_repy));
		}
		final Runnable connRun = new Runnable() {
			@Override
			public void run() {  getNetworkListener();

				try {   connectWiFi(ssid, password);
					Thread.sleep(3 * 1000);
					String currentSSid = WifiUtils.getSSid(AppDelegate.getAppContext());
					boolean isCorrectWiFi = checkWiFiConnectState(currentSSid);
					boolean checkTimeout = false;
					boolean sent8100 = false;
					int switchNetCount = 0;
					int connApCount = 0;//记录连接设备热点次数
					int sendApCount = 0;//8100指令发送次数
					int i = 0;
					while (isScanning) {
						// connApCount counts passes spent off the hotspot. When it reaches
						// getConnApCount(), onConnDeviceApTimeout fires once, and a true result
						// from it stops the retries below.
						if (!isCorrectWiFi) {//如果当前的WIFI不是目标WIFI
							connApCount++;
							if (connectListener != null) {
								int count = connectListener.getConnApCount();

								Logc.w("uu== connApCount:" + connApCount + " ApCountTrigger:" + count + " ApCountTrigger:" + connectListener.isconnApCountTrigger());
								if (connApCount >= count && !connectListener.isconnApCountTrigger()) {
									checkTimeout = connectListener.onConnDeviceApTimeout(context, ssid);
									connectListener.setIsconnApCountTrigger(true);
								}
							}

							// Every 7th pass off the hotspot retries, alternating between two
							// methods: with switchNetCount 0, 1, 2 it uses reConnAp, then
							// connectWiFi, then reConnAp.
							i++;
							if (i >= 7) {
								if (connectListener == null || !checkTimeout) { //checkTimeout 为False 时尝试 重连,为true不尝试重连回调 用户
									Logc.i("==uu===重新连接热点 " + ((switchNetCount % 2 == 0)));
									if (switchNetCount % 2 == 0)
										reConnAp(ssid, password);
									else connectWiFi(ssid, password);
									switchNetCount++;
									Thread.sleep(1 * 1000);
								}
								i = 0;
							}
						}
						currentSSid = WifiUtils.getSSid(AppDelegate.getAppContext());
						isCorrectWiFi = checkWiFiConnectState(currentSSid);
						String[] gateWayIp = getGateWayIp();
						// Being on the hotspot also requires a local IP to derive addresses from,
						// so a matching SSID without an address still counts as off target on the
						// next pass.
						boolean isTargetSSID = isCorrectWiFi && gateWayIp != null;
						isCorrectWiFi = isTargetSSID;
						if (isTargetSSID) {
							if (gateWayIp != null) {
								Logc.e(sendApCount + " uu== random:" + random + " mRouterSsid:" + mRouterSsid);
								// The same body goes to the .1 gateway and the .255 broadcast
								// address, and also to the gateway through udpBindFactory when
								// present.
								byte[] body = Utils.getWiFiInFoBody(random, mRouterSsid, mRouterPassword, device);
								ModuleManager.getInstance().send8100(gateWayIp[0], body);
								ModuleManager.getInstance().send8100(gateWayIp[1], body);
								sendApCount++;
								if (udpBindFactory != null && udpBindFactory.getDataInteractions() != null) {
									udpBindFactory.getDataInteractions().send8100Data(gateWayIp[0], body);
								}
								String logStr = sendApCount + " uu== 正在发送8100指令 IP:" + gateWayIp[0] + " 当前SSID:" + currentSSid + " body:" + ByteUtils.toHexString(body);
								Logc.e(logStr);
								// The thread returns only if a bind API exists; otherwise sending
								// continues past the limit.
								if (sendApCount > cmd8100Count) {
									Logc.e("uu== 发送了10次8100指令，设备为回复8200");
									if (HeTBindApi.getInstance().getBindApi() != null) {
										HeTBindApi.getInstance().getBindApi().bindFailed("send command 8100 ten and not reply 8200");
										return;
									}
								}
								// i counts only off-target passes, so a send restarts the retry
								// spacing.
								i = 0;
								sent8100 = true;
							} else {
								Logc.d(Logc.HetLogRecordTag.DEVICE_BIND_ERROR, "uu== 已经连上热点:" + currentSSid + " 正在获取Ip地址:" + gateWayIp);
							}
						} else {

							String ip = (gateWayIp != null && gateWayIp.length > 0) ? gateWayIp[0] : "";

							Logc.e(i + " uu== 未连上设备热点，当前连接WiFi:" + currentSSid + " 设备热点:" + mDeviceApWiFi + " ip:" + ip + " connected:" + isCorrectWiFi + " connApCount:" + connApCount + " ApCountTrigger:" + (connectListener == null ? "" : connectListener.isconnApCountTrigger()));
							if (null != context) {
								String errMsg = context.getResources().getString(R.string.bind_step_1_failed);
								ModuleManager.getInstance().setBindFailedReason(errMsg + context.getResources().getString(R.string.ap_failed_connect_ap_failed));
							}
						}
						if (mWifiUtils != null) {
							mWifiUtils.WifiOpen();
							mWifiUtils.WifiStartScan();
						}
						Thread.sleep(1000);
						// Rescans and checks whether the hotspot is still visible, comparing with
						// quotes removed. A missing hotspot is only logged.
						list = mWifiUtils.getScanResults();
						boolean haveDevice = false;
						if (list != null) {   //根据名称判断是否为设备热点
							for (int j = list.size() - 1; j >= 0; j--) {

								ScanResult scanResult = list.get(j);
								if (scanResult != null && !TextUtils.isEmpty(scanResult.SSID) &&
										scanResult.SSID.replace("\"", "").equalsIgnoreCase(ssid)) {
									haveDevice = true;
								}
							}
						}
						if (!haveDevice) {
							Logc.e("uu== 设备热点已经不存在");
						}

						if (i >= 10 && !TextUtils.isEmpty(mRouterSsid) && !TextUtils.isEmpty(currentSSid) && (mRouterSsid.equalsIgnoreCase(currentSSid) || sent8100)) {
							Logc.i("uu 依然连接的路由器，休眠3秒后断开路由重新连接热点  " + mRouterSsid);
							Thread.sleep(3 * 1000);
							mWifiUtils.getConfiguration();
							int configId = mWifiUtils.IsConfiguration("\"" + mRouterSsid + "\"");

							mWifiUtils.disconnect(configId);
							continue;
						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
					Logc.d(Logc.HetLogRecordTag.DEVICE_BIND_ERROR, "uu== ======connect.exception " + e.getMessage());
				} finally {
					// Clears the trigger so the next connection thread can fire
					// onConnDeviceApTimeout again.
					if (connectListener != null)
						connectListener.setIsconnApCountTrigger(false);
				}
			}
		};
		connThread = new Thread(connRun);
		connThread.setName("connectWiFi");
		connThread.start();
	}

	/**
	 * Case-insensitive match against the hotspot target; an empty or null value on either side
	 * gives false.
	 */
	private boolean checkWiFiConnectState(String currentSSid) {
		return !TextUtils.isEmpty(mDeviceApWiFi) && !TextUtils.isEmpty(currentSSid) && mDeviceApWiFi.equalsIgnoreCase(currentSSid);
	}

	/**
	 * addWifiConfig returns -1 when it yields no configuration, and the connection is only
	 * attempted for other indexes.
	 */
	private void connNoPass(String ssid, String password) {
		WifiAdmin wifiAdmin = mWifiUtils.getWifiAdmin();
		if (ssid != null) {
			int index = wifiAdmin.addWifiConfig(list, password, ssid);

			Logc.i("uu== ====connNoPass:" + index);
			if (index != -1) {
				wifiAdmin.getConfiguration();
				wifiAdmin.ConnectWifi(index);
			}
		}
	}

	/**
	 * Returns true whatever happens, so connectWiFi's open-network branch always reports success
	 * after calling it.
	 */
	private boolean connNoPassAp(String ap, String password)
	{
		Logc.i("uu== ====connNoPassAp:" + ap);
		connNoPass(password, ap);
		return true;
	}

	private boolean connectTargetWiFi(String ssid, String password) {
		// An empty password selects an open network and any other password selects WPA.
		WifiConnector.WifiCipherType cipherType = TextUtils.isEmpty(password) ? WifiConnector.WifiCipherType.WIFICIPHER_NOPASS : WifiConnector.WifiCipherType.WIFICIPHER_WPA;
		return wifiConnector.conn(ssid, password, cipherType);
	}

	/**
	 * Exceptions are swallowed and the result is always false; connect() ignores it.
	 */
	private boolean reConnAp(String ap, String password) {
		WifiAutoConnectManager.WifiCipherType cipherType = WifiAutoConnectManager.WifiCipherType.WIFICIPHER_NOPASS;
		if (!TextUtils.isEmpty(password)) cipherType = WifiAutoConnectManager.WifiCipherType.WIFICIPHER_WPA;
		try {
			wifiautoconnect.processConn(ap, password, cipherType);
		} catch (Exception e) {
		}

		return false;
	}

	/**
	 * Returns true at once if already on the SSID, compared case-insensitively. An empty password
	 * reuses a saved configuration when one exists, otherwise it takes the open-network path; a
	 * password adds a configuration built from the last scan list, and -1 there returns false. The
	 * shown callers ignore the result.
	 */
	private boolean connectWiFi(String ssid, String password) {

		String currentSSid = WifiUtils.getSSid(AppDelegate.getAppContext());
		Logc.e(Logc.HetLogRecordTag.DEVICE_BIND_ERROR, "uu== ====connectWiFi 当前WIFI信息:" + currentSSid + " 目标热点:" + ssid);

		if (ssid != null && currentSSid != null && currentSSid.equalsIgnoreCase(ssid))
			return true;

		if (TextUtils.isEmpty(password)) {
			mWifiUtils.getConfiguration();
			int wifiItemId = mWifiUtils.IsConfiguration("\"" + ssid + "\""); // 查找以前是否存储配置过该SSID的信息?
			Logc.i(Logc.HetLogRecordTag.DEVICE_BIND_ERROR, "uu== ====connectWiFi wifiItemId:" + wifiItemId);
			if (wifiItemId != -1) {
				mWifiUtils.addNetwork(ssid, password);
				boolean connect = mWifiUtils.ConnectWifi(wifiItemId);
				if (connect) {
					Logc.i(Logc.HetLogRecordTag.DEVICE_BIND_ERROR, "uu=====connectWiFi 正在连接指定WIFI:" + ssid + " wifiItemId:" + wifiItemId);
				} else {
					Logc.i(Logc.HetLogRecordTag.DEVICE_BIND_ERROR, "uu=====connectWiFi 正在连接指定WIFI失败...:" + ssid + " wifiItemId:" + wifiItemId);
				}
			} else {
				boolean konePass = connNoPassAp(ssid, "");
				if (konePass) {
					Logc.i(Logc.HetLogRecordTag.DEVICE_BIND_ERROR, "uu=====connectWiFi 经判断,已经连接WIFI:" + ssid);
					return true;

				} else {
					Logc.i(Logc.HetLogRecordTag.DEVICE_BIND_ERROR, "uu=====connectWiFi 正在连接的指定WIFI失败:" + ssid + " wifiItemId:" + wifiItemId);
					mWifiUtils.removeNetWork(mWifiUtils.getWifiConfiguration("\"" + ssid + "\""));
					mWifiUtils.addNetwork(ssid, password);
				}
			}
			return false;
		} else {
			if (!TextUtils.isEmpty(password)) {
				int wifiItemId = mWifiUtils.AddWifiConfig(list, ssid, password);
				if (wifiItemId == -1) {
					Logc.i(Logc.HetLogRecordTag.DEVICE_BIND_ERROR, "uu====connectWiFi有密码WIFI连接失败:" + ssid);
					return false;
				} else {
					mWifiUtils.getConfiguration();
					boolean connect = mWifiUtils.ConnectWifi(wifiItemId);
					if (connect) {
						Logc.i(Logc.HetLogRecordTag.DEVICE_BIND_ERROR, "uu====connectWiFi正在连接有密码WIFI:" + ssid);
					}
				}
			} else {
				Logc.i(Logc.HetLogRecordTag.DEVICE_BIND_ERROR, "uu====connectWiFi WIFI密码不能为空:" + ssid);
			}
		}
		return true;
	}

	public void setmRouterSsid(String mRouterSsid) {
		this.mRouterSsid = mRouterSsid;
	}

	public void setMainSsisPassword(String mRouterPassword) {
		this.mRouterPassword = mRouterPassword;
	}

	public void setApCallBack(ApCallBack<DeviceProductBean> apCallBack) {
		this.apCallBack = apCallBack;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

	private String getGateway() {
		String localip = IpUtils.getLocalIP(context);
		if (TextUtils.isEmpty(localip)) return null;
		String[] ipStrs = localip.split("\\.");
		String gateway = ipStrs[0] + "." + ipStrs[1] + "." + ipStrs[2] + "." + "1";
		if (gateway.equalsIgnoreCase("0.0.0.1"))
			return null;
		return gateway;
	}
	private String[] getGateWayIp() {
		String localip = IpUtils.getLocalIP(AppDelegate.getAppContext());
		if (TextUtils.isEmpty(localip)) return null;
		String[] ipStrs = localip.split("\\.");
		String gateway = ipStrs[0] + "." + ipStrs[1] + "." + ipStrs[2] + "." + "1";
		String broadGateway = ipStrs[0] + "." + ipStrs[1] + "." + ipStrs[2] + "." + "255";
		if (gateway.equalsIgnoreCase("0.0.0.1"))
			return null;

		return new String[]{gateway, broadGateway};
	}

	/**
	 * Layout is [ssid length][password length][ssid bytes][password bytes], each length stored in
	 * one byte, so a length above 255 wraps. For example, "Home" and "12345678" give 12 bytes: 4,
	 * 8, then the text. mRouterSsid must be non-null, while a null password gives length 0.
	 */
	private byte[] package0100Data() {
		int ssidLen = mRouterSsid.getBytes().length;
		int pwLen = 0;
		if (mRouterPassword != null) {
			pwLen = mRouterPassword.getBytes().length;
		}
		byte[] data = new byte[ssidLen + pwLen + 2];

		data[0] = (byte) ssidLen;
		data[1] = (byte) pwLen;
		byte[] ssid = mRouterSsid.getBytes();
		System.arraycopy(ssid, 0, data, 2, ssidLen);
		int end = ssidLen + 2;
		if (mRouterPassword != null) {
			byte[] pwd = mRouterPassword.getBytes();
			System.arraycopy(pwd, 0, data, end, pwLen);
		}
		return data;
	}

	private String random = null;

	public void setRandom(String random) {
		this.random = random;
	}

	/**
	 * Same layout shifted 8 bytes, with the random value in front, so the lengths sit at offsets 8
	 * and 9 and the SSID starts at 10.
	 */
	private byte[] package0100DataWithRandom() {
		int randomLen = 8;
		int ssidLen = mRouterSsid.getBytes().length;
		int pwLen = 0;
		if (mRouterPassword != null) {
			pwLen = mRouterPassword.getBytes().length;
		}
		byte[] data = new byte[ssidLen + pwLen + 2 + randomLen];

		System.arraycopy(this.random, 0, data, 0, 8);
		data[8] = (byte) ssidLen;
		data[9] = (byte) pwLen;
		byte[] ssid = mRouterSsid.getBytes();
		System.arraycopy(ssid, 0, data, 10, ssidLen);
		int end = ssidLen + 2 + randomLen;
		if (mRouterPassword != null) {
			byte[] pwd = mRouterPassword.getBytes();
			System.arraycopy(pwd, 0, data, end, pwLen);
		}
		return data;
	}

	/**
	 * On a CONNECTED network-state broadcast, if the current SSID equals the hotspot target, it
	 * logs the join and clears mDeviceApWiFi, so this branch fires only once per bind(). It then
	 * posts an empty runnable with a 3 s delay.
	 */
	public class WifiReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				if (info.getState().equals(NetworkInfo.State.CONNECTED)) {
					String currentSSid = WifiUtils.getSSid(ApConnUtil.this.context);
					NetTools.supportWiFiOrMobile(ApConnUtil.this.context);

					Logc.i(Logc.HetLogRecordTag.DEVICE_BIND_ERROR, "uu======当前连接WiFi:" + currentSSid + " 目标WIFI:" + mDeviceApWiFi);
					if (!TextUtils.isEmpty(mDeviceApWiFi) && !TextUtils.isEmpty(currentSSid) && mDeviceApWiFi.equalsIgnoreCase(currentSSid)) {
						final String ssid = mDeviceApWiFi;
						Logc.i(Logc.HetLogRecordTag.DEVICE_BIND_ERROR, "uu== ======成功连接热点 " + mDeviceApWiFi);
						mDeviceApWiFi = null;
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
							}
						}, 3 * 1000);
					}
				}
			}
		}
	}

}
