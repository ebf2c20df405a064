/*
 * Shows a device's one-key cleaning screen for the device passed in the intent, and lets the user
 * start or stop the cleaning. A DeviceControlDelegate created in initData delivers config and run
 * JSON to the callbacks registered in updateUI. Config data drives the start/stop image and the
 * animations through updateUIFromControl. Run data drives the progress arc and remaining-time text
 * through updateUIFromRun. updateHandler re-registers those callbacks every two seconds, from
 * onResume until onPause, onStop or onDestroy removes its message.
 */
package cn.zalvivio.smart.ui.activity.shoebox;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import cn.zalvivio.smart.R;
import cn.zalvivio.smart.impl.IMethodCallBack;
import cn.zalvivio.smart.impl.OnUpdataCallBack;
import cn.zalvivio.smart.impl.OnUpdateInViewImpl;
import cn.zalvivio.smart.model.shoebox.DeviceControlBean;
import cn.zalvivio.smart.model.shoebox.DeviceRunBean;
import cn.zalvivio.smart.ui.activity.BaseActivity;
import cn.zalvivio.smart.ui.activity.MainActivity;
import cn.zalvivio.smart.ui.widget.ArcProgress;

import com.google.gson.reflect.TypeToken;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.basic.utils.GsonUtil;
import com.calsalio.device.logic.control.DeviceControlDelegate;
import com.calsalio.device.logic.control.callback.ICtrlCallback;
import com.calsalio.log.Logc;
import com.calsalio.ui.sdk.CommonToast;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.Locale;

/**
 * 描述：一键清洁
 */

public class OneKeyCleaningActivity extends BaseActivity {
    private static final String TAG = "OneKeyHotDryActivity";
    @Bind(R.id.one_key_cleaning_activity_back_rela)
    AutoRelativeLayout back;
    @Bind(R.id.one_key_cleaning_start_or_stop)
    ImageView startOrStop;
    @Bind(R.id.one_key_cleaning_center_image)
    ImageView centerAnimIma;
    @Bind(R.id.plug_icon_1)
    ImageView plugIconOne;
    @Bind(R.id.plug_icon_2)
    ImageView plugIconTwo;
    @Bind(R.id.plug_icon_3)
    ImageView plugIconThree;
    @Bind(R.id.one_key_cleaning_tip_rela)
    AutoRelativeLayout tipRela;
    @Bind(R.id.one_key_cleaning_progress_device)
    ArcProgress mProgressDevice;
    @Bind(R.id.one_key_cleaning_count_down)
    TextView mCountDownTime;

    /**
     * Latest control config, parsed in onUpdateConfig. It is null until the first one arrives,
     * which is why both click handlers check it. Stop values 1 and 2 and work mode 7 decide what
     * the screen shows.
     */
    private DeviceControlBean mDeviceControlBean;
    /**
     * Latest run state, assigned only in onUpdateRun before updateUIFromRun reads it.
     */
    private DeviceRunBean mDeviceRunBean;
    private DeviceControlDelegate deviceControlDelegate;
    private DeviceBean mDeviceBean;

    /**
     * Frame animation taken from the center image in initData. The cast requires that image's
     * drawable to be an AnimationDrawable.
     */
    private AnimationDrawable animationDrawable;
    /**
     * One animation per plug icon, loaded in initData before setAnimation first uses them.
     */
    private Animation animation1;
    private Animation animation2;
    private Animation animation3;

    /**
     * Full cleaning length. updateUIFromRun shows it as hh:mm, so 120 displays as 02:00 at 0
     * percent.
     */
    private int totalTime = 120;

    private static final int MSG_UPDATE_VIEW = 0;

    // 刷新界面中的参数
    private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only MSG_UPDATE_VIEW is handled; other message codes are ignored.
            if (msg.what == MSG_UPDATE_VIEW) {
                Log.e(TAG, "handleMessage: ");
                updateUI();
                // Reposting itself makes a two-second loop that lasts until a lifecycle method
                // removes the message. Each pass calls updateUI, which hands the delegate a new
                // callback object.
                sendEmptyMessageDelayed(MSG_UPDATE_VIEW, 2 * 1000);
            }
        }
    };

    public static void startOneKeyCleaningActivity(Context context, DeviceBean deviceBean) {
        Intent intent = new Intent(context, OneKeyCleaningActivity.class);
        // initData reads the device back from this same "device_bean" key, so the two keys must
        // match.
        intent.putExtra("device_bean", deviceBean);
        context.startActivity(intent);
    }

    @Override
    protected View initView(LayoutInflater layoutInflater) {
        return layoutInflater.inflate(R.layout.activity_one_key_cleaning, null);
    }

    @Override
    protected void initData() {
        super.initData();
        // The device must be read before initDelegate passes it to the delegate.
        mDeviceBean = (DeviceBean) getIntent().getSerializableExtra("device_bean");
        mTitleView.setVisibility(View.GONE);

        animationDrawable = (AnimationDrawable) centerAnimIma.getDrawable();
        animation1 = AnimationUtils.loadAnimation(this, R.anim.one_key_cleaning_set_anim_1);
        animation2 = AnimationUtils.loadAnimation(this, R.anim.one_key_cleaning_set_anim_2);
        animation3 = AnimationUtils.loadAnimation(this, R.anim.one_key_cleaning_set_anim_3);
        // 启动动画
        setAnimation();
        // The plug icons stay hidden until a config with work mode 7 makes updateUIFromControl
        // show them.
        plugIconOne.setVisibility(View.GONE);
        plugIconTwo.setVisibility(View.GONE);
        plugIconThree.setVisibility(View.GONE);

        initDelegate();

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 设备运行中时，退出后回到主页面
                if (mDeviceControlBean != null && mDeviceControlBean.getStop() == 2) {
                    finish();
                    startActivity(new Intent(OneKeyCleaningActivity.this, MainActivity.class));
                } else {
                    finish();
                }
            }
        });

        startOrStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing can be toggled before the first config has arrived.
                if (mDeviceControlBean == null) {
                    return;
                }
                final DeviceControlBean mControlBean = mDeviceControlBean;
                // The previous stop and work mode are kept for the rollback in onFailed.
                final int oldStop = mControlBean.getStop();
                final int oldWorkMode = mControlBean.getWorkMode();
                // Thirteen update flags, all cleared at first. Only entries 0 and 1 are set below,
                // and getUpdateFlagDatas turns the array into the bean's update flag.
                int[] m = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                // Stop 1 turns into a start: the icon animations restart, stop becomes 2 and work
                // mode 7. Stop 2 becomes stop 1 with work mode 1. Any other stop value leaves both
                // unchanged but still sends.
                if (mControlBean.getStop() == 1) {
                    //设置动画View
                    setAnimation();
                    mControlBean.setStop(2);
                    mControlBean.setWorkMode(7);
                } else if (mControlBean.getStop() == 2) {
                    mControlBean.setStop(1);
                    mControlBean.setWorkMode(1);
                }
                m[0] = 1;
                m[1] = 1;
                mControlBean.setUpdateFlag(mControlBean.getUpdateFlagDatas(m)); // 1更新相应数据

                mDeviceControlBean.setStop(mControlBean.getStop());
                mDeviceControlBean.setWorkMode(mControlBean.getWorkMode());

                // The view switches before the device answers. A failed send restores the previous
                // stop and work mode and switches the view back.
                updateUIFromControl();

                // The bean is sent as JSON with isThread false. Only failures need handling here,
                // because success needs no further change.
                send(GsonUtil.getInstance().toJson(mControlBean), new IMethodCallBack() {
                    @Override
                    public void onSucess() {
                    }

                    @Override
                    public void onFailed(Throwable throwable) {
                        mControlBean.setStop(oldStop);
                        mControlBean.setWorkMode(oldWorkMode);
                        // An old stop of 2 means cleaning was running before, so the icon
                        // animations are restarted before the view returns to its working state.
                        if (oldStop == 2) {
                            setAnimation();
                        }
                        updateUIFromControl();
                    }
                }, false);
            }
        });

        tipRela.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each tap builds a new dialog, which the close image dismisses.
                final Dialog dialog = new Dialog(OneKeyCleaningActivity.this);
                dialog.setContentView(R.layout.layout_one_key_dialog);
                ImageView closeIma = (ImageView) dialog.findViewById(R.id.one_key_dialog_layout_close_ima);
                ImageView tipIma = (ImageView) dialog.findViewById(R.id.one_key_dialog_layout_ima);
                closeIma.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                Locale locale = Locale.getDefault();
                String language = locale.toString();
                // Matches zh_CN, with or without a script suffix. Other Chinese locales such as
                // zh_TW get the English image.
                if (language.startsWith("zh_CN")) {
                    tipIma.setImageResource(R.mipmap.one_key_cleaning_tip_ima);
                } else {
                    tipIma.setImageResource(R.mipmap.one_key_cleaning_tip_ima_en);
                }

                dialog.show();
            }
        });

    }

    /**
     * Restarts the three plug icon animations from their start.
     */
    private void setAnimation() {
        plugIconOne.startAnimation(animation1);
        plugIconTwo.startAnimation(animation2);
        plugIconThree.startAnimation(animation3);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (deviceControlDelegate != null) {
            deviceControlDelegate.onResume();
        }
        // The first refresh runs at once; later ones follow every two seconds.
        updateHandler.sendEmptyMessage(MSG_UPDATE_VIEW);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The refresh loop stops before the delegate is paused, so no refresh runs while the
        // screen is away.
        updateHandler.removeMessages(MSG_UPDATE_VIEW);
        if (deviceControlDelegate != null) {
            deviceControlDelegate.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removing the message again here and in onDestroy is harmless if nothing is queued.
        updateHandler.removeMessages(MSG_UPDATE_VIEW);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        updateHandler.removeMessages(MSG_UPDATE_VIEW);
        if (deviceControlDelegate != null) {
            deviceControlDelegate.onDestroy();
        }
    }

    /**
     * 初始化SDK.包含数据更新,及控制的UI回调
     */
    private void initDelegate() {
        // Any earlier delegate is destroyed first, so only one delegate exists for the screen.
        if (deviceControlDelegate != null) {
            deviceControlDelegate.onDestroy();
            deviceControlDelegate = null;
        }
        deviceControlDelegate = new DeviceControlDelegate();
        deviceControlDelegate.onCreate(mDeviceBean, null);
        // Callbacks are registered at once, without waiting for the first handler tick in
        // onResume.
        updateUI();
    }

    /**
     * 更新 UI
     */
    private void updateUI() {
        // Each call passes the delegate a new OnUpdateInViewImpl wrapping the three callbacks
        // below.
        deviceControlDelegate.setOnUpdateInView(new OnUpdateInViewImpl(new OnUpdataCallBack() {
            @Override
            public void onUpdateConfig(String json) {
                //--------------返回的数据进行更新---------
                mDeviceControlBean = GsonUtil.getInstance().toObject(json, new TypeToken<DeviceControlBean>() {
                }.getType());
                //-----------更新UI------------
                Logc.e("--------onUpdateConfig---------" + json);
                updateUIFromControl();
            }

            @Override
            public void onUpdateRun(String json) {
                mDeviceRunBean = GsonUtil.getInstance().toObject(json, new TypeToken<DeviceRunBean>() {
                }.getType());
                Logc.e("--------onUpdateRun---------" + json);
                updateUIFromRun();
            }

            @Override
            public void onUpdateWarm(String json) {
                // Warning data is only logged and does not change the screen.
                Logc.e(TAG, "onUpdateWarm :" + json);
            }

        }));
    }

    private void updateUIFromRun() {
        // Work mode 7 is the mode the start button sets. In any other mode, progress resets to 0
        // and the time shows 00:00.
        if (mDeviceRunBean.getCurrentWorkMode() == 7) {
            int percent = mDeviceRunBean.getPercent();
            mProgressDevice.setProgress(percent);
            Log.e(TAG, "updateUIFromRun: percent " + percent + "totalTime " + totalTime);
            // The arithmetic is done in integers before widening to double. With percent 25: 120 *
            // 75 / 100 = 90. With percent 33: 8040 / 100 = 80, the fraction already dropped.
            double v = totalTime * (100 - percent) / 100;
            final int floor = (int) Math.floor(v);
            Log.e(TAG, "updateUIFromRun: floor " + floor);
            // Integer division splits the remainder. 90 gives hour 1 and minute 30, so the text
            // reads 01:30.
            int hour = (int) Math.floor(floor / 60);
            int minute = floor - hour * 60;
            Log.e(TAG, "updateUIFromRun: hour " + hour + "minute" + minute);
            mCountDownTime.setText(String.format("%02d:%02d", hour, minute));
        } else {
            mProgressDevice.setProgress(0);
            mCountDownTime.setText("00:00");
        }
    }

    /**
     * 根据后台的数据，更新UI
     */
    private void updateUIFromControl() {
        // mDeviceControlBean must be non-null here. Both callers guarantee this: one after parsing
        // a config, the other after the click handler's null check.
        if (mDeviceControlBean.getWorkMode() == 7) {//工作
            plugIconOne.setVisibility(View.VISIBLE);
            plugIconTwo.setVisibility(View.VISIBLE);
            plugIconThree.setVisibility(View.VISIBLE);
            startOrStop.setImageResource(R.mipmap.hot_dry_stop);
            // This runs on every config update. The isRunning and hasStarted checks keep
            // animations that are already going from being started again.
            if (!animationDrawable.isRunning()) {
                animationDrawable.start();
            }
            if (!animation1.hasStarted()) {
                animation1.start();
            }
            if (!animation2.hasStarted()) {
                animation2.start();
            }
            if (!animation3.hasStarted()) {
                animation3.start();
            }
        } else {
            startOrStop.setImageResource(R.mipmap.hot_dry_start);
            if (animationDrawable.isRunning()) {
                animationDrawable.stop();
            }
            // Animations are cleared before the icons are hidden, so the icons start from a still
            // state the next time they are shown.
            plugIconOne.clearAnimation();
            plugIconTwo.clearAnimation();
            plugIconThree.clearAnimation();
            plugIconOne.setVisibility(View.GONE);
            plugIconTwo.setVisibility(View.GONE);
            plugIconThree.setVisibility(View.GONE);
        }
    }

    /**
     * 发送命令
     */
    public void send(String json, final IMethodCallBack callBack, boolean isThread) {
        Log.e(TAG, "send: " + json);
        // Without a delegate, only a toast appears and the callback is never called.
        if (deviceControlDelegate == null) {
            CommonToast.showToast(mContext, getString(R.string.deviceControlDelegate_null_tips));
            return;
        }
        // A control dialog opens for the duration of the send. Success closes it through
        // succControlDialog; both failure paths close it through hideControlDialog.
        showControlDialog();
        deviceControlDelegate.send(
                json,
                new ICtrlCallback() {
                    @Override
                    public void onSucess() {
                        succControlDialog();
                        Logc.e("----send----onSucess---------");
                        // -------------返回------------
                        callBack.onSucess();
                    }

                    @Override
                    public void onFailed(Throwable throwable) {
                        // A send failure also shows the config-failed toast. A protocol error only
                        // closes the dialog, but both report onFailed to the caller.
                        sendFail();
                        callBack.onFailed(throwable);
                    }

                    @Override
                    public void onProtocolError(Throwable throwable) {
                        hideControlDialog();
                        callBack.onFailed(throwable);
                    }
                },
                isThread
        );
    }

    private void sendFail() {
        hideControlDialog();
        CommonToast.showToast(mContext, getString(R.string.config_failed));
    }

    @Override
    public void onBackPressed() {
        // The default handling runs first. MainActivity is then opened as well when the bean's
        // stop value is 2.
        super.onBackPressed();
        // 设备运行中时，退出后回到主页面
        if (mDeviceControlBean != null && mDeviceControlBean.getStop() == 2) {
            finish();
            startActivity(new Intent(OneKeyCleaningActivity.this, MainActivity.class));
        }
    }
}
