/*
 * Collects page-visit, session and custom-event statistics in static state and writes each record
 * as a line through HetLogWriterImpl. init must run first: until it completes, every public entry
 * point returns without doing anything. onResume and onPause(name) bracket each page. A pause
 * writes the page's name and seconds and starts a countdown of mDuration. If the countdown
 * finishes before the next resume, the session record is written, and the next resume starts a new
 * session and emits "$launch". Events are turned into JSON by getEventJson, and timed events wait
 * in mHashMap, keyed by event id, between onEventStart and onEventStop.
 */
package com.calsalio.log.statistic;

import android.content.Context;
import android.os.CountDownTimer;

import com.calsalio.log.HetLogRecord;
import com.calsalio.log.Logc;
import com.calsalio.log.save.LogConstant;
import com.calsalio.log.save.impl.HetLogWriterImpl;
import com.calsalio.basic.utils.GsonUtil;
import com.calsalio.log.utils.HetLogAndroidDeviceUtil;
import com.calsalio.log.utils.HetLogDateUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Description 统计管理类
 */
public class StatisticManager {

    public static String mAppId="";
    private static String mPageName; //页面名称
    private static boolean initSuccess; //是否初始化成功

    private static long mPagePauseTime;//页面回收时间
    private static long mPageResumeTime;//页面显示时间
    private static long mSessionStartTime;//页面一次会话的开始时间
    private static Context mContext;
    /**
     * Idle gap in milliseconds that ends a session, 30 s by default; setSessionContinueSecond
     * keeps it between 0 and 600 s.
     */
    private static long mDuration = 30 * 1000; //统计页面一次会话,状态
    private static String mEndTag = "\t"; //分割符
    private static String mLineEndTag = "\n"; //换行
    /**
     * Holds one pending start per event id; a second onEventStart with the same id replaces the
     * first.
     */
    private static HashMap<String, EventTempBean> mHashMap = new HashMap<>();//事件计时开始点顺序

    /**
     * True means the next onResume opens a new session. It starts true, so the first resume after
     * init fires "$launch".
     */
    private  static boolean mSessionIsRecord=true;//是否会话信息已经记录;
    private static CountDownTimer mSessionTimer; //统计页面一次会话,状态

    /**
     * 请求Contenx
     */
    @Deprecated
    public static void init(Context context) {
        init(context,"");
    }


    /**
     * 请求Contenx
     */
    public static void init(Context context,String appId) {
        // initSuccess is set last, so lifecycle and event calls made before init are ignored. Only
        // the application context is kept, so the static field holds no Activity.
        mContext = context.getApplicationContext();
        mAppId =appId;
        init();
        initSuccess = true;
    }

    private static void init() {
        // Only onFinish matters here; the one-second ticks do nothing. Finishing means no resume
        // arrived within mDuration of the last pause, so the session is closed and written.
        mSessionTimer = new CountDownTimer(mDuration, 1 * 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                mSessionIsRecord = true;
                recordSession();
            }
        };

    }


    /**
     * 设置一次session的最大时长
     *
     * @param second
     */
    public static void setSessionContinueSecond(long second) {

        // Clamps to 0..600 seconds; for example, 900 becomes 600, giving mDuration = 600000 ms.
        if (second < 0) {
            second = 0;
        }

        if (second > 10 * 60) {
            second = 10 * 60;
        }

        mDuration = second * 1000;

        // The timer is rebuilt only once init has created it. If init has not run yet, init later
        // builds the timer from the new mDuration.
        if (mSessionTimer != null) {
            mSessionTimer.cancel();
            mSessionTimer = null;
            init();
        }

    }


    /**
     * 对应的是Activity生命周期里面的onResume
     *
     */
    public static void onResume(String pageName) {

        if (!initSuccess) {
            return;
        }

        mPageName = pageName;

        // Cancelling the pending countdown means returning within mDuration continues the current
        // session instead of closing it.
        if (mSessionTimer != null) {
            mSessionTimer.cancel();
        }


        mPageResumeTime = System.currentTimeMillis();
        //初始化第一个进入页面
        if (mSessionIsRecord  ) {
            //修正初始页面为session
            mSessionStartTime = System.currentTimeMillis();
            //发送app启动事件
            onEvent("$launch");
        }


        // A gap since the last pause longer than mDuration starts the upload service. For example,
        // a pause at 1000 and a resume at 40000 with the default 30000 ms gives 39000 > 30000. On
        // the first resume mPagePauseTime is still 0, so the gap always exceeds mDuration.
        if (mPageResumeTime - mPagePauseTime > mDuration) {
            HetLogRecord.getInstance().startUploadService();
        }

    }


    /**
     * 对应的是Activity生命周期里面的onPause
     *
     */
    public static void onPause(String pageName) {

        if (!initSuccess) {
            return;
        }

        mPageName = pageName;

        // Leaves the session open; only the countdown started next can close it if no resume
        // follows.
        mSessionIsRecord = false;

        if (mSessionTimer != null) {
            mSessionTimer.start();
        }

        mPagePauseTime = System.currentTimeMillis();

        recordPage();

    }

    /**
     * Closes the session at once. It writes the page line under the page name stored by the last
     * named call, then writes the session record, and marks that the next resume starts a new
     * session.
     */
    public static void onPause() {

        if (!initSuccess) {
            return;
        }

        mSessionIsRecord = true;

        if (mSessionTimer != null) {
            mSessionTimer.cancel();
        }

        mPagePauseTime = System.currentTimeMillis();

        recordPage();

        recordSession();
    }

    /**
     * 获取会话开始时间
     *
     * @return
     */
    public static long getOneShots() {
        return mSessionStartTime;
    }

    /**
     * 获取启动时长
     *
     * @return
     */
    public static long getLaunchDuration() {
        // Milliseconds from session start to the most recent pause.
        return (mPagePauseTime - mSessionStartTime);
    }

    /**
     * 获取启动时间
     *
     * @return
     */
    public static long getTimestamp() {
        return mSessionStartTime;
    }


    public static String getPageName() {
        return mPageName;
    }


    public static long getPageSeconds() {
        // Integer division truncates; a 2500 ms visit reports 2.
        return (mPagePauseTime - mPageResumeTime)/1000;
    }




    private static String getSessionStart() {
        // Tab-separated prefix of the session line with a trailing tab. The first and third values
        // both come from mSessionStartTime.
        return getOneShots() + mEndTag + getLaunchDuration() + mEndTag + getTimestamp() + mEndTag;
    }


    private static String getSessionEnd() {
        // Tab-separated suffix holding platform, device id, app version name and app id, ending
        // the line with a newline.
        return "Android" + mEndTag + HetLogAndroidDeviceUtil.getDeviceId(mContext) + mEndTag + HetLogAndroidDeviceUtil.getVersionName(mContext) + mEndTag + mAppId+ mLineEndTag;
    }


    /**
     * 记录页面统计
     */
    private static void recordPage() {
        // Page line format: name, tab, whole seconds, tab, newline.
        String page = getPageName() + mEndTag;
        String seconds = getPageSeconds() + mEndTag + mLineEndTag;
        HetLogWriterImpl.getInstance().writePageLog(page + seconds, LogConstant.PAGE_INFO);
    }

    /**
     * 记录会话统计
     */
    private static void recordSession() {
        // Passes the session start and end parts separately, along with two log directory
        // constants.
        HetLogWriterImpl.getInstance().writePageCompleteLog(getSessionStart(), getSessionEnd(), LogConstant.PAGE_INFO, LogConstant.PAGE_INFO_COMPLETE);
    }

/*****************************************************事件采集*********************************************************/
    /**
     * 事件触发
     *
     * @param eventId
     */
    public static void onEvent(String eventId) {

        if (!initSuccess) {
            return;
        }
        // "Track" events carry an empty duration and, when no map is given, an empty properties
        // object.
        String newJson = getEventJson(eventId, "Track", "", null)+"\n";
        HetLogWriterImpl.getInstance().writePageLog(newJson, LogConstant.EVENT_INFO_COMPLETE);
    }

    /**
     * 事件触发
     *
     * @param eventId 事件id
     * @param map     事件自定义的node
     */
    public static void onEvent(String eventId, HashMap<String, String> map) {

        if (!initSuccess) {
            return;
        }

        String newJson = getEventJson(eventId, "Track", "", map)+"\n";
        HetLogWriterImpl.getInstance().writePageLog(newJson, LogConstant.EVENT_INFO_COMPLETE);
    }


    /**
     * @param eventId
     */
    public static void onEvent(String eventId, long durationTime) {

        if (!initSuccess) {
            return;
        }

        // durationTime is written as given, with no unit conversion, unlike onEventStop, which
        // converts milliseconds to seconds.
        String newJson = getEventJson(eventId, "TrackTime", String.valueOf(durationTime), null)+"\n";
        HetLogWriterImpl.getInstance().writePageLog(newJson, LogConstant.EVENT_INFO_COMPLETE);
    }

    /**
     * @param eventId
     */
    public static void onEvent(String eventId, long durationTime, HashMap<String, String> map) {

        if (!initSuccess) {
            return;
        }

        String newJson = getEventJson(eventId, "TrackTime", String.valueOf(durationTime), map)+"\n";
        HetLogWriterImpl.getInstance().writePageLog(newJson, LogConstant.EVENT_INFO_COMPLETE);
    }


    public static void onEventStart(String eventId) {

        if (!initSuccess) {
            return;
        }

        long startTime = System.currentTimeMillis();

        EventTempBean tempBean = new EventTempBean();
        tempBean.setEventId(eventId);
        tempBean.setEventStartTime(startTime);
        mHashMap.put(eventId, tempBean);
    }


    public static void onEventStart(String eventId, HashMap<String, String> map) {

        if (!initSuccess) {
            return;
        }

        long startTime = System.currentTimeMillis();

        EventTempBean tempBean = new EventTempBean();
        tempBean.setEventId(eventId);
        tempBean.setEventStartTime(startTime);
        tempBean.setParamsMap(map);
        mHashMap.put(eventId, tempBean);
    }


    public static void onEventStop(String eventId) {

        if (!initSuccess) {
            return;
        }

        // The entry is not removed, so a later onEventStop for the same id measures again from the
        // same start.
        EventTempBean tempBean = mHashMap.get(eventId);
        if (tempBean != null) {
            long endTime = System.currentTimeMillis();
            long durationTime = endTime - tempBean.getEventStartTime();
            // Elapsed milliseconds are truncated to whole seconds; 4999 ms is written as "4".
            String newJson = getEventJson(eventId, "TrackTime", String.valueOf(durationTime / 1000), tempBean.getParamsMap())+"\n";

            HetLogWriterImpl.getInstance().writePageLog(newJson, LogConstant.EVENT_INFO_COMPLETE);

        }
    }


    private static String getEventJson(String eventId, String type, String durationTime, HashMap<String, String> map) {

        // A null or empty event id, or more than 50 custom parameters, returns an empty string
        // instead of JSON.
        if (eventId == null || eventId.length() <= 0) {
            Logc.i("eventId 不能为空");
            return "";
        }

        if (map != null) {
            if (map.size() > 50) {
                Logc.i("自定义参数，不能大于50个");
                return "";
            }
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("event_key", eventId);
        params.put("type", type);

        Boolean isLogin = false;

        String userId = getUserId();

        // A non-empty user id counts as logged in. Otherwise the device id becomes distinct_id and
        // $is_login_id is false.
        if (userId != null && userId.length() > 0) {
            isLogin = true;
        } else {
            isLogin = false;
            userId = HetLogAndroidDeviceUtil.getDeviceId(mContext);
        }

        params.put("distinct_id", userId);
        params.put("app_id", mAppId);
        String timestampV = HetLogDateUtil.getUTCTimestamp();
        params.put("time", timestampV);//时间戳
        // The session value is the session start time, so all events in one session share it.
        params.put("session", getOneShots());


        HashMap<String, Object> details = new HashMap<>();
        details.put("$is_login_id", isLogin);
        details.put("$app_version", HetLogAndroidDeviceUtil.getVersionName(mContext));
        details.put("lan_type", HetLogAndroidDeviceUtil.getNetworkType(mContext));
        details.put("$ip", HetLogAndroidDeviceUtil.getIpAdress(mContext));//ip
        details.put("$user_agent", "Android;");//user_agent
        details.put("$screen_width", HetLogAndroidDeviceUtil.getResolution_Width(mContext));
        details.put("$screen_height", HetLogAndroidDeviceUtil.getResolution_Height(mContext));

        details.put("$event_duration_time", durationTime);//事件时长

        // properties is always present, as an empty map when the caller gave none.
        if (map == null) {
            details.put("properties", new HashMap<>());
        } else {
            details.put("properties", map);
        }

        params.put("details", details);

        return GsonUtil.getInstance().toJson(params);
    }


    /**
     * 通过反射全名去获取userID
     *
     * @return
     */
    private static String getUserId() {
        try {
            // Looks up the user manager class by name, creates it through its no-argument
            // constructor (made accessible even if private), then calls getUserModel and getUserId
            // on the result. Any failure along the way, such as a missing class or a null user
            // model, is caught and yields an empty string.
            Class userManagerClass = Class.forName("com.calsalio.hetloginbizsdk.manager.HetUserManager");
            Constructor constructor = userManagerClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object userManagerObj = constructor.newInstance();
            Method method = userManagerClass.getMethod("getUserModel");
            Class userBeanClass = Class.forName("com.calsalio.hetloginbizsdk.bean.HetUserInfoBean");
            Object userBeanObj = method.invoke(userManagerObj);
            Method method_getUserId = userBeanClass.getMethod("getUserId");
            return (String) method_getUserId.invoke(userBeanObj);
        } catch (Exception e) {
            return "";
        }
    }


}
