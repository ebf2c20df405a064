/*
 * Displays the live state of one humidifier and sends the user's changes back to it. A
 * DeviceControlDelegate, built from the DeviceBean in the launching intent, delivers config JSON
 * and run JSON through callbacks. Each payload is parsed into controlData or operationalData and
 * then drawn by updateUIFromControl or updateUIFromRun. Every user action (power, target humidity,
 * buzzer, lamp brightness, gears) edits controlData in place, marks the changed field with
 * getUpdateFlag, redraws at once from controlData, and hands controlData.sendJson() to send. Two
 * popup windows pick a preset gear or set custom atomize and wind-speed values. initData must bind
 * views and listeners before the delegate is created, because updateUI and the callbacks write
 * straight into those views.
 */
package cn.zalvivio.smart.ui.activity.humidifier;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.zalvivio.smart.R;
import cn.zalvivio.smart.impl.IMethodCallBack;
import cn.zalvivio.smart.impl.OnUpdataCallBack;
import cn.zalvivio.smart.impl.OnUpdateInViewImpl;
import cn.zalvivio.smart.model.humi.DeviceHumiControlBean;
import cn.zalvivio.smart.model.humi.DeviceHumiRunBean;
import cn.zalvivio.smart.ui.activity.BaseActivity;
import cn.zalvivio.smart.ui.activity.DeviceDetailActivity;
import cn.zalvivio.smart.ui.widget.MyScrollView;
import cn.zalvivio.smart.utils.DialogUtil;

import com.calsalio.basic.model.DeviceBean;
import com.calsalio.device.logic.control.DeviceControlDelegate;
import com.calsalio.device.logic.control.callback.ICtrlCallback;
import com.calsalio.log.Logc;
import com.calsalio.ui.sdk.CommonToast;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * initListener passes this as a View.OnClickListener while this class declares no interface
 * itself, so BaseActivity must implement it, and onClick below overrides it. BaseActivity also
 * supplies initView(LayoutInflater), initData, mTitleView, mContext and the control dialog methods
 * that send uses.
 */
public class HumiControlActivity extends BaseActivity{
    private static final String TAG = "HumiControlActivity";

    /**
     * Each preset gear is a pair of atomize and wind-speed values, used both to send a gear and to
     * recognise one in received config. Gear one is atomize 7 with wind 50, gear two is atomize 60
     * with wind 100, and gear three is atomize 100 with wind 100. Gears two and three share the
     * wind value, so only the atomize value tells them apart. Any other pair is shown as custom.
     */
    private final int FIRST_GEAR_WINDSPEED = 50;
    private final int SECOND_GEAR_WINDSPEED = 100;
    private final int THIRD_GEAR_WINDSPEED = 100;
    private final int FIRST_GEAR_ATOMIZE = 7;
    private final int SECOND_GEAR_ATOMIZE = 60;
    private final int THIRD_GEAR_ATOMIZE = 100;
    private boolean isPower = false;
    /**
     * Callers open the screen for one device through this method. The extra key "device_bean" must
     * match the key initData reads back, and toMore forwards the bean under the same key.
     */
    public static void startHumiControlActivity(Context context, DeviceBean mDeviceBean){
        Intent intent = new Intent(context, HumiControlActivity.class);
        intent.putExtra("device_bean", mDeviceBean);
        context.startActivity(intent);
    }

    @Override
    protected View initView(LayoutInflater inflater) {
        // Supplies this screen's layout to the base class; the view fields are looked up later in
        // initView.
        return inflater.inflate(R.layout.activity_humi_control, null);
    }

    private DeviceBean mDeviceBean;
    /**
     * Created by initDelegate and the only source of device data on this screen. The lifecycle
     * overrides forward resume, pause and destroy to it when it exists.
     */
    private DeviceControlDelegate deviceControlDelegate;
    private String deviceID;

    private ImageView back;
    private ImageView powerIma;
    private ImageView stallIma;//档次气泡
    private ImageView timePlanIma;
    private TextView humidityText;
    private TextView currTemp;//当前温度
    private ImageView fortyPercent;
    private ImageView fiftyPercent;
    private ImageView sixtyPercent;
    private ImageView seventyPercent;
    private ImageView eightyPercent;
    private TextView lightSeekBarProgress;
    private SeekBar lightBrightness;
    private TextView redSeekBarProgress;
    private SeekBar redBrightness;
    private TextView workState;//工作状态
    private TextView titleText;//标题
    private TextView setHumi;//设置湿度

    private Dialog loadingDialog;
    /**
     * Snapshot of the device's online flag, taken once in initData. updateUI treats 1 as online
     * and any other value as offline.
     */
    private int onlineStatus;

    private boolean isToSetGears = false;

    private MyScrollView myScrollView;
    private AutoRelativeLayout ring;
    private ImageView outerRing;//外环
    private ImageView middleRing;//中环
    private RotateAnimation animationOuter;//外环动画
    private RotateAnimation animationMiddle;//中环动画

    /**
     * Mirror of the last atomize and wind-speed values drawn by updateUIFromControl. The gear
     * popup reads them to preselect a gear, and the custom popup reads them to place its seek
     * bars.
     */
    private int atomizeData;    //雾化进度条
    private int windspeedData;  //风速进度条

    /**
     * Null until showPopupWindowCustom first runs. After that they keep pointing at that popup's
     * labels, which updateUIFromControl refreshes, hence its null checks.
     */
    private TextView atomizeText;//自定义中的雾化
    private TextView windspeedText;//自定义中的风速

    private PopupWindow popupWindowGear;//档位PopupWindow
    private PopupWindow popupWindowCustom;//自定义PopupWindow

    private ImageView buzzerreminder;//报警
    private AutoRelativeLayout buzzerreminderSelect;
    private ImageView sensorState;//传感器

    /**
     * Both start as empty beans so the draw methods have something to read before the first push.
     * parseControlData replaces controlData with a new object on each config push, while
     * parseOperationalData writes into the same operationalData object.
     */
    private DeviceHumiControlBean controlData;
    private DeviceHumiRunBean operationalData;

    private ImageView warmFogState;//暖雾
    private ImageView ultravioletState;//紫外

    private AutoRelativeLayout warmFogSelect;
    private AutoRelativeLayout ultravioletSelect;

    private TextView stallText;//档位候选栏
    private TextView timePlanText;//定时
    private ImageView setMore;

    private AutoRelativeLayout windSpeedRe;//档位
    private AutoRelativeLayout planRe;//计划
    private AutoRelativeLayout toMreRela;
    /**
     * Last humidity target picked with one of the five buttons; onClick copies it into controlData
     * before sending.
     */
    private int targetHumi;

    @Override
    protected void initData() {
        // Runs the screen setup in a fixed order: read the device, create empty beans, bind views,
        // attach listeners and prepare the ring animations. Only then is the delegate created,
        // because its updateUI step writes into the views and animations prepared above.
        super.initData();
        mTitleView.setVisibility(View.GONE);
        // The activity must be launched with a "device_bean" extra, as startHumiControlActivity
        // does. Without it mDeviceBean is null and getOnlineStatus below throws a
        // NullPointerException.
        mDeviceBean = (DeviceBean) getIntent().getSerializableExtra("device_bean");
        controlData = new DeviceHumiControlBean();
        operationalData = new DeviceHumiRunBean();

        onlineStatus = mDeviceBean.getOnlineStatus();

        initView();
        initListener();
        titleText.setText(mDeviceBean.getDeviceName());

        // The pivot sits at 0.5 of the view's own width and height, so each ring spins about its
        // centre. The outer ring turns from 0 to 360 degrees and the middle ring from 360 to 0, so
        // they spin in opposite directions, each taking 5000 ms per turn and repeating without
        // end.
        animationOuter = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animationOuter.setDuration(5000);
        animationOuter.setRepeatCount(Animation.INFINITE);
        outerRing.setAnimation(animationOuter);
        animationMiddle = new RotateAnimation(360f, 0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animationMiddle.setDuration(5000);
        animationMiddle.setRepeatCount(Animation.INFINITE);
        middleRing.setAnimation(animationMiddle);
        // The animations are attached above but cancelled here, so the rings stay still until
        // updateUI starts them for an online device.
        animationOuter.cancel();
        animationMiddle.cancel();

        initDelegate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resume is forwarded only when a delegate exists; pause and destroy below follow the same
        // rule.
        if (deviceControlDelegate != null) {
            deviceControlDelegate.onResume();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        if (deviceControlDelegate != null) {
            deviceControlDelegate.onPause();
        }

    }
    @Override
    protected void onStop() {
        super.onStop();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (deviceControlDelegate != null) {
            deviceControlDelegate.onDestroy();
        }
    }

    private void initDelegate(){
        // Any earlier delegate is destroyed and dropped first, so at most one delegate is live and
        // feeding this screen.
        if (deviceControlDelegate != null) {
            deviceControlDelegate.onDestroy();
            deviceControlDelegate = null;
        }
        deviceControlDelegate = new DeviceControlDelegate();
        // The delegate is created for this screen's device, with the second argument passed as
        // null. updateUI then registers the callbacks through which the delegate delivers updates.
        deviceControlDelegate.onCreate(mDeviceBean, null);
        updateUI();
    }

    @SuppressLint("SetTextI18n")
    private void updateUI(){
        if (onlineStatus==1){
            timePlanIma.setImageResource(R.mipmap.plan_checked);
            timePlanText.setTextColor(getResources().getColor(R.color.main_color));
            // The empty branch keeps a running or water-level message already on screen; only
            // other texts are replaced by work_status_one.
            if (workState.getText().equals(getResources().getString(R.string.work_status_two))||workState.getText().equals(getString(R.string.water_level_err))){
            }else {
                workState.setText(getResources().getString(R.string.work_status_one));
            }
            if (!animationOuter.hasStarted()){
                animationOuter.start();
            }
            if (!animationMiddle.hasStarted()){
                animationMiddle.start();
            }
        }else {
            // The scroll view's touch listener compares against this exact string, so writing it
            // here also stops the page from scrolling.
            workState.setText(getResources().getString(R.string.device_offline));
            powerIma.setImageResource(R.mipmap.power_onoff_normal);
            timePlanIma.setImageResource(R.mipmap.plan_normal);
            if (animationOuter.hasStarted()){
                animationOuter.cancel();
            }
            if (animationMiddle.hasStarted()){
                animationMiddle.cancel();
            }
        }

        if (loadingDialog != null) {
            DialogUtil.closeDialog(loadingDialog);
        }

        // Each callback parses before it draws, because the draw methods read only the beans and
        // never the raw JSON. Config pushes go to parseControlData and then updateUIFromControl.
        // Run pushes go to parseOperationalData and then updateUIFromRun. Warning pushes are only
        // logged.
        deviceControlDelegate.setOnUpdateInView(new OnUpdateInViewImpl(new OnUpdataCallBack() {
            @Override
            public void onUpdateConfig(String configDate) {
                Logc.e("--------onUpdateConfig---------" + configDate);
                parseControlData(configDate);
                updateUIFromControl();
            }

            @Override
            public void onUpdateRun(String runDate) {
                Logc.e("--------onUpdateRun---------" + runDate);
                parseOperationalData(runDate);
                updateUIFromRun();
            }

            @Override
            public void onUpdateWarm(String warmDate) {
                Logc.e(TAG,"onUpdateWarm :" + warmDate);
            }
        }));
    }

    @SuppressLint("SetTextI18n")
    private void updateUIFromRun() {
        //工作状态+开关
        if (operationalData.getWorkState()==0){
            powerIma.setImageResource(R.mipmap.power_onoff_normal);
            workState.setText(getResources().getString(R.string.work_status_one));
        }else {
            if (operationalData.getWaterState()==0){
                powerIma.setImageResource(R.mipmap.power_onoff_checked);
                workState.setText(getString(R.string.water_level_err));
            }else {
                powerIma.setImageResource(R.mipmap.power_onoff_checked);
                workState.setText(getResources().getString(R.string.work_status_two));
            }
        }
        //传感器状态
        if (operationalData.getSensorState()==0){
            sensorState.setImageResource(R.mipmap.sensor_no_connect);
        }else {
            sensorState.setImageResource(R.mipmap.sensor_connect);
        }
        // Temperature and humidity are written as the integers received, with the temperature
        // followed by ℃.
        currTemp.setText(operationalData.getTemperature() + "℃");
        humidityText.setText(operationalData.getHumidity()+"");
    }

    /**
     * Draws everything that comes from controlData. It runs after each config push and also right
     * after each local edit, before send, so the screen shows the new value before any reply from
     * the device. The water-level message here still comes from operationalData, as left by the
     * last run push.
     */
    private void updateUIFromControl() {
        if (controlData==null){
            return;
        }
        //工作状态+开关
        if (controlData.getDeviceOnoff() == 0){
            powerIma.setImageResource(R.mipmap.power_onoff_normal);
            workState.setText(getResources().getString(R.string.work_status_one));
        }else {
            if (operationalData.getWaterState()==0){
                powerIma.setImageResource(R.mipmap.power_onoff_checked);
                workState.setText(getString(R.string.water_level_err));
            }else {
                powerIma.setImageResource(R.mipmap.power_onoff_checked);
                workState.setText(getResources().getString(R.string.work_status_two));
            }
        }

        if (atomizeText != null){
            atomizeText.setText(controlData.getAtomizeSet() + "");
        }
        if (windspeedText != null){
            windspeedText.setText(controlData.getWindspeedSet() + "");
        }
        // Stored for the gear popups; the pair is then matched against the three presets.
        atomizeData = controlData.getAtomizeSet();
        windspeedData = controlData.getWindspeedSet();
        Log.e(TAG, "onSuccess: atomizeData  " + atomizeData + "  windspeedData  " + windspeedData);
        // A pair that matches no preset is labelled custom. For example, atomize 60 with wind 100
        // shows gear two, while atomize 60 with wind 80 shows custom. The three preset pairs all
        // differ from one another, so the order of these checks does not change the result.
        if (atomizeData == THIRD_GEAR_ATOMIZE && windspeedData == THIRD_GEAR_WINDSPEED){
            stallText.setText(R.string.three_gear);
            stallText.setTextColor(getResources().getColor(R.color.main_color));
            stallIma.setImageResource(R.mipmap.third_checked);
        }else if (atomizeData == SECOND_GEAR_ATOMIZE && windspeedData == SECOND_GEAR_WINDSPEED){
            stallText.setText(R.string.two_gear);
            stallText.setTextColor(getResources().getColor(R.color.main_color));
            stallIma.setImageResource(R.mipmap.second_checked);
        }else if (atomizeData == FIRST_GEAR_ATOMIZE && windspeedData == FIRST_GEAR_WINDSPEED){
            stallText.setText(R.string.one_gear);
            stallText.setTextColor(getResources().getColor(R.color.main_color));
            stallIma.setImageResource(R.mipmap.first_checked);
        }else {
            stallText.setText(R.string.custom);
            // Every branch uses the accent colour for the label; only the text and the icon
            // differ.
            stallText.setTextColor(getResources().getColor(R.color.main_color));
            stallIma.setImageResource(R.mipmap.gears_custom_checked);
        }
        int humiditySet = controlData.getHumiditySet();
        Log.e(TAG, "onSuccess: getHumiditySet  " + humiditySet);
        // Only 40, 50, 60, 70 and 80 redraw the buttons. Each of these first resets all five
        // buttons to the normal image and then checks one. Any other value falls to default and
        // leaves the buttons as they were, including a previous highlight.
        switch (humiditySet) {
            case 40:
                Log.e(TAG, "onSuccess: 40");
                initHumiSet();
                fortyPercent.setImageResource(R.mipmap.humi_checked_40);
                break;
            case 50:
                Log.e(TAG, "onSuccess: 50");
                initHumiSet();
                fiftyPercent.setImageResource(R.mipmap.humi_checked_50);
                break;
            case 60:
                Log.e(TAG, "onSuccess: 60");
                initHumiSet();
                sixtyPercent.setImageResource(R.mipmap.humi_checked_60);
                break;
            case 70:
                Log.e(TAG, "onSuccess: 70");
                initHumiSet();
                seventyPercent.setImageResource(R.mipmap.humi_checked_70);
                break;
            case 80:
                Log.e(TAG, "onSuccess: 80");
                initHumiSet();
                eightyPercent.setImageResource(R.mipmap.humi_checked_80);
                break;
            default:
                break;
        }

        //蜂鸣提醒
        if (controlData.getBuzzerReminder()==0){
            buzzerreminder.setImageResource(R.mipmap.turn_off);
        }else {
            buzzerreminder.setImageResource(R.mipmap.turn_on);
        }

        // The bar position and the number label both come from the same control field, so after a
        // release they agree with what was sent.
        lightBrightness.setProgress(controlData.getSetLightBrightness());
        lightSeekBarProgress.setText(controlData.getSetLightBrightness() + "");

        redBrightness.setProgress(controlData.getSetRedLightBrightness());
        redSeekBarProgress.setText(controlData.getSetRedLightBrightness() + "");
    }

    /**
     * Sends a JSON command through the delegate and reports the outcome to callBack, which must
     * not be null because every result path calls it. Callers have already changed controlData and
     * redrawn before calling, and no path here restores the old value. The screen therefore keeps
     * the new value until parseControlData replaces controlData. showProgress is passed through to
     * the delegate unchanged.
     */
    public void send(String jsonData, final IMethodCallBack callBack, boolean showProgress) {
        mPressedTime = 0;

        // Without a delegate only a toast is shown, and callBack is not called.
        if (deviceControlDelegate == null) {
            CommonToast.showToast(mContext, getString(R.string.deviceControlDelegate_null_tips));
            return;
        }
        // Opened before the send; succControlDialog, sendFail or hideControlDialog closes it,
        // depending on the outcome.
        showControlDialog();
        deviceControlDelegate.send(jsonData, new ICtrlCallback() {
            @Override
            public void onSucess() {
                succControlDialog();
                Logc.e("----send----onSucess---------");
                // Time of the last successful command, recorded before the caller's callback runs.
                mCommandTime = System.currentTimeMillis();
                callBack.onSucess();
            }
            @Override
            public void onFailed(Throwable e) {
                // A failure hides the dialog and shows the config_failed toast, while a protocol
                // error below hides it without a toast. Both report to callBack.onFailed.
                sendFail();
                callBack.onFailed(e);
            }

            @Override
            public void onProtocolError(Throwable e) {
                hideControlDialog();
                callBack.onFailed(e);
            }
        }, showProgress);
    }

    private void sendFail() {
        hideControlDialog();
        CommonToast.showToast(mContext, getString(R.string.config_failed));
    }

    private long mPressedTime = 0;
    private long mCommandTime = 0;

    /**
     * Resets all five humidity buttons to their normal image, so that the caller can then check
     * exactly one.
     */
    private void initHumiSet(){
        fortyPercent.setImageResource(R.mipmap.humi_normal_40);
        fiftyPercent.setImageResource(R.mipmap.humi_normal_50);
        sixtyPercent.setImageResource(R.mipmap.humi_normal_60);
        seventyPercent.setImageResource(R.mipmap.humi_normal_70);
        eightyPercent.setImageResource(R.mipmap.humi_normal_80);
    }

    /**
     * Reads seven integer fields from run JSON; the device key WaterLevelState is stored as
     * WaterState. Every key is read before any setter runs. If one key is missing or not an
     * integer, getInt throws JSONException, the catch logs it, and operationalData keeps all its
     * previous values.
     */
    private void parseOperationalData(String jsonData) {
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            int WorkState = jsonObject.getInt("WorkState");
            int Humidity = jsonObject.getInt("Humidity");
            int Temperature = jsonObject.getInt("Temperature");
            int LightBrightness = jsonObject.getInt("LightBrightness");
            int RedLightBrightness = jsonObject.getInt("RedLightBrightness");
            int SensorState = jsonObject.getInt("SensorState");
            int WaterState =jsonObject.getInt("WaterLevelState");

            operationalData.setWorkState(WorkState);
            operationalData.setHumidity(Humidity);
            operationalData.setTemperature(Temperature);
            operationalData.setLightBrightness(LightBrightness);
            operationalData.setRedLightBrightness(RedLightBrightness);
            operationalData.setSensorState(SensorState);
            operationalData.setWaterState(WaterState);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads nine integer fields from config JSON and builds a fresh DeviceHumiControlBean from
     * them. As with the run data, a missing or non-integer key throws before the assignment, so
     * controlData keeps the previous object.
     */
    private void parseControlData(String jsonData) {
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            int DeviceOnoff = jsonObject.getInt("DeviceOnoff");
            int HumiditySet = jsonObject.getInt("HumiditySet");
            int AtomizeSet = jsonObject.getInt("AtomizeSet");
            int SetLightBrightness = jsonObject.getInt("SetLightBrightness");
            int BuzzerReminder = jsonObject.getInt("BuzzerReminder");
            int UVLampConfigure = jsonObject.getInt("UVLampConfigure");
            int PTCSet = jsonObject.getInt("PTCSet");
            int SetRedLightBrightness = jsonObject.getInt("SetRedLightBrightness");
            int WindSpeedSet = jsonObject.getInt("WindSpeedSet");

            // The constructor's argument order is on/off, humidity, atomize, light, buzzer, UV
            // lamp, PTC, red light, wind speed. This is the same order as the nine positions
            // passed to getUpdateFlag elsewhere, and each caller puts 1 only at the position of
            // the field it changed. For example, light brightness uses the fourth position and
            // wind speed the ninth.
            controlData = new DeviceHumiControlBean(DeviceOnoff, HumiditySet, AtomizeSet, SetLightBrightness, BuzzerReminder, UVLampConfigure, PTCSet, SetRedLightBrightness, WindSpeedSet);
            Log.e(TAG, "parseControlData: " + controlData.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * All plain clicks go to onClick below, which picks the action by view id. The seek bars and
     * the scroll view get their own listeners.
     */
    private void initListener(){
        back.setOnClickListener(this);
        powerIma.setOnClickListener(this);
        stallIma.setOnClickListener(this);
        timePlanIma.setOnClickListener(this);
        humidityText.setOnClickListener(this);
        timePlanText.setOnClickListener(this);
        setMore.setOnClickListener(this);
        stallText.setOnClickListener(this);

        buzzerreminderSelect.setOnClickListener(this);
        fortyPercent.setOnClickListener(this);
        fiftyPercent.setOnClickListener(this);
        sixtyPercent.setOnClickListener(this);
        seventyPercent.setOnClickListener(this);
        eightyPercent.setOnClickListener(this);
        windSpeedRe.setOnClickListener(this);
        planRe.setOnClickListener(this);
        toMreRela.setOnClickListener(this);
        // During a drag only the bar moves; the label and the device are updated once, on release.
        // For example, releasing at 30 sets SetLightBrightness to 30, flags the fourth position,
        // redraws the label to 30 and sends.
        lightBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                lightBrightness.setProgress(seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                controlData.setSetLightBrightness(seekBar.getProgress());
                controlData.setUpdateFlag(controlData.getUpdateFlag(0,0,0,1,0,0,0,0,0));
                updateUIFromControl();
                send(controlData.sendJson(), new IMethodCallBack() {
                    @Override
                    public void onSucess() {
                    }

                    @Override
                    public void onFailed(Throwable e) {

                    }
                }, false);
            }
        });
        // Same pattern as the light bar, but for red light brightness, which is flagged at the
        // eighth position.
        redBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                redBrightness.setProgress(seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                controlData.setSetRedLightBrightness(seekBar.getProgress());
                controlData.setUpdateFlag(controlData.getUpdateFlag(0,0,0,0,0,0,0,1,0));
                updateUIFromControl();
                send(controlData.sendJson(), new IMethodCallBack() {
                    @Override
                    public void onSucess() {
                    }
                    @Override
                    public void onFailed(Throwable e) {
                    }
                }, false);
            }
        });
        // Returning true consumes the touch, so the page does not scroll while the status text
        // reads device_offline. The check reads the displayed text, so it follows whatever
        // updateUI and the two draw methods last wrote.
        myScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return workState.getText().equals(getResources().getString(R.string.device_offline));
            }
        });
    }

    /**
     * Opens the device detail screen with the same device bean and a RomUpdate value taken from
     * the delegate's device config. RomUpdate is 0 when either the delegate or its config is null.
     */
    private void toMore(){
        Intent toMore = new Intent(this, DeviceDetailActivity.class);
        toMore.putExtra("device_bean",mDeviceBean);
        toMore.putExtra("RomUpdate",deviceControlDelegate!=null?
                (deviceControlDelegate.getDeviceConfig()!=null?deviceControlDelegate.getDeviceConfig().getRomupdate() : 0) : 0);
        startActivity(toMore);
    }

    /**
     * Dispatches the clicks registered in initListener by view id. Each device setting follows the
     * same steps: change controlData, flag the changed position, redraw, then send. The plan and
     * gear entries each list three ids, so the text, the icon and the surrounding layout all act
     * the same.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.humi_contorl_activity_back:
                finish();
                break;
            case R.id.humi_contorl_activity_title_more_rela:
                toMore();
                break;
            case R.id.humi_contorl_activity_power_image:
                // Toggles based on controlData's DeviceOnoff, not on the run state's WorkState.
                // The two branches differ only in sending 1 or 0; both are flagged at the first
                // position.
                if (controlData.getDeviceOnoff() == 0){
                    Log.e(TAG, "onClick: setDeviceOnoff(1)");
                    controlData.setDeviceOnoff(1);
                    controlData.setUpdateFlag(controlData.getUpdateFlag(1,0,0,0,0,0,0,0,0));
                    updateUIFromControl();
                    send(controlData.sendJson(), new IMethodCallBack() {
                        @Override
                        public void onSucess() {
                        }
                        @Override
                        public void onFailed(Throwable e) {
                        }
                    }, false);
                }else {
                    Log.e(TAG, "onClick: setDeviceOnoff(0)");
                    controlData.setDeviceOnoff(0);
                    controlData.setUpdateFlag(controlData.getUpdateFlag(1,0,0,0,0,0,0,0,0));
                    updateUIFromControl();
                    send(controlData.sendJson(), new IMethodCallBack() {
                        @Override
                        public void onSucess() {
                        }
                        @Override
                        public void onFailed(Throwable e) {
                        }
                    }, false);
                }
                break;

            case R.id.humi_contorl_activity_timeplan_text:
            case R.id.humi_contorl_activity_timeplan_image:
            case R.id.humi_contorl_activity_timeplan:
                // Opens the plan list for this device, passing only its id under "DeviceID".
                Intent intent = new Intent(this, HumiPlanListActivity.class);
                intent.putExtra("DeviceID", mDeviceBean.getDeviceId());
                startActivity(intent);
                break;
            case R.id.humi_buzzerreminder_power:
                // 0 becomes 1 and any other value becomes 0, flagged at the fifth position.
                if (controlData.getBuzzerReminder() == 0){
                    controlData.setBuzzerReminder(1);
                }else {
                    controlData.setBuzzerReminder(0);
                }
                controlData.setUpdateFlag(controlData.getUpdateFlag(0,0,0,0,1,0,0,0,0));
                updateUIFromControl();
                send(controlData.sendJson(), new IMethodCallBack() {
                    @Override
                    public void onSucess() {
                    }
                    @Override
                    public void onFailed(Throwable e) {
                    }
                }, false);
                break;

            case R.id.humi_contorl_activity_set_40:
                // Each humidity button sets its own target, from 40 to 80 in steps of 10, and
                // flags the second position. The redraw then checks that button through the switch
                // in updateUIFromControl.
                targetHumi = 40;
                controlData.setHumiditySet(targetHumi);
                controlData.setUpdateFlag(controlData.getUpdateFlag(0,1,0,0,0,0,0,0,0));
                updateUIFromControl();
                send(controlData.sendJson(), new IMethodCallBack() {
                    @Override
                    public void onSucess() {
                    }
                    @Override
                    public void onFailed(Throwable e) {
                    }
                }, false);
                break;
            case R.id.humi_contorl_activity_set_50:
                targetHumi = 50;
                controlData.setHumiditySet(targetHumi);
                controlData.setUpdateFlag(controlData.getUpdateFlag(0,1,0,0,0,0,0,0,0));
                updateUIFromControl();
                send(controlData.sendJson(), new IMethodCallBack() {
                    @Override
                    public void onSucess() {
                    }
                    @Override
                    public void onFailed(Throwable e) {
                    }
                }, false);
                break;
            case R.id.humi_contorl_activity_set_60:
                targetHumi = 60;
                controlData.setHumiditySet(targetHumi);
                controlData.setUpdateFlag(controlData.getUpdateFlag(0,1,0,0,0,0,0,0,0));
                updateUIFromControl();
                send(controlData.sendJson(), new IMethodCallBack() {
                    @Override
                    public void onSucess() {
                    }
                    @Override
                    public void onFailed(Throwable e) {
                    }
                }, false);
                break;
            case R.id.humi_contorl_activity_set_70:
                targetHumi = 70;
                controlData.setHumiditySet(targetHumi);
                controlData.setUpdateFlag(controlData.getUpdateFlag(0,1,0,0,0,0,0,0,0));
                updateUIFromControl();
                send(controlData.sendJson(), new IMethodCallBack() {
                    @Override
                    public void onSucess() {
                    }
                    @Override
                    public void onFailed(Throwable e) {
                    }
                }, false);
                break;
            case R.id.humi_contorl_activity_set_80:
                targetHumi = 80;
                controlData.setHumiditySet(targetHumi);
                controlData.setUpdateFlag(controlData.getUpdateFlag(0,1,0,0,0,0,0,0,0));
                updateUIFromControl();
                send(controlData.sendJson(), new IMethodCallBack() {
                    @Override
                    public void onSucess() {
                    }

                    @Override
                    public void onFailed(Throwable e) {

                    }
                }, false);
                break;

            case R.id.humi_contorl_activity_windspeed_text:
            case R.id.humi_contorl_activity_windspeed_image:
            case R.id.humi_contorl_activity_windspeed:
                isToSetGears = true;
                Log.e(TAG, "onClick: isToSetGears" + isToSetGears);
                // Opens the gear picker below the gear label.
                showPopupWindowGears();
                break;

            default:
                break;
        }
    }

    /**
     * Builds a new gear popup on each call, wires its four choices, highlights the current gear
     * and shows the popup below the gear label. The three preset choices send their pair and move
     * the highlight while the popup stays open. The custom choice closes it and opens the custom
     * popup.
     */
    private void showPopupWindowGears() {
        isToSetGears = false;
        Log.e(TAG, "showPopupWindowGears: isToSetGears  " + isToSetGears);
        View view = LayoutInflater.from(this).inflate(R.layout.layout_set_gear, null);
        // The fourth argument makes the popup focusable, so it takes input while shown.
        popupWindowGear = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindowGear.setContentView(view);
        // 设置点击窗口外边窗口消失
        popupWindowGear.setOutsideTouchable(true);
        // A background drawable is set together with outside touch, because on older Android
        // versions a PopupWindow without a background does not dismiss on outside touches.
        popupWindowGear.setBackgroundDrawable(new BitmapDrawable());

        AutoLinearLayout firstGear = view.findViewById(R.id.humi_gears_first_gear_linear);
        AutoLinearLayout secondGear = view.findViewById(R.id.humi_gears_second_gear_linear);
        AutoLinearLayout thirdGear = view.findViewById(R.id.humi_gears_third_gear_linear);
        AutoLinearLayout customGears = view.findViewById(R.id.humi_gears_custom_linear);
        ImageView firstIma = view.findViewById(R.id.humi_gears_first_gear_ima);
        ImageView secondIma = view.findViewById(R.id.humi_gears_second_gear_ima);
        ImageView thirdIma = view.findViewById(R.id.humi_gears_third_gear_ima);
        ImageView customIma = view.findViewById(R.id.humi_gears_custom_ima);
        TextView firstText = view.findViewById(R.id.humi_gears_first_gear_text);
        TextView secondText = view.findViewById(R.id.humi_gears_second_gear_text);
        TextView thirdText = view.findViewById(R.id.humi_gears_third_gear_text);
        TextView customText = view.findViewById(R.id.humi_gears_custom_text);

        // Gear one sends atomize 7 and wind 50, flagging the third and ninth positions. It then
        // highlights gear one and greys the other three choices in the popup.
        firstGear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controlData.setAtomizeSet(FIRST_GEAR_ATOMIZE);
                controlData.setWindspeedSet(FIRST_GEAR_WINDSPEED);
                controlData.setUpdateFlag(controlData.getUpdateFlag(0,0,1,0,0,0,0,0,1));
                updateUIFromControl();
                send(controlData.sendJson(), new IMethodCallBack() {
                    @Override
                    public void onSucess() {
                    }

                    @Override
                    public void onFailed(Throwable e) {
                    }
                }, false);
                firstIma.setImageResource(R.mipmap.first_checked);
                firstText.setTextColor(getResources().getColor(R.color.main_color));
                secondIma.setImageResource(R.mipmap.second_normal);
                secondText.setTextColor(getResources().getColor(R.color.gears_set_text_normal));
                thirdIma.setImageResource(R.mipmap.third_normal);
                thirdText.setTextColor(getResources().getColor(R.color.gears_set_text_normal));
                customIma.setImageResource(R.mipmap.gears_custom_normal);
                customText.setTextColor(getResources().getColor(R.color.gears_set_text_normal));
            }
        });
        // Gear two sends atomize 60 and wind 100, with the same flags and highlight steps as gear
        // one.
        secondGear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controlData.setAtomizeSet(SECOND_GEAR_ATOMIZE);
                controlData.setWindspeedSet(SECOND_GEAR_WINDSPEED);
                controlData.setUpdateFlag(controlData.getUpdateFlag(0,0,1,0,0,0,0,0,1));
                updateUIFromControl();
                send(controlData.sendJson(), new IMethodCallBack() {
                    @Override
                    public void onSucess() {
                    }

                    @Override
                    public void onFailed(Throwable e) {
                    }
                }, false);
                secondIma.setImageResource(R.mipmap.second_checked);
                secondText.setTextColor(getResources().getColor(R.color.main_color));
                firstIma.setImageResource(R.mipmap.first_normal);
                firstText.setTextColor(getResources().getColor(R.color.gears_set_text_normal));
                thirdIma.setImageResource(R.mipmap.third_normal);
                thirdText.setTextColor(getResources().getColor(R.color.gears_set_text_normal));
                customIma.setImageResource(R.mipmap.gears_custom_normal);
                customText.setTextColor(getResources().getColor(R.color.gears_set_text_normal));
            }
        });
        // Gear three sends atomize 100 and wind 100, with the same flags and highlight steps as
        // gear one.
        thirdGear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controlData.setAtomizeSet(THIRD_GEAR_ATOMIZE);
                controlData.setWindspeedSet(THIRD_GEAR_WINDSPEED);
                controlData.setUpdateFlag(controlData.getUpdateFlag(0,0,1,0,0,0,0,0,1));
                updateUIFromControl();
                send(controlData.sendJson(), new IMethodCallBack() {
                    @Override
                    public void onSucess() {
                    }

                    @Override
                    public void onFailed(Throwable e) {
                    }
                }, false);
                thirdIma.setImageResource(R.mipmap.third_checked);
                thirdText.setTextColor(getResources().getColor(R.color.main_color));
                firstIma.setImageResource(R.mipmap.first_normal);
                firstText.setTextColor(getResources().getColor(R.color.gears_set_text_normal));
                secondIma.setImageResource(R.mipmap.second_normal);
                secondText.setTextColor(getResources().getColor(R.color.gears_set_text_normal));
                customIma.setImageResource(R.mipmap.gears_custom_normal);
                customText.setTextColor(getResources().getColor(R.color.gears_set_text_normal));
            }
        });
        // Custom starts from atomize 50 and wind 50. The redraw stores that pair in atomizeData
        // and windspeedData, so the custom popup opens with the atomize bar at 50 and the wind bar
        // at 0, because that bar is offset by 50.
        customGears.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controlData.setAtomizeSet(50);
                controlData.setWindspeedSet(50);
                // Both the atomize and wind speed positions are flagged, because both are set to
                // 50 above.
                controlData.setUpdateFlag(controlData.getUpdateFlag(0,0,1,0,0,0,0,0,1));
                updateUIFromControl();
                send(controlData.sendJson(), new IMethodCallBack() {
                    @Override
                    public void onSucess() {
                    }

                    @Override
                    public void onFailed(Throwable e) {
                    }
                }, false);
                // The custom popup opens before this one is dismissed. Its labels then become the
                // targets that updateUIFromControl refreshes.
                showPopupWindowCustom();
                popupWindowGear.dismiss();
                customIma.setImageResource(R.mipmap.gears_custom_checked);
                customText.setTextColor(getResources().getColor(R.color.main_color));
                firstIma.setImageResource(R.mipmap.first_normal);
                firstText.setTextColor(getResources().getColor(R.color.gears_set_text_normal));
                secondIma.setImageResource(R.mipmap.second_normal);
                secondText.setTextColor(getResources().getColor(R.color.gears_set_text_normal));
                thirdIma.setImageResource(R.mipmap.third_normal);
                thirdText.setTextColor(getResources().getColor(R.color.gears_set_text_normal));
            }
        });
        // The opening highlight comes from the values last drawn by updateUIFromControl; a pair
        // matching no preset highlights custom.
        if (atomizeData == FIRST_GEAR_ATOMIZE && windspeedData == FIRST_GEAR_WINDSPEED){
            firstIma.setImageResource(R.mipmap.first_checked);
            firstText.setTextColor(getResources().getColor(R.color.main_color));
        }else if (atomizeData == SECOND_GEAR_ATOMIZE && windspeedData == SECOND_GEAR_WINDSPEED){
            secondIma.setImageResource(R.mipmap.second_checked);
            secondText.setTextColor(getResources().getColor(R.color.main_color));
        }else if (atomizeData == THIRD_GEAR_ATOMIZE && windspeedData == THIRD_GEAR_WINDSPEED){
            thirdIma.setImageResource(R.mipmap.third_checked);
            thirdText.setTextColor(getResources().getColor(R.color.main_color));
        }else {
            customIma.setImageResource(R.mipmap.gears_custom_checked);
            customText.setTextColor(getResources().getColor(R.color.main_color));
        }
        // Anchored so the popup drops down below the gear label.
        popupWindowGear.showAsDropDown(stallText);
    }

    /**
     * Builds a new custom popup on each call, with two seek bars. The atomize bar maps one to one
     * to AtomizeSet. The wind bar is offset by 50, so a stored wind value of 80 puts the bar at
     * 30, and releasing at 30 sends 80 again. Each release sends only its own field, flagged at
     * the third or the ninth position.
     */
    private void showPopupWindowCustom() {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_gears_custom, null);
        popupWindowCustom = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindowCustom.setContentView(view);
        // 设置点击窗口外边窗口消失
        popupWindowCustom.setOutsideTouchable(true);
        popupWindowCustom.setBackgroundDrawable(new BitmapDrawable());

        SeekBar atomizeSeekbar = view.findViewById(R.id.layout_gears_custom_atomize_seekbar);
        SeekBar windspeedSeekbar = view.findViewById(R.id.layout_gears_custom_windspeed_seekbar);
        atomizeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {


            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                atomizeSeekbar.setProgress(seekBar.getProgress());
                controlData.setAtomizeSet(seekBar.getProgress());
                // Only the third position is flagged, since only AtomizeSet changes on this
                // release.
                controlData.setUpdateFlag(controlData.getUpdateFlag(0,0,1,0,0,0,0,0,0));
                updateUIFromControl();
                send(controlData.sendJson(), new IMethodCallBack() {
                    @Override
                    public void onSucess() {
                    }

                    @Override
                    public void onFailed(Throwable e) {
                    }
                }, false);
            }
        });

        windspeedSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {


            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                windspeedSeekbar.setProgress(seekBar.getProgress());
                // 风速进度条从 0 开始，实际风速从 50 开始
                controlData.setWindspeedSet(seekBar.getProgress() + 50);
                controlData.setUpdateFlag(controlData.getUpdateFlag(0,0,0,0,0,0,0,0,1));
                updateUIFromControl();
                send(controlData.sendJson(), new IMethodCallBack() {
                    @Override
                    public void onSucess() {
                    }

                    @Override
                    public void onFailed(Throwable e) {
                    }
                }, false);
            }
        });

        atomizeText = view.findViewById(R.id.layout_gears_custom_atomize_text);
        windspeedText = view.findViewById(R.id.layout_gears_custom_windspeed_text);
        Log.e(TAG, "showPopupWindowCustom: ");
        // Setting the bars here sends nothing, since sending is tied to onStopTrackingTouch, which
        // only a user drag triggers.
        atomizeSeekbar.setProgress(atomizeData);
        windspeedSeekbar.setProgress(windspeedData - 50);
        atomizeText.setText(atomizeData + "");
        windspeedText.setText(windspeedData + "");
        View rootView = LayoutInflater.from(this).inflate(R.layout.activity_main, null);
        // Gravity.BOTTOM with zero offsets places the popup along the bottom of the screen.
        popupWindowCustom.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Binds every view field from the layout. initData calls it before initListener and
     * initDelegate, which both use these fields.
     */
    private void initView(){
        sensorState = findViewById(R.id.humi_contorl_activity_sensor_state);
        back = findViewById(R.id.humi_contorl_activity_back);
        powerIma = findViewById(R.id.humi_contorl_activity_power_image);
        stallIma = findViewById(R.id.humi_contorl_activity_windspeed_image);
        timePlanIma = findViewById(R.id.humi_contorl_activity_timeplan_image);
        humidityText = findViewById(R.id.humi_current_humi);
        setMore = findViewById(R.id.humi_contorl_activity_title_more);

        stallText = findViewById(R.id.humi_contorl_activity_windspeed_text);
        timePlanText = findViewById(R.id.humi_contorl_activity_timeplan_text);
        currTemp = findViewById(R.id.humi_contorl_activity_temp);

        fortyPercent = findViewById(R.id.humi_contorl_activity_set_40);
        fiftyPercent = findViewById(R.id.humi_contorl_activity_set_50);
        sixtyPercent = findViewById(R.id.humi_contorl_activity_set_60);
        seventyPercent = findViewById(R.id.humi_contorl_activity_set_70);
        eightyPercent = findViewById(R.id.humi_contorl_activity_set_80);
        lightSeekBarProgress = findViewById(R.id.humi_light_seekbar_progress);
        buzzerreminder = findViewById(R.id.humi_buzzerreminder_ima);
        buzzerreminderSelect = findViewById(R.id.humi_buzzerreminder_power);
        lightBrightness  = findViewById(R.id.humi_light_seekbar);

        redSeekBarProgress = findViewById(R.id.humi_red_light_seekbar_progress);
        redBrightness  = findViewById(R.id.humi_red_light_seekbar);
        workState = findViewById(R.id.humi_work_state);
        titleText = findViewById(R.id.humi_title_text);
        setHumi = findViewById(R.id.humi_set_humi);
        myScrollView  = findViewById(R.id.humi_scrollview);

        ring = findViewById(R.id.humi_ring_relative);
        outerRing = findViewById(R.id.humi_outer_ring);
        middleRing = findViewById(R.id.humi_middle_ring);

        windSpeedRe  = findViewById(R.id.humi_contorl_activity_windspeed);
        planRe  = findViewById(R.id.humi_contorl_activity_timeplan);
        toMreRela = findViewById(R.id.humi_contorl_activity_title_more_rela);

    }


}
