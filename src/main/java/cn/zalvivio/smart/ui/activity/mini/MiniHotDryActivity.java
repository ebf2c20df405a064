/*
 * Shows one shoe type's hot dry screen on the mini and lets the user start or stop it. The two
 * extras fill the title, the tips, totalTime and a downloaded image, and then a
 * DeviceControlDelegate is wired up. Each config push replaces mDeviceControlBean and refreshes
 * the start/stop icon. Each run push drives the dial and the countdown. A click edits the current
 * bean in place, updates the icon at once and sends it. A failure puts the pre-click snapshot
 * back, unless a newer config has arrived in the meantime. The activity's resume, pause and
 * destroy are forwarded to the delegate.
 */
package cn.zalvivio.smart.ui.activity.mini;

import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.zalvivio.smart.R;
import cn.zalvivio.smart.impl.OnUpdataCallBack;
import cn.zalvivio.smart.impl.OnUpdateInViewImpl;
import cn.zalvivio.smart.model.mini.MiniDeviceControlBean;
import cn.zalvivio.smart.model.mini.MiniDeviceRunBean;
import cn.zalvivio.smart.model.shoebox.ShoeSortBean;
import cn.zalvivio.smart.ui.activity.BaseActivity;
import cn.zalvivio.smart.ui.widget.ArcProgress;
import cn.zalvivio.smart.utils.HttpUtil;
import cn.zalvivio.smart.utils.ShoeClassifyTask;

import com.calsalio.basic.model.DeviceBean;
import com.calsalio.basic.utils.GsonUtil;
import com.calsalio.device.logic.control.DeviceControlDelegate;
import com.calsalio.device.logic.control.callback.ICtrlCallback;
import com.calsalio.log.Logc;
import com.calsalio.ui.sdk.CommonToast;
import com.zhy.autolayout.AutoRelativeLayout;

/**
 * Hot dry of one shoe type on the mini (extras "shoeSortBean", "device_bean"): start runs the hot
 * dry function (WorkState 2) with the shoe's time (ClassifyTime, tens of seconds) and type
 * (ShoeType = HetID); the dial and countdown follow the run data's Percent.
 */
public class MiniHotDryActivity extends BaseActivity {
    /**
     * Tag for the warning-data log in onUpdateWarm.
     */
    private static final String TAG = "MiniHotDryActivity";
    /** The mini's hot dry function (WorkState / CurrentFunction). */
    private static final int HOT_DRY = 2;

    private ImageView currentShoe;
    private TextView countDownTime;
    private ImageView startOrStop;
    private ArcProgress mProgressDevice;

    private DeviceBean mDeviceBean;
    private ShoeSortBean mShoeSortBean;
    /**
     * Last config from the device, or null until the first push. Each onUpdateConfig replaces the
     * object, and startOrStopDrying edits it in place before sending it.
     */
    private MiniDeviceControlBean mDeviceControlBean;
    private DeviceControlDelegate deviceControlDelegate;
    /**
     * Holds the detail popup most recently shown, so its arrow can dismiss it.
     */
    private PopupWindow popupWindow;
    /** The shoe's drying time, s. */
    private int totalTime;

    @Override
    protected View initView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.activity_hot_dry, null);
    }

    @Override
    protected void initData() {
        super.initData();
        mTitleView.setVisibility(View.GONE);
        // Both extras must be present, because mShoeSortBean is dereferenced right below and again
        // on every click and run update.
        mDeviceBean = (DeviceBean) getIntent().getSerializableExtra("device_bean");
        mShoeSortBean = (ShoeSortBean) getIntent().getSerializableExtra("shoeSortBean");

        currentShoe = (ImageView) findViewById(R.id.hot_dry_current_shoe);
        countDownTime = (TextView) findViewById(R.id.hot_dry_count_down);
        startOrStop = (ImageView) findViewById(R.id.hot_dry_start_or_stop);
        mProgressDevice = (ArcProgress) findViewById(R.id.hot_dry_progress_device);
        findViewById(R.id.hot_dry_collect_ima).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.hot_dry_title_text)).setText(mShoeSortBean.getShoeName());
        ((TextView) findViewById(R.id.hot_dry_tip_text)).setText(mShoeSortBean.getShoeTips());
        // Read once here. Both the ClassifyTime sent on start and the countdown are derived from
        // it.
        totalTime = mShoeSortBean.getShoeDryTime();

        findViewById(R.id.hot_dry_activity_back_rela).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        startOrStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startOrStopDrying();
            }
        });
        ((AutoRelativeLayout) findViewById(R.id.hot_dry_shoe_detail_rela)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDetail();
            }
        });

        // The callback shows the drying image on success and falls back to the bundled default
        // image on error.
        new ShoeClassifyTask(new ShoeClassifyTask.IDownloadImage() {
            @Override
            public Bitmap downloadBitmap() {
                return HttpUtil.getBitmap(mShoeSortBean.getShoeDryingImaURL());
            }
        }, new ShoeClassifyTask.IRequestCallback() {
            @Override
            public void onSuccess(Object result) {
                currentShoe.setImageBitmap((Bitmap) result);
            }

            @Override
            public void onError() {
                currentShoe.setImageResource(R.mipmap.hot_dry_default_ima);
            }
        }).execute();

        // Done after the views are found, because the delegate's callbacks write to startOrStop,
        // the dial and the countdown.
        initDelegate();
    }

    private void initDelegate() {
        deviceControlDelegate = new DeviceControlDelegate();
        deviceControlDelegate.onCreate(mDeviceBean, null);
        deviceControlDelegate.setOnUpdateInView(new OnUpdateInViewImpl(new OnUpdataCallBack() {
            @Override
            public void onUpdateConfig(String json) {
                // A fresh object on every push. restoreControl relies on this new identity to see
                // that a push came in while a command was pending.
                mDeviceControlBean = GsonUtil.getInstance().toObject(json, MiniDeviceControlBean.class);
                updateUIFromControl();
            }

            @Override
            public void onUpdateRun(String json) {
                updateUIFromRun(GsonUtil.getInstance().toObject(json, MiniDeviceRunBean.class));
            }

            @Override
            public void onUpdateWarm(String json) {
                // Warning data is only logged and does not change the screen.
                Logc.e(TAG, "onUpdateWarm :" + json);
            }
        }));
    }

    private boolean isDrying() {
        // Stop 2 together with WorkState 2 is exactly what the start branch writes. Any other
        // pair, or no config yet, counts as not drying, so the button offers start.
        return mDeviceControlBean != null && mDeviceControlBean.getStop() == 2 && mDeviceControlBean.getWorkState() == HOT_DRY;
    }

    /**
     * Flags: stop (0), WorkMode (1), WorkState (2), ClassifyTime (9), ShoeType (10).
     */
    private void startOrStopDrying() {
        if (mDeviceControlBean == null) {
            // Until the first config push there is nothing to edit, so clicks are ignored.
            return;
        }
        final MiniDeviceControlBean controlBean = mDeviceControlBean;
        // Snapshot taken before the in-place edits, so a failed send can roll back to it.
        final String previousJson = GsonUtil.getInstance().toJson(controlBean);
        if (isDrying()) {
            // The stop branch clears time and type as well, so the fields flagged below are all
            // written.
            controlBean.setStop(1);
            controlBean.setWorkState(0);
            controlBean.setWorkMode(1);
            controlBean.setClassifyTime(0);
            controlBean.setShoeType(0);
        } else {
            controlBean.setStop(2);
            controlBean.setWorkState(HOT_DRY);
            controlBean.setWorkMode(3);
            // Integer division turns seconds into tens of seconds, e.g. 600 s gives 60 and 605 s
            // also gives 60.
            controlBean.setClassifyTime(totalTime / 10);
            controlBean.setShoeType(mShoeSortBean.getHetID());
        }
        // The mask marks exactly the five fields set in both branches. A field added to either
        // branch needs its position set to 1 here too.
        controlBean.setUpdateFlag(controlBean.getUpdateFlagDatas(new int[]{1, 1, 1, 0, 0, 0, 0, 0, 0, 1, 1, 0, 0, 0, 0}));
        // The icon flips before the device answers and is reverted only through restoreControl.
        updateUIFromControl();
        if (deviceControlDelegate == null) {
            CommonToast.showToast(mContext, getString(R.string.deviceControlDelegate_null_tips));
            return;
        }
        showControlDialog();
        // The bean itself is sent as JSON. On success it stays as edited and becomes the assumed
        // state until the next config push.
        deviceControlDelegate.send(GsonUtil.getInstance().toJson(controlBean), new ICtrlCallback() {
            @Override
            public void onSucess() {
                succControlDialog();
            }

            @Override
            public void onFailed(Throwable throwable) {
                // Failure rolls back and shows a toast. A protocol error below rolls back the same
                // way but shows no toast.
                hideControlDialog();
                restoreControl(controlBean, previousJson);
                CommonToast.showToast(mContext, getString(R.string.config_failed));
            }

            @Override
            public void onProtocolError(Throwable throwable) {
                hideControlDialog();
                restoreControl(controlBean, previousJson);
            }
        }, true);
    }

    private void restoreControl(MiniDeviceControlBean sent, String previousJson) {
        // Identity check: if a config push replaced the bean while the command was pending, the
        // newer device state wins and the snapshot is dropped.
        if (mDeviceControlBean == sent) {
            mDeviceControlBean = GsonUtil.getInstance().toObject(previousJson, MiniDeviceControlBean.class);
            updateUIFromControl();
        }
    }

    private void updateUIFromControl() {
        // Shows the stop icon while drying and the start icon otherwise, including before any
        // config arrives.
        startOrStop.setImageResource(isDrying() ? R.mipmap.hot_dry_stop : R.mipmap.hot_dry_start);
    }

    /**
     * The countdown is the remaining part of the shoe's time as mm:ss, e.g. 600 s at 25% gives
     * 07:30.
     */
    private void updateUIFromRun(MiniDeviceRunBean run) {
        // Only a hot dry run with a work mode above 1 is shown. Anything else, or no run data,
        // resets the dial to 0 and the text to 00:00.
        if (run != null && run.getCurrentFunction() == HOT_DRY && run.getCurrentWorkMode() > 1) {
            mProgressDevice.setProgress(run.getPercent());
            // Integer arithmetic, e.g. 605 s at 33% gives 605 * 67 / 100 = 405 s, shown as 06:45.
            int sec = totalTime * (100 - run.getPercent()) / 100;
            countDownTime.setText(String.format("%02d:%02d", sec / 60, sec % 60));
        } else {
            mProgressDevice.setProgress(0);
            countDownTime.setText("00:00");
        }
    }

    private void showDetail() {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_shoe_detail, null);
        // A new focusable popup on each click, filling the width and as tall as its content.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        final ImageView detailIma = (ImageView) view.findViewById(R.id.detail_ima);
        view.findViewById(R.id.arrow_down_rela).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // The detail image is loaded the same way as the drying image, but it is left empty on
        // error.
        new ShoeClassifyTask(new ShoeClassifyTask.IDownloadImage() {
            @Override
            public Bitmap downloadBitmap() {
                return HttpUtil.getBitmap(mShoeSortBean.getShoeDetailImaURL());
            }
        }, new ShoeClassifyTask.IRequestCallback() {
            @Override
            public void onSuccess(Object result) {
                detailIma.setImageBitmap((Bitmap) result);
            }

            @Override
            public void onError() {
            }
        }).execute();
        // Shown at the bottom of the window, over the activity's decor view.
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The delegate is created in initData, so it is normally present here; the null check
        // guards a resume before that.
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
        super.onDestroy();
        if (deviceControlDelegate != null) {
            deviceControlDelegate.onDestroy();
        }
    }
}
