/*
 * Controls and displays a shoe warming cycle for the device passed in through the intent. initData
 * creates a DeviceControlDelegate for that device and registers update callbacks. Configuration
 * updates replace mDeviceControlBean and refresh the start/stop icon and the spinning center
 * image. Run updates replace mDeviceRunBean and refresh the arc progress and the countdown. The
 * start/stop button flips the stop value and work mode, redraws the screen at once, sends the bean
 * as JSON through send, and rolls the change back if the send fails.
 */
package cn.zalvivio.smart.ui.activity.shoebox;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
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

public class ShoeKeepWarmActivity extends BaseActivity {
    private static final String TAG = "ShoeKeepWarmActivity";

    @Bind(R.id.shoe_keep_warm_activity_back_rela)
    AutoRelativeLayout back;
    @Bind(R.id.shoe_keep_warm_start_or_stop)
    ImageView startOrStop;
    @Bind(R.id.shoe_keep_warm_center_image_in)
    ImageView centerImaIn;
    @Bind(R.id.shoe_keep_warm_tip_rela)
    AutoRelativeLayout tipRela;
    @Bind(R.id.shoe_keep_warm_progress_device)
    ArcProgress mProgressDevice;
    @Bind(R.id.shoe_keep_warm_count_down)
    TextView mCountDownTime;

    private DeviceControlDelegate deviceControlDelegate;

    /**
     * Holds the latest configuration pushed by the device and stays null until the first
     * onUpdateConfig, so the start/stop click does nothing before then. A stop value of 2 with
     * work mode 8 shows the stop icon and spins the center image.
     */
    private DeviceControlBean mDeviceControlBean;
    /**
     * Holds the latest run state, whose work mode and percent drive the progress arc and the
     * countdown.
     */
    private DeviceRunBean mDeviceRunBean;

    private DeviceBean mDeviceBean;

    /**
     * Rebuilt by each setAnimation call; updateUIFromControl checks hasStarted before starting or
     * cancelling it.
     */
    private RotateAnimation animation;

    /**
     * Length of a full cycle in minutes, used to turn the remaining percent into a countdown.
     */
    private int totalTime = 40;//分钟


    @Override
    protected View initView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.activity_shoe_keep_warm, null);
    }

    /**
     * The bean goes in under "device_bean", which is the key initData reads it back with.
     */
    public static void startShoeKeepWarmActivity(Context context, DeviceBean mDeviceBean) {
        Intent intent = new Intent(context, ShoeKeepWarmActivity.class);
        intent.putExtra("device_bean", mDeviceBean);
        context.startActivity(intent);
    }

    @Override
    protected void initData() {
        super.initData();
        // This must be read before initDelegate, because the delegate is created for this device.
        mDeviceBean = (DeviceBean) getIntent().getSerializableExtra("device_bean");

        mTitleView.setVisibility(View.GONE);
        initDelegate();
        // Creates the rotation that updateUIFromControl starts and cancels.
        setAnimation();
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the stop value is 2, closing also opens MainActivity; in every other case,
                // including a null bean, it only closes.
                if (mDeviceControlBean != null && mDeviceControlBean.getStop() == 2) {
                    finish();
                    startActivity(new Intent(ShoeKeepWarmActivity.this, MainActivity.class));
                } else {
                    finish();
                }
            }
        });
        startOrStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captured locally so the failure callback restores this exact object even if a
                // config update has replaced the field by then.
                final DeviceControlBean deviceControlBean = mDeviceControlBean;
                if (deviceControlBean == null) {
                    return;
                }
                final int oldStop = deviceControlBean.getStop();
                final int oldWorkMode = deviceControlBean.getWorkMode();
                // Thirteen update flags, all cleared. Only entries 0 and 1 are set below before
                // getUpdateFlagDatas turns the array into the bean's update flag.
                int[] flags = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                // A stop value of 1 becomes 2 with work mode 8, with a fresh animation; 2 becomes
                // 1 with work mode 1. Any other stop value is left unchanged but is still sent.
                if (deviceControlBean.getStop() == 1) {
                    setAnimation();
                    deviceControlBean.setStop(2);
                    deviceControlBean.setWorkMode(8);
                } else if (deviceControlBean.getStop() == 2) {
                    deviceControlBean.setStop(1);
                    deviceControlBean.setWorkMode(1);
                }
                flags[0] = 1;
                flags[1] = 1;
                deviceControlBean.setUpdateFlag(deviceControlBean.getUpdateFlagDatas(flags));
                mDeviceControlBean.setStop(deviceControlBean.getStop());
                mDeviceControlBean.setWorkMode(deviceControlBean.getWorkMode());
                // The screen shows the new state before the device answers. A failed send
                // restores the earlier state.
                updateUIFromControl();
                // Passes false for isNeedNotify to the delegate.
                send(GsonUtil.getInstance().toJson(deviceControlBean), new IMethodCallBack() {
                    @Override
                    public void onSucess() {

                    }

                    @Override
                    public void onFailed(Throwable throwable) {
                        deviceControlBean.setStop(oldStop);
                        deviceControlBean.setWorkMode(oldWorkMode);
                        // Only redraws when no newer configuration has replaced the bean while the
                        // send was pending.
                        if (mDeviceControlBean == deviceControlBean) {
                            // The stop-1 state drawn earlier cancelled the rotation, so returning
                            // to stop 2 needs a new animation object.
                            if (oldStop == 2) {
                                setAnimation();
                            }
                            updateUIFromControl();
                        }
                    }
                }, false);
            }
        });
        tipRela.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on every tap, and its close icon only dismisses it.
                final Dialog dialog = new Dialog(ShoeKeepWarmActivity.this);
                dialog.setContentView(R.layout.layout_one_key_dialog);
                ImageView closeIma = (ImageView) dialog.findViewById(R.id.one_key_dialog_layout_close_ima);
                ImageView mainImg = (ImageView) dialog.findViewById(R.id.one_key_dialog_layout_ima);
                closeIma.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                // zh_CN, with or without a script suffix, gets the Chinese image; every other
                // locale, including other Chinese variants, gets the English one.
                if (Locale.getDefault().toString().startsWith("zh_CN")) {
                    mainImg.setImageResource(R.mipmap.one_key_keep_tem_tip_ima);
                } else {
                    mainImg.setImageResource(R.mipmap.one_key_keep_tem_tip_ima_en);
                }
                dialog.show();
            }
        });
    }

    private void setAnimation() {
        // Turns 0 to 359 degrees about the image's centre every 8000 ms and repeats without end.
        animation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(8000);
        animation.setRepeatCount(Animation.INFINITE);
        centerImaIn.setAnimation(animation);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Null checks keep these lifecycle calls harmless while no delegate exists.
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

    private void initDelegate() {
        // Any earlier delegate is destroyed first, so only one stays registered for updates.
        if (deviceControlDelegate != null) {
            deviceControlDelegate.onDestroy();
            deviceControlDelegate = null;
        }
        deviceControlDelegate = new DeviceControlDelegate();
        deviceControlDelegate.onCreate(mDeviceBean, null);
        updateUI();
    }

    /**
     * 刷新UI信息
     */
    private void updateUI() {
        // Each callback receives a JSON string, parses it into the matching bean and redraws the
        // related views; warm updates are only logged.
        deviceControlDelegate.setOnUpdateInView(new OnUpdateInViewImpl(new OnUpdataCallBack() {
            @Override
            public void onUpdateConfig(String resultValue) {
                // This replaces the object rather than updating it, which is what the start/stop
                // failure path compares against.
                mDeviceControlBean = (DeviceControlBean) GsonUtil.getInstance().toObject(resultValue, new TypeToken<DeviceControlBean>() {
                }.getType());
                Logc.e("--------onUpdateConfig---------" + resultValue);
                updateUIFromControl();
            }

            @Override
            public void onUpdateRun(String resultValue) {
                mDeviceRunBean = (DeviceRunBean) GsonUtil.getInstance().toObject(resultValue, new TypeToken<DeviceRunBean>() {
                }.getType());
                Logc.e("--------onUpdateRun---------" + resultValue);
                updateUIFromRun();
            }

            @Override
            public void onUpdateWarm(String resultValue) {
                Logc.e(TAG, "onUpdateWarm :" + resultValue);
            }
        }));

    }

    private void updateUIFromRun() {
        // Only work mode 8 shows progress. For example, percent 25 leaves 75, and 40*75/100 gives
        // 30, shown as "00:30". The integer division has already dropped any fraction before
        // Math.floor is applied. Other modes reset the view to 0 and "00:00".
        if (mDeviceRunBean.getCurrentWorkMode() == 8) {
            int percentTime = mDeviceRunBean.getPercent();
            int remainingPercent = 100 - percentTime;
            mProgressDevice.setProgress(percentTime);

            int min = (int) Math.floor(totalTime * remainingPercent / 100);
            mCountDownTime.setText("00:" + String.format("%02d", min));
        } else {
            mProgressDevice.setProgress(0);
            mCountDownTime.setText("00:00");
        }
    }

    private void updateUIFromControl() {
        // In mode 8, stop 1 shows the start icon and cancels a started rotation, while stop 2
        // shows the stop icon and starts it if needed; other stop values change nothing. Every
        // other mode shows the start icon and cancels.
        if (mDeviceControlBean.getWorkMode() == 8) {
            if (mDeviceControlBean.getStop() == 1) {
                startOrStop.setImageResource(R.mipmap.hot_dry_start);
                if (animation.hasStarted()) {
                    animation.cancel();
                }
            } else if (mDeviceControlBean.getStop() == 2) {
                startOrStop.setImageResource(R.mipmap.hot_dry_stop);
                Log.e(TAG, "updateUIFromControl: hasStarted  " + animation.hasStarted());
                if (!animation.hasStarted()) {
                    animation.start();
                }
            }
        } else {
            startOrStop.setImageResource(R.mipmap.hot_dry_start);
            animation.cancel();
        }
    }

    /**
     * Shows the control dialog and forwards the JSON to the delegate. Success closes the dialog
     * through succControlDialog before the caller's onSucess runs. Failure hides the dialog and
     * shows a toast, while a protocol error hides it without a toast; both pass the throwable to
     * onFailed. With no delegate, only a toast is shown and the callback is never called.
     */
    public void send(String jsonStr, final IMethodCallBack iMethodCallBack, boolean isNeedNotify) {

        Log.e(TAG, "send: " + jsonStr);
        if (deviceControlDelegate == null) {
            CommonToast.showToast(mContext, getString(R.string.deviceControlDelegate_null_tips));
            return;
        }
        showControlDialog();
        deviceControlDelegate.send(jsonStr, new ICtrlCallback() {
            @Override
            public void onSucess() {
                succControlDialog();
                Logc.e("----send----onSucess---------");
                iMethodCallBack.onSucess();
            }

            @Override
            public void onFailed(Throwable t) {
                sendFail();
                iMethodCallBack.onFailed(t);
            }

            @Override
            public void onProtocolError(Throwable throwable) {
                hideControlDialog();
                iMethodCallBack.onFailed(throwable);
            }
        }, isNeedNotify);
    }

    /**
     * Used on the plain failure path only, not for protocol errors.
     */
    private void sendFail() {
        hideControlDialog();
        CommonToast.showToast(mContext, getString(R.string.config_failed));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed has already closed the screen; when the stop value is 2,
        // MainActivity is opened as well, matching the back button.
        if (mDeviceControlBean != null && mDeviceControlBean.getStop() == 2) {
            finish();
            startActivity(new Intent(ShoeKeepWarmActivity.this, MainActivity.class));
        }
    }
}
