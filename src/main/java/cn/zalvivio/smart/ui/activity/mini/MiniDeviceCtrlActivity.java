/*
 * Shows and controls one device: four function buttons, a status line, a temperature and a
 * progress gauge. A DeviceControlDelegate made in initDelegate delivers config and run reports as
 * JSON, which are parsed into mDeviceControlBean and mDeviceRunBean and drawn by
 * updateUIFromControl and updateUIFromRun. A tap edits the cached control bean, redraws at once
 * and sends the bean through send, which drives the progress dialog and stamps successful
 * commands. currentMode and currentWork are shared by both redraw paths and the tap handlers, and
 * run reports are ignored for 13 seconds after a command succeeds.
 */
package cn.zalvivio.smart.ui.activity.mini;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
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
import cn.zalvivio.smart.ui.activity.DeviceDetailActivity;
import cn.zalvivio.smart.ui.widget.ScalePercentView;

import com.google.gson.reflect.TypeToken;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.basic.utils.GsonUtil;
import com.calsalio.device.logic.control.DeviceControlDelegate;
import com.calsalio.device.logic.control.callback.ICtrlCallback;
import com.calsalio.log.Logc;
import com.calsalio.ui.sdk.CommonToast;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;

/**
 * The screen must be started with a DeviceBean under the extra "device_bean". initData reads it
 * before the title, the delegate and both forwarding screens use it.
 */
public class MiniDeviceCtrlActivity extends BaseActivity {

    @Bind(R.id.tv_progress_value)
    TextView mTvProgressValue;
    @Bind(R.id.tv_percent)
    TextView mTvPercent;
    @Bind(R.id.tv_work_status)
    TextView mTvWorkStatus;
    @Bind(R.id.tv_cur_temp)
    TextView mTvCurTemp;
    @Bind(R.id.mini_title_text)
    TextView titleName;
    @Bind(R.id.mini_contorl_activity_title_more_rela)
    AutoRelativeLayout toMoreRela;
    @Bind(R.id.mini_contorl_activity_title_more)
    ImageView moreIma;
    @Bind(R.id.mini_contorl_activity_back_rela)
    AutoRelativeLayout back;
    @Bind(R.id.mini_hot_dry_linear_layout)
    AutoLinearLayout hotDry;
    @Bind(R.id.mini_hot_dry_icon)
    ImageView hotDryIma;
    @Bind(R.id.mini_hot_dry_text)
    TextView hotDryText;
    @Bind(R.id.mini_hot_dry_state)
    TextView hotDryState;
    @Bind(R.id.mini_keep_warm_linear_layout)
    AutoLinearLayout keepWarm;
    @Bind(R.id.mini_keep_warm_icon)
    ImageView keepWarmIma;
    @Bind(R.id.mini_keep_warm_text)
    TextView keepWarmText;
    @Bind(R.id.mini_keep_warm_state)
    TextView keepWarmState;
    @Bind(R.id.mini_refine_linear_layout)
    AutoLinearLayout refine;
    @Bind(R.id.mini_refine_icon)
    ImageView refineIma;
    @Bind(R.id.mini_refine_text)
    TextView refineText;
    @Bind(R.id.mini_refine_state)
    TextView refineState;
    @Bind(R.id.mini_auto_linear_layout)
    AutoLinearLayout auto;
    @Bind(R.id.mini_auto_icon)
    ImageView autoIma;
    @Bind(R.id.mini_auto_text)
    TextView autoText;
    @Bind(R.id.mini_auto_state)
    TextView autoState;
    @Bind(R.id.hot_dry_room_relative_layout)
    AutoRelativeLayout hotDryRoom;
    @Bind(R.id.personal_set_relative_layout)
    AutoRelativeLayout personalSet;
    @Bind(R.id.progress_value_view)
    ScalePercentView progressView;

    private static final String TAG = "MiniDeviceCtrlActivity";
    /**
     * Holds the last config report, replaced whole on each onUpdateConfig. Tap handlers edit it in
     * place and send it back, so it is null until the first report and taps do nothing before
     * then.
     */
    private MiniDeviceControlBean mDeviceControlBean;
    /**
     * Holds the last run report that onUpdateRun accepted; while it is null, updateUIFromRun draws
     * nothing.
     */
    private MiniDeviceRunBean mDeviceRunBean;
    private int currentWork = 0;//当前工作状态 hotdry(2)/keepwarm(3)/refine(1)
    private int currentMode = 0;//当前工作模式 auto(2)/selected(1)/offline(0)
    /**
     * Set only when a send succeeds. It starts at 0, so the first run reports always pass the
     * 13000 ms check.
     */
    private long mCommandTime = 0;//命令时间
    /**
     * Copied in onUpdateConfig from the outgoing bean just before it is replaced. Tap handlers
     * compare it with currentMode.
     */
    private int mLastWorkMode = 0;//前一次的工作模式
    private int mLastFunction = 0;//前一次的功能

    /**
     * Created in initDelegate and given the activity's resume, pause and destroy calls. It is null
     * only before initData, and send and toMore check for that.
     */
    private DeviceControlDelegate deviceControlDelegate;

    private DeviceBean mDeviceBean;


    /**
     * 启动设备控制界面
     */
    public static void startMiniDeviceCtrlActivity(Context context, DeviceBean deviceBean) {


        // The key must match the one initData reads with getSerializableExtra.
        Intent intent = new Intent(context, MiniDeviceCtrlActivity.class);
        intent.putExtra("device_bean", deviceBean);
        context.startActivity(intent);
    }


    @Override
    protected View initView(LayoutInflater inflater) {
        // Returns the root without attaching it to a parent.
        return View.inflate(this, R.layout.activity_mini_device_ctrl, null);
    }

    @Override
    protected void initData() {
        super.initData();


        // 设置软键盘的模式：SOFT_INPUT_ADJUST_RESIZE  这个属性表示Activity的主窗口总是会被调整大小，从而保证软键盘显示空间。
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Read first because the title, the delegate and both forwarding screens need it; the
        // screen requires this extra.
        mDeviceBean = (DeviceBean) getIntent().getSerializableExtra("device_bean");
        // The base title bar is hidden because this layout draws its own title row with back and
        // more buttons.
        mTitleView.setVisibility(View.GONE);
        titleName.setText(mDeviceBean.getDeviceName());
        //跳转到更多
        toMoreRela.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toMore();
            }
        });
        //退出界面
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Fills the temperature template with 0 until the first run report replaces it in
        // updateUIFromRun.
        String value = getString(R.string.cur_temp);
        mTvCurTemp.setText(String.format(value, 0));
        // initDelegate needs mDeviceBean set above. initClick only installs listeners, whose taps
        // do nothing until the first config report fills mDeviceControlBean.
        initDelegate();
        initClick();
    }

    private void initClick() {
        //hot dry
        hotDry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // controlBean is the same object as mDeviceControlBean, so the setters below
                // change the cached state directly before it is sent.
                MiniDeviceControlBean controlBean = mDeviceControlBean;
                if (controlBean == null) {
                    return;
                }
                // Per-field flags given to getUpdateFlagDatas to build the update flag. Index 1 is
                // raised only in branches that call setWorkMode, and index 2 goes with the
                // work-state change every tap makes.
                int[] array = {1, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                // Tapping an inactive function starts it with stop 2 and state 2. Tapping the
                // running one sends stop 1, state 0 and mode 1. Example: with currentWork 3 and
                // mLastWorkMode equal to currentMode, the command carries state 2, the mode
                // untouched and index 1 left at 0.
                if (currentWork != 2) {
                    controlBean.setStop(2);
                    controlBean.setWorkState(2);
                    // When the mode from the previous config report differs from currentMode, the
                    // command also asks for mode 3 and flags it.
                    if (mLastWorkMode != currentMode) {
                        controlBean.setWorkMode(3);
                        array[1] = 1;
                    }
                } else {
                    controlBean.setStop(1);
                    controlBean.setWorkState(0);
                    controlBean.setWorkMode(1);
                    array[1] = 1;
                }
                // The flag travels inside the serialized bean, so it must be set before toJson.
                int flag = controlBean.getUpdateFlagDatas(array);
                controlBean.setUpdateFlag(flag);
                mDeviceControlBean.setWorkMode(controlBean.getWorkMode());
                mDeviceControlBean.setWorkState(controlBean.getWorkState());
                // Redraws from the edited bean before the device answers. After a successful send,
                // run reports are ignored for 13 s so they do not redraw over it.
                updateUIFromControl();
                // On failure this toast shows the exception message; for ordinary failures send
                // also shows its own config_failed toast.
                send(GsonUtil.getInstance().toJson(controlBean), new IMethodCallBack() {
                    @Override
                    public void onSucess() {

                    }

                    @Override
                    public void onFailed(Throwable exception) {
                        Toast.makeText(mContext, exception.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }, true);
            }
        });

        //keep warm
        keepWarm.setOnClickListener(new View.OnClickListener() {
            // Same steps as the hot dry handler, with work state 3.
            @Override
            public void onClick(View view) {
                MiniDeviceControlBean controlBean = mDeviceControlBean;
                if (controlBean == null) {
                    return;
                }
                int[] array = {1, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                if (currentWork != 3) {
                    controlBean.setStop(2);
                    controlBean.setWorkState(3);
                    if (mLastWorkMode != currentMode) {
                        controlBean.setWorkMode(3);
                        array[1] = 1;
                    }
                } else {
                    controlBean.setStop(1);
                    controlBean.setWorkState(0);
                    controlBean.setWorkMode(1);
                    array[1] = 1;
                }
                int flag = controlBean.getUpdateFlagDatas(array);
                controlBean.setUpdateFlag(flag);
                mDeviceControlBean.setWorkMode(controlBean.getWorkMode());
                mDeviceControlBean.setWorkState(controlBean.getWorkState());
                updateUIFromControl();
                send(GsonUtil.getInstance().toJson(controlBean), new IMethodCallBack() {
                    @Override
                    public void onSucess() {

                    }

                    @Override
                    public void onFailed(Throwable exception) {
                        Toast.makeText(mContext, exception.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }, true);
            }
        });

        //refine
        refine.setOnClickListener(new View.OnClickListener() {
            // Same steps as the hot dry handler, with work state 1.
            @Override
            public void onClick(View view) {
                MiniDeviceControlBean controlBean = mDeviceControlBean;
                if (controlBean == null) {
                    return;
                }
                int[] array = {1, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                if (currentWork != 1) {
                    controlBean.setStop(2);
                    controlBean.setWorkState(1);
                    if (mLastWorkMode != currentMode) {
                        controlBean.setWorkMode(3);
                        array[1] = 1;
                    }
                } else {
                    controlBean.setStop(1);
                    controlBean.setWorkState(0);
                    controlBean.setWorkMode(1);
                    array[1] = 1;
                }
                int flag = controlBean.getUpdateFlagDatas(array);
                controlBean.setUpdateFlag(flag);
                mDeviceControlBean.setWorkMode(controlBean.getWorkMode());
                mDeviceControlBean.setWorkState(controlBean.getWorkState());
                updateUIFromControl();
                send(GsonUtil.getInstance().toJson(controlBean), new IMethodCallBack() {
                    @Override
                    public void onSucess() {

                    }

                    @Override
                    public void onFailed(Throwable exception) {
                        Toast.makeText(mContext, exception.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }, true);
            }
        });

        //auto
        auto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MiniDeviceControlBean controlBean = mDeviceControlBean;
                if (controlBean == null) {
                    return;
                }
                // Kept because updateUIFromControl below overwrites currentMode from the bean,
                // which by then holds 3 or 1.
                int modeBeforeTap = currentMode;
                // Only index 1 is raised besides index 0, since this handler changes the mode and
                // leaves the work state as it is.
                int[] array = {1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                // Any mode other than 2 asks for mode 3 with stop 2; from mode 2 it asks for mode
                // 1 with stop 1.
                if (currentMode != 2) {
                    controlBean.setStop(2);
                    controlBean.setWorkMode(3);
                } else {
                    controlBean.setStop(1);
                    controlBean.setWorkMode(1);
                }
                int flag = controlBean.getUpdateFlagDatas(array);
                controlBean.setUpdateFlag(flag);
                mDeviceControlBean.setWorkMode(controlBean.getWorkMode());
                mDeviceControlBean.setWorkState(controlBean.getWorkState());
                updateUIFromControl();
                send(GsonUtil.getInstance().toJson(controlBean), new IMethodCallBack() {
                    @Override
                    public void onSucess() {

                    }

                    @Override
                    public void onFailed(Throwable exception) {
                        Toast.makeText(mContext, exception.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }, true);
                // Redraws from the mode before the tap, overriding what updateUIFromControl drew,
                // right after the send starts. From mode 1, all buttons reset, auto lights and
                // currentMode becomes 2. From mode 2, all buttons reset, currentWork becomes 0 and
                // currentMode becomes 1.
                if (modeBeforeTap != 2) {
                    functionUINormal();
                    setAutoWorkUI();
                    currentMode = 2;
                } else {
                    functionUINormal();
                    currentWork = 0;
                    currentMode = 1;
                }
            }
        });

        //设置干衣房跳转
        hotDryRoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the other screen with the same DeviceBean, independent of the control
                // state.
                HotDryRoomActivity.startHotDryRoomActivity(MiniDeviceCtrlActivity.this, mDeviceBean);
            }
        });

        //设置个人设置的跳转
        personalSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MiniPersonalSetActivity.startMiniPersonalSetActivity(MiniDeviceCtrlActivity.this, mDeviceBean);
            }
        });
    }

    /**
     * Each set...WorkUI method styles only its own button. Every caller runs functionUINormal
     * first, so at most one button stays lit.
     */
    private void setHotDryWorkUI() {
        hotDry.setBackground(getResources().getDrawable(R.drawable.mini_function_bg_selected));
        hotDryIma.setImageResource(R.mipmap.hot_dry_selected);
        hotDryText.setTextColor(getResources().getColor(R.color.white));
        hotDryState.setText(R.string.is_use);
        hotDryState.setTextColor(getResources().getColor(R.color.white));
    }

    private void setKeepWarmWorkUI() {
        keepWarm.setBackground(getResources().getDrawable(R.drawable.mini_function_bg_selected));
        keepWarmIma.setImageResource(R.mipmap.keep_warm_selected);
        keepWarmText.setTextColor(getResources().getColor(R.color.white));
        keepWarmState.setText(R.string.is_use);
        keepWarmState.setTextColor(getResources().getColor(R.color.white));
    }

    private void setRefineWorkUI() {
        refine.setBackground(getResources().getDrawable(R.drawable.mini_function_bg_selected));
        refineIma.setImageResource(R.mipmap.refine_selected);
        refineText.setTextColor(getResources().getColor(R.color.white));
        refineState.setText(R.string.is_use);
        refineState.setTextColor(getResources().getColor(R.color.white));
    }

    private void setAutoWorkUI() {
        auto.setBackground(getResources().getDrawable(R.drawable.mini_function_bg_selected));
        autoIma.setImageResource(R.mipmap.auto_selected);
        autoText.setTextColor(getResources().getColor(R.color.white));
        autoState.setText(R.string.is_use);
        autoState.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Restores all four buttons, auto included, to the unselected look.
     */
    private void functionUINormal() {
        hotDry.setBackground(getResources().getDrawable(R.drawable.mini_function_bg_normal));
        hotDryIma.setImageResource(R.mipmap.hot_dry_normal);
        hotDryText.setTextColor(getResources().getColor(R.color.mini_function_text_color));
        hotDryState.setText(R.string.not_use_now);
        hotDryState.setTextColor(getResources().getColor(R.color.mini_function_text_color));
        keepWarm.setBackground(getResources().getDrawable(R.drawable.mini_function_bg_normal));
        keepWarmIma.setImageResource(R.mipmap.keep_warm_normal);
        keepWarmText.setTextColor(getResources().getColor(R.color.mini_function_text_color));
        keepWarmState.setText(R.string.not_use_now);
        keepWarmState.setTextColor(getResources().getColor(R.color.mini_function_text_color));
        refine.setBackground(getResources().getDrawable(R.drawable.mini_function_bg_normal));
        refineIma.setImageResource(R.mipmap.refine_normal);
        refineText.setTextColor(getResources().getColor(R.color.mini_function_text_color));
        refineState.setText(R.string.not_use_now);
        refineState.setTextColor(getResources().getColor(R.color.mini_function_text_color));
        auto.setBackground(getResources().getDrawable(R.drawable.mini_function_bg_normal));
        autoIma.setImageResource(R.mipmap.auto_normal);
        autoText.setTextColor(getResources().getColor(R.color.mini_function_text_color));
        autoState.setText(R.string.not_use_now);
        autoState.setTextColor(getResources().getColor(R.color.mini_function_text_color));
    }

    /**
     * 跳转到更多
     */
    private void toMore() {
        // RomUpdate falls back to 0 when there is no delegate or the delegate has no device config
        // yet.
        Intent intent = new Intent(MiniDeviceCtrlActivity.this, DeviceDetailActivity.class);
        intent.putExtra("device_bean", mDeviceBean);
        if (deviceControlDelegate != null) {
            intent.putExtra("RomUpdate", deviceControlDelegate.getDeviceConfig() != null ? deviceControlDelegate.getDeviceConfig().getRomupdate() : 0);
        } else {
            intent.putExtra("RomUpdate", 0);
        }
        startActivity(intent);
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

    /**
     * Releases the delegate along with the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (deviceControlDelegate != null) {
            deviceControlDelegate.onDestroy();
        }
    }

    private void initDelegate() {
        // Destroys any earlier delegate so the screen never holds two.
        if (deviceControlDelegate != null) {
            deviceControlDelegate.onDestroy();
            deviceControlDelegate = null;
        }
        deviceControlDelegate = new DeviceControlDelegate();
        // 设备模块通过调用 deviceControlDelegate 去控制
        deviceControlDelegate.onCreate(mDeviceBean, null);
        //onUpdateConfig onUpdateRun onUpdateWarm
        deviceControlDelegate.setOnUpdateInView(new OnUpdateInViewImpl(new OnUpdataCallBack() {
            @Override
            public void onUpdateConfig(String json) {
                // Saves the outgoing bean's mode for the tap handlers. On the first report there
                // is no bean yet, so mLastWorkMode stays 0 until the second one.
                if (mDeviceControlBean != null) {
                    mLastWorkMode = mDeviceControlBean.getWorkMode();
                }
                // Replaces the whole bean, so local edits from a tap give way to what the device
                // reports.
                mDeviceControlBean = (MiniDeviceControlBean) GsonUtil.getInstance().toObject(json, new TypeToken<MiniDeviceControlBean>() {
                }.getType());
                Logc.e("--------onUpdateConfig---------" + json);
                updateUIFromControl();
            }

            @Override
            public void onUpdateRun(String json) {
                MiniDeviceRunBean miniDeviceRunBean = mDeviceRunBean;
                // Drops run reports for 13000 ms after the last successful send. Example: with
                // success at time t, a report at t+5 s is skipped and one at t+14 s is parsed and
                // drawn.
                if (System.currentTimeMillis() - mCommandTime > 13000) {
                    mDeviceRunBean = (MiniDeviceRunBean) GsonUtil.getInstance().toObject(json, new TypeToken<MiniDeviceRunBean>() {
                    }.getType());
                    Logc.e("--------onUpdateRun---------" + json);
                    updateUIFromRun();
                }
            }

            @Override
            public void onUpdateWarm(String s) {
                // Warning reports are only logged.
                Logc.e(TAG, "onUpdateWarm :" + s);
            }
        }));
    }

    private void updateUIFromRun() {
        if (mDeviceRunBean == null) {
            return;
        }
        currentMode = mDeviceRunBean.getCurrentWorkMode();
        currentWork = mDeviceRunBean.getCurrentFunction();
        // Mode 0 shows offline, 1 shows work_status_one, and any other value shows
        // work_status_two. Only in that last case are buttons restyled: mode 2 lights auto, other
        // modes light the function for work 1, 2 or 3, and other work values leave the buttons as
        // they were.
        if (currentMode == 0) {
            mTvWorkStatus.setText(getResources().getString(R.string.offline));
        } else if (currentMode == 1) {
            mTvWorkStatus.setText(getResources().getString(R.string.work_status_one));
        } else {
            mTvWorkStatus.setText(getResources().getString(R.string.work_status_two));
            if (currentMode == 2) {
                functionUINormal();
                setAutoWorkUI();
            } else {
                if (currentWork == 1) {
                    functionUINormal();
                    setRefineWorkUI();
                } else if (currentWork == 2) {
                    functionUINormal();
                    setHotDryWorkUI();
                } else if (currentWork == 3) {
                    functionUINormal();
                    setKeepWarmWorkUI();
                }
            }
        }
        // Temperature, percent label and gauge are redrawn in every mode, offline included.
        String value = getString(R.string.cur_temp);
        mTvCurTemp.setText(String.format(value, mDeviceRunBean.getCurrentTemp()));
        mTvProgressValue.setText(String.valueOf(mDeviceRunBean.getPercent()));
        //设置进度值百分比
        progressView.setPercent(mDeviceRunBean.getPercent());
    }

    /**
     * Uses the same branching as updateUIFromRun, but leaves temperature and progress alone, since
     * only run reports carry them. It also resets currentMode and currentWork, which the tap
     * handlers read.
     */
    private void updateUIFromControl() {
        if (mDeviceControlBean == null) {
            return;
        }
        currentMode = mDeviceControlBean.getWorkMode();
        currentWork = mDeviceControlBean.getWorkState();
        if (currentMode == 0) {
            mTvWorkStatus.setText(getResources().getString(R.string.offline));
        } else if (currentMode == 1) {
            mTvWorkStatus.setText(getResources().getString(R.string.work_status_one));
        } else {
            mTvWorkStatus.setText(getResources().getString(R.string.work_status_two));
            if (currentMode == 2) {
                functionUINormal();
                setAutoWorkUI();
            } else {
                if (currentWork == 1) {
                    functionUINormal();
                    setRefineWorkUI();
                } else if (currentWork == 2) {
                    functionUINormal();
                    setHotDryWorkUI();
                } else if (currentWork == 3) {
                    functionUINormal();
                    setKeepWarmWorkUI();
                }
            }
        }
    }

    /**
     * 发送数据
     */
    public void send(String json, final IMethodCallBack iMethodCallBack, boolean flag) {
        // Without a delegate the command is dropped with a toast, and neither callback method
        // runs.
        if (deviceControlDelegate == null) {
            CommonToast.showToast(mContext, getString(R.string.deviceControlDelegate_null_tips));
            return;
        }
        // Each of the three callbacks below updates or hides this dialog.
        showControlDialog();
        // flag is passed to the delegate unchanged; every call in this class passes true.
        deviceControlDelegate.send(json, new ICtrlCallback() {
            @Override
            public void onSucess() {
                succControlDialog();
                Logc.e("----send----onSucess---------");
                // Stamped only on success, which opens the 13 s window in which onUpdateRun
                // ignores run reports.
                mCommandTime = System.currentTimeMillis();
                iMethodCallBack.onSucess();
            }

            @Override
            public void onFailed(Throwable exception) {
                // Shows the config_failed toast before handing the error on.
                sendFail();
                iMethodCallBack.onFailed(exception);
            }

            //协议错误
            @Override
            public void onProtocolError(Throwable e) {
                // A protocol error only hides the dialog and passes the error on, with no
                // config_failed toast.
                hideControlDialog();
                iMethodCallBack.onFailed(e);
            }
        }, flag);

    }

    /**
     * 发送命令失败
     */
    private void sendFail() {
        // Hides the dialog first, then tells the user the command failed.
        hideControlDialog();
        CommonToast.showToast(mContext, getString(R.string.config_failed));
    }
}
