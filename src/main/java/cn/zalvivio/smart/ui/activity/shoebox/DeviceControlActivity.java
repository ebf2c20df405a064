/*
 * Shows one device passed in the intent, mirrors its live state on screen, and sends control
 * commands to it as JSON through a DeviceControlDelegate. The delegate's config and run callbacks
 * turn incoming JSON into mDeviceControlBean and mDeviceRunBean, which then drive
 * updateUIFromControl and updateUIFromRun. Online and network events arrive through RxManage and
 * are applied by a Handler after 1.5 seconds. User actions (start/stop, the work-mode slider,
 * light, drying temperature, child lock) edit the shared mDeviceControlBean, mark changed slots in
 * an update flag, and call send, while mPressedTime and mCommandTime hold back incoming data so a
 * fresh local change is not overwritten at once. A customize popup edits an 8x24 schedule grid
 * that is saved to and reloaded from the server, and a "more" popup opens other screens based on
 * product id and a firmware check.
 */
package cn.zalvivio.smart.ui.activity.shoebox;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import cn.zalvivio.smart.R;
import cn.zalvivio.smart.adapter.DeviceModeAdapter;
import cn.zalvivio.smart.adapter.DeviceTimeAdapter;
import cn.zalvivio.smart.api.DeviceApi;
import cn.zalvivio.smart.impl.IMethodCallBack;
import cn.zalvivio.smart.impl.OnUpdataCallBack;
import cn.zalvivio.smart.impl.OnUpdateInViewImpl;
import cn.zalvivio.smart.model.DeviceLocationInfoBean;
import cn.zalvivio.smart.model.shoebox.DeviceConfigDaysBean;
import cn.zalvivio.smart.model.shoebox.DeviceConfigWeeksBean;
import cn.zalvivio.smart.model.shoebox.DeviceControlBean;
import cn.zalvivio.smart.model.shoebox.DeviceCustomConfigBean;
import cn.zalvivio.smart.model.shoebox.DeviceRunBean;
import cn.zalvivio.smart.ui.activity.BaseActivity;
import cn.zalvivio.smart.ui.activity.DeviceDetailActivity;
import cn.zalvivio.smart.ui.widget.ArcProgress;
import cn.zalvivio.smart.ui.widget.BubblePopupWindow;
import cn.zalvivio.smart.ui.widget.CustomSeekBar;

import com.google.gson.reflect.TypeToken;
import com.calsalio.basic.base.RxManage;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.basic.utils.DensityUtils;
import com.calsalio.basic.utils.GsonUtil;
import com.calsalio.basic.utils.ScreenUtils;
import com.calsalio.device.logic.control.DeviceControlDelegate;
import com.calsalio.device.logic.control.callback.ICtrlCallback;
import com.calsalio.device.logic.detail.DetailApi;
import com.calsalio.device.logic.detail.bean.FirmwareUpdateBean;
import com.calsalio.log.Logc;
import com.calsalio.ui.sdk.BaseAbstractDialog;
import com.calsalio.ui.sdk.CommonDialog;
import com.calsalio.ui.sdk.CommonToast;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class DeviceControlActivity extends BaseActivity
{
    /**
     * One second in milliseconds. It is the unit for INTERVAL, for the 13-second window in
     * onUpdateRun, and for the one-second blink period of mGlintRunnable.
     */
    private static final int TIME = 1000;
    
    /**
     * 10 000 ms. updateUIFromControl and updateUIFromRun do nothing until this much time has
     * passed since mPressedTime, so a local reset is not undone by the next device report.
     */
    private static final int INTERVAL = 10 * TIME;

    /**
     * The only message code handled by handler. Its obj is compared with Integer 1: a value of 1
     * means online, and any other value means offline.
     */
    private static final int MSG_ONLINE_STATUS = 1;

    @Bind(R.id.tv_progress_value)
    TextView mTvProgressValue;

    @Bind(R.id.tv_cur_temp)
    TextView mTvCurTemp;

    @Bind(R.id.tv_work_status)
    TextView mTvWorkStatus;

    @Bind(R.id.tv_percent)
    TextView mTvPercent;

    @Bind(R.id.progress_device)
    ArcProgress mProgressDevice;

    @Bind(R.id.gv_mode)
    GridView mGvMode;

    @Bind(R.id.skb_work_mode)
    CustomSeekBar mSkbWorkMode;

    @Bind(R.id.iv_start_stop)
    ImageView mIvStartStop;

    @Bind(R.id.iv_setting)
    ImageView mIvSetting;

    @Bind(R.id.iv_customize)
    ImageView mIvCustomize;

    @Bind(R.id.tv_device_location)
    TextView mTvDeviceLocation;

    private SeekBar mSkbLight;

    private CustomSeekBar mSkbDryingMode;
    
    private ImageView mChildLock;

    private LayoutInflater mInflater;

    private BubblePopupWindow mSettingWindow;

    private BubblePopupWindow mCustomizeWindow;

    private PopupWindow popupWindowMore;

    private DeviceModeAdapter mDeviceModeAdapter;

    private DeviceModeAdapter mRadioModeAdapter;

    private DeviceTimeAdapter mDeviceTimeAdapter;

    private DeviceBean mDeviceBean;

    private DeviceControlBean mDeviceControlBean;

    private DeviceRunBean mDeviceRunBean;

    private DeviceCustomConfigBean mCustomConfigBean = new DeviceCustomConfigBean();

    private DeviceControlDelegate deviceControlDelegate;

    /**
     * Starts false. It is set from handler messages and also turns true on the first run report in
     * onUpdateRun. Most user actions check it first.
     */
    private boolean mIsOnLine = false; //设备在线

    /**
     * The last value from the "network_available" event. While it is 2, initDataView leaves the
     * network-not-available status text alone.
     */
    private int mNetAvailable = 0;

    /**
     * The row of mPeriodSets that the time grid edits: 0 in daily loop mode, and 1..7 for the
     * weekday radio buttons.
     */
    private int mWeekIndex = 0;

    /**
     * The current step of mSkbWorkMode. It starts at 2, the step where functions are picked one by
     * one from the grid. startMode turns it into a device work mode and updateNodeFromData turns a
     * work mode back into a step.
     */
    private int mWorkModeIndex = 2;

    /**
     * Index into the drying temperatures {30, 40, 50} used by sendDryingMode.
     */
    private int mDryingModeIndex = 0;

    private int mchildLockIndex = 0;
    
    /**
     * 0 selects a daily schedule held in row 0. 1 selects a weekly schedule in rows 1..7.
     * saveCustomizeData sends the value plus one.
     */
    private int mLoopModeIndex = 0;

    /**
     * The five function toggles of the main grid. The same array is given to mDeviceModeAdapter,
     * so writes here show up after notifyDataSetChanged. Indexes 0..4 are deodorant, sterilize,
     * air dry, hot dry and incense, in the same order startMode and the blink runnable use.
     */
    private boolean mCheckModeSelects[] = new boolean[]{false, false, false, false, false};

    /**
     * Single-choice selection for the customize grid, shared with mRadioModeAdapter. onClick
     * resets it so only index 0 is selected each time the customize window opens.
     */
    private boolean mRadioModeSelects[] = new boolean[]{true, false, false, false, false};

    /**
     * Schedule grid: row 0 is the daily plan and rows 1..7 are weekdays. Columns 0..22 hold hours
     * 1..23 and column 23 holds hour 0. A cell value of 0 means nothing is planned; any other
     * value is the chosen radio mode index.
     */
    private int[][] mPeriodSets = new int[8][24];

    /**
     * Time of the last local reset made while the device was running. send, startMode and
     * stopCurrentMode set it to 0 so incoming updates apply again.
     */
    private long mPressedTime = 0;

    /**
     * Set when a send succeeds and when a new work mode is applied. onUpdateRun drops run reports
     * for 13 seconds after it.
     */
    private long mCommandTime = 0;

    /**
     * True once the blink runnable has been started for the current run, so updateUIFromRun does
     * not restart it on every report.
     */
    private boolean mIsRunning = false;

    private boolean mIsControlRunning = false;

    /**
     * The current function from the previous run report. The blink runnable uses it to restore the
     * cell of a function that has just finished.
     */
    private int mLastFunction = 0;

    /**
     * The work mode last applied by updateUIFromControl. Setting it to 0 makes the next config
     * report count as a mode change, which re-applies the full state.
     */
    private int mLastWorkMode = 0;

    /**
     * Cleared by the first grid tap while the device runs, so the old selection is wiped only
     * once. It is set back to true whenever a gated update gets through.
     */
    private boolean mIsFirst = true;

    private String oldVersion;
    private String newVresion;
    private FirmwareUpdateBean firewareUpdateBean;

    /**
     * True when the firmware check reports no newer version. For product id 2347 the extra screens
     * in the "more" popup require it.
     */
    private boolean mIsNewVersion;

    /**
     * Puts the DeviceBean in as a serializable extra under "device_bean", the key initData reads
     * back.
     */
    public static void startDeviceControlActivity(Context context, DeviceBean bean)
    {
        Intent intent = new Intent(context, DeviceControlActivity.class);
        intent.putExtra("device_bean", bean);
        context.startActivity(intent);
    }

    @Override
    protected View initView(LayoutInflater inflater)
    {
        return inflater.inflate(R.layout.activity_device_control, null);
    }
    @Bind(R.id.shoe_contorl_activity_title_more)
    ImageView moreIma;
    @Bind(R.id.shoe_contorl_activity_title_more_rela)
    AutoRelativeLayout toMoreRela;
    @Bind(R.id.shoe_contorl_activity_back_rela)
    AutoRelativeLayout back;
    @Bind(R.id.shoe_title_text)
    TextView tiyleName;
    @Override
    protected void initData()
    {
        super.initData();

        // With resize mode, the window shrinks when the soft keyboard opens instead of being
        // covered by it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // The bean from the intent. initRxMange, checkFirewareVerion and the API calls read its
        // fields.
        mDeviceBean = (DeviceBean) getIntent().getSerializableExtra("device_bean");
        mTitleView.setVisibility(View.GONE);
        if(mDeviceBean != null)
        {
            tiyleName.setText(mDeviceBean.getDeviceName());
        }
        // Long-pressing the title asks the user to confirm and then starts slider step 5. Nothing
        // happens when the run state is unknown or the device already reports work mode 5, and an
        // offline device only gets a toast.
        tiyleName.setOnLongClickListener(new android.view.View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(mIsOnLine)
                {
                    if (mDeviceRunBean == null || mDeviceRunBean.getCurrentWorkMode() == 5)
                    {
                        // Returning false leaves the long press unconsumed, so the view keeps
                        // handling it normally.
                        return false;
                    }


                    CommonDialog commonDialog = new CommonDialog(mContext);
                    commonDialog.setDialogType(CommonDialog.DialogType.OnlyMes);
                    commonDialog.setConfirmText(getString(R.string.sure));
                    commonDialog.setCancleText(getString(R.string.cancel));
                    commonDialog.setMessage(getString(R.string.manual_mode_tips));
                    commonDialog.setMessageGravity(Gravity.CENTER_HORIZONTAL);

                    commonDialog.setCommonDialogCallBack(new BaseAbstractDialog.CommonDialogCallBack() {
                        @Override
                        public void onConfirmClick(String... string) {
                            // The slider is moved to step 5 first, then selections and the view
                            // are reset, and then startMode builds its command from
                            // mWorkModeIndex.
                            mSkbWorkMode.setCurrentIndex(5);
                            mIvStartStop.setSelected(mIsOnLine);
                            initCheckMode();
                            initDataView(true);
                            startMode();
                        }

                        @Override
                        public void onCancelClick() {

                        }
                    });

                    commonDialog.show();

                }else {
                    CommonToast.showToast(DeviceControlActivity.this,getString(R.string.offline));
                }

                return false;
            }
        });
        toMoreRela.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMorePopupwindow();
            }
        });
        back.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String curTempFormat = getString(R.string.cur_temp);
        // Shows 0 until run data arrives and updateUIFromStatus writes the real temperature.
        mTvCurTemp.setText(String.format(curTempFormat,0));

        mInflater = LayoutInflater.from(this);

        mSettingWindow = new BubblePopupWindow(this);

        mCustomizeWindow = new BubblePopupWindow(this);

        // The arc calls this while it draws its centre, so the number label always matches the
        // drawn progress.
        mProgressDevice.setOnCenterDraw((canvas, rectF, radio, innerCircleBitmapDrawable, outsideCircleBitmapDrawable, progress) ->
        {
            mTvProgressValue.setText(String.valueOf(progress));
        });

        // Views and popups are built before the delegate and the event registrations, because
        // their callbacks write to these views.
        initPageView();

        initSettingView();

        initCustomizeView();

        initDelegate();

        initRxMange();

        // Checks the firmware once here and again in every onResume.
        checkFirewareVerion();
    }

    /**
     * Opens the detail screen with the same bean. RomUpdate is taken from the delegate's config
     * and falls back to 0 when there is no delegate or no config yet.
     */
    private void toMore() {
        Intent intent = new Intent(DeviceControlActivity.this,DeviceDetailActivity.class);
        intent.putExtra("device_bean",mDeviceBean);
        if (deviceControlDelegate != null) {
            intent.putExtra("RomUpdate", deviceControlDelegate.getDeviceConfig()==null?0:deviceControlDelegate.getDeviceConfig().getRomupdate());
        }else {
            intent.putExtra("RomUpdate",0);
        }
        startActivity(intent);
    }


    /**
     * 1.初始化本页面视图
     */
    private void initPageView()
    {
        String[] areaList = getResources().getStringArray(R.array.work_mode_arr);

        // Labels come from the work_mode_arr resource, and step 2 is selected at first.
        mSkbWorkMode.initData(areaList, mWorkModeIndex);

        // The start/stop button's tag records which icon it shows. onClick reads it to choose
        // between start and stop.
        mIvStartStop.setTag(R.mipmap.ic_start);

        mSkbWorkMode.setStepChangedListener((int currentIndex, boolean nodeChange) ->
        {
            initPageViewListener(currentIndex, nodeChange);
        });

        // Dragging stays off until the device is online. The handler and the first run report turn
        // it on, and the text is shown if the user tries to drag before then.
        mSkbWorkMode.setCanDrag(false, getString(R.string.device_offline_tips));

        mDeviceModeAdapter = new DeviceModeAdapter(this, mCheckModeSelects, false);

        // Each column is as wide as one mode item measured at its natural size.
        mGvMode.setColumnWidth(getMeasuredWidth());

        mGvMode.setAdapter(mDeviceModeAdapter);

        mGvMode.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) ->
        {
            if (!mIsOnLine) {
                CommonToast.showToast(mContext, getString(R.string.device_offline_tips));
                return;
            }

            // The last grid cell never toggles here. Its state is set only from device data.
            if (position != mCheckModeSelects.length - 1)
            {
                // While the device reports work mode 3 or 5, the user must stop it before changing
                // functions.
                if (checkHighGradeMode()) {
                    CommonToast.showToast(this, getString(R.string.stop_after_choose_tips));
                    return;
                }

                mSkbWorkMode.setCurrentIndex(2);

                // If the device is running, the first tap clears the running selection so the user
                // builds a new one. initDataView also stamps mPressedTime, which holds off device
                // updates for 10 seconds.
                if (checkDeviceStatus())
                {
                    if (mIsFirst){
                        mIsFirst = false;
                        initCheckMode();
                    }
                    initDataView(false);
                }

                // Toggles the tapped function. The adapter shows the change because it holds this
                // same array.
                mCheckModeSelects[position] = !mCheckModeSelects[position];

                mDeviceModeAdapter.notifyDataSetChanged();

                // The button is enabled only when online and either on step 2 with at least one
                // function chosen, or on any other step. && binds tighter than ||, so on step 2
                // with nothing chosen the result is false.
                mIvStartStop.setSelected(!mIsOnLine ? false : mWorkModeIndex == 2 && mDeviceModeAdapter.getFirstSelectedIndex() > 0 || mWorkModeIndex != 2);
            }
        });
    }

    /**
     * 2.初始化本页面监听
     *
     * @param currentIndex
     * @param nodeChange
     */
    private void initPageViewListener(int currentIndex, boolean nodeChange) {
        // Keeps the field in step with the slider on every change, not only when a node is
        // reached.
        mWorkModeIndex = currentIndex;

        mIvStartStop.setSelected(mIsOnLine && (mWorkModeIndex == 2 && (mDeviceModeAdapter.getFirstSelectedIndex() > 0) || mWorkModeIndex != 2));

        if (nodeChange) {
            // Step 1 runs the user's schedule, so it needs a saved days or weeks plan. Without one
            // the slider goes back to its previous step.
            if (mWorkModeIndex == 1 && mCustomConfigBean.getDays() == null && mCustomConfigBean.getWeeks() == null) {
                CommonToast.showToast(this, getString(R.string.set_customize_tips));

                mSkbWorkMode.setLastIndex();

                return;
            }

            // Clears the function grid and resets the view with isOpen true, so the slider stays
            // on the new step.
            initCheckMode();

            initDataView(true);

            // Every step except 2 starts at once. Step 2 waits for the user to pick functions and
            // press start.
            if (mWorkModeIndex != 2) {
                startMode();
            }
        }
    }

    /**
     * 2.1 初始化模式
     */
    private void initCheckMode() {
        // Clears the shared array in place, because the adapter holds this array and would not see
        // a new one.
        for (int i=0; i < mCheckModeSelects.length; i++) {
            mCheckModeSelects[i] = false;
        }
        mDeviceModeAdapter.notifyDataSetChanged();
    }

    /**
     * 2.2 初始化页面视图
     *
     * @param isOpen 当前是否在开启模式
     */
    private void initDataView(boolean isOpen)
    {
        // The stamp is taken only while the device is running, so the next 10 seconds of
        // running-state reports do not undo this reset.
        if (checkDeviceStatus()) mPressedTime = System.currentTimeMillis();

        // While the network is marked unavailable (2), that status text stays in place.
        if (mNetAvailable != 2)
        {
            if (mIsOnLine)
            {
                mTvWorkStatus.setText(getString(R.string.work_status_one));
            }
            else
            {
                mTvWorkStatus.setText(getString(R.string.offline));
            }
        }

        updateUIFromStatus(false);

        mProgressDevice.setProgress(0);
        
        // With isOpen false the slider returns to step 2. Callers that have just chosen a step
        // pass true to keep it.
        if (!isOpen) 
        {
            mSkbWorkMode.setCurrentIndex(2);
        }

        // Forces the next config report to count as a work-mode change, so its full state is
        // applied again.
        mLastWorkMode = 0;

        // Stops the blinking of the running function's cell.
        mGlintHandler.removeCallbacks(mGlintRunnable);

        mIsRunning = false;

        mIvStartStop.setImageResource(R.drawable.ic_start_selector);
        mIvStartStop.setTag(R.mipmap.ic_start);

        if (null != mDeviceModeAdapter) mIvStartStop.setSelected(mIsOnLine ? (mWorkModeIndex == 2 && mDeviceModeAdapter.getFirstSelectedIndex() > 0 || mWorkModeIndex != 2) : false);
    }
    
    /**
     * 3.初始化设置视图
     */
    private void initSettingView()
    {
        // The settings popup holds the light slider, the drying-temperature slider and the
        // child-lock switch. Its views are kept in fields so device updates can set them.
        View view = mInflater.inflate(R.layout.popup_mode_setting, null);

        mSkbLight = (SeekBar) view.findViewById(R.id.skb_light);

        mSkbDryingMode = (CustomSeekBar) view.findViewById(R.id.skb_drying_mode);
        mChildLock = (ImageView)view.findViewById(R.id.child_lock_ima);

        mSkbLight.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                // Brightness is sent only when the finger lifts, which gives one command per drag
                // instead of one per step.
                sendChangeLight(seekBar.getProgress() );
            }
        });

        String[] arrays = getResources().getStringArray(R.array.drying_mode_arr);

        mSkbDryingMode.initData(arrays, mDryingModeIndex);

        // The index is tracked on every move, but a command is sent only when nodeChange is true.
        mSkbDryingMode.setStepChangedListener((currentIndex, nodeChange) ->
        {
            mDryingModeIndex = currentIndex;

            if (nodeChange)
            {
                sendDryingMode(mDryingModeIndex);
            }
        });

        mChildLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setChildLockState();
            }
        });


        mSettingWindow.setBubbleView(view);

        // Clears the settings icon's selected state however the popup is closed.
        mSettingWindow.setOnDismissListener(() -> mIvSetting.setSelected(false));
    }

    /**
     * Flips the child-lock bit and sends the bean. The icon changes only after the device
     * confirms, and on failure the bit is flipped back.
     */
    private void setChildLockState() {
        if (null == mDeviceControlBean) return;
        // This is the same object as mDeviceControlBean, not a copy. The lock bit is changed on
        // the field before the send and is flipped back if the send fails. The copy back in
        // onSucess writes the object onto itself.
        DeviceControlBean deviceControlBean = mDeviceControlBean;
        // Thirteen change slots passed to getUpdateFlagDatas. Only slot 11, the slot the lock uses
        // here, is marked, so only the lock counts as changed.
        int[] updateDatas = new int[]{0,0,0,0,0,0,0,0,0,0,0,0,0};
        updateDatas[11] = 1;
        // 位0为童锁开关
        if ((deviceControlBean.getCleanStatisticalInfo() & 1) ==0){
            deviceControlBean.setCleanStatisticalInfo(deviceControlBean.getCleanStatisticalInfo()|1);
        }else {
            // Clears bit 0 with mask 0xFE. For example, 0x03 becomes 0x02.
            deviceControlBean.setCleanStatisticalInfo(deviceControlBean.getCleanStatisticalInfo()&0xFE);
        }
        deviceControlBean.setUpdateFlag(deviceControlBean.getUpdateFlagDatas(updateDatas));
        send(GsonUtil.getInstance().toJson(deviceControlBean), new IMethodCallBack() {
            @Override
            public void onSucess() {
                mDeviceControlBean.setCleanStatisticalInfo(deviceControlBean.getCleanStatisticalInfo());
                // The icon follows bit 0: turn_on when it is set, turn_off when it is clear.
                if ((mDeviceControlBean.getCleanStatisticalInfo() & 1) == 0) {
                    mChildLock.setImageResource(R.mipmap.turn_off);
                } else {
                    mChildLock.setImageResource(R.mipmap.turn_on);
                }
            }

            @Override
            public void onFailed(Throwable error) {
                // XOR with 1 undoes the flip made before the send, which puts back the lock state
                // shown by the icon.
                deviceControlBean.setCleanStatisticalInfo(deviceControlBean.getCleanStatisticalInfo() ^ 1);
            }
        },true);
    }
    

    /**
     * 4.初始化自定义视图
     */
    private void initCustomizeView()
    {
        // Builds the schedule editor: a loop-mode slider, a single-choice mode grid, weekday
        // radios with marker images, and a 24-cell hour grid backed by mPeriodSets.
        View view = mInflater.inflate(R.layout.popup_mode_customize, null);

        TextView tvSure = (TextView) view.findViewById(R.id.tv_sure);

        CustomSeekBar skbLoopMode = (CustomSeekBar) view.findViewById(R.id.skb_loop_mode);

        GridView gvMode = (GridView) view.findViewById(R.id.gv_device_mode);

        gvMode.setColumnWidth(getMeasuredWidth());

        RadioGroup rdgWeek = (RadioGroup) view.findViewById(R.id.rdg_week);
        AutoLinearLayout rdgWeekLinearLayout = (AutoLinearLayout)view.findViewById(R.id.rdg_week_linear_layout);

        GridView gvTime = (GridView) view.findViewById(R.id.gv_time);

        ImageView monImage = (ImageView) view.findViewById(R.id.mon_image);

        ImageView tueImage = (ImageView) view.findViewById(R.id.tue_image);

        ImageView wedImage = (ImageView) view.findViewById(R.id.wed_image);

        ImageView thuImage = (ImageView) view.findViewById(R.id.thu_image);

        ImageView friImage = (ImageView) view.findViewById(R.id.fri_image);

        ImageView satImage = (ImageView) view.findViewById(R.id.sat_image);

        ImageView sunImage = (ImageView) view.findViewById(R.id.sun_image);



        // The adapter is handed mPeriodSets and the current row. setIndex changes the row later,
        // and notifyDataSetChanged shows edits made to the array.
        mDeviceTimeAdapter = new DeviceTimeAdapter(this, mPeriodSets, mWeekIndex);

        tvSure.setOnClickListener(v -> {saveCustomizeData();});

        String[] arrays = getResources().getStringArray(R.array.cycle_mode_arr);

        skbLoopMode.initData(arrays, mLoopModeIndex);

        skbLoopMode.setStepChangedListener((currentIndex, nodeChange) ->
        {
            mLoopModeIndex = currentIndex;
            if (nodeChange)
            {
                // The week row appears or disappears here, which changes the popup's height, so
                // the window is placed again above the customize icon.
                int[] points = new int[2];
                mIvCustomize.getLocationOnScreen(points);
                // Daily mode edits row 0. Weekly mode starts on row 1, the row of the first radio.
                if (mLoopModeIndex == 0) {
                    rdgWeek.setVisibility(View.GONE);
                    rdgWeekLinearLayout.setVisibility(View.GONE);
                    mWeekIndex = 0;
                }else {
                    rdgWeek.setVisibility(View.VISIBLE);
                    rdgWeekLinearLayout.setVisibility(View.VISIBLE);
                    mWeekIndex = 1;
                }

                // Places the popup's top 14dp above the icon, but never above the status bar. For
                // example, icon top 1800, popup height 900 and 14dp at 42px give y = 858.
                int y = points[1] - mCustomizeWindow.getMeasureHeight() - DensityUtils.dp2px(this, 14);
                int status = ScreenUtils.getStatusBarHeight(this);
                mCustomizeWindow.update(0, Math.max(y, status),
                        mCustomizeWindow.getWidth(), mCustomizeWindow.getMeasureHeight());

                mDeviceTimeAdapter.setIndex(mWeekIndex);

                mDeviceTimeAdapter.notifyDataSetChanged();
            }
        });

        mRadioModeAdapter = new DeviceModeAdapter(this, mRadioModeSelects, true);

        gvMode.setAdapter(mRadioModeAdapter);

        gvMode.setOnItemClickListener((AdapterView<?> parent, View view1, int position, long id) ->
        {
            // The last cell cannot be picked. setRadioIndex keeps only one mode selected.
            if (position != mRadioModeSelects.length - 1)
            {
                mRadioModeAdapter.setRadioIndex(position);
            }
        });

        rdgWeek.setOnCheckedChangeListener((RadioGroup group, int checkedId) ->
        {
            // Each radio selects rows 1..7 in order. setWeekImage fills the marker of its first
            // argument and empties the other six, so only the order of the first argument matters.
            switch(checkedId)
            {
                case R.id.rdo_one:
                    mWeekIndex = 1;

                    setWeekImage(monImage, tueImage, wedImage, thuImage, friImage, satImage, sunImage);
                    break;

                case R.id.rdo_two:
                    mWeekIndex = 2;

                    setWeekImage(tueImage, monImage, wedImage, thuImage, friImage, satImage, sunImage);

                    break;

                case R.id.rdo_three:
                    mWeekIndex = 3;

                    setWeekImage(wedImage, tueImage, monImage, thuImage, friImage, satImage, sunImage);

                    break;

                case R.id.rdo_four:
                    mWeekIndex = 4;

                    setWeekImage(thuImage, wedImage, tueImage, monImage, friImage, satImage, sunImage);

                    break;

                case R.id.rdo_five:
                    mWeekIndex = 5;

                    setWeekImage(friImage, thuImage, wedImage, tueImage, monImage, satImage, sunImage);

                    break;

                case R.id.rdo_six:
                    mWeekIndex = 6;

                    setWeekImage(satImage, friImage, thuImage, wedImage, tueImage, monImage, sunImage);

                    break;

                case R.id.rdo_seven:
                    mWeekIndex = 7;

                    setWeekImage(sunImage, satImage, friImage, thuImage, wedImage, tueImage, monImage);

                    break;
            }

            mDeviceTimeAdapter.setIndex(mWeekIndex);

            mDeviceTimeAdapter.notifyDataSetChanged();
        });

        gvTime.setAdapter(mDeviceTimeAdapter);

        gvTime.setOnItemClickListener((AdapterView<?> parent, View view2, int position, long id) ->
        {
            // Hour cells change only when a mode other than index 0 is selected. Tapping a cell
            // that already holds that mode clears it to 0, and otherwise the cell takes the mode.
            // For example, with mode 2 selected, 0 becomes 2 and a second tap makes it 0 again.
            if (mRadioModeAdapter.getFirstSelectedIndex() > 0)
            {
                if (mPeriodSets[mWeekIndex][position] == mRadioModeAdapter.getFirstSelectedIndex())
                {
                    mPeriodSets[mWeekIndex][position] = 0;
                }
                else
                {
                    mPeriodSets[mWeekIndex][position] = mRadioModeAdapter.getFirstSelectedIndex();
                }

                mDeviceTimeAdapter.notifyDataSetChanged();
            }
        });

        mCustomizeWindow.setBubbleView(view);

        mCustomizeWindow.setOnDismissListener(() -> mIvCustomize.setSelected(false));
    }

    /**
     * Marks the first image as the selected day and clears the other six.
     */
    private void setWeekImage(ImageView imageView1, ImageView imageView2,
                              ImageView imageView3, ImageView imageView4,
                              ImageView imageView5, ImageView imageView6,
                              ImageView imageView7)
    {
        imageView1.setImageResource(R.mipmap.circle_have);

        imageView2.setImageResource(R.mipmap.circle_nothing);
        imageView3.setImageResource(R.mipmap.circle_nothing);
        imageView4.setImageResource(R.mipmap.circle_nothing);
        imageView5.setImageResource(R.mipmap.circle_nothing);
        imageView6.setImageResource(R.mipmap.circle_nothing);
        imageView7.setImageResource(R.mipmap.circle_nothing);
    }

    /**
     * 子view测量自己的宽度
     * @return
     */
    public int getMeasuredWidth() {

        // Passing 0 for both specs is MeasureSpec UNSPECIFIED with size 0, so the item reports its
        // natural width.
        View itemView = mInflater.inflate(R.layout.item_device_mode,null);
        itemView.measure(0, 0);
        return itemView.getMeasuredWidth();
    }

    /**
     * 5.初始化消息监听
     */
    private void initRxMange()
    {
        // A stored status of 2 is passed on as 2 and any other status as 1. The handler treats
        // only 1 as online.
        int onLineState = (mDeviceBean.getOnlineStatus() != 2 ? 1 : 2);

        Message msg = Message.obtain();
        msg.what = MSG_ONLINE_STATUS;
        msg.obj = onLineState;
        // The first status is applied 1.5 seconds after start. Later events are delayed the same
        // way, so they are applied in the order they arrive.
        handler.sendMessageDelayed(msg,1500);
        RxManage.getInstance().register("online_status", (Object obj) ->
        {
            Message onlineMsg = Message.obtain();
            onlineMsg.what = MSG_ONLINE_STATUS;
            onlineMsg.obj = obj;
            handler.sendMessageDelayed(onlineMsg,1500);

        });

        RxManage.getInstance().register("network_available", (Object dataObj) ->
        {
            // The cast needs an Integer payload. The same value is then sent as an online-status
            // message, so a network value of 1 counts as online and any other value as offline.
            mNetAvailable = (int) dataObj;

            if (mNetAvailable == 2)
            {
                mTvWorkStatus.setText(getString(R.string.network_not_available));
            }

            Message networkMsg = Message.obtain();
            networkMsg.what = MSG_ONLINE_STATUS;
            networkMsg.obj = dataObj;
            handler.sendMessageDelayed(networkMsg,1500);
        });

        RxManage.getInstance().register("device_update", (Object dataObj) ->
        {
            // Copies only name and room into the held bean, so the title and the detail screen
            // opened by toMore show the renamed device.
            mDeviceBean.setDeviceName(((DeviceBean)dataObj).getDeviceName());
            mDeviceBean.setRoomId(((DeviceBean)dataObj).getRoomId());
            mDeviceBean.setRoomName(((DeviceBean)dataObj).getRoomName());
            tiyleName.setText(mDeviceBean.getDeviceName());

        });
    }

    @OnClick({R.id.iv_setting, R.id.iv_customize, R.id.iv_start_stop})
    @Override
    public void onClick(View view)
    {
        // Offline devices get only a toast. While the slider is on step 5, only start/stop
        // responds.
        if (!mIsOnLine) {
            CommonToast.showToast(mContext, getString(R.string.device_offline_tips));
            return;
        }

        if (mWorkModeIndex == 5 && view.getId() != R.id.iv_start_stop) return;

        switch (view.getId())
        {
            case R.id.iv_setting:
                // Selected reflects the popup being open. show is expected to toggle it, because
                // the dismiss listener clears the flag.
                mIvSetting.setSelected(!mSettingWindow.isShowing());

                mSettingWindow.show(view);
                break;

            case R.id.iv_customize:
                mIvCustomize.setSelected(!mCustomizeWindow.isShowing());

                // Every time the editor opens, only the first mode is selected, and since that
                // mode is ignored the hour grid cannot be edited until another mode is picked.
                for (int i=0; i< mRadioModeSelects.length; i++)
                {
                    mRadioModeSelects[i] = (i == 0);
                }

                mRadioModeAdapter.notifyDataSetChanged();

                mCustomizeWindow.show(view);
                break;

            case R.id.iv_start_stop:
                if (null == mDeviceControlBean) return;

                // ic_start on the tag means the device is idle, so the press starts the current
                // step; otherwise it stops.
                if ((Integer)mIvStartStop.getTag() == R.mipmap.ic_start)
                {
                    startMode();
                }
                else
                {
                    stopCurrentMode();
                }
                
                break;
        }
    }

    /**
     * 1 检测设备运行状态
     *
     * @return
     */
    private boolean checkDeviceStatus()
    {
        // True when run data exists and the device reports a work mode other than 0 or 1.
        // stopCurrentMode sends mode 1, so a stopped device reads as not running.
        return (null != mDeviceRunBean && mDeviceRunBean.getCurrentWorkMode() != 0 && mDeviceRunBean.getCurrentWorkMode() != 1);
    }

    /**
     * 2 是否处于高档模式
     *
     * @return
     */
    private boolean checkHighGradeMode()
    {
        // True when the device reports work mode 3 or 5. In that state grid taps and slider
        // dragging are refused until the device stops.
        return (null != mDeviceRunBean && (mDeviceRunBean.getCurrentWorkMode() == 3 || mDeviceRunBean.getCurrentWorkMode() == 5));
    }

    /**
     * 3.启动当前模式
     */
    private void startMode()
    {
        if (null == mDeviceControlBean) return;

        // On step 2 at least one function must be chosen. getFirstSelectedIndex below 1 means none
        // is.
        if (mWorkModeIndex == 2 && mDeviceModeAdapter.getFirstSelectedIndex() < 1)
        {
            CommonToast.showToast(mContext, getString(R.string.select_mode_tips));

            return;
        }

        // Clears all five function flags first, so functions from an earlier run are not sent
        // again.
        initWorkState();
        
        DeviceControlBean deviceControlBean = mDeviceControlBean;

        deviceControlBean.setStop(2);

        // Maps the slider step to a device work mode: 0 gives 2, 1 gives 4, 2 gives 3, 3 gives 6,
        // and any other step, such as 5 from the title long-press, gives 5.
        deviceControlBean.setWorkMode(mWorkModeIndex == 0 ? 2 : mWorkModeIndex == 1 ? 4 : mWorkModeIndex == 2 ? 3 : mWorkModeIndex == 3 ? 6 : 5);

        int updateDatas[] = new int[]{0,0,0,0,0,0,0,0,0,0,0,0,0};

        // Slots 0 and 1 mark stop and work mode as changed. Slots 2 to 6 mark the five functions.
        updateDatas[0] = 1;

        updateDatas[1] = 1;
        
        // Functions are set and marked only on step 2. Other steps send just stop and work mode.
        if (mWorkModeIndex == 2)
        {
            if (mCheckModeSelects[0])
            {
                updateDatas[2] = 1;

                deviceControlBean.setDeodorant(1);
            }

            if (mCheckModeSelects[1])
            {
                updateDatas[3] = 1;

                deviceControlBean.setSterilize(1);
            }

            if (mCheckModeSelects[2])
            {
                deviceControlBean.setAirDry(1);

                updateDatas[4] = 1;
            }

            if (mCheckModeSelects[3])
            {
                deviceControlBean.setHotDry(1);

                updateDatas[5] = 1;
            }

            if (mCheckModeSelects[4])
            {
                deviceControlBean.setIncense(1);

                updateDatas[6] = 1;
            }
        }

        deviceControlBean.setUpdateFlag(deviceControlBean.getUpdateFlagDatas(updateDatas));

        // Clearing the stamp lets updateUIFromControl below apply the new mode at once, before the
        // device answers.
        mPressedTime = 0;
        mDeviceControlBean.setStop(deviceControlBean.getStop());
        mDeviceControlBean.setWorkMode(deviceControlBean.getWorkMode());
        // The screen shows the started state right away. If the send fails, sendFail shows a toast
        // and may step the slider back.
        updateUIFromControl();
        send(GsonUtil.getInstance().toJson(deviceControlBean), new IMethodCallBack()
        {
            @Override
            public void onSucess()
            {


            }

            @Override
            public void onFailed(Throwable error)
            {
            }
        },true);
    }

    /**
     * 4.停止当前模式
     */
    private void stopCurrentMode()
    {
        // Does not check for null itself; its only caller, onClick, returns early when
        // mDeviceControlBean is null.
        DeviceControlBean deviceControlBean = mDeviceControlBean;

        int[] updateDatas = new int[]{0,0,0,0,0,0,0,0,0,0,0,0,0};

        // Marks only the functions that are currently on, so each is switched off and sent as
        // changed.
        if (deviceControlBean.getDeodorant() == 1)
        {
            deviceControlBean.setDeodorant(0);

            updateDatas[2] = 1;
        }

        if (deviceControlBean.getSterilize() == 1)
        {
            deviceControlBean.setSterilize(0);

            updateDatas[3] = 1;
        }

        if (deviceControlBean.getAirDry() == 1)
        {
            deviceControlBean.setAirDry(0);

            updateDatas[4] = 1;
        }

        if (deviceControlBean.getHotDry() == 1)
        {
            deviceControlBean.setHotDry(0);

            updateDatas[5] = 1;
        }

        if (deviceControlBean.getIncense() == 1)
        {
            deviceControlBean.setIncense(0);

            updateDatas[6] = 1;
        }

        // Stop 1 with work mode 1 is the idle state. Once run data reports mode 1,
        // checkDeviceStatus returns false.
        deviceControlBean.setStop(1);

        deviceControlBean.setWorkMode(1);

        updateDatas[0] = 1;

        updateDatas[1] = 1;

        deviceControlBean.setUpdateFlag(deviceControlBean.getUpdateFlagDatas(updateDatas));

        mPressedTime = 0;
        mDeviceControlBean.setStop(deviceControlBean.getStop());
        mDeviceControlBean.setWorkMode(deviceControlBean.getWorkMode());
        updateUIFromControl();
        send(GsonUtil.getInstance().toJson(deviceControlBean), new IMethodCallBack()
        {
            @Override
            public void onSucess()
            {

            }

            @Override
            public void onFailed(Throwable error)
            {

            }
        },true);
    }

    /**
     * 5.初始化当前工作模式
     */
    private void initWorkState()
    {
        // Turns the five function flags off in place. Callers set the ones they need afterwards or
        // leave them off.
        if (null == mDeviceControlBean) return;

        mDeviceControlBean.setDeodorant(0);

        mDeviceControlBean.setSterilize(0);

        mDeviceControlBean.setAirDry(0);

        mDeviceControlBean.setHotDry(0);

        mDeviceControlBean.setIncense(0);
    }

    /**
     * 6.调节灯光值
     *
     * @param value
     */
    private void sendChangeLight(int value)
    {
        if (null == mDeviceControlBean) return;

        // The brightness is written into the shared bean before sending and is not restored if the
        // send fails.
        DeviceControlBean deviceControlBean = mDeviceControlBean;

        deviceControlBean.setLogoBrightness(value);

        int[] updateDatas = new int[]{0,0,0,0,0,0,0,0,0,0,0,0,0};

        // Slot 7 marks logo brightness as the only changed field.
        updateDatas[7] = 1;

        deviceControlBean.setUpdateFlag(deviceControlBean.getUpdateFlagDatas(updateDatas));

        send(GsonUtil.getInstance().toJson(deviceControlBean), new IMethodCallBack()
        {
            @Override
            public void onSucess()
            {
                mDeviceControlBean.setLogoBrightness(deviceControlBean.getLogoBrightness());
            }

            @Override
            public void onFailed(Throwable error)
            {
            }
        }, true);
    }

    /**
     * 7.设置烘干模式
     *
     * @param index
     */
    private void sendDryingMode(int index)
    {
        if (null == mDeviceControlBean) return;

        DeviceControlBean deviceControlBean = mDeviceControlBean;

        // Maps drying index 0, 1 or 2 to 30, 40 or 50. updateNodeFromData maps these values back
        // to the slider, and an index outside 0..2 would throw.
        deviceControlBean.setSetHottest(new int[]{30, 40, 50}[index]);

        int[] updateDatas = new int[]{0,0,0,0,0,0,0,0,0,0,0,0,0};

        // Slot 8 marks the drying temperature as the only changed field.
        updateDatas[8] = 1;

        deviceControlBean.setUpdateFlag(deviceControlBean.getUpdateFlagDatas(updateDatas));

        send(GsonUtil.getInstance().toJson(deviceControlBean), new IMethodCallBack()
        {
            @Override
            public void onSucess()
            {
                mDeviceControlBean.setSetHottest(deviceControlBean.getSetHottest());
            }

            @Override
            public void onFailed(Throwable error)
            {

            }
        }, true);
    }

    /**
     * 8.保存自定义数据
     */
    private void saveCustomizeData()
    {
        // Sends only the rows the current loop mode uses. Daily mode sends row 0 as week -1.
        // Weekly mode sends rows 1..6 as weeks 1..6 and row 7 as week 0. The loading dialog is
        // hidden on success, failure and error.
        showDialog();
        
        List<DeviceConfigWeeksBean> configSubBeans = new ArrayList<>();

        for (int i=0; i<mPeriodSets.length; i++)
        {
            DeviceConfigWeeksBean deviceConfigWeeksBean = new DeviceConfigWeeksBean();
            
            if (i == 0 && mLoopModeIndex == 0)
            {
                deviceConfigWeeksBean.setWeek(-1);
            }
            else if (i != 0 && mLoopModeIndex == 1)
            {
                if (i == mPeriodSets.length-1) {
                    deviceConfigWeeksBean.setWeek(0);
                }else {
                    deviceConfigWeeksBean.setWeek(i);
                }
            }else {
                // Skips row 0 in weekly mode and rows 1..7 in daily mode.
                continue;
            }

            deviceConfigWeeksBean.setTime1(mPeriodSets[i][0]);
            deviceConfigWeeksBean.setTime2(mPeriodSets[i][1]);
            deviceConfigWeeksBean.setTime3(mPeriodSets[i][2]);
            deviceConfigWeeksBean.setTime4(mPeriodSets[i][3]);
            deviceConfigWeeksBean.setTime5(mPeriodSets[i][4]);
            deviceConfigWeeksBean.setTime6(mPeriodSets[i][5]);
            deviceConfigWeeksBean.setTime7(mPeriodSets[i][6]);
            deviceConfigWeeksBean.setTime8(mPeriodSets[i][7]);
            deviceConfigWeeksBean.setTime9(mPeriodSets[i][8]);
            deviceConfigWeeksBean.setTime10(mPeriodSets[i][9]);
            deviceConfigWeeksBean.setTime11(mPeriodSets[i][10]);
            deviceConfigWeeksBean.setTime12(mPeriodSets[i][11]);
            deviceConfigWeeksBean.setTime13(mPeriodSets[i][12]);
            deviceConfigWeeksBean.setTime14(mPeriodSets[i][13]);
            deviceConfigWeeksBean.setTime15(mPeriodSets[i][14]);
            deviceConfigWeeksBean.setTime16(mPeriodSets[i][15]);
            deviceConfigWeeksBean.setTime17(mPeriodSets[i][16]);
            deviceConfigWeeksBean.setTime18(mPeriodSets[i][17]);
            deviceConfigWeeksBean.setTime19(mPeriodSets[i][18]);
            deviceConfigWeeksBean.setTime20(mPeriodSets[i][19]);
            deviceConfigWeeksBean.setTime21(mPeriodSets[i][20]);
            deviceConfigWeeksBean.setTime22(mPeriodSets[i][21]);
            deviceConfigWeeksBean.setTime23(mPeriodSets[i][22]);
            // Column 23 goes into time0, the same mapping updateUIFromConfig reads back.
            deviceConfigWeeksBean.setTime0(mPeriodSets[i][23]);
            
            configSubBeans.add(deviceConfigWeeksBean);
        }
        
        // The server gets the loop mode plus one, so daily is 1 and weekly is 2, together with the
        // rows as a JSON list.
        DeviceApi.getInstance().saveCustomConfig(mDeviceBean.getDeviceId(),mLoopModeIndex + 1, GsonUtil.getInstance().toJson(configSubBeans))
                .subscribe((ApiResult<String> result) ->
                {
                    if (result.getCode() == 0)
                    {
                        // Reloads the saved plan so mCustomConfigBean is filled, which lets slider
                        // step 1 pass its saved-schedule check.
                        getCustomConfigInfo();
                        mCustomizeWindow.dismiss();
                        hideDialog();
                        CommonToast.showToast(this, getString(R.string.save_success));
                    }
                    else
                    {
                        hideDialog();
                        CommonToast.showToast(this, getString(R.string.save_failed));
                    }
                }, (Throwable e) ->
                {
                    hideDialog();
                    CommonToast.showToast(this, getString(R.string.save_failed));
                    e.printStackTrace();
                });
    }

    /**
     * 9.初始化代理
     */
    private void initDelegate()
    {
        // Any earlier delegate is destroyed first, so two delegates never deliver updates to this
        // screen.
        if (null != deviceControlDelegate)
        {
            deviceControlDelegate.onDestroy();
            deviceControlDelegate = null;
        }

        deviceControlDelegate = new DeviceControlDelegate();

        deviceControlDelegate.onCreate(mDeviceBean, null);

        deviceControlDelegate.setOnUpdateInView(new OnUpdateInViewImpl(new OnUpdataCallBack()
        {
            @Override
            public void onUpdateConfig(String config)
            {
                if (null != mDeviceControlBean)
                {
                    // Remembers the previous work mode before the new config replaces the bean.
                    // For example, a previous 3 and a new 1 makes updateUIFromControl run its stop
                    // branch.
                    mLastWorkMode = mDeviceControlBean.getWorkMode();
                }

                // A new bean replaces the old one. Objects captured by send callbacks before this
                // still point to the old bean.
                mDeviceControlBean = GsonUtil.getInstance().toObject(config, new TypeToken<DeviceControlBean>(){}.getType());

                Logc.e("--------onUpdateConfig---------" + config);

                updateUIFromControl();
            }

            @Override
            public void onUpdateRun(String status)
            {
                if (null != mDeviceRunBean)
                {
                    mLastFunction = mDeviceRunBean.getCurrentFunction();
                }

                // Run reports are dropped for 13 seconds after a command succeeds or a new work
                // mode is applied, so older device state does not undo the screen's fresh state.
                // The online check below still runs.
                if (System.currentTimeMillis() - mCommandTime > (TIME * 13))
                {
                    mDeviceRunBean = GsonUtil.getInstance().toObject(status, new TypeToken<DeviceRunBean>(){}.getType());

                    Logc.e("--------onUpdateRun---------" + status);

                    updateUIFromRun();
                }

                // The first run report marks the device online and turns on slider dragging, even
                // before the delayed status message arrives.
                if (null != mDeviceRunBean && !mIsOnLine) {
                    mIsOnLine = true;
                    if (null != mDeviceModeAdapter)
                        mIvStartStop.setSelected(mIsOnLine ? (mWorkModeIndex == 2 && mDeviceModeAdapter.getFirstSelectedIndex() > 0 || mWorkModeIndex != 2) : false);
                    mSkbWorkMode.setCanDrag(true,getString(R.string.device_offline_tips));
                }
            }

            @Override
            public void onUpdateWarm(String status)
            {
                Logc.e("DeviceControlActivity", "onUpdateWarm :" + status);
            }
        }));
    }

    /**
     * 10.获取设备位置信息
     */
    private void getLocationInfo()
    {
        // Shows province plus city, or the default text when either is null, when the code is not
        // 0, or on error.
        DeviceApi.getInstance().getLocation(mDeviceBean.getDeviceId())
                .subscribe((ApiResult<DeviceLocationInfoBean> result) ->
                {
                    if (result.getCode() == 0)
                    {
                        DeviceLocationInfoBean infoBean = result.getData();

                        if (null == infoBean.getProvince()
                                || null == infoBean.getCity())
                        {
                            mTvDeviceLocation.setText(getString(R.string.default_location));
                        }
                        else
                        {
                            mTvDeviceLocation.setText(infoBean.getProvince() + infoBean.getCity());
                        }
                    }
                    else
                    {
                        mTvDeviceLocation.setText(getString(R.string.default_location));
                    }
                }, (Throwable error) ->
                {
                    mTvDeviceLocation.setText(getString(R.string.default_location));

                    error.printStackTrace();
                });
    }

    /**
     * 11.获取用户自定义配置信息
     */
    private void getCustomConfigInfo()
    {
        // On a non-zero code or an error, the last loaded plan stays in place.
        DeviceApi.getInstance().getCustomConfig(mDeviceBean.getDeviceId())
                .subscribe((ApiResult<DeviceCustomConfigBean> result) ->
                    {
                        if (result.getCode() == 0)
                        {
                            mCustomConfigBean = result.getData();

                            updateUIFromConfig();
                        }
                    },
                        (Throwable error) ->
                        {
                            error.printStackTrace();
                        });
    }

    /**
     * 12.更新根据控下发的UI显示
     */
    private void updateUIFromControl()
    {
        long timeMillis = System.currentTimeMillis();

        // Applies config only while online, while the screen is not finishing, and once 10 seconds
        // have passed since mPressedTime.
        if (mIsOnLine && null != mDeviceControlBean && !isFinishing() && (timeMillis - mPressedTime > INTERVAL))
        {
            mIsFirst = true;
            
            Logc.e("--------mDeviceControlBean---------" + GsonUtil.getInstance().toJson(mDeviceControlBean));

            // A work-mode change updates status, grid and button. Without a change, only the
            // sliders, light and lock are refreshed.
            if (mLastWorkMode != mDeviceControlBean.getWorkMode())
            {
                mLastWorkMode = mDeviceControlBean.getWorkMode();
                // Stamping here makes onUpdateRun ignore run reports for 13 seconds after a mode
                // change.
                mCommandTime = System.currentTimeMillis();

                if (null != mDeviceRunBean)
                {
                    // Copies the new mode into the run data, so checkDeviceStatus and
                    // checkHighGradeMode reflect it before the next run report.
                    mDeviceRunBean.setCurrentWorkMode(mDeviceControlBean.getWorkMode());
                }

                mSkbWorkMode.setCanDrag(!checkHighGradeMode(), getString(R.string.stop_after_choose_tips));

                // Stop 1 resets the screen to idle. Any other value shows the running state from
                // the bean's functions.
                if (mDeviceControlBean.getStop() == 1)
                {
                    mTvWorkStatus.setText(getString(R.string.work_status_one));

                    updateUIFromStatus(false);

                    initWorkState();
                    
                    initCheckMode();
                    
                    initDataView(false);

                    mIvStartStop.setImageResource(R.drawable.ic_start_selector);
                    mIvStartStop.setTag(R.mipmap.ic_start);

                    mProgressDevice.setProgress(0);
                }
                else
                {
                    if (mDeviceControlBean.getWorkMode() == 5)
                    {
                        // Work mode 5 gets its own status text. All other running modes share one
                        // text.
                        mTvWorkStatus.setText(getString(R.string.work_status_three));
                    }
                    else
                    {
                        mTvWorkStatus.setText(getString(R.string.work_status_two));
                    }

                    updateUIFromStatus(true);
                    
                    mCheckModeSelects[0] = (mDeviceControlBean.getDeodorant() == 1);

                    mCheckModeSelects[1] = (mDeviceControlBean.getSterilize() == 1);

                    mCheckModeSelects[2] = (mDeviceControlBean.getAirDry() == 1);

                    mCheckModeSelects[3] = (mDeviceControlBean.getHotDry() == 1);

                    mCheckModeSelects[4] = (mDeviceControlBean.getIncense() == 1);

                    mDeviceModeAdapter.notifyDataSetChanged();

                    mIsRunning = false;

                    // mIsRunning was cleared just before, so this block runs on every mode change
                    // that is not a stop.
                    if (!mIsRunning)
                    {
                        // Picks the first function that is on, in order deodorant, sterilize, air
                        // dry, hot dry, incense, as 1..5. This equals its grid index plus one, as
                        // the blink runnable expects.
                        int currentFunction = 0;

                        if (mDeviceControlBean.getDeodorant() == 1)
                        {
                            currentFunction = 1;
                        }
                        else if (mDeviceControlBean.getSterilize() == 1)
                        {
                            currentFunction = 2;
                        }
                        else if (mDeviceControlBean.getAirDry() == 1)
                        {
                            currentFunction = 3;
                        }
                        else if (mDeviceControlBean.getHotDry() == 1)
                        {
                            currentFunction = 4;
                        }
                        else if (mDeviceControlBean.getIncense() == 1)
                        {
                            currentFunction = 5;
                        }

                        if (null != mDeviceRunBean && currentFunction > 0)
                        {
                            mDeviceRunBean.setCurrentFunction(currentFunction);

                            mGlintHandler.removeCallbacks(mGlintRunnable);

                            // A delay of 0 starts blinking on the next pass of the handler's loop.
                            mGlintHandler.postDelayed(mGlintRunnable, 0 * TIME);
                        }
                    }

                    mIvStartStop.setImageResource(R.mipmap.ic_stop);
                    mIvStartStop.setTag(R.mipmap.ic_stop);
                }
            }

            // Sliders follow the config on every applied update, whether or not the mode changed.
            updateNodeFromData(mDeviceControlBean.getWorkMode(), mDeviceControlBean.getSetHottest());

            mSkbLight.setProgress(mDeviceControlBean.getLogoBrightness());
            
            if ((mDeviceControlBean.getCleanStatisticalInfo() & 1) == 0) {
                mChildLock.setImageResource(R.mipmap.turn_off);
            }else {
                mChildLock.setImageResource(R.mipmap.turn_on);
            }
        }
    }

    /**
     * 13.更新根据运行状态的UI显示
     */
    private void updateUIFromRun()
    {
        long timeMillis = System.currentTimeMillis();
        
        // Gated like updateUIFromControl: online, run data present, screen not finishing, and 10
        // seconds past mPressedTime.
        if (mIsOnLine && null != mDeviceRunBean && !isFinishing() && (timeMillis - mPressedTime > INTERVAL))
        {
            mIsFirst = true;
            
            int currentWorkMode = mDeviceRunBean.getCurrentWorkMode();

            Logc.e("--------mDeviceRunBean---------" + GsonUtil.getInstance().toJson(mDeviceRunBean));

            mProgressDevice.setProgress(mDeviceRunBean.getPercent());

            updateNodeFromData(currentWorkMode, mDeviceRunBean.getHottestTemp());

            // While the device runs, the grid shows the function flags from the config bean, not
            // from the run data.
            if (checkDeviceStatus() && null != mDeviceControlBean)
            {
                mCheckModeSelects[0] = (mDeviceControlBean.getDeodorant() == 1);

                mCheckModeSelects[1] = (mDeviceControlBean.getSterilize() == 1);

                mCheckModeSelects[2] = (mDeviceControlBean.getAirDry() == 1);

                mCheckModeSelects[3] = (mDeviceControlBean.getHotDry() == 1);

                mCheckModeSelects[4] = (mDeviceControlBean.getIncense() == 1);

                mDeviceModeAdapter.notifyDataSetChanged();
            }

            if (checkDeviceStatus())
            {
                if (mDeviceRunBean.getCurrentWorkMode() == 5)
                {
                    mTvWorkStatus.setText(getString(R.string.work_status_three));
                }
                else
                {
                    mTvWorkStatus.setText(getString(R.string.work_status_two));
                }

                updateUIFromStatus(true);

                mIvStartStop.setImageResource(R.mipmap.ic_stop);
                mIvStartStop.setTag(R.mipmap.ic_stop);

                // Blinking starts once per run. mIsRunning stops each report from restarting it.
                if (mDeviceRunBean.getCurrentFunction() > 0 && !mIsRunning)
                {
                    mGlintHandler.removeCallbacks(mGlintRunnable);

                    mGlintHandler.postDelayed(mGlintRunnable, 0 * TIME);

                    mIsRunning = true;
                }
            }
            else
            {
                // When the current function has just dropped to 0, for example from 3, the grid is
                // cleared and the slider goes back to step 2.
                if (mLastFunction != mDeviceRunBean.getCurrentFunction() && mDeviceRunBean.getCurrentFunction() == 0)
                {
                    initCheckMode();

                    mSkbWorkMode.setCurrentIndex(2);
                    mLastWorkMode = 0;
                    if (null != mDeviceModeAdapter) mIvStartStop.setSelected(mIsOnLine ? (mWorkModeIndex == 2 && mDeviceModeAdapter.getFirstSelectedIndex() > 0 || mWorkModeIndex != 2) : false);
                }

                // When idle, blinking stops and the button returns to start.
                mGlintHandler.removeCallbacks(mGlintRunnable);

                mIsRunning = false;

                mTvWorkStatus.setText(getString(R.string.work_status_one));

                updateUIFromStatus(false);

                mIvStartStop.setImageResource(R.drawable.ic_start_selector);

                mIvStartStop.setTag(R.mipmap.ic_start);
            }

            mSkbLight.setProgress(mDeviceRunBean.getLogobrigtness());
        }
    }

    /**
     * 14.根据工作模式更新档位和烘干模式
     *
     * @param currentWorkMode
     * @param hottestTemp
     */
    private void updateNodeFromData(int currentWorkMode, int hottestTemp)
    {
        // The inverse of startMode's mapping: work mode 2 gives step 0, 3 gives step 2, 4 gives
        // step 1 and 5 gives step 5. Any other mode leaves the slider where it is.
        mSkbWorkMode.setCanDrag(!checkHighGradeMode(), getString(R.string.stop_after_choose_tips));

        if (currentWorkMode != 0 && currentWorkMode != 1)
        {
            switch (currentWorkMode)
            {
                case 2: mSkbWorkMode.setCurrentIndex(0);
                    break;

                case 3: mSkbWorkMode.setCurrentIndex(2);
                    break;

                case 4: mSkbWorkMode.setCurrentIndex(1);
                    break;

                case 5: mSkbWorkMode.setCurrentIndex(5);
                    break;
            }
        }

        // Same enable rule as the grid handler, using mWorkModeIndex as it stands after the slider
        // moved.
        mIvStartStop.setSelected(mIsOnLine ? (mWorkModeIndex == 2 && mDeviceModeAdapter.getFirstSelectedIndex() > 0 || mWorkModeIndex != 2) : false);

        // 30, 40 and 50 pick drying steps 0, 1 and 2. Zero or any other value leaves the drying
        // slider unchanged.
        if (hottestTemp != 0)
        {
            switch (hottestTemp)
            {
                case 30: mSkbDryingMode.setCurrentIndex(0);
                    break;

                case 40: mSkbDryingMode.setCurrentIndex(1);
                    break;

                case 50: mSkbDryingMode.setCurrentIndex(2);
                    break;
            }
        }
    }

    /**
     * 15.更新根据控配置查询下发的UI显示
     */
    private void updateUIFromConfig()
    {
        // Copies the saved plan into mPeriodSets. Row 0 comes from days, and rows 1..7 come from
        // weeks entries 0..6 when that list is not empty. A part that is missing leaves an empty
        // bean, whose getters fill the row.
        if (null != mCustomConfigBean && !isFinishing())
        {
            Logc.e("--------mCustomConfigBean---------" + GsonUtil.getInstance().toJson(mCustomConfigBean));
            
            for (int i=0; i<mPeriodSets.length; i++)
            {
                DeviceConfigDaysBean deviceConfigDaysBean = new DeviceConfigDaysBean();
                
                if (i == 0 && mCustomConfigBean.getDays() != null)
                {
                    deviceConfigDaysBean = mCustomConfigBean.getDays();
                }else if (i != 0 && mCustomConfigBean.getWeeks() != null && mCustomConfigBean.getWeeks().size() > 0)
                {
                    // Row i reads entry i - 1, so a non-empty weeks list must hold at least seven
                    // entries.
                    deviceConfigDaysBean = mCustomConfigBean.getWeeks().get(i - 1);
                }

                mPeriodSets[i][0] = deviceConfigDaysBean.getTime1();
                mPeriodSets[i][1] = deviceConfigDaysBean.getTime2();
                mPeriodSets[i][2] = deviceConfigDaysBean.getTime3();
                mPeriodSets[i][3] = deviceConfigDaysBean.getTime4();
                mPeriodSets[i][4] = deviceConfigDaysBean.getTime5();
                mPeriodSets[i][5] = deviceConfigDaysBean.getTime6();
                mPeriodSets[i][6] = deviceConfigDaysBean.getTime7();
                mPeriodSets[i][7] = deviceConfigDaysBean.getTime8();
                mPeriodSets[i][8] = deviceConfigDaysBean.getTime9();
                mPeriodSets[i][9] = deviceConfigDaysBean.getTime10();
                mPeriodSets[i][10] = deviceConfigDaysBean.getTime11();
                mPeriodSets[i][11] = deviceConfigDaysBean.getTime12();
                mPeriodSets[i][12] = deviceConfigDaysBean.getTime13();
                mPeriodSets[i][13] = deviceConfigDaysBean.getTime14();
                mPeriodSets[i][14] = deviceConfigDaysBean.getTime15();
                mPeriodSets[i][15] = deviceConfigDaysBean.getTime16();
                mPeriodSets[i][16] = deviceConfigDaysBean.getTime17();
                mPeriodSets[i][17] = deviceConfigDaysBean.getTime18();
                mPeriodSets[i][18] = deviceConfigDaysBean.getTime19();
                mPeriodSets[i][19] = deviceConfigDaysBean.getTime20();
                mPeriodSets[i][20] = deviceConfigDaysBean.getTime21();
                mPeriodSets[i][21] = deviceConfigDaysBean.getTime22();
                mPeriodSets[i][22] = deviceConfigDaysBean.getTime23();
                mPeriodSets[i][23] = deviceConfigDaysBean.getTime0();
            }

            mDeviceTimeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 更新根据工作状态改变的UI显示
     *
     * @param isWorking 当前是否工作状态
     */
    private void updateUIFromStatus(boolean isWorking)
    {
        String curTempFormat = getString(R.string.cur_temp);
        
        // The reported temperature is shown minus 100. For example, 125 is shown as 25. Offline or
        // without run data it shows 0.
        mTvCurTemp.setText(String.format(curTempFormat, mIsOnLine && null != mDeviceRunBean ? mDeviceRunBean.getCurrentTemp() - 100 : 0));
        
        if (isWorking)
        {
            mTvProgressValue.setTextColor(ContextCompat.getColor(this, R.color.white));

            mTvPercent.setTextColor(ContextCompat.getColor(this, R.color.white));

            mTvCurTemp.setTextColor(ContextCompat.getColor(this, R.color.shoe_current_temp_textcolor));
        }
        else
        {
            mTvProgressValue.setTextColor(ContextCompat.getColor(this, R.color.white));

            mTvPercent.setTextColor(ContextCompat.getColor(this, R.color.white));

            mTvCurTemp.setTextColor(ContextCompat.getColor(this, R.color.shoe_current_temp_textcolor));
        }
    }

    /**
     * Every command passes through here. The stamp is cleared, a progress dialog is shown, and the
     * delegate sends the JSON. Success stamps mCommandTime before calling the caller's onSucess.
     * Failure goes through sendFail. A protocol error only hides the dialog before calling
     * onFailed.
     */
    public void send(String command, IMethodCallBack methodCallBack, boolean is485)
    {
        Log.e("DeviceControlActivity", "send: " + command);
        
        mPressedTime = 0;

        // Without a delegate nothing is sent and neither callback runs, so callers keep whatever
        // they changed in the bean.
        if (null == deviceControlDelegate)
        {
            CommonToast.showToast(mContext, getString(R.string.deviceControlDelegate_null_tips));

            return;
        }
        showControlDialog();

        deviceControlDelegate.send(command, new ICtrlCallback()
        {
            @Override
            public void onSucess()
            {
                succControlDialog();

                Logc.e("----send----onSucess---------");

                mCommandTime = System.currentTimeMillis();

                methodCallBack.onSucess();
            }

            @Override
            public void onFailed(Throwable error)
            {
              sendFail();

              methodCallBack.onFailed(error);

              Log.e("DeviceControlActivity", "onFailed: " + error);
            }

            @Override
            public void onProtocolError(Throwable error)
            {
              hideControlDialog();

              methodCallBack.onFailed(error);
            }
        },is485);
    }

    private void sendFail()
    {
        // Steps the slider back only when the device is idle and the slider is not on step 2, so a
        // failed start leaves the slider on the step the device is still in.
        if (null != mDeviceRunBean && !checkDeviceStatus() && mWorkModeIndex != 2)
        {
            mSkbWorkMode.setLastIndex();
        }
        hideControlDialog();

        CommonToast.showToast(mContext, getString(R.string.config_failed));
    }

    /**
     * Created on the main thread with no explicit looper, so it runs there. A status of 1 means
     * online. Only a real change from the current state resets the grid and the view.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Object tag = msg.obj;
            switch (msg.what){
                case MSG_ONLINE_STATUS:

                    // Dragging follows every status message, even when the online state itself
                    // does not change.
                    mSkbWorkMode.setCanDrag(((Integer)tag ==1)?true:false,getString(R.string.device_offline_tips));
                    if ((Integer)tag ==1 != mIsOnLine){
                        Logc.e("--------online change----------");
                        mIsOnLine = (Integer)tag ==1 ;
                        initCheckMode();
                        initDataView(false);
                    }

                    break;
            }
        }
    };

    /**
     * Builds a new focusable popup on each call. Setting a background drawable lets outside
     * touches close it.
     */
    private void showMorePopupwindow() {
        Log.e("DeviceControlActivity", "showPopupWindowGears:");
        View view = LayoutInflater.from(this).inflate(R.layout.layout_more_popupwindow,
                null);
        popupWindowMore = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindowMore.setContentView(view);
        popupWindowMore.setOutsideTouchable(true);
        popupWindowMore.setBackgroundDrawable(new BitmapDrawable());
        AutoLinearLayout moreOneKeyCleaning = (AutoLinearLayout) view.findViewById(R.id.more_one_key_cleaning);
        AutoLinearLayout moreOneKeyKeepWarm = (AutoLinearLayout) view.findViewById(R.id.more_one_key_keep_warm);
        AutoLinearLayout moreOneKeyHotDry = (AutoLinearLayout) view.findViewById(R.id.more_one_key_hot_dry);
        AutoLinearLayout moreClassifyHotDry = (AutoLinearLayout) view.findViewById(R.id.more_classify_hot_dry);
        AutoLinearLayout devicelDetail = (AutoLinearLayout) view.findViewById(R.id.more_device_detail);

        moreOneKeyCleaning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Offline gives a toast. Product 4911 opens at once, and product 2347 opens only
               // when mIsNewVersion is true. Any other product id does nothing. The next three
               // items follow the same rule.
               if (mIsOnLine){
                   if (mDeviceBean.getProductId() == 4911) {
                       Intent intent = new Intent(DeviceControlActivity.this, OneKeyCleaningActivity.class);
                       intent.putExtra("device_bean", mDeviceBean);
                       startActivity(intent);
                       popupWindowMore.dismiss();
                   }else if (mDeviceBean.getProductId() == 2347) {
                       if (mIsNewVersion){
                           Intent intent = new Intent(DeviceControlActivity.this, OneKeyCleaningActivity.class);
                           intent.putExtra("device_bean", mDeviceBean);
                           startActivity(intent);
                           popupWindowMore.dismiss();
                       }else
                       {
                           android.widget.Toast.makeText(mContext, R.string.please_update_firware_version, android.widget.Toast.LENGTH_SHORT).show();
                       }
                   }
                }else {
                   CommonToast.showToast(mContext,getString(R.string.device_offline_tips));

               }
            }
        });
        moreOneKeyKeepWarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if (mIsOnLine){
                   if (mDeviceBean.getProductId() == 4911) {
                       Intent intent = new Intent(DeviceControlActivity.this, ShoeKeepWarmActivity.class);
                       intent.putExtra("device_bean", mDeviceBean);
                       startActivity(intent);
                       popupWindowMore.dismiss();
                   }else if (mDeviceBean.getProductId() == 2347) {
                       if (mIsNewVersion){
                           Intent intent = new Intent(DeviceControlActivity.this, ShoeKeepWarmActivity.class);
                           intent.putExtra("device_bean", mDeviceBean);
                           startActivity(intent);
                           popupWindowMore.dismiss();
                       }else
                       {
                           android.widget.Toast.makeText(mContext, R.string.please_update_firware_version, android.widget.Toast.LENGTH_SHORT).show();
                       }
                   }
                }else {
                   CommonToast.showToast(mContext,getString(R.string.device_offline_tips));

               }
            }
        });
        moreOneKeyHotDry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsOnLine){
                    if (mDeviceBean.getProductId() == 4911) {
                        Intent intent = new Intent(DeviceControlActivity.this, OneKeyHotDryActivity.class);
                        intent.putExtra("device_bean", mDeviceBean);
                        startActivity(intent);
                        popupWindowMore.dismiss();
                    }else if (mDeviceBean.getProductId() == 2347) {
                        if (mIsNewVersion){
                            Intent intent = new Intent(DeviceControlActivity.this, OneKeyHotDryActivity.class);
                            intent.putExtra("device_bean", mDeviceBean);
                            startActivity(intent);
                            popupWindowMore.dismiss();
                        }else
                        {
                            android.widget.Toast.makeText(mContext, R.string.please_update_firware_version, android.widget.Toast.LENGTH_SHORT).show();
                        }
                    }
                }else {
                    CommonToast.showToast(mContext,getString(R.string.device_offline_tips));

                }
            }
        });
        moreClassifyHotDry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsOnLine){
                    if (mDeviceBean.getProductId() == 4911) {
                        Intent intent = new Intent(DeviceControlActivity.this, HotDryListActivity.class);
                        intent.putExtra("device_bean", mDeviceBean);
                        startActivity(intent);
                        popupWindowMore.dismiss();
                    }else if (mDeviceBean.getProductId() == 2347) {
                        if (mIsNewVersion){
                            Intent intent = new Intent(DeviceControlActivity.this, HotDryListActivity.class);
                            intent.putExtra("device_bean", mDeviceBean);
                            startActivity(intent);
                            popupWindowMore.dismiss();
                        }else
                        {
                            android.widget.Toast.makeText(mContext, R.string.please_update_firware_version, android.widget.Toast.LENGTH_SHORT).show();
                        }
                    }
                }else {
                    CommonToast.showToast(mContext,getString(R.string.device_offline_tips));

                }
            }
        });
        devicelDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toMore();
            }
        });

        popupWindowMore.showAsDropDown(moreIma);
    }
    
    private void checkFirewareVerion() {
        
        // A non-empty new version means an update is available, so mIsNewVersion becomes false. On
        // error, the earlier value is kept; it starts as false.
        DetailApi.getApi().checkFirewareVerion(mDeviceBean.getDeviceId())
                .subscribe((FirmwareUpdateBean firmwareUpdateBean) ->
                {
                    firewareUpdateBean = firmwareUpdateBean; 
                    oldVersion = firmwareUpdateBean.getOldDeviceVersion();
                    newVresion = firewareUpdateBean.getNewDeviceVersion();
                    if (!TextUtils.isEmpty(firewareUpdateBean.getNewDeviceVersion())) {
                        mIsNewVersion = false;
                    } else {
                        mIsNewVersion = true;
                    }

                }, (Throwable error) ->
                {
                    
                });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Location, schedule and firmware state are loaded again every time the screen comes back
        // to the front.
        getLocationInfo();

        getCustomConfigInfo();

        if (null != deviceControlDelegate) deviceControlDelegate.onResume();
        checkFirewareVerion();
    }

    @Override
    public void onPause() {
        super.onPause();
        
        if (null != deviceControlDelegate) deviceControlDelegate.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removes pending blink callbacks so the runnable does not touch views after destruction.
        mGlintHandler.removeCallbacks(mGlintRunnable);

        mIsRunning = false;

        if (null != deviceControlDelegate) deviceControlDelegate.onDestroy();
    }

    /**
     * Handler on the main thread that reposts mGlintRunnable every second while a function runs.
     */
    Handler mGlintHandler = new Handler();
    
    /**
     * Each run flips the grid cell of the device's current function, so it flashes once per
     * second. When the function has changed since the last run, the previous cell first goes back
     * to that function's flag in the config bean. For example, with last 1, now 2 and deodorant
     * on, cell 0 becomes true, mLastFunction becomes 2, and cell 1 flips.
     */
    Runnable mGlintRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            try
            {
                if (mLastFunction > 0 && mLastFunction != mDeviceRunBean.getCurrentFunction()) {

                    boolean status = false;

                    if (null != mDeviceControlBean) {
                        switch (mLastFunction) {
                            case 1:
                                if (mDeviceControlBean.getDeodorant() == 1) {
                                    status = true;
                                }
                                break;

                            case 2:

                                if (mDeviceControlBean.getSterilize() == 1) {
                                    status = true;
                                }

                                break;

                            case 3:
                                if (mDeviceControlBean.getAirDry() == 1) {
                                    status = true;
                                }

                                break;

                            case 4:
                                if (mDeviceControlBean.getHotDry() == 1) {
                                    status = true;
                                }

                                break;

                            case 5:
                                if (mDeviceControlBean.getIncense() == 1) {
                                    status = true;
                                }
                                break;
                        }
                    }

                    mCheckModeSelects[mLastFunction - 1] = status;

                    mLastFunction = mDeviceRunBean.getCurrentFunction();
                }

                // With a current function of 0 the index is -1. The exception is caught below and
                // the runnable is not posted again, so blinking ends.
                mCheckModeSelects[mDeviceRunBean.getCurrentFunction() - 1] = !mCheckModeSelects[mDeviceRunBean.getCurrentFunction() - 1];

                mDeviceModeAdapter.notifyDataSetChanged();

                // Posted again only when this run finished without an exception.
                mGlintHandler.postDelayed(this, TIME);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };
}
