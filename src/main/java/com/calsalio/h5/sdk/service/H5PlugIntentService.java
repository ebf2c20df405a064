/*
 * Checks, downloads and unpacks the H5 common package and per-product H5 plug packages, and
 * reports each stage as a local broadcast. Each intent runs on the IntentService worker thread.
 * onHandleIntent, after an optional user lookup, calls initData. initData broadcasts a start
 * status, then either checks the plug at once when a common folder already exists, or first
 * fetches the common package, whose successful unzip leads on to checkH5Plug. Versions, sizes and
 * page paths are kept in shared preferences keyed by app sign or product id, and compared as
 * integers with the server's main version. One status object per run is mutated by every step and
 * broadcast as a copy by sendMsg, then sent once more by sendFinishMsg.
 */
package com.calsalio.h5.sdk.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.calsalio.basic.data.api.utils.Api;
import com.calsalio.basic.data.http.okhttp.listener.DownloadProgressListener;
import com.calsalio.basic.data.http.retrofit2.exception.ApiException;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.basic.utils.SharePreferencesUtil;
import com.calsalio.h5.sdk.bean.H5DevicePlugBean;
import com.calsalio.h5.sdk.bean.H5DeviceSdkBean;
import com.calsalio.h5.sdk.bean.H5GetPlugBean;
import com.calsalio.h5.sdk.bean.H5PlugIntentBean;
import com.calsalio.h5.sdk.bean.H5UserBean;
import com.calsalio.h5.sdk.biz.H5PlugManager;
import com.calsalio.h5.sdk.biz.HetH5SdkBaseManager;
import com.calsalio.h5.sdk.mvp.api.H5HttpRequestApi;
import com.calsalio.h5.sdk.mvp.model.H5VersionPlugModel;
import com.calsalio.h5.sdk.mvp.model.H5VersionSdkModel;
import com.calsalio.h5.sdk.utils.H5FileCompareUtil;
import com.calsalio.h5.sdk.utils.H5FileUtils;
import com.calsalio.h5.sdk.utils.H5Variable;
import com.calsalio.h5.sdk.utils.H5VersionUtil;
import com.calsalio.log.Logc;

import java.io.IOException;

import rx.functions.Action0;
import rx.functions.Action1;

/**
 * 自定义IntentService
 */
public class H5PlugIntentService extends IntentService {
    /**
     * Log tag made by appending this class's simple name to the shared SDK prefix.
     */
    private final String TAG = HetH5SdkBaseManager.COMMON_TAG + H5PlugIntentService.class.getSimpleName();
    /**
     * Request of the intent being handled; each onHandleIntent overwrites it and initData reads
     * the device bean from it.
     */
    private  H5PlugIntentBean h5PlugIntentBean;
    /**
     * Action of every status broadcast from sendMsg and sendFinishMsg; receivers must register for
     * this same string with the LocalBroadcastManager.
     */
    public String SERVICE_RECEIVER_PLUG = "com.calsalio.h5.plug.receiver";
    /**
     * Status object of the current run; initData replaces it, and every later step sets status,
     * path, progress or error fields on it before broadcasting.
     */
    private H5GetPlugBean hetH5PlugDownLoadEvent;
    private DeviceBean curDeviceBean;
    /**
     * Page path already stored for the product; checkH5Plug resets it, and its error handler reads
     * it to decide whether a failed version check still needs an error broadcast.
     */
    private String curLocalUrl;
    /**
     * Local common version read by checkH5ComSdk; for API errors other than the finish code, its
     * error handler reports failure only while this is empty.
     */
    private String curH5ComVersion = null;
    /**
     * Starts as an empty bean, so dealPlugDownloadPath can read a user id even when getUser
     * delivers nothing.
     */
    private H5UserBean userBean = new H5UserBean();

    public H5PlugIntentService() {
        // The name goes to the worker thread on which IntentService runs onHandleIntent, one
        // intent at a time.
        super("H5PlugIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // If the extra is missing this is null, and initData then only sends the start status.
        h5PlugIntentBean=(H5PlugIntentBean)intent.getSerializableExtra("H5_PLUG_INTENT_BEAN");
        // With the flag off, no user lookup is made and the plug folder name carries no user id.
        if(!H5Variable.testForH5DownWithUserId){
            initData();
        }else{
            // The next intent overwrites the field before this answer comes, so the callbacks
            // put back the bean of this request.
            final H5PlugIntentBean intentBean = h5PlugIntentBean;
            H5HttpRequestApi.getInstance().getUser()
                    .subscribe(new Action1<H5UserBean>() {//成功信息回调
                        @Override
                        public void call(H5UserBean h5UserBean) {
                            // Only stores the user; the download work starts from the completion
                            // or error callback.
                            userBean=h5UserBean;
                        }
                    }, new Action1<Throwable>() {//失败信息回调
                        @Override
                        public void call(Throwable throwable) {
                            h5PlugIntentBean = intentBean;
                            initData();
                        }
                    }, new Action0() {//完成信息回调
                        @Override
                        public void call() {
                            // initData runs from onCompleted, or from onError when getUser
                            // fails, in which case the empty user bean is kept.
                            h5PlugIntentBean = intentBean;
                            initData();
                        }
                    });
        }
    }
    /**
     * 初始化数据
     */
    public void initData(){
        // A fresh object per run, so a finish posted by sendFinishMsg for an earlier run only
        // touches the object it captured.
        hetH5PlugDownLoadEvent=new H5GetPlugBean();
        if(hetH5PlugDownLoadEvent!=null){
            hetH5PlugDownLoadEvent.setStatus(H5VersionUtil.H5_PLUG_STASUS_START);
            sendMsg();
        }
        //当前进入的设备参数
        if(h5PlugIntentBean!=null){
            curDeviceBean=h5PlugIntentBean.getDeviceBean();
            // If a common folder exists, the plug is checked now and the common update is left to
            // H5ComIntentService. Otherwise common is fetched first, and checkH5Plug follows only
            // after downloadComSdk unzips it.
            if(isExitCommon()){
                checkH5Plug();//检查并获取H5-Plug
            }else{
                checkH5ComSdk();//检查并获取H5-Common
            }
        }
    }
    /**
     * 检查并获取H5-Plug
     */
    private void checkH5Plug(){
        // String.valueOf turns the ids into the text used for the folder check, the preference
        // keys and the request.
        final String productId=String.valueOf(curDeviceBean.getProductId());
        final String deviceId=String.valueOf(curDeviceBean.getDeviceId());
        boolean isExitProductId=H5FileCompareUtil.judgeH5PlugFolder(getApplicationContext(),productId);
        // Reset so that a path from an earlier intent cannot suppress an error for this product.
        curLocalUrl=null;
        // An installed plug is announced right away with its stored page path, before the server
        // check below answers.
        if(isExitProductId){//先加载也存在路径
            curLocalUrl=SharePreferencesUtil.getString(getApplication(),"H5_PRODUCTID_URL_DEV"+productId);
            if(hetH5PlugDownLoadEvent!=null){
                hetH5PlugDownLoadEvent.setStatus(H5VersionUtil.H5_PLUG_STASUS_LOCAL_PATH);
                hetH5PlugDownLoadEvent.setH5PlugPath(curLocalUrl);
                Logc.d(TAG,curLocalUrl);
                sendMsg();
            }
        }
        //检测h5-Plug是否需要更新
        H5VersionPlugModel model=new H5VersionPlugModel();
        // A missing local version is sent to the server as "0".
        String productVersion=SharePreferencesUtil.getString(getApplicationContext(),"H5_PRODUCTID_VERSION"+productId);
        if(TextUtils.isEmpty(productVersion)){
            productVersion="0";
        }
        model.getH5VersionPlug(productId,deviceId,productVersion).subscribe(
                new Action1<ApiResult<H5DevicePlugBean>>() {
                    @Override
                    public void call(ApiResult<H5DevicePlugBean> result) {
                        H5DevicePlugBean h5DevicePlugBean=result.getData();
                        //当前插件版本号
                        String mainVersion=h5DevicePlugBean.getMainVersion();
                        //本地版本
                        String curVersion=SharePreferencesUtil.getString(getApplicationContext(),"H5_PRODUCTID_VERSION"+productId);
                        // Re-reads the stored version instead of using productVersion, which was
                        // defaulted to "0". Empty means nothing is installed, so the server
                        // package is downloaded with no comparison.
                        if(TextUtils.isEmpty(curVersion)){
                            downloadH5Plug(h5DevicePlugBean);
                        }else{
                            // Server and local versions are compared as integers: server "5"
                            // against local "3" gives 5 > 3, a newer version. An equal or older
                            // server version ends the callback with no further broadcast.
                            int curVersionInt=Integer.parseInt(mainVersion);
                            int curVersionIntNew=Integer.parseInt(curVersion);
                            if(curVersionInt>curVersionIntNew){
                                // Server status 2 downloads at once. Any other status only
                                // announces the new version with the server bean and sends finish,
                                // leaving the installed plug in place.
                                if(Integer.parseInt(h5DevicePlugBean.getStatus())==2){
                                    downloadH5Plug(h5DevicePlugBean);
                                }else{
                                    if(hetH5PlugDownLoadEvent!=null){
                                        hetH5PlugDownLoadEvent.setStatus(H5VersionUtil.H5_PLUG_STASUS_HAS_NEW_VERSION);
                                        hetH5PlugDownLoadEvent.setH5DevicePlugBean(h5DevicePlugBean);
                                        sendMsg();
                                    }
                                    sendFinishMsg();
                                }
                            }
                        }
                    }
                },
                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (throwable instanceof ApiException) {
                            ApiException ex = (ApiException) throwable;
                            // This API code is broadcast as a finish status through sendMsg rather
                            // than as an error; every other API code gives error 1003.
                            if(ex.getCode()==100022707){
                                Logc.d(TAG,ex.toString());
                                if(hetH5PlugDownLoadEvent!=null){
                                    hetH5PlugDownLoadEvent.setStatus(H5VersionUtil.H5_PLUG_STASUS_FINISH);
                                    sendMsg();
                                }
                            }else{
                                if(hetH5PlugDownLoadEvent!=null){
                                    hetH5PlugDownLoadEvent.setStatus(H5VersionUtil.H5_PLUG_STASUS_GET_ERROR);
                                    hetH5PlugDownLoadEvent.setErrId(1003);
                                    hetH5PlugDownLoadEvent.setErrMsg("get h5 path failed ");
                                    sendMsg();
                                }
                            }
                        } else {
                            Logc.d(TAG+"get h5 plug error",throwable.toString());
                            // For failures that are not API errors, an error is sent only if no
                            // local path was announced above. With a stored path, receivers keep
                            // the path they already got.
                            if(TextUtils.isEmpty(curLocalUrl)){
                                if(hetH5PlugDownLoadEvent!=null){
                                    hetH5PlugDownLoadEvent.setStatus(H5VersionUtil.H5_PLUG_STASUS_GET_ERROR);
                                    hetH5PlugDownLoadEvent.setErrId(1003);
                                    hetH5PlugDownLoadEvent.setErrMsg("get h5 path failed ");
                                    sendMsg();
                                }
                            }
                        }
                    }
                }
        );
    }

    /**
     * 判断是否要先加载Common
     * @return
     */
    private boolean isExitCommon(){
        //检测本地是否已经有Com文件夹
        String isExitCom=H5FileCompareUtil.isComFolderExit(getApplicationContext());
        // An empty result means no common folder is on disk, so common must be fetched before any
        // plug.
        if(TextUtils.isEmpty(isExitCom)){
            return false;
        }else{
            // The manager flag is set right after starting the service, so later intents skip this
            // background common check while the flag stays true.
            if(!H5PlugManager.getInstance().isComVersionCheck()){
                Logc.d(TAG,"check h5 com ");
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(),H5ComIntentService.class);
                getApplication().startService(intent);
                H5PlugManager.getInstance().setComVersionCheck(true);
            }
            return true;
        }
    }

    /**
     * Common检查通用sdk
     */
    public void checkH5ComSdk(){
        // The app sign is both the preference key of the stored common version and the parameter
        // of the server request.
        String appSign=SharePreferencesUtil.getString(getApplicationContext(),"CURRENT_APP_SIGN");
        //判断com文件夹是否变动
        H5FileCompareUtil.judgeCommonFolderChange(getApplicationContext(),appSign);

        //读取本地Common的版本号
        curH5ComVersion = SharePreferencesUtil.getString(getApplicationContext(), appSign);
        H5VersionSdkModel model=new H5VersionSdkModel();
        model.getH5VersionSdk(appSign).subscribe(
                result -> {
                    // A nonzero result code is only logged. No status is broadcast, so receivers
                    // have seen only the start status.
                    if(result.getCode()!=0){
                        Logc.e(TAG,"get h5 common error");
                        return;
                    }
                    H5DeviceSdkBean h5DeviceSdkBean=result.getData();
                    if(h5DeviceSdkBean!=null){
                        // An empty local version downloads common unconditionally; otherwise only
                        // a larger server main version does. When common is already current, this
                        // path never reaches checkH5Plug.
                        if(TextUtils.isEmpty(curH5ComVersion)){
                            downloadComSdk(h5DeviceSdkBean);
                        }else{
                            int curVersionInt=Integer.parseInt(h5DeviceSdkBean.getMainVersion());
                            int curVersionIntNew=Integer.parseInt(curH5ComVersion);
                            if(curVersionInt>curVersionIntNew){
                                downloadComSdk(h5DeviceSdkBean);
                            }
                        }
                    }
                },
                throwable -> {
                    if (throwable instanceof ApiException) {
                        ApiException ex = (ApiException) throwable;
                        // Same API code as in checkH5Plug, also reported as finish instead of
                        // error.
                        if(ex.getCode()==100022707){
                            Logc.d(TAG,ex.toString());
                            if(hetH5PlugDownLoadEvent!=null){
                                hetH5PlugDownLoadEvent.setStatus(H5VersionUtil.H5_PLUG_STASUS_FINISH);
                                sendMsg();
                            }
                        }else{
                            // Other API errors are reported only when no common version is stored
                            // yet.
                            if(TextUtils.isEmpty(curH5ComVersion)) {
                                if (hetH5PlugDownLoadEvent != null) {
                                    hetH5PlugDownLoadEvent.setStatus(H5VersionUtil.H5_PLUG_STASUS_GET_ERROR);
                                    hetH5PlugDownLoadEvent.setErrId(1003);
                                    hetH5PlugDownLoadEvent.setErrMsg("get h5 path failed ");
                                    sendMsg();
                                }
                            }
                        }
                    } else {
                        // Failures that are not API errors are always reported here, whether or
                        // not a local common exists.
                        Logc.e(TAG+"get h5 plug error",throwable.toString());
                        if(hetH5PlugDownLoadEvent!=null){
                            hetH5PlugDownLoadEvent.setStatus(H5VersionUtil.H5_PLUG_STASUS_GET_ERROR);
                            hetH5PlugDownLoadEvent.setErrId(1003);
                            hetH5PlugDownLoadEvent.setErrMsg("get h5 path failed ");
                            sendMsg();
                        }
                    }
                }
        );
    }
    /**
     * Downloads the common zip into the app cache directory. With an empty URL nothing is started
     * and nothing is broadcast.
     */
    private void downloadComSdk(final H5DeviceSdkBean h5DeviceSdkBean){
        String cacheDir = getApplication().getCacheDir().toString();
        String url=h5DeviceSdkBean.getUrl();
        if(!TextUtils.isEmpty(url)){
            Api.getInstance().download(url, cacheDir, new DownloadProgressListener() {
                @Override
                public void update(long bytesRead, long contentLength, boolean done) {
                }

                @Override
                public void onStart() {
                    Logc.d(TAG,"on start download common zip");
                }

                @Override
                public void onComplete(String path) {
                    Logc.d(TAG,"on finish download common zip");
                    try {
                        // The server's MD5 value goes to upZipFile with the file. An empty path or
                        // sign skips unzipping and leads to the error branch below.
                        final String sign = h5DeviceSdkBean.getFileMd5();
                        if(!TextUtils.isEmpty(path)&&!TextUtils.isEmpty(sign)){
                            //下载回来解析
                            String tempFileName = H5FileUtils.upZipFile(getApplicationContext(),path,sign);
                            // An empty name means unzipping produced no usable folder.
                            if(!TextUtils.isEmpty(tempFileName)){
                                String localFilePath = H5FileUtils.getfolderPath(getApplicationContext()) + tempFileName;
                                long size=H5FileUtils.getfolderSize(getApplicationContext(),localFilePath);//计算common大小
                                // The size is stored under H5_COMMON_SIZE plus the sign, and the
                                // version under the bare sign, which is the key checkH5ComSdk
                                // reads next time.
                                SharePreferencesUtil.putLong(getApplicationContext(),"H5_COMMON_SIZE"+h5DeviceSdkBean.getAppSign(),size);
                                SharePreferencesUtil.putString(getApplicationContext(), h5DeviceSdkBean.getAppSign(), h5DeviceSdkBean.getMainVersion());
                                // The plug check is chained here, so it runs only once common is
                                // in place.
                                checkH5Plug();//检查并获取H5-Plug
                            }else{
                                // Clearing the stored version makes the next checkH5ComSdk find it
                                // empty and download common again.
                                SharePreferencesUtil.putString(getApplicationContext(), h5DeviceSdkBean.getAppSign(),null);
                                if(hetH5PlugDownLoadEvent!=null){
                                    hetH5PlugDownLoadEvent.setStatus(H5VersionUtil.H5_PLUG_STASUS_GET_ERROR);
                                    hetH5PlugDownLoadEvent.setErrId(H5VersionUtil.H5_PLUG_PATH_DEAL_FAILE);
                                    hetH5PlugDownLoadEvent.setErrMsg("get h5 path failed ");
                                    sendMsg();
                                }
                            }
                        }else{
                            SharePreferencesUtil.putString(getApplicationContext(), h5DeviceSdkBean.getAppSign(),null);
                            if(hetH5PlugDownLoadEvent!=null){
                                hetH5PlugDownLoadEvent.setStatus(H5VersionUtil.H5_PLUG_STASUS_GET_ERROR);
                                hetH5PlugDownLoadEvent.setErrId(H5VersionUtil.H5_PLUG_PATH_DEAL_FAILE);
                                hetH5PlugDownLoadEvent.setErrMsg("get h5 path failed ");
                                sendMsg();
                            }
                        }
                    } catch (IOException exception) {
                        Logc.e(TAG,exception.toString());
                        if(hetH5PlugDownLoadEvent!=null){
                            hetH5PlugDownLoadEvent.setStatus(H5VersionUtil.H5_PLUG_STASUS_GET_ERROR);
                            hetH5PlugDownLoadEvent.setErrId(H5VersionUtil.H5_PLUG_PATH_DEAL_FAILE);
                            hetH5PlugDownLoadEvent.setErrMsg("get h5 path failed ");
                            sendMsg();
                        }
                    }
                }

                @Override
                public void onFailed(Throwable e) {
                    // A failed common download is reported with error 1003, and the stored common
                    // version is left as it was.
                    Logc.e("return url is "+ e.toString());
                    if(hetH5PlugDownLoadEvent!=null){
                        hetH5PlugDownLoadEvent.setStatus(H5VersionUtil.H5_PLUG_STASUS_GET_ERROR);
                        hetH5PlugDownLoadEvent.setErrId(1003);
                        hetH5PlugDownLoadEvent.setErrMsg("get h5 path failed ");
                        sendMsg();
                    }
                }
            });
        }
    }

    /**
     * 发送服务端消息
     */
    private void sendMsg() {
        if (hetH5PlugDownLoadEvent != null) {
            // LocalBroadcastManager delivers only to receivers registered in this process.
            Intent intent = new Intent(SERVICE_RECEIVER_PLUG);
            // A copy, so that a receiver reads this status even after later updates.
            intent.putExtra("H5_PLUG_SERVICE_MSG_STATUES_DATA", hetH5PlugDownLoadEvent.clone());
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);  //发送本地广播
        }
    }
    /**
     *  H5-Plug
     * @param h5DevicePlugBean
     */
    private void downloadH5Plug(final H5DevicePlugBean h5DevicePlugBean) {
        // The plug zip is also written into the app cache directory before being unpacked.
        String cacheDir = getApplication().getCacheDir().toString();
        String url=h5DevicePlugBean.getUrl();
        if(!TextUtils.isEmpty(url)){
            //通过url请求zip文件
            Api.getInstance().download(url, cacheDir, new DownloadProgressListener() {
                @Override
                public void onStart() {
                    Logc.d(TAG+"download h5 plug","onStart");
                }

                @Override
                public void update(long bytesRead, long contentLength, boolean done) {
                    // Progress is sent only while not done and with a known positive length, which
                    // also avoids dividing by zero. bytesRead is a long, so multiplying by 100
                    // first does not overflow: 512 of 2048 bytes gives 51200 / 2048 = 25.
                    if(!done&&contentLength>0){
                        int progress=(int)(bytesRead*100/contentLength);
                        // Clamps to 100 when more bytes arrive than the reported length.
                        if(progress>100){
                            progress=100;
                        }
                        if(hetH5PlugDownLoadEvent!=null){
                            hetH5PlugDownLoadEvent.setStatus(H5VersionUtil.H5_PLUG_STASUS_PROGESS);
                            hetH5PlugDownLoadEvent.setProgess(progress);
                            sendMsg();
                        }
                    }
                }

                @Override
                public void onFailed(Throwable e) {
                    Logc.e(TAG+"download h5 plug "+e.toString());
                    if(hetH5PlugDownLoadEvent!=null){
                        hetH5PlugDownLoadEvent.setStatus(H5VersionUtil.H5_PLUG_STASUS_GET_ERROR);
                        // Download failures carry H5_PLUG_DOWNLOAD_FAILE, while unzip and path
                        // failures later carry H5_PLUG_PATH_DEAL_FAILE.
                        hetH5PlugDownLoadEvent.setErrId(H5VersionUtil.H5_PLUG_DOWNLOAD_FAILE);
                        hetH5PlugDownLoadEvent.setErrMsg("get h5 path failed ");
                        sendMsg();
                    }
                }

                @Override
                public void onComplete(String path) {
                    // Unzipping, storing and announcing the new path all happen in
                    // dealPlugDownloadPath.
                    dealPlugDownloadPath(path,h5DevicePlugBean);
                }
            });
        }else{
            // A server answer without a URL is reported as a download failure.
            if(hetH5PlugDownLoadEvent!=null){
                hetH5PlugDownLoadEvent.setStatus(H5VersionUtil.H5_PLUG_STASUS_GET_ERROR);
                hetH5PlugDownLoadEvent.setErrId(H5VersionUtil.H5_PLUG_DOWNLOAD_FAILE);
                hetH5PlugDownLoadEvent.setErrMsg("get h5 path failed ");
                sendMsg();
            }
        }
    }

    /**
     * 处理download函数完成之后的逻辑
     * @param path
     * @param h5DevicePlugBean
     */
    private void dealPlugDownloadPath(String path,H5DevicePlugBean h5DevicePlugBean){
        try {
            // As with common, the server's MD5 value goes to upZipFile, and an empty sign or path
            // is treated as a failure.
            final String sign = h5DevicePlugBean.getFileMd5();
            if(!TextUtils.isEmpty(path)&&!TextUtils.isEmpty(sign)){
                //下载回来解析
                String tempFileName = H5FileUtils.upZipFile(getApplicationContext(),path,sign);
                if(!TextUtils.isEmpty(tempFileName)){
                    //下载解析成功刷新对应productid
                    String localFilePath = H5FileUtils.getfolderPath(getApplicationContext()) + tempFileName;
                    // Example: unzipped folder ".../abc", product "12" and version "3" become
                    // ".../abc_productId_12_version_3". With the flag on and user id "7", they
                    // become ".../abc_7_productId_12_version_3". The returned path is used from
                    // here on.
                    if(!TextUtils.isEmpty(h5DevicePlugBean.getProductId())){
                        if(H5Variable.testForH5DownWithUserId){
                            localFilePath = H5FileUtils.renameFile(localFilePath, localFilePath +"_"+userBean.getUserId()+ "_productId_" + h5DevicePlugBean.getProductId()+"_version_"+h5DevicePlugBean.getMainVersion());
                        }else{
                            localFilePath = H5FileUtils.renameFile(localFilePath, localFilePath + "_productId_" + h5DevicePlugBean.getProductId()+"_version_"+h5DevicePlugBean.getMainVersion());
                        }
                    }
                    // The size is measured on the whole package folder, before "/page" is
                    // appended.
                    long size=H5FileUtils.getfolderSize(getApplicationContext(),localFilePath);//计算plug大小
                    SharePreferencesUtil.putLong(getApplicationContext(),"H5_PRODUCTID_SIZE"+h5DevicePlugBean.getProductId(),size);
                    //页面目录路径
                    localFilePath = localFilePath + "/page";
                    // Version and page path are stored only after a successful unzip. These are
                    // the keys checkH5Plug reads on the next intent.
                    SharePreferencesUtil.putString(getApplicationContext(), "H5_PRODUCTID_VERSION" + h5DevicePlugBean.getProductId(), h5DevicePlugBean.getMainVersion());
                    SharePreferencesUtil.putString(getApplicationContext(), "H5_PRODUCTID_URL_DEV" + h5DevicePlugBean.getProductId(), localFilePath);
                    if(hetH5PlugDownLoadEvent!=null){
                        hetH5PlugDownLoadEvent.setStatus(H5VersionUtil.H5_PLUG_STASUS_LOCAL_PATH);
                        hetH5PlugDownLoadEvent.setH5PlugPath(localFilePath);
                        sendMsg();
                    }
                    // The local path is broadcast first, then the delayed finish follows.
                    sendFinishMsg();
                }else{
                    // After a failed unzip the stored version and path stay unchanged, so the next
                    // check compares against the old version again.
                    if(hetH5PlugDownLoadEvent!=null){
                        hetH5PlugDownLoadEvent.setStatus(H5VersionUtil.H5_PLUG_STASUS_GET_ERROR);
                        hetH5PlugDownLoadEvent.setErrId(H5VersionUtil.H5_PLUG_PATH_DEAL_FAILE);
                        hetH5PlugDownLoadEvent.setErrMsg("get h5 path failed ");
                        sendMsg();
                    }
                }
            }else{
                if(hetH5PlugDownLoadEvent!=null){
                    hetH5PlugDownLoadEvent.setStatus(H5VersionUtil.H5_PLUG_STASUS_GET_ERROR);
                    hetH5PlugDownLoadEvent.setErrId(H5VersionUtil.H5_PLUG_PATH_DEAL_FAILE);
                    hetH5PlugDownLoadEvent.setErrMsg("get h5 path failed ");
                    sendMsg();
                }
            }
        } catch (IOException exception) {
            Logc.e(TAG,exception.toString());
            if(hetH5PlugDownLoadEvent!=null){
                hetH5PlugDownLoadEvent.setStatus(H5VersionUtil.H5_PLUG_STASUS_GET_ERROR);
                hetH5PlugDownLoadEvent.setErrId(H5VersionUtil.H5_PLUG_PATH_DEAL_FAILE);
                hetH5PlugDownLoadEvent.setErrMsg("get h5 path failed ");
                sendMsg();
            }
        }
    }
    /**
     * 发送下载完成
     */
    private void sendFinishMsg(){
        // Captures the current object, so a later initData that replaces the field does not change
        // which object gets finished.
        final H5GetPlugBean finishEvent=hetH5PlugDownLoadEvent;
        // Runs on the main looper 50 ms later. It sets FINISH on the captured object itself and
        // broadcasts it without a copy, unlike sendMsg.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if(finishEvent!=null){
                    finishEvent.setStatus(H5VersionUtil.H5_PLUG_STASUS_FINISH);
                    Intent intent = new Intent(SERVICE_RECEIVER_PLUG);
                    intent.putExtra("H5_PLUG_SERVICE_MSG_STATUES_DATA", finishEvent);
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                }
            }
        },50L);
    }

}
