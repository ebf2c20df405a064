/*
 * Connects an H5 page in a WebView with native code in both directions. Annotated methods take
 * calls from page script, and replies go back as loaded javascript: URLs that call functions on
 * webInterface. Incoming requests go to one of three places: the H5HttpRequestApi and Api
 * singletons for network work, IH5BridgeInterface for UI and page data, and IGetBleDataInterface
 * for Bluetooth reads. Their asynchronous replies are routed back by the callback ids the page
 * passed in. Every reply goes through invokeJsMethod or invokeJsCallbackMethod, which escape the
 * payload with stringToJson and post the loadUrl through the held activity, so with a null
 * activity no reply can reach the page.
 */
package com.calsalio.h5.sdk.biz;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.base.RxManage;
import com.calsalio.basic.data.api.utils.Api;
import com.calsalio.basic.data.http.retrofit2.exception.ApiException;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.basic.utils.GsonUtil;
import com.calsalio.basic.utils.SystemInfoUtils;
import com.calsalio.bluetoothbase.utils.BleUtil;
import com.calsalio.h5.sdk.callback.IGetBleDataInterface;
import com.calsalio.h5.sdk.callback.IH5BleCallBack;
import com.calsalio.h5.sdk.callback.IH5BleHistroyCallBack;
import com.calsalio.h5.sdk.callback.IH5BridgeInterface;
import com.calsalio.h5.sdk.callback.IH5CallBack;
import com.calsalio.h5.sdk.callback.IH5UiCallBack;
import com.calsalio.h5.sdk.callback.IMethodCallBack;
import com.calsalio.h5.sdk.mvp.api.H5HttpRequestApi;
import com.calsalio.log.Logc;
import com.tencent.smtt.sdk.WebView;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Action1;

/**
 * js调用java
 */
public class H5NativeBridge {
    /**
     * Page function names used by send for its generic success and error replies.
     */
    static final String SUCCESS_CALLBACK = "success";
    static final String ERROR_CALLBACK = "error";
    /**
     * Read by getDeviceInfo and updateBleHistroyData, which both call getDeviceId on it directly,
     * so it must be set before either runs.
     */
    protected DeviceBean deviceBean;//设备信息

    /**
     * Callback ids saved by onNetworkStatusChange and reused by every later sendNetworkType; a
     * newer registration replaces the previous pair, and before any registration both are null.
     */
    private String lastNetSuccessCallbackId;
    private String lastNetFailedCallbackId;
    /**
     * Shared SDK prefix plus the runtime class name, so a subclass logs under its own name.
     */
    private final String TAG = HetH5SdkBaseManager.COMMON_TAG+this.getClass().getSimpleName();
    /**
     * Needed for every reply: both JS invokers and the UI-facing calls return early when it is
     * null.
     */
    protected Activity activity;
    /**
     * Target of every javascript: URL; when null, the posted task finds it null on the UI thread
     * and loads nothing.
     */
    protected WebView webView;
    private int code = 10000;

    /**
     * Source for the getBLE and setBLE calls; when unset, those calls return without sending any
     * reply.
     */
    private IGetBleDataInterface iGetBleDataInterface;

    /**
     * Receives UI, navigation and page-data requests; every use of it except the getModeJson call
     * in config is null-checked first.
     */
    private IH5BridgeInterface ih5BridgeInterface;

    public void setIh5BridgeInterface(IH5BridgeInterface ih5BridgeInterface) {
        this.ih5BridgeInterface = ih5BridgeInterface;
    }

    /**
     * Each reply is posted through the activity held when it is sent, so replacing it redirects
     * all later replies.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    public void setGetBleeDataInterface(IGetBleDataInterface iGetBleeDataInterface) {
        this.iGetBleDataInterface = iGetBleeDataInterface;
    }

    public void setDeviceBean(DeviceBean deviceBean) {
        this.deviceBean = deviceBean;
    }

    public H5NativeBridge() {
    }

    /**
     * Sets the three collaborators at once; the device and the Bluetooth source still have to come
     * from their setters.
     */
    public H5NativeBridge(IH5BridgeInterface iBridgeHandlerProxy, Activity activity, WebView webView) {
        this.ih5BridgeInterface = iBridgeHandlerProxy;
        this.activity = activity;
        this.webView = webView;
    }


    /**
     * Forwards a request to H5HttpRequestApi.proxyHttpWithHet and answers through
     * httpResponseSuccess or httpResponseError with the matching callback id. A null observable is
     * taken to mean there is no such method and is reported at once with the text "method not
     * found". Only ApiException failures are passed to the page, serialized whole by Gson; other
     * throwable types get no reply.
     */
    @JavascriptInterface
    public void proxyHttpWithHet(String host, final String path, String paramJson, final String sucessCallbackId, final String errorCallbackId) {
        Logc.d("AppJavaScriptsBridge", "proxyHttpWithHet.host:" + host + " path:" + path + " paramJson:" + paramJson + " sucessCallbackId:" + sucessCallbackId + " errorCallbackId:" + errorCallbackId);
        Observable<String> observable = H5HttpRequestApi.getInstance().proxyHttpWithHet(host, path, paramJson);
        if (null != observable) {
            // These actions run on whatever thread the observable emits on; invokeJsCallbackMethod
            // posts to the UI thread itself, so no thread switch is needed here.
            observable.subscribe(new Action1<String>() {
                @Override
                public void call(String result) {
                    invokeJsCallbackMethod("httpResponseSuccess", result, sucessCallbackId);
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    if (throwable instanceof ApiException) {
                        String errorResult = GsonUtil.getInstance().toJson(throwable);
                        Logc.e("h5 from http get message", throwable.getMessage());
                        invokeJsCallbackMethod("httpResponseError", errorResult, errorCallbackId);
                    }
                }
            });
        } else {
            Logc.e("h5 from http get message", "method not found");
            invokeJsCallbackMethod("httpResponseError", "method not found", errorCallbackId);
        }
    }

    /**
     * Relays a request through relProxyHttp, with needSign passed on as text. The ApiResult is
     * serialized by Gson, so the page gets the whole wrapper rather than only its data. Failures
     * follow the same ApiException-only rule as proxyHttpWithHet.
     */
    @JavascriptInterface
    public void relProxyHttp(String url, String data, String type,
                             final String sucessCallbackId, final String errorCallbackId, String needSign) {
        Logc.d(TAG, "relProxyHttp.url:" + url + " data" + data + " type:" + type + " sucessCallbackId:" + sucessCallbackId + " errorCallbackId:" + errorCallbackId + " needSign" + needSign);
        H5HttpRequestApi.getInstance().relProxyHttp(url, data, type, needSign).subscribe(apiResult -> {
            String result = GsonUtil.getInstance().toJson(apiResult);
            invokeJsCallbackMethod("httpResponseSuccess", result, sucessCallbackId);
        }, throwable -> {
            if (throwable instanceof ApiException) {
                String errorResult = GsonUtil.getInstance().toJson(throwable);
                Logc.e("h5 from http get message", throwable.getMessage());
                invokeJsCallbackMethod("httpResponseError", errorResult, errorCallbackId);
            }
        });

    }

    /**
     * Relays a raw request through absProxyHttp and treats a null or empty body as a failure. In
     * that case the error id gets null data, which reaches the page as the text null.
     */
    @JavascriptInterface
    public void absProxyHttp(String url, String data, String type,
                             final String sucessCallbackId, final String errorCallbackId) {
        Logc.d(TAG, "absProxyHttp.url:" + url + " data" + data + " type:" + type + " sucessCallbackId:" + sucessCallbackId + " errorCallbackId:" + errorCallbackId);
        H5HttpRequestApi.getInstance().absProxyHttp(url, data, type).subscribe((String s) -> {
            if (!TextUtils.isEmpty(s)) {
                invokeJsCallbackMethod("httpResponseSuccess", s, sucessCallbackId);
            } else {
                invokeJsCallbackMethod("httpResponseError", null, errorCallbackId);
            }
        }, throwable -> {
            if (throwable instanceof ApiException) {
                String errorResult = GsonUtil.getInstance().toJson(throwable);
                Logc.e("h5 from http get message", throwable.getMessage());
                invokeJsCallbackMethod("httpResponseError", errorResult, errorCallbackId);
            }
        });

    }

    /**
     * Sets the bar title with no style options, passing null shadow and weight; the callback does
     * nothing, so the page gets no reply.
     */
    @JavascriptInterface
    public void setTitle(final String str) {
        if (null != activity) {
            // Bridge calls arrive off the main thread, so UI work is posted to it; the interface
            // is checked inside the task because the setter may change it before the task runs.
            activity.runOnUiThread(() -> {
                if (null != ih5BridgeInterface) {
                    ih5BridgeInterface.setNavigationBarTitle(str, null, null, null, new IH5UiCallBack() {
                        @Override
                        public void onSucess(String s) {

                        }

                        @Override
                        public void onFailed(String s) {

                        }

                        @Override
                        public void onComplete(String s) {

                        }
                    });
                }
            });
        }
    }

    /**
     * Hands a page load failure to the native side on the UI thread; the code parameter hides the
     * field of the same name.
     */
    @JavascriptInterface
    public void onLoadH5Failed(final int code, final String error) {
        if (null != activity) {
            activity.runOnUiThread(() -> {
                if (null != ih5BridgeInterface) {
                    ih5BridgeInterface.onLoadH5Failed(code, error);
                }
            });
        }
    }

    /**
     * Shows a toast with only its text; a null text is skipped, while an empty one is still
     * forwarded.
     */
    @JavascriptInterface
    public void tips(final String str) {
        if (null != activity) {
            activity.runOnUiThread(() -> {
                if (null != str) {
                    if (null != ih5BridgeInterface) {
                        ih5BridgeInterface.showToast(str, null, null, null, null, new IH5UiCallBack() {
                            @Override
                            public void onSucess(String s) {

                            }

                            @Override
                            public void onFailed(String s) {

                            }

                            @Override
                            public void onComplete(String s) {

                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Handshake from the page: sends the mode JSON through ready, then tells the native side the
     * page is set up. Both are posted with runOnUiThread, ready first, so from the bridge thread
     * the ready loadUrl is queued ahead of onWebViewCreate. The str argument is not read, and
     * ih5BridgeInterface must already be set.
     */
    @JavascriptInterface
    public void config(String str) {
        ready(ih5BridgeInterface.getModeJson());
        //通知h5页面初始化完成
        if (null != activity) {
            activity.runOnUiThread(() -> ih5BridgeInterface.onWebViewCreate());
        }

    }

    /**
     * Passes a command to the native side and maps the reply. A success with cmdId 0 goes to the
     * success id; any other cmdId, and every onFailed, goes to the error id. A String result is
     * sent as is; otherwise the cmdId is sent as text.
     */
    @JavascriptInterface
    public void send(final String data, final String successCallbackId, final String failCallbackId) {
        Logc.d(TAG, data);
        if (null != activity) {
            activity.runOnUiThread(() -> {
                if (null != ih5BridgeInterface) {
                    ih5BridgeInterface.send(data, new IMethodCallBack() {
                        @Override
                        public void onSucess(int cmdId, Object result) {
                            // For example, onSucess(0, "ok") calls success with "ok", while
                            // onSucess(5, null) calls error with "5" and failCallbackId.
                            if (cmdId == 0) {
                                if (null != (result) && result instanceof String) {
                                    String r = (String) result;
                                    invokeJsCallbackMethod(SUCCESS_CALLBACK, r, successCallbackId);
                                } else {
                                    invokeJsCallbackMethod(SUCCESS_CALLBACK, String.valueOf(cmdId), successCallbackId);
                                }
                            } else {
                                if (null != (result) && result instanceof String) {
                                    String r = (String) result;
                                    invokeJsCallbackMethod(ERROR_CALLBACK, r, failCallbackId);
                                } else {
                                    invokeJsCallbackMethod(ERROR_CALLBACK, String.valueOf(cmdId), failCallbackId);
                                }
                            }

                        }

                        @Override
                        public void onFailed(int cmdId, Object result) {
                            if (null != (result) && result instanceof String) {
                                String r = (String) result;
                                invokeJsCallbackMethod(ERROR_CALLBACK, r, failCallbackId);
                            } else {
                                invokeJsCallbackMethod(ERROR_CALLBACK, String.valueOf(cmdId), failCallbackId);
                            }
                        }
                    });
                }
            });
        }

    }

    /**
     * Scratch slot used by both JS invokers inside their synchronized bodies; each posted task
     * reads a final copy, not this field.
     */
    String outPut;

    /**
     * Escapes s so it can sit inside the single-quoted string literal of a javascript: URL. With
     * isAddYinhao true, a single quote gets a backslash and a double quote is kept, so a'b"c
     * becomes a\'b"c; with false it is the other way round, giving a'b\"c. Backslash, slash, the
     * listed control characters and U+2028/U+2029 are always escaped. s must not be null.
     */
    public static String stringToJson(String s, boolean isAddYinhao) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            switch (ch) {
                case '"':
                    if (isAddYinhao) {
                        sb.append("\"");
                    } else {
                        sb.append("\\\"");
                    }

                    break;
                case '\'':
                    if (isAddYinhao) {
                        sb.append("\\'");
                    } else {
                        sb.append("'");
                    }
                    break;
                case '\\':
                    sb.append("\\\\");
                    break;
                case '/':
                    sb.append("\\/");
                    break;
                case '\b':
                    sb.append("\\b"); // 退格
                    break;
                case '\f':
                    sb.append("\\f"); // 走纸换页
                    break;
                case '\n':
                    sb.append("\\n"); // 换行
                    break;
                case '\r':
                    sb.append("\\r"); // 回车
                    break;
                case '\t':
                    sb.append("\\t"); // 横向跳格
                    break;
                case '%':
                    sb.append("\\u0025");
                    break;
                // These two characters end a line inside a JavaScript string literal, so they are
                // escaped like a newline.
                case '\u2028':
                    sb.append("\\u2028");
                    break;
                case '\u2029':
                    sb.append("\\u2029");
                    break;
                default:
                    sb.append(ch);
            }
        }
        return sb.toString();


    }

    /**
     * This, ready, repaint and sendDataToH5 all call invokeJsMethod and differ only in how the
     * page function name is chosen.
     */
    public void setExtensionMethods(String methodName, String data) {
        invokeJsMethod(methodName, data);
    }

    public void ready(String data) {
        invokeJsMethod("ready", data);
    }

    public void repaint(String data) {
        invokeJsMethod("repaint", data);
    }

    /**
     * Public entry for callback replies; it locks this bridge, and the inner
     * invokeJsCallbackMethod takes the same lock again, which Java allows as reentrant.
     */
    public synchronized void sendDataCallBackToH5(String callbackMethodName, String data, String callbackId) {
        invokeJsCallbackMethod(callbackMethodName, data, callbackId);
    }

    public void sendDataToH5(String methodName, String data) {
        invokeJsMethod(methodName, data);
    }

    /**
     * Builds javascript:webInterface.name('data') and loads it on the UI thread. Null or empty
     * output skips escaping; a null one ends up as the literal text null inside the quotes. An
     * empty name shows a toast instead of calling the page. The name itself is not escaped, so it
     * must be a plain identifier.
     */
    private synchronized void invokeJsMethod(final String methodName, String output) {
        outPut = output;
        if (!TextUtils.isEmpty(outPut))
            outPut = stringToJson(outPut, true);

        if (TextUtils.isEmpty(methodName)) {
            // The message is non-empty, so showToast forwards it whenever an activity and bridge
            // interface are set; all its callback ids are null.
            showToast("methodName is null", null, null, null, null, null, null, null);
            return;
        }
        Logc.i("methodName:" + methodName + ",data:" + outPut);
        if (null != activity) {
            // 取本次调用的数据,避免被后续调用覆盖
            final String data = outPut;
            activity.runOnUiThread(() -> {
                if (null != webView) {
                    // For example, name ready and data {"a":1} give
                    // javascript:webInterface.ready('{"a":1}'); the double quotes survive because
                    // stringToJson was called with true.
                    String url = "javascript:webInterface." + methodName + "('" + data + "')";
                    webView.loadUrl(url);
                }
            });
        }
    }

    /**
     * Works like invokeJsMethod but adds the page's callback id as a second quoted argument, so
     * the page can match the reply to its request.
     */
    private synchronized void invokeJsCallbackMethod(String methodName, String output, String callbackId) {
        outPut = output;
        if (!TextUtils.isEmpty(outPut))
            outPut = stringToJson(outPut, true);

        if (TextUtils.isEmpty(methodName)) {
            showToast("methodName is null", null, null, null, null, null, null, null);
            return;
        }
        if (null != activity) {
            // 取本次调用的数据,避免被后续调用覆盖
            final String data = outPut;
            // A non-empty id is escaped the same way. A null or empty id is passed through
            // unchanged, so a null id becomes the text null in the URL, as in ('{}','null').
            final String id = TextUtils.isEmpty(callbackId) ? callbackId : stringToJson(callbackId, true);
            activity.runOnUiThread(() -> {
                if (null != webView) {
                    String url = "javascript:webInterface." + methodName + "('" + data + "','" + id + "')";
                    webView.loadUrl(url);
                }
            });
        }
    }

    /**
     * 网络变化监听
     */
    @JavascriptInterface
    public void onNetworkStatusChange(String sucessCallbackId, String errorCallbackId) {
        // Only stores the ids; the replies are sent later, when native code calls sendNetworkType.
        lastNetSuccessCallbackId = sucessCallbackId;
        lastNetFailedCallbackId = errorCallbackId;
    }

    /**
     * Sends page data to native with a dispatch code picked from the path by substring. The checks
     * run in order and the first match wins: common/title gives 10001, common/right 10002,
     * common/left 10003, common/dialog 10004, anything else 10000. For example,
     * /app/common/left/back gives 10003. Both outcomes answer through nativeResponse and differ
     * only in callback id. An empty path gets no reply.
     */
    @JavascriptInterface
    public void h5SendDataToNative(String path, String data, final String sucessCallbackId, final String failedCallbackId) {
        if (!TextUtils.isEmpty(path)) {
            int pathCode = 10000;
            if (path.contains("common/title")) {
                pathCode = 10001;
            } else if (path.contains("common/right")) {
                pathCode = 10002;
            } else if (path.contains("common/left")) {
                pathCode = 10003;
            } else if (path.contains("common/dialog")) {
                pathCode = 10004;
            }
            // Copied into a final local so the UI-thread lambda can capture it, since pathCode is
            // reassigned above.
            final int dispatchCode = pathCode;

            if (null != activity) {
                activity.runOnUiThread(() -> {
                    if (null != ih5BridgeInterface) {
                        ih5BridgeInterface.h5SendDataToNative(dispatchCode, path, data, new IH5CallBack() {
                            @Override
                            public void onSucess(String s) {
                                invokeJsCallbackMethod("nativeResponse", s, sucessCallbackId);
                            }

                            @Override
                            public void onFailed(String s) {
                                invokeJsCallbackMethod("nativeResponse", s, failedCallbackId);
                            }


                        });
                    }
                });
            }
        }
    }

    /**
     * Asks native for the data at path, always with code 0, and replies through nativeResponse
     * with the id matching the outcome; an empty path gets no reply.
     */
    @JavascriptInterface
    public void h5GetDataFromNative(String path, final String successCallbackId, final String failedCallbackId) {
        if (!TextUtils.isEmpty(path)) {
            Logc.d(TAG, path + successCallbackId);
            if (null != activity) {
                activity.runOnUiThread(() -> {
                    if (null != ih5BridgeInterface) {
                        ih5BridgeInterface.h5GetDataFromNative(0, path, new IH5CallBack() {
                            @Override
                            public void onSucess(String s) {
                                invokeJsCallbackMethod("nativeResponse", s, successCallbackId);
                            }

                            @Override
                            public void onFailed(String s) {
                                invokeJsCallbackMethod("nativeResponse", s, failedCallbackId);
                            }

                        });
                    }
                });
            }
        }
    }

    /**
     * callbackId only decides whether to reply. The fixed version text goes to
     * sendAPPJSBridegeVersion through invokeJsMethod, so the id is not sent back.
     */
    @JavascriptInterface
    public void getAPPJSBridgeVersion(String callbackId) {
        if (!TextUtils.isEmpty(callbackId)) {
            sendDataToH5("sendAPPJSBridegeVersion", "2.0.0");
        }
    }

    /**
     * Replies with language and country joined by a hyphen, such as en-US; a locale without a
     * country gives en-.
     */
    @JavascriptInterface
    public void getAPPLanguage() {
        if (null != activity) {
            Locale locale = activity.getResources().getConfiguration().locale;
            sendDataToH5("sendAPPLanguage", locale.getLanguage() + "-" + locale.getCountry());
        }
    }

    /**
     * Shows a toast when title is non-empty; none of the three callback ids is used. Both JS
     * invokers also call this, with all ids null, to report an empty method name.
     */
    @JavascriptInterface
    public void showToast(String title, String duration, String icon, String mask, String otherStr, final String successCallbackId, final String failedCallbackId, final String completeCallbackId) {
        if (null != activity) {
            activity.runOnUiThread(() -> {
                if (!TextUtils.isEmpty(title)) {
                    if (null != ih5BridgeInterface) {
                        ih5BridgeInterface.showToast(title, duration, icon, mask, otherStr, new IH5UiCallBack() {
                            @Override
                            public void onSucess(String s) {

                            }

                            @Override
                            public void onFailed(String s) {

                            }

                            @Override
                            public void onComplete(String s) {

                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Hides the native toast on the UI thread when the bridge interface is set.
     */
    @JavascriptInterface
    public void hideToast() {
        if (null != activity) {
            activity.runOnUiThread(() -> {
                if (null != ih5BridgeInterface) {
                    ih5BridgeInterface.hideToast();
                }
            });
        }
    }

    /**
     * Shows a native alert. Only success is reported back, through showAlertViewResponse with the
     * result text; failure and completion send nothing.
     */
    @JavascriptInterface
    public void showAlertView(String title, String content, String bts, String btFontFamily, String btFontSize, String btFontColor, String btBgColor, final String successCallbackId, final String failedCallbackId, final String completeCallbackId) {
        if (null != activity) {
            activity.runOnUiThread(() -> {
                if (null != ih5BridgeInterface) {
                    ih5BridgeInterface.showAlertView(title, content, bts, btFontFamily, btFontSize, btFontColor, btBgColor, new IH5UiCallBack() {
                        @Override
                        public void onSucess(String s) {
                            sendDataCallBackToH5("showAlertViewResponse", s, successCallbackId);
                        }

                        @Override
                        public void onFailed(String s) {

                        }

                        @Override
                        public void onComplete(String s) {

                        }
                    });
                }
            });
        }
    }

    /**
     * Pushes the current network state to the ids last saved by onNetworkStatusChange; if none
     * were saved they are null and reach the page as the text null.
     */
    public void sendNetworkType() {
        String result = getNetworkType();
        if (!TextUtils.isEmpty(result)) {
            sendDataCallBackToH5("onNetworkStatusChangeResponse", result, lastNetSuccessCallbackId);
        } else {
            sendDataCallBackToH5("onNetworkStatusChangeResponse", null, lastNetFailedCallbackId);
        }
    }

    /**
     * Same query as sendNetworkType, but answered through getNetworkTypeResponse with the caller's
     * own ids.
     */
    @JavascriptInterface
    public void getNetworkType(String sucessCallbackId, String errorCallbackId) {
        String json = getNetworkType();
        if (!TextUtils.isEmpty(json)) {
            sendDataCallBackToH5("getNetworkTypeResponse", json, sucessCallbackId);
        } else {
            sendDataCallBackToH5("getNetworkTypeResponse", null, errorCallbackId);
        }
    }

    /**
     * Builds the state JSON from SystemInfoUtils.getNetType. A non-empty type counts as connected;
     * a type containing WIFI is reported as wifi and any other as mobile. The result is
     * {"data":{"isConnected":"1","networkType":"wifi"}}, or {"data":{"isConnected":"0"}} when
     * there is no type. On a JSONException, whatever was built so far is returned, at least {}.
     */
    public String getNetworkType() {
        JSONObject data = new JSONObject();
        JSONObject result = new JSONObject();
        String NetType = SystemInfoUtils.getNetType(activity);
        try {
            if (!TextUtils.isEmpty(NetType)) {
                data.put("isConnected", "1");
                if (NetType.contains("WIFI")) {
                    data.put("networkType", "wifi");
                } else {
                    data.put("networkType", "mobile");
                }
            } else {
                data.put("isConnected", "0");
            }

            result.put("data", data);
        } catch (JSONException e) {
            Logc.e(TAG, e.toString());
        }
        return result.toString();
    }


    /**
     * Reads live Bluetooth data through iGetBleDataInterface and sends the text under
     * getBLERealTimeDataResponse with the id matching the outcome.
     */
    @JavascriptInterface
    public void getBLERealTimeData(String sucessCallbackId, String failedCallbackId) {
        Logc.e(TAG + "getBLERealTimeData", "test");
        if (null != iGetBleDataInterface) {
            iGetBleDataInterface.getBLERealTimeData(new IH5BleCallBack() {
                @Override
                public void onSucess(String s) {
                    Logc.e(TAG + "getBLERealTimeData", s);
                    sendDataCallBackToH5("getBLERealTimeDataResponse", s, sucessCallbackId);
                }

                @Override
                public void onFailed(String s) {
                    Logc.e(TAG + "getBLERealTimeData", s);
                    sendDataCallBackToH5("getBLERealTimeDataResponse", s, failedCallbackId);
                }
            });
        }
    }

    /**
     * Starts a Bluetooth history read with three ids. Success sends null data and does not forward
     * the bytes. Progress and failure use the same response name, getBLEHistoryDataResponse, and
     * differ only by callback id.
     */
    @JavascriptInterface
    public void getBLEHistoryData(final String sucessCallbackId, final String failedCallbackId, final String progessCallbackId) {

        if (null != iGetBleDataInterface) {
            iGetBleDataInterface.getBLEHistoryData(new IH5BleHistroyCallBack() {
                @Override
                public void onSucess(byte[] s) {
                    sendDataCallBackToH5("getBLEHistoryDataResponse", null, sucessCallbackId);
                }

                @Override
                public void onFailed(String s) {
                    sendDataCallBackToH5("getBLEHistoryDataResponse", s, failedCallbackId);
                }

                @Override
                public void onProgess(int progess) {
                    // Each progress value is wrapped by Gson as {"data":{"progress":N}} through
                    // the two classes below, so 40 gives {"data":{"progress":40}}.
                    ProgressData progressData = new ProgressData();
                    progressData.setProgress(progess);

                    HistoryBean historyBean = new HistoryBean();
                    historyBean.setData(progressData);
                    sendDataCallBackToH5("getBLEHistoryDataResponse", GsonUtil.getInstance().toJson(historyBean), progessCallbackId);
                }
            });
        }
    }

    /**
     * Reads the device time and sends the helper's text under getBLETimeDataResponse with the id
     * matching the outcome.
     */
    @JavascriptInterface
    public void getBLETimeData(final String sucessCallbackId, final String failedCallbackId) {

        if (null != iGetBleDataInterface) {
            iGetBleDataInterface.getBLETimeData(new IH5BleCallBack() {
                @Override
                public void onSucess(String s) {
                    sendDataCallBackToH5("getBLETimeDataResponse", s, sucessCallbackId);
                }

                @Override
                public void onFailed(String s) {
                    sendDataCallBackToH5("getBLETimeDataResponse", s, failedCallbackId);
                }

            });
        }
    }

    /**
     * Asks the Bluetooth helper to set the device time; no time value comes from the page, and the
     * reply goes under setBLETimeDataResponse.
     */
    @JavascriptInterface
    public void setBLETimeData(final String sucessCallbackId, final String failedCallbackId) {

        if (null != iGetBleDataInterface) {
            iGetBleDataInterface.setBLETimeData(new IH5BleCallBack() {
                @Override
                public void onSucess(String s) {
                    sendDataCallBackToH5("setBLETimeDataResponse", s, sucessCallbackId);
                }

                @Override
                public void onFailed(String s) {
                    sendDataCallBackToH5("setBLETimeDataResponse", s, failedCallbackId);
                }

            });
        }
    }

    /**
     * Gson shape whose single field gives the outer data key of a progress reply.
     */
    class HistoryBean {
        ProgressData data;

        public ProgressData getData() {
            return data;
        }

        public void setData(ProgressData data) {
            this.data = data;
        }
    }

    /**
     * Holds the progress value exactly as passed to onProgess, serialized under the key progress.
     */
    class ProgressData {
        int progress;

        public int getProgress() {
            return progress;
        }

        public void setProgress(int progress) {
            this.progress = progress;
        }
    }


    /**
     * Registers on the ble_available key of RxManage. Each event is sent as text to both the
     * success and the complete id. The registration outlives this call until
     * unregisterBleStateChange removes it.
     */
    @JavascriptInterface
    public void onBluetoothAdapterStateChange(final String sucessCallbackId, final String failedCallbackId, final String completeCallbackId) {
        RxManage.getInstance().register("ble_available", new Action1<Object>() {
            @Override
            public void call(Object o) {
                sendDataCallBackToH5("onBluetoothAdapterStateChangeResponse", String.valueOf(o), sucessCallbackId);
                sendDataCallBackToH5("onBluetoothAdapterStateChangeResponse", String.valueOf(o), completeCallbackId);
            }
        });
    }

    /**
     * Removes the ble_available registration, so later adapter events are no longer pushed to the
     * page.
     */
    public void unregisterBleStateChange() {
        RxManage.getInstance().unregister("ble_available");
    }

    /**
     * Replies with "1" if Bluetooth is enabled, otherwise "0", sent to the success id and then the
     * failed id; the complete id is not used. The parameter order puts completeCallbackId second,
     * unlike the other calls.
     */
    @JavascriptInterface
    public void getBluetoothAdapterState(final String sucessCallbackId, final String completeCallbackId, final String failedCallbackId) {
        if (null != activity) {
            boolean isBleEnable = BleUtil.isBleEnable(activity);
            String result = "0";
            if (isBleEnable) {
                result = "1";
            }


            sendDataCallBackToH5("getBluetoothAdapterStateResponse", result, sucessCallbackId);
            sendDataCallBackToH5("getBluetoothAdapterStateResponse", result, failedCallbackId);
            Logc.i(TAG, "getBluetoothAdapterState" + isBleEnable);
        }
    }

    /**
     * 获取设备信息
     */
    @JavascriptInterface
    public void getDeviceInfo(final String sucessCallbackId, final String failedCallbackId) {
        // Fetches device info by the held device id; a null reply goes to the failed id with a
        // fixed message. Any error, ApiException or not, falls back to the locally held deviceBean
        // serialized by Gson and still goes to the success id.
        H5HttpRequestApi.getInstance().getDeviceInfo(deviceBean.getDeviceId()).subscribe(new Action1<DeviceBean>() {
            @Override
            public void call(DeviceBean data) {
                if (null != data) {
                    String result = GsonUtil.getInstance().toJson(data);
                    sendDataCallBackToH5("getDeviceInfoResponse", result, sucessCallbackId);
                } else {
                    sendDataCallBackToH5("getDeviceInfoResponse", "no device info message", failedCallbackId);
                }

            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Logc.e("h5 from http get message", throwable.getMessage());
                String result = GsonUtil.getInstance().toJson(deviceBean);
                sendDataCallBackToH5("getDeviceInfoResponse", result, sucessCallbackId);
            }
        });
    }

    @JavascriptInterface
    public void getDeviceMcuUpgrade(final String sucessCallbackId, final String failedCallbackId) {
    }

    /**
     * Shows the native share sheet; the callback does nothing, so the page gets no reply.
     */
    @JavascriptInterface
    public void showShareActionSheet(String title, String thumbImageUrl, boolean withShareTicket, String shareRecordUrl, final String sucessCallbackId, final String failedCallbackId, final String completeCallbackId) {
        if (null != activity) {
            activity.runOnUiThread(() -> {
                if (null != ih5BridgeInterface) {
                    ih5BridgeInterface.showShareActionSheet(title, thumbImageUrl, withShareTicket, shareRecordUrl, new IH5UiCallBack() {
                        @Override
                        public void onSucess(String s) {

                        }

                        @Override
                        public void onFailed(String s) {

                        }

                        @Override
                        public void onComplete(String s) {

                        }
                    });
                }
            });
        }
    }

    /**
     * Shows the native action sheet with the given items, colour and label; none of the callback
     * ids is used.
     */
    @JavascriptInterface
    public void showActionSheet(String itemList, String itemColor, String label, final String sucessCallbackId, final String failedCallbackId, final String completeCallbackId) {


        if (null != activity) {
            activity.runOnUiThread(() -> {
                if (null != ih5BridgeInterface) {
                    ih5BridgeInterface.showActionSheet(itemList, itemColor, label, new IH5UiCallBack() {
                        @Override
                        public void onSucess(String s) {

                        }

                        @Override
                        public void onFailed(String s) {

                        }

                        @Override
                        public void onComplete(String s) {

                        }
                    });
                }
            });
        }
    }

    /**
     * Colours the bar buttons with the given front and background colours; no reply is sent to the
     * page.
     */
    @JavascriptInterface
    public void setNavigationBarButton(String front_color, String background_color, final String sucessCallbackId, final String failedCallbackId, final String completeCallbackId) {

        if (null != activity) {
            activity.runOnUiThread(() -> {
                if (null != ih5BridgeInterface) {
                    ih5BridgeInterface.setNavigationBarButton(front_color, background_color, new IH5UiCallBack() {
                        @Override
                        public void onSucess(String s) {

                        }

                        @Override
                        public void onFailed(String s) {

                        }

                        @Override
                        public void onComplete(String s) {

                        }
                    });
                }
            });
        }
    }


    /**
     * Title setter with shadow and weight options, unlike setTitle; the page gets no reply.
     */
    @JavascriptInterface
    public void setNavigationBarTitle(String title, String shadowBlur, String shadowColor, String font_weight, final String sucessCallbackId, final String failedCallbackId, final String completeCallbackId) {

        if (null != activity) {
            activity.runOnUiThread(() -> {
                if (null != ih5BridgeInterface) {
                    ih5BridgeInterface.setNavigationBarTitle(title, shadowBlur, shadowColor, font_weight, new IH5UiCallBack() {
                        @Override
                        public void onSucess(String s) {

                        }

                        @Override
                        public void onFailed(String s) {

                        }

                        @Override
                        public void onComplete(String s) {

                        }
                    });
                }
            });
        }
    }

    /**
     * Sets the left bar buttons by type on the UI thread; no reply is sent.
     */
    @JavascriptInterface
    public void setNavigationBarLeftBarButtonItems(String type, final String sucessCallbackId, final String failedCallbackId) {

        if (null != activity) {
            activity.runOnUiThread(() -> {
                if (null != ih5BridgeInterface) {
                    ih5BridgeInterface.setNavigationBarLeftBarButtonItems(type, new IH5UiCallBack() {
                        @Override
                        public void onSucess(String s) {

                        }

                        @Override
                        public void onFailed(String s) {

                        }

                        @Override
                        public void onComplete(String s) {

                        }
                    });
                }
            });
        }
    }

    /**
     * Sets the right bar buttons by type on the UI thread; no reply is sent.
     */
    @JavascriptInterface
    public void setNavigationBarRightBarButtonItems(String type, final String sucessCallbackId, final String failedCallbackId) {

        if (null != activity) {
            activity.runOnUiThread(() -> {
                if (null != ih5BridgeInterface) {
                    ih5BridgeInterface.setNavigationBarRightBarButtonItems(type, new IH5UiCallBack() {
                        @Override
                        public void onSucess(String s) {

                        }

                        @Override
                        public void onFailed(String s) {

                        }

                        @Override
                        public void onComplete(String s) {

                        }
                    });
                }
            });
        }
    }

    /**
     * Sets the menu icon from its normal and pressed images; actionName and the ids are not passed
     * on.
     */
    @JavascriptInterface
    public void setNavigationBarMenuItem(String src_normal, String src_pressed, String actionName, final String sucessCallbackId, final String failedCallbackId) {

        if (null != activity) {
            activity.runOnUiThread(() -> {
                if (null != ih5BridgeInterface) {
                    ih5BridgeInterface.setNavigationBarMenuItem(src_normal, src_pressed, new IH5UiCallBack() {
                        @Override
                        public void onSucess(String s) {

                        }

                        @Override
                        public void onFailed(String s) {

                        }

                        @Override
                        public void onComplete(String s) {

                        }
                    });
                }
            });
        }
    }


    /**
     * 上传蓝牙历史数据
     */
    public void updateBleHistroyData(byte[] data, final String sucessCallbackId, final String failedCallbackId) {
        // Uploads raw history bytes to the device data endpoint, whose path carries the app's HTTP
        // version, for example /v1/device/data/upload when that version is v1; deviceBean must be
        // set first.
        String urlPath = "/" + AppDelegate.getHttpVersion() + "/device/data/upload";
        String deviceId = deviceBean.getDeviceId();
        Api.getInstance().uploadDeviceFiles(urlPath, deviceId, data).subscribe(new Action1<ApiResult<String>>() {
            @Override
            public void call(ApiResult<String> apiResult) {
                Logc.d(TAG, "upload success");
                // Stored history is cleared only after a successful upload, so a failed upload
                // leaves it on the device.
                sendDataCallBackToH5("getBLEHistoryDataResponse", null, sucessCallbackId);
                if (null != iGetBleDataInterface) {
                    iGetBleDataInterface.clearBleHistroyDate();
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Logc.e(TAG, "upload failed");
                if (throwable instanceof ApiException) {
                    // Code and message are joined with no separator, so code 401 and message
                    // expired give {"error":"401expired"}; a failure that is not an ApiException
                    // sends nothing.
                    JSONObject object = new JSONObject();
                    try {
                        object.put("error", ((ApiException) throwable).getCode() + throwable.getMessage());

                    } catch (JSONException e) {
                        Logc.e(TAG, e.toString());
                    }
                    sendDataCallBackToH5("getBLEHistoryDataResponse", object.toString(), failedCallbackId);
                }
            }
        });
    }

    /**
     * Tells the page it became visible; with no data the call becomes
     * webInterface.viewAppear('null').
     */
    public void viewAppear() {
        sendDataToH5("viewAppear", null);
    }

    /**
     * Counterpart for when the view is hidden; it also carries the text null as its only argument.
     */
    public void viewDisAppear() {
        sendDataToH5("viewDisAppear", null);
    }


}
