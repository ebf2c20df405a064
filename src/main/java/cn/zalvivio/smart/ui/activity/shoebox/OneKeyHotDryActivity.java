/*
 * Runs a screen that starts and stops a hot-dry mode on one device and shows its progress, a
 * countdown and a rotating centre image. initData reads the DeviceBean extra and creates a
 * DeviceControlDelegate. The delegate's config and run pushes are parsed into beans and drive the
 * start/stop icon, the animation, the arc progress and the countdown. A start/stop tap flips the
 * control bean and updates the UI at once, then sends the bean as JSON and restores the old values
 * if the send fails. Resume, pause and destroy are forwarded to the delegate.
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

public class OneKeyHotDryActivity extends BaseActivity {

    private static final String TAG = "OneKeyHotDryActivity";

    @Bind(R.id.one_key_hot_dry_activity_back_rela)
    AutoRelativeLayout back;
    @Bind(R.id.one_key_hot_dry_start_or_stop)
    ImageView startOrStop;
    @Bind(R.id.one_key_hot_dry_center_image)
    ImageView centerIma;
    @Bind(R.id.one_key_hot_dry_tip_rela)
    AutoRelativeLayout tipRela;
    @Bind(R.id.one_key_hot_dry_progress_device)
    ArcProgress mProgressDevice;
    @Bind(R.id.one_key_hot_dry_count_down)
    TextView mCountDownTime;

    private DeviceControlBean mDeviceControlBean;
    private DeviceRunBean mDeviceRunBean;
    private DeviceControlDelegate deviceControlDelegate;
    private DeviceBean mDeviceBean;

    private RotateAnimation animation;

    /**
     * 240 seconds, the full run length the countdown is scaled from.
     */
    private int totalTime = 4 * 60;

    @Override
    protected View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.activity_one_key_hot_dry, null);
        return view;
    }

    @Override
    protected void initData() {
        super.initData();
        // The key matches the one written by startOneKeyHotDryActivity.
        mDeviceBean = (DeviceBean) getIntent().getSerializableExtra("device_bean");
        mTitleView.setVisibility(View.GONE);

        // initDelegate registers the callbacks that call updateUIFromControl. That method uses
        // animation, which setAnimation creates just after.
        initDelegate();

        setAnimation();

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Per updateUIFromControl, stop 2 is the running state, which shows the stop icon.
                // Leaving while running also opens MainActivity; otherwise the screen only
                // finishes.
                if (mDeviceControlBean != null && mDeviceControlBean.getStop()==2){
                    OneKeyHotDryActivity.this.finish();
                    Intent i = new Intent(OneKeyHotDryActivity.this, MainActivity.class);
                    startActivity(i);
                }else{
                    OneKeyHotDryActivity.this.finish();
                }

            }
        });

        startOrStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing until the first config push has produced a control bean.
                if (mDeviceControlBean == null) {
                    return;
                }
                // dcb is the same object as mDeviceControlBean. The old stop and work mode are
                // kept so a failed send can restore them.
                final DeviceControlBean dcb = mDeviceControlBean;
                final int oldStop = dcb.getStop();
                final int oldWorkMode = dcb.getWorkMode();
                int[] updatea = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0,0,0,0};

                // Stop 1 becomes 2 with work mode 9; stop 2 becomes 1 with work mode 1. A fresh
                // animation is made when starting, so hasStarted() is false and
                // updateUIFromControl starts it. Any other stop value is sent unchanged.
                if (dcb.getStop()== 1) {
                    setAnimation();
                    dcb.setStop(2);
                    dcb.setWorkMode(9);
                } else if (dcb.getStop()==2){
                    dcb.setStop(1);
                    dcb.setWorkMode(1);
                }

                // mark the first two control fields as changed
                updatea[0] = 1;
                updatea[1] = 1;
                // The 13-entry flag array goes through getUpdateFlagDatas to build the bean's
                // update flag.
                dcb.setUpdateFlag(dcb.getUpdateFlagDatas(updatea));

                mDeviceControlBean.setStop(dcb.getStop());
                mDeviceControlBean.setWorkMode(dcb.getWorkMode());
                // The UI shows the new state before the device answers.
                updateUIFromControl();

                // false is passed as isResponse to the delegate's send.
                send(GsonUtil.getInstance().toJson(dcb), new IMethodCallBack() {
                    @Override
                    public void onSucess() {
                    }

                    @Override
                    public void onFailed(Throwable error) {
                        // Rolls back only if no config push has replaced mDeviceControlBean with a
                        // new object meanwhile. If the old state was running, a new animation is
                        // built so the restored state can start it again.
                        if (dcb == mDeviceControlBean) {
                            dcb.setStop(oldStop);
                            dcb.setWorkMode(oldWorkMode);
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
                final Dialog dialog = new Dialog(OneKeyHotDryActivity.this);
                dialog.setContentView(R.layout.layout_one_key_dialog);

                ImageView tip = (ImageView) dialog.findViewById(R.id.one_key_dialog_layout_close_ima);
                ImageView show = (ImageView) dialog.findViewById(R.id.one_key_dialog_layout_ima);

                tip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // zh_CN, with or without a script suffix, gets the Chinese tip image; every other
                // locale gets the English one.
                if (Locale.getDefault().toString().startsWith("zh_CN")) {
                    show.setImageResource(R.mipmap.one_key_hot_dry_tip_ima);
                } else {
                    show.setImageResource(R.mipmap.one_key_hot_dry_tip_ima_en);
                }

                dialog.show();
            }
        });

    }

    private void setAnimation() {
        // Turns the image about its own centre through 0 to 359 degrees. Each pass takes 8000 ms,
        // and the turn repeats without end. setAnimation attaches it to centerIma.
        animation = new RotateAnimation(0f, 359f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(8000);
        animation.setRepeatCount(Animation.INFINITE);
        centerIma.setAnimation(animation);

    }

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

    /**
     * Any existing delegate is destroyed before a new one is made, so only one is live. The new
     * delegate gets the DeviceBean from the intent.
     */
    private void initDelegate() {
        if (deviceControlDelegate != null) {
            deviceControlDelegate.onDestroy();
            deviceControlDelegate = null;
        }
        deviceControlDelegate = new DeviceControlDelegate();
        deviceControlDelegate.onCreate(mDeviceBean, null);

        updateUI();
    }

    private void updateUI() {
        deviceControlDelegate.setOnUpdateInView(new OnUpdateInViewImpl(new OnUpdataCallBack() {
            @Override
            public void onUpdateConfig(String configJson) {
                // Each config push assigns a new bean object. The rollback in the start/stop
                // handler compares against this identity.
                mDeviceControlBean = (DeviceControlBean) GsonUtil.getInstance().toObject(configJson, new TypeToken<DeviceControlBean>() {
                }.getType());
                Logc.e("--------onUpdateConfig---------" + configJson);
                updateUIFromControl();
            }

            @Override
            public void onUpdateRun(String configJson) {
                mDeviceRunBean = (DeviceRunBean) GsonUtil.getInstance().toObject(configJson, new TypeToken<DeviceRunBean>() {
                }.getType());
                Logc.e("--------onUpdateRun---------" + configJson);
                updateUIFromRun();

            }

            @Override
            public void onUpdateWarm(String configJson) {
                Logc.e(TAG, "onUpdateWarm :" + configJson);
            }
        }));

    }

    private void updateUIFromRun() {
        // In work mode 9 the remaining time is scaled from the percent with integer division. For
        // example, percent 33 gives 240 × 67 / 100 = 160 seconds, which is 2 minutes and 40
        // seconds, shown as "02:40". Percent 100 gives "00:00". Any other mode resets the progress
        // and the text.
        if (mDeviceRunBean.getCurrentWorkMode() == 9) {
            int progress = mDeviceRunBean.getPercent();
            mProgressDevice.setProgress(progress);

            int min;
            int sec;
            int mRemainSecond = (int) Math.floor((totalTime * (100 - progress)) / 100);
            min = (int) Math.floor((mRemainSecond / 60));
            sec = mRemainSecond - min * 60;

            mCountDownTime.setText(String.format("%02d:%02d", min, sec));
        } else {
            mProgressDevice.setProgress(0);
            mCountDownTime.setText("00:00");
        }
    }

    private void updateUIFromControl() {
        // Work mode 9 with stop 1 shows the start icon and cancels a started animation. Stop 2
        // shows the stop icon and starts the animation if it has not started. Work mode 9 with any
        // other stop value changes nothing. Any other work mode shows the start icon and cancels
        // the animation.
        if (mDeviceControlBean.getWorkMode() == 9) {
            if (mDeviceControlBean.getStop() == 1) {
                startOrStop.setImageResource(R.mipmap.hot_dry_start);
                if (animation.hasStarted()) {
                    Log.e(TAG, "updateUIFromControl: hasStarted");
                    animation.cancel();
                }
            } else if (mDeviceControlBean.getStop() == 2) {
                startOrStop.setImageResource(R.mipmap.hot_dry_stop);
                Log.e(TAG, "updateUIFromControl: hasStarted " + animation.hasStarted());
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
     * With no delegate, it shows a toast and returns without calling iMethodCallBack. On success,
     * succControlDialog runs and then the callback's onSucess. A failure hides the dialog, shows a
     * config-failed toast and reports onFailed. A protocol error only hides the dialog and reports
     * onFailed.
     */
    public void send(String sendData, final IMethodCallBack iMethodCallBack, boolean isResponse) {
        Log.e(TAG, "send: " + sendData);
        if (deviceControlDelegate == null) {
            CommonToast.showToast(mContext, getString(R.string.deviceControlDelegate_null_tips));
            return;
        }

        showControlDialog();

        deviceControlDelegate.send(sendData, new ICtrlCallback() {
            @Override
            public void onSucess() {
                succControlDialog();

                Logc.e("----send----onSucess---------");
                iMethodCallBack.onSucess();
            }

            @Override
            public void onFailed(Throwable error) {
                sendFail();
                iMethodCallBack.onFailed(error);
            }

            @Override
            public void onProtocolError(Throwable error) {
                hideControlDialog();
                iMethodCallBack.onFailed(error);
            }

        }, isResponse);
    }

    private void sendFail() {
        hideControlDialog();
        CommonToast.showToast(mContext, getString(R.string.config_failed));
    }

    /**
     * Puts the bean under "device_bean", which initData reads back.
     */
    public static void startOneKeyHotDryActivity(Context context, DeviceBean bean) {
        Intent intent = new Intent(context, OneKeyHotDryActivity.class);
        intent.putExtra("device_bean", bean);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Mirrors the back button's handler: leaving while the stop value is 2 also opens
        // MainActivity.
        if (mDeviceControlBean != null && mDeviceControlBean.getStop()==2){
            OneKeyHotDryActivity.this.finish();
            Intent i = new Intent(OneKeyHotDryActivity.this, MainActivity.class);
            startActivity(i);
        }
    }
}
