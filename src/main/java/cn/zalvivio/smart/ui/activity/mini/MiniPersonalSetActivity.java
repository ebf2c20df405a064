/*
 * Shows and edits per-device settings for one appliance: heat-dry temperature and wind, keep-warm
 * temperature and wind, refine wind, self-cleaning and child lock. A DeviceControlDelegate built
 * from the DeviceBean in the launch intent pushes config JSON, which is parsed into
 * mDeviceControlBean and drawn onto the sliders and switches by updateUIFromControl. When the user
 * releases a slider or flips a switch, the listener writes the new value into that same bean,
 * marks which field changed, redraws, and serialises the whole bean through send to the delegate.
 * Sliders snap to fixed stops while moving, but only the release sends a command. The
 * mUpdatingSwitches flag keeps redraws from sending switch commands.
 */
package cn.zalvivio.smart.ui.activity.mini;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.zalvivio.smart.R;
import cn.zalvivio.smart.impl.IMethodCallBack;
import cn.zalvivio.smart.impl.OnUpdataCallBack;
import cn.zalvivio.smart.impl.OnUpdateInViewImpl;
import cn.zalvivio.smart.model.mini.MiniDeviceControlBean;
import cn.zalvivio.smart.model.mini.MiniDeviceRunBean;
import cn.zalvivio.smart.ui.activity.BaseActivity;

import com.google.gson.reflect.TypeToken;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.basic.utils.GsonUtil;
import com.calsalio.device.logic.control.DeviceControlDelegate;
import com.calsalio.device.logic.control.callback.ICtrlCallback;
import com.calsalio.log.Logc;
import com.calsalio.ui.sdk.CommonToast;
import com.zhy.autolayout.AutoRelativeLayout;

/**
 * mini 个性化设置 activity
 */

public class MiniPersonalSetActivity extends BaseActivity {
    /**
     * Filled by the generated view binder, which writes these fields directly, so they stay
     * non-private and are null again after unbind.
     */
    @Bind(R.id.mini_personal_set_back_rela)
    AutoRelativeLayout back;

    @Bind(R.id.mini_personal_set_timeset_rela)
    AutoRelativeLayout toSetTimeTask;

    @Bind(R.id.hotdry_temp_seekbar)
    SeekBar hotDryTempSeekBar;
    @Bind(R.id.hotdry_temp_text)
    TextView hotDryTempText;

    @Bind(R.id.hotdry_wind_seekbar)
    SeekBar hotDryWindSeekBar;
    @Bind(R.id.hotdry_wind_text)
    TextView hotDryWindText;

    @Bind(R.id.keepwarm_temp_seekbar)
    SeekBar keepWarmTempSeekBar;
    @Bind(R.id.keepwarm_temp_text)
    TextView keepWarmTempText;

    @Bind(R.id.keepwarm_wind_seekbar)
    SeekBar keepWarmWindSeekBar;
    @Bind(R.id.keepwarm_wind_text)
    TextView keepWarmWindText;

    @Bind(R.id.refine_wind_seekbar)
    SeekBar refineWindSeekBar;
    @Bind(R.id.refine_wind_text)
    TextView refineWindText;

    @Bind(R.id.clean_self_switch)
    Switch cleanSelf;

    @Bind(R.id.child_lock_switch)
    Switch childLock;

    @Bind(R.id.mini_personal_set_reset_rela)
    AutoRelativeLayout resetRela;

    /**
     * Device this screen controls, read from the intent extra. initDelegate hands it to the
     * delegate, so it must be read first.
     */
    private DeviceBean mDeviceBean;
    /**
     * Latest config pushed by the delegate; it is null until the first push, and every control
     * listener returns early while it is null. Listeners edit this object in place before sending
     * it, and each push replaces it with a fresh parse.
     */
    private MiniDeviceControlBean mDeviceControlBean;
    /**
     * Latest run-state parse. onUpdateRun replaces it only outside the quiet window that follows a
     * successful send.
     */
    private MiniDeviceRunBean mDeviceRunBean;
    private int currentWork = 0;
    private int currentMode = 0;
    /**
     * Time in milliseconds of the last successful send; onUpdateRun ignores run data for 13
     * seconds after it.
     */
    private long mCommandTime = 0;
    private int mLastFunction = 0;
    /**
     * Work mode of the config bean that the most recent push replaced.
     */
    private int mLastWorkMode = 0;
    /**
     * True while updateUIFromControl sets the switches, so their listeners send nothing.
     */
    private boolean mUpdatingSwitches = false;
    private DeviceControlDelegate deviceControlDelegate;

    private String TAG = "MiniPersonalSetActivity";

    /**
     * 启动当前Activity
     *
     * @param context
     * @param deviceBean
     */
    public static void startMiniPersonalSetActivity(Context context, DeviceBean deviceBean) {
        // Launches this screen for deviceBean; the extra key must match the one initData reads
        // back.
        Intent intent = new Intent(context, MiniPersonalSetActivity.class);
        intent.putExtra("device_bean", deviceBean);
        context.startActivity(intent);
    }

    @Override
    protected View initView(LayoutInflater inflater) {
        return View.inflate(this,R.layout.activity_mini_personal_set,null);
    }

    /**
     * Reads the device before initDelegate, which passes it to the delegate's onCreate. It hides
     * the base title bar because this layout supplies its own back control. Listeners are attached
     * last.
     */
    @Override
    protected void initData() {
        super.initData();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mDeviceBean = (DeviceBean) getIntent().getSerializableExtra("device_bean");
        mTitleView.setVisibility(View.GONE);
        initDelegate();
        initListener();
    }

    /**
     * Wires every control. Each slider listener snaps the thumb during a drag and sends only on
     * release; each switch listener sends on every change not caused by updateUIFromControl.
     */
    private void initListener(){
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MiniPersonalSetActivity.this.finish();
            }
        });

        toSetTimeTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MiniTimeSetListActivity.startMiniTimeSetListActivity(MiniPersonalSetActivity.this,mDeviceBean);
            }
        });

        hotDryTempSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Snaps any position to one of three stops: below 25 goes to 0 (40℃), 25 to 59
                // goes to 50 (45℃), and 60 and up goes to 100 (50℃). For example, dragging to 37
                // shows 50 and 45℃. This also runs when updateUIFromControl sets progress, where
                // the value is already on a stop and stays there.
                if(i < 25){
                    seekBar.setProgress(0);
                    hotDryTempText.setText("40℃");
                }else if(i >= 25 && i < 60){
                    seekBar.setProgress(50);
                    hotDryTempText.setText("45℃");
                }else{
                    seekBar.setProgress(100);
                    hotDryTempText.setText("50℃");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                MiniDeviceControlBean controlBean = mDeviceControlBean;
                // Does nothing until a config push has filled the bean, although the slider stays
                // wherever it was snapped.
                if (controlBean == null) return;
                // Maps the snapped stop back to degrees: 0 gives 40 and 50 gives 45. Anything
                // else, which after snapping can only be 100, keeps the default 50.
                int temp = 50;
                if(seekBar.getProgress() == 0)
                    temp = 40;
                else if(seekBar.getProgress() == 50)
                    temp = 45;
                controlBean.setHotDryTemp(temp);
                // The 15-entry array holds a single 1 at index 3, the slot for this setting. It is
                // passed to getUpdateFlagDatas, and the result is stored as the update flag
                // serialised with the bean.
                controlBean.setUpdateFlag(controlBean.getUpdateFlagDatas(new int[]{0,0,0,1,0,0,0,0,0,0,0,0,
                        0,0,0}));
                mDeviceControlBean.setHotDryTemp(controlBean.getHotDryTemp());
                // Redraws from the bean before the reply arrives, so the screen shows the new
                // value while the command is pending. If sending fails, the bean keeps the new
                // value until the next config push replaces it.
                updateUIFromControl();
                // send opens the control dialog. On failure this callback adds a toast with the
                // error message after send's own failure handling.
                send(GsonUtil.getInstance().toJson(controlBean), new IMethodCallBack() {
                    @Override
                    public void onSucess() {

                    }

                    @Override
                    public void onFailed(Throwable msg) {
                        Toast.makeText(mContext,msg.getMessage(),Toast.LENGTH_SHORT).show();
                    }
                },true);
            }
        });

        hotDryWindSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Two stops only: below 50 snaps to 0 (low), otherwise to 100 (high).
                if(i < 50){
                    seekBar.setProgress(0);
                    hotDryWindText.setText(R.string.low);
                }else{
                    seekBar.setProgress(100);
                    hotDryWindText.setText(R.string.high);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                MiniDeviceControlBean controlBean = mDeviceControlBean;
                if (controlBean == null) return;
                // This field is stored inverted relative to the other wind settings: the low stop
                // (0) sends 1 and the high stop sends 0. This matches updateUIFromControl, which
                // draws 0 as high.
                int selfClean = 0;
                if(seekBar.getProgress() == 0)
                    selfClean = 1;
                controlBean.setHotDryWind(selfClean);;
                // Index 4 of the flag array marks heat-dry wind.
                controlBean.setUpdateFlag(controlBean.getUpdateFlagDatas(new int[]{0,0,0,0,1,0,0,0,0,0,0,0,
                        0,0,0}));
                mDeviceControlBean.setHotDryWind(controlBean.getHotDryWind());
                updateUIFromControl();
                send(GsonUtil.getInstance().toJson(controlBean), new IMethodCallBack() {
                    @Override
                    public void onSucess() {

                    }

                    @Override
                    public void onFailed(Throwable msg) {
                        Toast.makeText(mContext,msg.getMessage(),Toast.LENGTH_SHORT).show();
                    }
                },true);
            }
        });

        keepWarmTempSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Same three-stop snapping as heat-dry temperature, but the stops read 45℃, 50℃
                // and 55℃.
                if(i < 25){
                    seekBar.setProgress(0);
                    keepWarmTempText.setText("45℃");
                }else if(i >= 25 && i < 60){
                    seekBar.setProgress(50);
                    keepWarmTempText.setText("50℃");
                }else{
                    seekBar.setProgress(100);
                    keepWarmTempText.setText("55℃");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                MiniDeviceControlBean controlBean = mDeviceControlBean;
                if (controlBean == null) return;
                // Stop 0 gives 45, stop 50 keeps the default 50, and any other stop gives 55.
                int temp = 50;
                if(seekBar.getProgress() == 0)
                    temp = 45;
                else if(seekBar.getProgress() != 50)
                    temp = 55;
                controlBean.setWarmTemp(temp);
                // Index 5 marks keep-warm temperature.
                controlBean.setUpdateFlag(controlBean.getUpdateFlagDatas(new int[]{0,0,0,0,0,1,0,0,0,0,0,0,
                        0,0,0}));
                mDeviceControlBean.setWarmTemp(controlBean.getWarmTemp());
                updateUIFromControl();
                send(GsonUtil.getInstance().toJson(controlBean), new IMethodCallBack() {
                    @Override
                    public void onSucess() {

                    }

                    @Override
                    public void onFailed(Throwable msg) {
                        Toast.makeText(mContext,msg.getMessage(),Toast.LENGTH_SHORT).show();
                    }
                },true);
            }
        });

        keepWarmWindSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if(i < 50){
                    seekBar.setProgress(0);
                    keepWarmWindText.setText(R.string.low);
                }else{
                    seekBar.setProgress(100);
                    keepWarmWindText.setText(R.string.high);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                MiniDeviceControlBean controlBean = mDeviceControlBean;
                if (controlBean == null) return;
                // The low stop sends 0 and the high stop sends 1, the direct encoding that
                // updateUIFromControl expects for this field.
                int selfClean = 0;
                if(seekBar.getProgress() == 0)
                    selfClean = 0;
                else
                    selfClean = 1;
                controlBean.setWarmWind(selfClean);;
                // Index 6 marks keep-warm wind.
                controlBean.setUpdateFlag(controlBean.getUpdateFlagDatas(new int[]{0,0,0,0,0,0,1,0,0,0,0,0,
                        0,0,0}));
                mDeviceControlBean.setWarmWind(controlBean.getWarmWind());
                updateUIFromControl();
                send(GsonUtil.getInstance().toJson(controlBean), new IMethodCallBack() {
                    @Override
                    public void onSucess() {

                    }

                    @Override
                    public void onFailed(Throwable msg) {
                        Toast.makeText(mContext,msg.getMessage(),Toast.LENGTH_SHORT).show();
                    }
                },true);
            }
        });

        refineWindSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if(i < 50){
                    seekBar.setProgress(0);
                    refineWindText.setText(R.string.low);
                }else{
                    seekBar.setProgress(100);
                    refineWindText.setText(R.string.high);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                MiniDeviceControlBean controlBean = mDeviceControlBean;
                if (controlBean == null) return;
                // Same direct encoding as keep-warm wind: the low stop gives 0, the high stop
                // gives 1.
                int selfClean = 0;
                if(seekBar.getProgress() == 0)
                    selfClean = 0;
                else
                    selfClean = 1;
                controlBean.setCleansingWind(selfClean);;
                // Index 7 marks this wind setting.
                controlBean.setUpdateFlag(controlBean.getUpdateFlagDatas(new int[]{0,0,0,0,0,0,0,1,0,0,0,0,
                        0,0,0}));
                mDeviceControlBean.setCleansingWind(controlBean.getCleansingWind());
                updateUIFromControl();
                send(GsonUtil.getInstance().toJson(controlBean), new IMethodCallBack() {
                    @Override
                    public void onSucess() {

                    }

                    @Override
                    public void onFailed(Throwable msg) {
                        Toast.makeText(mContext,msg.getMessage(),Toast.LENGTH_SHORT).show();
                    }
                },true);
            }
        });

        cleanSelf.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Skips changes made by updateUIFromControl's setChecked calls; without this,
                // every config push would echo the switch state back as a new command.
                if (mUpdatingSwitches) return;
                MiniDeviceControlBean controlBean = mDeviceControlBean;
                if (controlBean == null) return;
                // Checked is stored as 1 and unchecked as 0; index 8 of the flag array marks
                // self-cleaning.
                controlBean.setSelfCleaning(b?1:0);
                controlBean.setUpdateFlag(controlBean.getUpdateFlagDatas(new int[]{0,0,0,0,0,0,0,0,1,0,0,0,
                        0,0,0}));
                mDeviceControlBean.setSelfCleaning(controlBean.getSelfCleaning());
                updateUIFromControl();
                send(GsonUtil.getInstance().toJson(controlBean), new IMethodCallBack() {
                    @Override
                    public void onSucess() {

                    }

                    @Override
                    public void onFailed(Throwable msg) {
                        Toast.makeText(mContext,msg.getMessage(),Toast.LENGTH_SHORT).show();
                    }
                },true);
            }
        });

        childLock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (mUpdatingSwitches) return;
                MiniDeviceControlBean controlBean = mDeviceControlBean;
                if (controlBean == null) return;
                // Stored as 1 or 0 like self-cleaning, but its flag is the last entry, index 14.
                controlBean.setChildLock(b?1:0);
                controlBean.setUpdateFlag(controlBean.getUpdateFlagDatas(new int[]{0,0,0,0,0,0,0,0,0,0,0,0,
                        0,0,1}));
                mDeviceControlBean.setChildLock(controlBean.getChildLock());
                updateUIFromControl();
                send(GsonUtil.getInstance().toJson(controlBean), new IMethodCallBack() {
                    @Override
                    public void onSucess() {

                    }

                    @Override
                    public void onFailed(Throwable msg) {
                        Toast.makeText(mContext,msg.getMessage(),Toast.LENGTH_SHORT).show();
                    }
                },true);
            }
        });

        resetRela.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


    }

    // The delegate feeds the screen only between onResume and onPause, as on the sibling screens.
    @Override
    protected void onResume() {
        super.onResume();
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
    protected void onDestroy() {
        // Releases the delegate when the screen closes, the same teardown initDelegate performs
        // before replacing one.
        super.onDestroy();
        if (deviceControlDelegate != null) {
            deviceControlDelegate.onDestroy();
        }
    }

    /**
     * 初始化控制delegate
     */
    private void initDelegate() {
        // Tears down any earlier delegate first, so calling this twice leaves only one delegate
        // delivering updates.
        if (deviceControlDelegate != null) {
            deviceControlDelegate.onDestroy();
            deviceControlDelegate = null;
        }
        //控制逻辑建立
        deviceControlDelegate = new DeviceControlDelegate();

        // Relies on mDeviceBean having already been read from the intent.
        deviceControlDelegate.onCreate(mDeviceBean, null);

        // Callbacks from the delegate: config pushes redraw the controls, run pushes feed the run
        // bean, and onUpdateWarm only logs.
        deviceControlDelegate.setOnUpdateInView(new OnUpdateInViewImpl(new OnUpdataCallBack() {
            @Override
            public void onUpdateConfig(String json) {
                if (mDeviceControlBean != null) {
                    // Keeps the outgoing bean's work mode before the new parse replaces it.
                    mLastWorkMode = mDeviceControlBean.getWorkMode();
                }
                // The whole bean is replaced, so any in-place edits from a listener are
                // overwritten by the config the delegate reports.
                mDeviceControlBean = (MiniDeviceControlBean) GsonUtil.getInstance().toObject(json, new TypeToken<MiniDeviceControlBean>() {
                }.getType());
                Logc.e("--------onUpdateConfig---------" + json);
                //更新本地数据到ui
                updateUIFromControl();
            }

            @Override
            public void onUpdateRun(String json) {
                MiniDeviceRunBean cacheInfo = mDeviceRunBean;
                // Drops run data for 13000 ms after a successful send. For example, a send at
                // t=100000 blocks run updates until t=113000. Before any send, mCommandTime is 0,
                // so the first report passes.
                if (System.currentTimeMillis() - mCommandTime > 13000) {
                    mDeviceRunBean = (MiniDeviceRunBean) GsonUtil.getInstance().toObject(json, new TypeToken<MiniDeviceRunBean>() {
                    }.getType());
                    Logc.e("--------onUpdateRun---------" + json);
                    //更新本地数据到ui
                    updateUIFromRun();
                }
            }

            @Override
            public void onUpdateWarm(String json) {
                Logc.e(TAG,"onUpdateWarm :" + json);
            }

        }));
    }

    /**
     * 更新当前uI的数据
     */
    private void updateUIFromRun(){
        if (mDeviceRunBean == null) {
            return;
        }
    }

    /**
     * 更新当前view 的数据
     */

    private void updateUIFromControl() {
        // Nothing is drawn before the first config push.
        if (mDeviceControlBean == null) {
            return;
        }

        // Values other than 40 and 45 fall to the top stop and show 50℃.
        if(mDeviceControlBean.getHotDryTemp() == 40){
            hotDryTempSeekBar.setProgress(0);
            hotDryTempText.setText("40℃");
        }else if(mDeviceControlBean.getHotDryTemp() == 45){
            hotDryTempSeekBar.setProgress(50);
            hotDryTempText.setText("45℃");
        }else{
            hotDryTempSeekBar.setProgress(100);
            hotDryTempText.setText("50℃");
        }

        // Heat-dry wind 0 is drawn as high and any other value as low, the inverse of the other
        // wind fields.
        if(mDeviceControlBean.getHotDryWind() == 0){
            hotDryWindSeekBar.setProgress(100);
            hotDryWindText.setText(getResources().getString(R.string.high));
        }else{
            hotDryWindSeekBar.setProgress(0);
            hotDryWindText.setText(getResources().getString(R.string.low));
        }

        // 45 and 50 have their own stops; any other keep-warm temperature shows as 55℃.
        if(mDeviceControlBean.getWarmTemp() == 45){
            keepWarmTempSeekBar.setProgress(0);
            keepWarmTempText.setText("45℃");
        }else if(mDeviceControlBean.getWarmTemp() == 50){
            keepWarmTempSeekBar.setProgress(50);
            keepWarmTempText.setText("50℃");
        }else{
            keepWarmTempSeekBar.setProgress(100);
            keepWarmTempText.setText("55℃");
        }

        // For keep-warm wind and the next wind setting, 0 is low and any other value is high.
        if(mDeviceControlBean.getWarmWind() == 0){
            keepWarmWindSeekBar.setProgress(0);
            keepWarmWindText.setText(getResources().getString(R.string.low));
        }else{
            keepWarmWindSeekBar.setProgress(100);
            keepWarmWindText.setText(getResources().getString(R.string.high));
        }

        if(mDeviceControlBean.getCleansingWind() == 0){
            refineWindSeekBar.setProgress(0);
            refineWindText.setText(getResources().getString(R.string.low));
        }else{
            refineWindSeekBar.setProgress(100);
            refineWindText.setText(getResources().getString(R.string.high));
        }

        // Raised only around the setChecked calls. Slider listeners send on release, not on
        // progress change, so the setProgress calls above need no guard.
        mUpdatingSwitches = true;
        if(mDeviceControlBean.getSelfCleaning() == 0){
            cleanSelf.setChecked(false);
        }else{
            cleanSelf.setChecked(true);
        }

        if(mDeviceControlBean.getChildLock() == 0){
            childLock.setChecked(false);
        }else{
            childLock.setChecked(true);
        }
        mUpdatingSwitches = false;
    }

    /**
     * 发送配置
     *
     * @param json
     * @param cb
     */
    public void send(String json, final IMethodCallBack cb, boolean showDialog) {
        // With no delegate, only a toast is shown and the caller's callback is never invoked.
        if (deviceControlDelegate == null) {
            CommonToast.showToast(mContext, getString(R.string.deviceControlDelegate_null_tips));
            return;
        }

        // The dialog opens before sending whatever showDialog says; showDialog is only passed on
        // to the delegate's send.
        showControlDialog();

        deviceControlDelegate.send(json, new ICtrlCallback() {

            @Override
            public void onSucess() {
                succControlDialog();
                Logc.e("----send----onSucess---------");
                // Starts the quiet window that onUpdateRun checks.
                mCommandTime = System.currentTimeMillis();
                cb.onSucess();

            }


            @Override
            public void onFailed(Throwable e) {
                // A plain failure shows the config-failed toast and then lets the caller react. A
                // protocol error only hides the dialog before calling the same onFailed.
                sendFail();
                cb.onFailed(e);
            }

            @Override
            public void onProtocolError(Throwable e) {
                hideControlDialog();
                cb.onFailed(e);
            }
        }, showDialog);
    }

    /**
     * Shared failure path: closes the control dialog and shows the generic config-failed message.
     */
    private void sendFail() {
        hideControlDialog();
        CommonToast.showToast(mContext, getString(R.string.config_failed));
    }
}
