/*
 * Drives a shoe-drying screen for one device. The intent supplies the device bean and, optionally,
 * a chosen shoe type. A DeviceControlDelegate is opened for that device, and the start/stop
 * button, countdown and progress arc are redrawn from the control and run JSON the delegate pushes
 * back. When no shoe type came in, the first control update loads the shoe catalogue, either from
 * a 30-minute preference cache or by an HTTPS POST. The entry whose HetID equals the control
 * bean's reset value then becomes the current shoe. Tapping start/stop edits the control bean,
 * records drying history in preferences and sends the bean as JSON; a favourite toggle and a
 * detail popup work off the current shoe.
 */
package cn.zalvivio.smart.ui.activity.shoebox;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.Bind;

import cn.zalvivio.smart.R;
import cn.zalvivio.smart.impl.IMethodCallBack;
import cn.zalvivio.smart.impl.OnUpdataCallBack;
import cn.zalvivio.smart.impl.OnUpdateInViewImpl;
import cn.zalvivio.smart.model.shoebox.DeviceControlBean;
import cn.zalvivio.smart.model.shoebox.DeviceRunBean;
import cn.zalvivio.smart.model.shoebox.ShoeSortBean;
import cn.zalvivio.smart.model.shoebox.ShoeSortListBean;
import cn.zalvivio.smart.ui.activity.BaseActivity;
import cn.zalvivio.smart.ui.activity.MainActivity;
import cn.zalvivio.smart.ui.widget.ArcProgress;
import cn.zalvivio.smart.utils.FileUtil;
import cn.zalvivio.smart.utils.HttpUtil;
import cn.zalvivio.smart.utils.LogUtil;
import cn.zalvivio.smart.utils.ShoeClassifyTask;

import com.google.gson.reflect.TypeToken;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.basic.utils.GsonUtil;
import com.calsalio.device.logic.control.DeviceControlDelegate;
import com.calsalio.device.logic.control.callback.ICtrlCallback;
import com.calsalio.log.Logc;
import com.calsalio.ui.sdk.CommonToast;
import com.zhy.autolayout.AutoRelativeLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotDryActivity extends BaseActivity {
    private static final String TAG = "HotDryActivity";
    @Bind(R.id.hot_dry_title_text)
    TextView titleName;
    @Bind(R.id.hot_dry_activity_back_rela)
    AutoRelativeLayout back;
    @Bind(R.id.hot_dry_current_shoe)
    ImageView currentShoe;
    @Bind(R.id.hot_dry_count_down)
    TextView countDownTime;
    @Bind(R.id.hot_dry_start_or_stop)
    ImageView startOrStop;
    @Bind(R.id.hot_dry_progress_device)
    ArcProgress mProgressDevice;
    @Bind(R.id.hot_dry_tip_text)
    TextView tips;
    @Bind(R.id.hot_dry_shoe_detail_rela)
    AutoRelativeLayout shoeDetail;
    @Bind(R.id.hot_dry_collect_ima)
    ImageView collectIma;//收藏图标

    /**
     * Device to control. It is read from the "device_bean" extra and handed to the delegate in
     * initDelegate.
     */
    private DeviceBean mDeviceBean;
    private DeviceRunBean mDeviceRunBean;
    /**
     * Latest control state, parsed in onUpdateConfig. It is null until the first update arrives,
     * so until then start/stop taps are ignored and back simply finishes.
     */
    private DeviceControlBean mDeviceControlBean;
    /**
     * Currently selected shoe type. It comes from the intent or is found later in the catalogue by
     * HetID, and it must be set before the start button can start drying.
     */
    private ShoeSortBean mShoeSortBean;
    /**
     * Set by showData before the task runs, so parse knows whether the JSON came from the network
     * and should be written back to the cache.
     */
    private boolean catalogueFromServer;
    private DeviceControlDelegate deviceControlDelegate;
    private ShoeClassifyTask mTask;
    /**
     * Drying duration in seconds, copied from the shoe's dry time. It drives the countdown and,
     * divided by ten, is sent as the factory-setting value.
     */
    private int totalTime;// 总时间，单位s
    private String locale;

    private PopupWindow popupWindow;

    //防止多次加入的标识
    private boolean isCollect;//是否已收藏
    /**
     * Favourite records, held as this screen's own copy of the preference set. It is null until
     * updateUIFirst runs, and while null the favourite button does nothing.
     */
    private Set<String> data;
    /**
     * Key for the current shoe in the favourite set: seven of its properties joined with "、".
     */
    private String toSave;

    /**
     * Switches read by setStatusBar: a white versus transparent status bar, and whether
     * light-status-bar mode is requested on API 23+.
     */
    protected boolean useThemestatusBarColor = false;
    protected boolean useStatusBarColor = true;

    /**
     * Starts this screen with only a device bean. Without a "shoeSortBean" extra, the shoe type is
     * resolved from the catalogue after the first control update.
     */
    public static void startHotDryActivity(Context context, DeviceBean deviceBean) {
        Intent intent = new Intent(context, HotDryActivity.class);
        intent.putExtra("device_bean", deviceBean);
        context.startActivity(intent);
    }

    /**
     * From API 21 the layout extends under a white or transparent status bar; on API 19–20 the
     * translucent-status flag is added instead. On API 23+ with useStatusBarColor, the second
     * setSystemUiVisibility call replaces the first, so LAYOUT_STABLE is dropped and
     * LIGHT_STATUS_BAR is set.
     */
    protected void setStatusBar() {
        // Android 5.0以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            if (useThemestatusBarColor) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.white));// 设置状态栏颜色
            } else {
                getWindow().setStatusBarColor(Color.TRANSPARENT);// 设置状态栏透明
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 透明状态栏
            WindowManager.LayoutParams localLayoutParams = getWindow()
                    .getAttributes();
            localLayoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags);
        }
        // android6.0以后可以对状态栏文字颜色和图标进行修改
        if (Build.VERSION.SDK_INT >= 23 && useStatusBarColor) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        }
    }

    @Override
    protected View initView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.activity_hot_dry, null);
    }

    @Override
    protected void initData() {
        super.initData();
        Intent intent = getIntent();
        // Both extras may be absent. A missing shoeSortBean leaves mShoeSortBean null, which
        // switches control updates to the catalogue lookup path.
        mDeviceBean = (DeviceBean) intent.getSerializableExtra("device_bean");
        mShoeSortBean = (ShoeSortBean) intent.getSerializableExtra("shoeSortBean");
        mTitleView.setVisibility(View.GONE);

        // Must run after mDeviceBean is read, since the delegate is created for that device.
        initDelegate();

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stop value 2 is what the start action writes when drying begins. Leaving in that
                // state also opens MainActivity after finishing.
                if (mDeviceControlBean != null && mDeviceControlBean.getStop() == 2) {
                    finish();
                    startActivity(new Intent(HotDryActivity.this, MainActivity.class));
                } else {
                    finish();
                }
            }
        });

        startOrStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDeviceControlBean == null) {
                    return;
                }
                // deviceControlBean is the same object as mDeviceControlBean, so the edits below
                // change the stored state directly.
                DeviceControlBean deviceControlBean = mDeviceControlBean;
                // Thirteen slots, all starting at 0. Only the slots set to 1 below are marked as
                // changed in the sent bean.
                int[] updateFlags = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                // Stop 1 starts drying and stop 2 stops it. For any other stop value no fields
                // change, but the bean is still flagged and sent. Example: with totalTime 600,
                // starting sends a factory setting of 60 and the shoe's HetID as the reset value.
                if (deviceControlBean.getStop() == 1) {
                    if (mShoeSortBean == null) {
                        return;
                    }
                    deviceControlBean.setStop(0x02);
                    deviceControlBean.setWorkMode(0x06);
                    deviceControlBean.setFactorySetting(totalTime / 10);
                    deviceControlBean.setReset(mShoeSortBean.getHetID());
                    //做历史记录
                    String record = mShoeSortBean.getShoeName() + "、" + mShoeSortBean.getShoeNormalImaURL()
                            + "、" + mShoeSortBean.getShoeDryingImaURL() + "、" + mShoeSortBean.getShoeTips()
                            + "、" + mShoeSortBean.getShoeDetailImaURL() + "、" + mShoeSortBean.getShoeDryTime()
                            + "、" + mShoeSortBean.getHetID();
                    //最近的一条烘干记录
                    FileUtil.saveCacheToPreference(mContext, "shoe_hotdrying_record", "shoe_hotdrying_flag",
                            record);
                    // The history set is copied before adding, so the set returned from
                    // preferences is not modified. An identical record string is not added twice.
                    Set<String> data = FileUtil.getStringCacheFromPreference(mContext, "shoe_history_record", "shoe_history_record_flag");
                    Set<String> toSave = new HashSet<String>(data);
                    LogUtil.e("getStringCache first " + toSave.toString());
                    if (toSave.isEmpty() || toSave.size() == 0) {
                        toSave.clear();
                        toSave.add(record);
                    } else {
                        if (!toSave.contains(record)) {
                            toSave.add(record);
                        }
                    }
                    LogUtil.e("add to saveStringCache " + toSave.toString());
                    FileUtil.saveStringCacheToPreference(mContext, "shoe_history_record", "shoe_history_record_flag", toSave);
                } else if (deviceControlBean.getStop() == 2) {
                    deviceControlBean.setStop(0x01);
                    deviceControlBean.setWorkMode(0x01);
                    deviceControlBean.setFactorySetting(0x00);
                    deviceControlBean.setReset(0x00);
                    //清空最近的一条烘干记录
                    FileUtil.saveCacheToPreference(mContext, "shoe_hotdrying_record", "shoe_hotdrying_flag",
                            "");
                }

                //标记需要更新的字段
                updateFlags[0] = 1;
                updateFlags[1] = 1;
                updateFlags[9] = 1;
                updateFlags[10] = 1;
                // The flag array is converted by the bean's getUpdateFlagDatas and stored on the
                // bean before it is serialized.
                deviceControlBean.setUpdateFlag(deviceControlBean.getUpdateFlagDatas(updateFlags));

                mDeviceControlBean.setStop(deviceControlBean.getStop());
                mDeviceControlBean.setWorkMode(deviceControlBean.getWorkMode());
                mDeviceControlBean.setFactorySetting(deviceControlBean.getFactorySetting());
                mDeviceControlBean.setReset(deviceControlBean.getReset());

                // The button image changes before the send completes, so it shows the requested
                // state even when the send later fails.
                updateUIFromControl();

                // Both callbacks are empty here; send itself hides the dialog and shows the
                // failure toast. The false showDialog value is passed through to the delegate.
                send(GsonUtil.getInstance().toJson(deviceControlBean), new IMethodCallBack() {
                    @Override
                    public void onSucess() {

                    }

                    @Override
                    public void onFailed(Throwable throwable) {

                    }
                }, false);
            }
        });

        shoeDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindow();
            }
        });

        collectIma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null until updateUIFirst has loaded the favourites, so taps before a shoe is
                // known are ignored.
                if (data == null) {
                    return;
                }
                // Removes or adds toSave, saves the whole set back under the favourite keys, and
                // flips the icon and isCollect to match.
                if (isCollect) {//显示不收藏
                    data.remove(toSave);
                    FileUtil.saveStringCacheToPreference(mContext, "shoe_collect_record", "shoe_collect_flag", data);
                    collectIma.setImageResource(R.mipmap.hot_dry_not_collect);
                    isCollect = false;
                } else {//显示收藏
                    LogUtil.e("getStringCache first " + data.toString());
                    if (data.isEmpty() || data.size() == 0) {
                        data.clear();
                        data.add(toSave);
                    } else {
                        if (!data.contains(toSave)) {
                            data.add(toSave);
                        }
                    }
                    LogUtil.e("add to saveStringCache " + data.toString());
                    FileUtil.saveStringCacheToPreference(mContext, "shoe_collect_record", "shoe_collect_flag", data);
                    collectIma.setImageResource(R.mipmap.hot_dry_collect);
                    isCollect = true;
                }
            }
        });
    }

    /**
     * Fills the screen from mShoeSortBean, which must be non-null. It starts an async download of
     * the drying image, falling back to a default image on error, and copies the name, dry time
     * and tips. It then rebuilds the favourite key to choose the favourite icon. It runs again on
     * every control update once a shoe is known.
     */
    private void updateUIFirst() {
        ShoeClassifyTask mTask1 = new ShoeClassifyTask(new ShoeClassifyTask.IDownloadImage() {
            @Override
            public Bitmap downloadBitmap() {
                return HttpUtil.getBitmap(mShoeSortBean.getShoeDryingImaURL());
            }
        }, new ShoeClassifyTask.IRequestCallback() {
            @Override
            public void onSuccess(Object data) {
                currentShoe.setImageBitmap((Bitmap) data);
            }

            @Override
            public void onError() {
                currentShoe.setImageResource(R.mipmap.hot_dry_default_ima);
            }
        });
        mTask1.execute();

        titleName.setText(mShoeSortBean.getShoeName());
        totalTime = mShoeSortBean.getShoeDryTime();
        tips.setText(mShoeSortBean.getShoeTips());

        //初始化是否已收藏
        toSave = mShoeSortBean.getShoeName() + "、" + mShoeSortBean.getShoeNormalImaURL()
                + "、" + mShoeSortBean.getShoeDryingImaURL() + "、" + mShoeSortBean.getShoeTips()
                + "、" + mShoeSortBean.getShoeDetailImaURL() + "、" + mShoeSortBean.getShoeDryTime()
                + "、" + mShoeSortBean.getHetID();
        // Copied into a new HashSet so the click handler's add and remove calls work on this
        // screen's own set until it is saved.
        data = FileUtil.getStringCacheFromPreference(mContext, "shoe_collect_record", "shoe_collect_flag");
        data = new HashSet<String>(data);
        if (data.contains(toSave)) {
            collectIma.setImageResource(R.mipmap.hot_dry_collect);
            isCollect = true;
        } else {
            collectIma.setImageResource(R.mipmap.hot_dry_not_collect);
            isCollect = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each lifecycle step is forwarded to the delegate; the null checks cover the time before
        // it has been created.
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
     * Destroys any previous delegate before creating one for mDeviceBean, then registers the view
     * callbacks. Calling it again replaces the connection instead of adding a second one.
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

    /**
     * Config JSON becomes mDeviceControlBean and run JSON becomes mDeviceRunBean, each followed by
     * a redraw. Warnings are only logged.
     */
    private void updateUI() {
        deviceControlDelegate.setOnUpdateInView(new OnUpdateInViewImpl(new OnUpdataCallBack() {
            @Override
            public void onUpdateConfig(String json) {
                Type type = new TypeToken<DeviceControlBean>() {
                }.getType();
                mDeviceControlBean = GsonUtil.getInstance().toObject(json, type);
                Logc.e("--------onUpdateConfig---------" + json);

                updateUIFromControl();

                // Without a shoe from the intent, the catalogue is loaded and searched for the
                // HetID equal to the control bean's reset value. Otherwise the screen is filled
                // directly.
                if (mShoeSortBean == null) {
                    showData();
                } else {
                    updateUIFirst();//更新UI页面
                }

            }

            @Override
            public void onUpdateRun(String json) {
                Type type = new TypeToken<DeviceRunBean>() {
                }.getType();
                mDeviceRunBean = GsonUtil.getInstance().toObject(json, type);
                Logc.e("--------onUpdateRun---------" + json);

                updateUIFromRun();
            }

            @Override
            public void onUpdateWarm(String s) {
                Logc.e(TAG, "onUpdateWarm :" + s);
            }
        }));
    }


    /**
     * Only mode 0x06 shows progress; any other mode resets the arc to 0 and the clock to 00:00.
     * The countdown is the unfinished share of totalTime. With totalTime 600 and percent 25:
     * 600*75/100 = 450 s, giving min 7 and sec 30, shown as "07:30".
     */
    private void updateUIFromRun() {
        if (mDeviceRunBean != null) {
            //drying mode
            if (mDeviceRunBean.getCurrentWorkMode() == 0x06) {
                int percent = mDeviceRunBean.getPercent();
                mProgressDevice.setProgress(percent);

                // With no shoe known there is no totalTime to scale, so a zero clock is shown.
                if (mShoeSortBean == null) {
                    countDownTime.setText("00" + ":" + "00");
                } else {
                    int sec = (int) Math.floor(totalTime * (100 - percent) / 100);//底下取整
                    int min = (int) Math.floor(sec / 60);
                    int _min = min;
                    int _sec = sec - _min * 60;
                    String countDown = String.format("%02d:%02d", _min, _sec);
                    countDownTime.setText(countDown);//set time
                }
            } else {
                mProgressDevice.setProgress(0);
                countDownTime.setText("00" + ":" + "00");//set time
            }
        }
    }

    /**
     * Requires a non-null mDeviceControlBean. Both callers reach this point only after it has been
     * set.
     */
    private void updateUIFromControl() {
        // The stop icon is only shown in drying mode; a stop value of 1 shows the start icon in any
        // mode, and otherwise the button keeps its last image.
        if (mDeviceControlBean.getWorkMode() == 0x06) {
            if (mDeviceControlBean.getStop() == 0x01) {
                startOrStop.setImageResource(R.mipmap.hot_dry_start);
            } else if (mDeviceControlBean.getStop() == 0x02) {
                startOrStop.setImageResource(R.mipmap.hot_dry_stop);
            }
        } else if (mDeviceControlBean.getStop() == 0x01) {
            startOrStop.setImageResource(R.mipmap.hot_dry_start);
        }
    }

    /**
     * Shows a control dialog, then sends content through the delegate. Success marks the dialog
     * done, a failure hides it and shows the config-failed toast, and a protocol error only hides
     * it. Each outcome is passed on to methodCallBack, which must not be null. With no delegate,
     * only a toast is shown and the callback is never called.
     */
    public void send(String content, final IMethodCallBack methodCallBack, boolean showDialog) {
        Log.e(TAG, "send: " + content);
        if (deviceControlDelegate == null) {
            CommonToast.showToast(mContext, getString(R.string.deviceControlDelegate_null_tips));
            return;
        }
        showControlDialog();
        deviceControlDelegate.send(content, new ICtrlCallback() {
            @Override
            public void onSucess() {
                succControlDialog();
                Logc.e("----send----onSucess---------");
                methodCallBack.onSucess();
            }

            @Override
            public void onFailed(Throwable throwable) {
                sendFail();
                methodCallBack.onFailed(throwable);
            }

            @Override
            public void onProtocolError(Throwable throwable) {
                hideControlDialog();
                methodCallBack.onFailed(throwable);
            }
        }, showDialog);
    }

    private void sendFail() {
        hideControlDialog();
        CommonToast.showToast(mContext, getString(R.string.config_failed));
    }

    /**
     * Picks between the cached catalogue and a network fetch by cache age in whole minutes. A
     * cache saved 45 minutes ago gives 45, which is over 30, so the POST runs. An age of 30 min 59
     * s truncates to 30, so the cached JSON string is passed to the task instead.
     */
    private void showData() {
        //缓存超过30分钟再去查询，否则从缓存里获取
        locale = Locale.getDefault().toString();
        String toShow = FileUtil.getCacheFromPreference(this, "cache_shoe_classify", "shoe_classify_flag");
        long cacheTime = FileUtil.getCacheTimeFromPreference(this, "cache_shoe_classify", "shoe_classify_time_flag");
        long time = System.currentTimeMillis();
        long intervals = (time - cacheTime) / 1000 / 60;//30分钟
        mTask = new ShoeClassifyTask(new ShoeClassifyTask.IRequest() {
            @Override
            public Object doRequest() {
                Log.e(TAG, "doRequest: locale " + locale);
                // The body asks for the sorted shoe list in the default locale string, such as
                // "en_US".
                String json = "{\"Act\":\"GetSortShoes\",\"Lang\":\"" + locale + "\"}";
                Log.e(TAG, "doRequest: json  " + json);
                return HttpUtil.doPostWithJson("https://service.example/wxSortDrying.ashx", json);
            }

            @Override
            public Object parseResult(Object data) {//返回list
                LogUtil.e(data.toString());
                return parse(data);
            }
        }, new ShoeClassifyTask.IRequestCallback() {
            @Override
            public void onSuccess(Object data) {
                showTheData(data);
            }

            @Override
            public void onError() {
            }
        });

        // Set before execute so that parse, which runs later, writes the cache only for network
        // results.
        catalogueFromServer = intervals > 30;
        if (intervals > 30) {
            //网络请求
            mTask.execute();
        } else {
            //获取缓存
            mTask.execute(toShow);
        }

    }

    /**
     * Turns catalogue JSON into a list of categories, each holding its shoe types. Only ErrCode
     * "0" produces a list; any other code returns null, and so does a JSONException. shoeDryTime
     * and HetID must be JSON integers for the Integer casts to succeed.
     */
    private Object parse(Object data) {
        String json = data.toString();
        try {
            List<ShoeSortListBean> shoeSortListBeanList = null;
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.getString("ErrCode").equals("0")) {
                //存储缓存
                JSONArray sortShoeList = jsonObject.getJSONArray("sortShoeList");
                // Freshly fetched JSON is stored with the current time, which restarts the
                // 30-minute window checked in showData.
                if (catalogueFromServer) {
                    FileUtil.saveCacheToPreference(this, "cache_shoe_classify", "shoe_classify_flag", json);
                    FileUtil.saveCacheTimeToPreference(this, "cache_shoe_classify", "shoe_classify_time_flag", System.currentTimeMillis());
                }

                shoeSortListBeanList = new ArrayList<ShoeSortListBean>();
                for (int i = 0; i < sortShoeList.length(); i++) {
                    JSONObject object = sortShoeList.getJSONObject(i);
                    String sortName = (String) object.get("SortName");
                    LogUtil.e("sortName " + sortName);
                    JSONArray shoeList = object.getJSONArray("shoeList");
                    List<ShoeSortBean> shoeSortBeanList = new ArrayList<ShoeSortBean>();
                    for (int j = 0; j < shoeList.length(); j++) {
                        JSONObject obj = shoeList.getJSONObject(j);
                        String shoeName = (String) obj.get("shoeName");
                        String nomalImage = (String) obj.get("shoeNomalImage");
                        String dryingImage = (String) obj.get("shoeDryingImage");
                        String shoeTips = (String) obj.get("shoeTips");
                        String detailImage = (String) obj.get("shoeDetailImage");
                        int shoeDryTime = (Integer) obj.get("shoeDryTime");
                        int hetID = (Integer) obj.get("HetID");
                        ShoeSortBean shoeSortBean = new ShoeSortBean(shoeName, nomalImage, dryingImage,
                                shoeTips, detailImage, shoeDryTime, hetID);
                        LogUtil.e(shoeSortBean.toString());
                        shoeSortBeanList.add(shoeSortBean);
                    }
                    shoeSortListBeanList.add(new ShoeSortListBean(sortName, shoeSortBeanList));
                }
            }
            return shoeSortListBeanList;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Scans every category for shoes whose HetID equals the control bean's reset value. Each match
     * becomes mShoeSortBean and refreshes the screen and progress. If none match, nothing changes
     * and the screen stays unfilled.
     */
    private void showTheData(Object data) {
        List<ShoeSortListBean> shoeSortListBeanList = (List<ShoeSortListBean>) data;
        for (int i = 0; i < shoeSortListBeanList.size(); i++) {
            ShoeSortListBean shoeSortListBean = shoeSortListBeanList.get(i);
            List<ShoeSortBean> shoeSortBeanList = shoeSortListBean.getShoeSortBeanList();
            for (int j = 0; j < shoeSortBeanList.size(); j++) {
                if (shoeSortBeanList.get(j).getHetID() == (mDeviceControlBean.getReset())) {
                    mShoeSortBean = shoeSortBeanList.get(j);
                    updateUIFirst();//更新UI页面

                    //更新运行模式ui
                    updateUIFromRun();
                }
            }
        }
    }

    /**
     * Each call builds a new focusable, full-width popup that shows the current shoe's detail
     * image, downloaded asynchronously. The down-arrow area dismisses it. It is anchored at the
     * bottom, using a freshly inflated copy of the activity layout as the parent view.
     */
    private void showPopupWindow() {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_shoe_detail, null);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setContentView(view);
        AutoRelativeLayout arrowDown = (AutoRelativeLayout)view.findViewById(R.id.arrow_down_rela);
        final ImageView detailIma = (ImageView) view.findViewById(R.id.detail_ima);

        ShoeClassifyTask task = new ShoeClassifyTask(new ShoeClassifyTask.IDownloadImage() {
            @Override
            public Bitmap downloadBitmap() {
                return HttpUtil.getBitmap(mShoeSortBean.getShoeDetailImaURL());
            }
        }, new ShoeClassifyTask.IRequestCallback() {
            @Override
            public void onSuccess(Object data) {
                detailIma.setImageBitmap((Bitmap) data);
            }

            @Override
            public void onError() {

            }
        });

        arrowDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        task.execute();

        View parent = LayoutInflater.from(this).inflate(R.layout.activity_hot_dry, null);
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    /**
     * super.onBackPressed runs first. When drying was started here (stop 2), the activity also
     * finishes and opens MainActivity, the same as the back button.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (mDeviceControlBean != null && mDeviceControlBean.getStop() == 2) {
            finish();
            startActivity(new Intent(HotDryActivity.this, MainActivity.class));
        }
    }
}
