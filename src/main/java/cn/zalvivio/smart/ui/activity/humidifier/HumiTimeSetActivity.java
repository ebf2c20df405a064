/*
 * Lets the user create or edit one timed plan entry (a repeat pattern plus a start and end time)
 * and then saves the whole plan list to a device. The Intent supplies the list, the device ID, an
 * edit flag and an index. When editing, showConverData loads that entry into the working planData
 * and the eight bit fields. Three popups write into planData: a repeat-mode chooser, a weekday
 * checkbox panel and a wheel time picker. getPeriodParam packs the bits into one period number,
 * and getPeriodParamText turns them into a label. Confirm checks that start comes before end,
 * merges planData into the list, serializes fifteen numbered slots as JSON, sends them through
 * DeviceApi and closes the screen on any result.
 */
package cn.zalvivio.smart.ui.activity.humidifier;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalvivio.smart.R;
import cn.zalvivio.smart.api.DeviceApi;
import cn.zalvivio.smart.model.humi.DeviceHumiPlanBean;
import cn.zalvivio.smart.ui.activity.BaseActivity;
import cn.zalvivio.smart.ui.widget.wheelpicker.AbstractWheelPicker;
import cn.zalvivio.smart.ui.widget.wheelpicker.WheelTimePicker;

import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.utils.GsonUtil;
import com.calsalio.log.Logc;
import com.calsalio.ui.sdk.CommonToast;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.ArrayList;

import rx.functions.Action1;

/**
 * The activity is the one click listener for its own rows and for the views inside every popup, so
 * onClick dispatches on view id across all of them. It is also the checked-change listener for the
 * weekday boxes.
 */
public class HumiTimeSetActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private static final String TAG = "TimeSetActivity";

    private ImageView back;
    private TextView confirm;

    private TextView repeat;
    private TextView repeatMode;
    private LinearLayout repeatLinearlayout;

    private TextView startTime;
    private TextView startTimeText;
    private LinearLayout startTimeLinearlayout;

    private TextView endTime;
    private TextView endTimeText;
    /**
     * Written only by showConverData, as zero-padded "HH:mm" text of the loaded entry's times.
     */
    private String startTimeFormat;
    private String endTimeFormat;
    private LinearLayout endTimeLinearlayout;

    /**
     * A new PopupWindow is built on every show, and these fields keep the latest one so onClick
     * can dismiss it.
     */
    private PopupWindow popupWindowFirst;
    private PopupWindow popupWindowSecond;
    private PopupWindow popupWindowSetTime;

    private Dialog loadingDialog;

    /**
     * The last selection reported by the wheel, kept until the picker's sure button copies it into
     * planData.
     */
    private int hour;
    private int minute;
    /**
     * Working copies used only by the start-before-end check on confirm. They are set by
     * showConverData, by wheel selections, by sure, and by the picker's dismiss listener.
     */
    private int startHour;
    private int endHour;
    private int startMinutes;
    private int endMinutes;

    /**
     * Zero-padded "HH:mm" text of the last wheel selection; for example, hour 7 and minute 5 give
     * "07:05".
     */
    private String format;

    //用于区分设置开始时间还是结束时间
    private final int START_TIME = 1;
    private final int END_TIME = 2;
    /**
     * This is 0 after clear(), and START_TIME or END_TIME while the picker is open for that side.
     * With 0, sure writes the selection nowhere.
     */
    private int currentSetTime;
    /**
     * Passed unchanged to setConfigurationData when saving.
     */
    private String deviceID;

    /*Bit0 只单次执行（1） 无效（0）
    Bit1 星期一（1） 无效（0）
    Bit2 星期二（1） 无效（0）
    Bit3 星期三（1） 无效（0）
    Bit4 星期四（1） 无效（0）
    Bit5 星期五（1） 无效（0）
    Bit6 星期六（1） 无效（0）
    Bit7 星期天（1） 无效（0）*/

    int bit0 = 0, bit1 = 0, bit2 = 0, bit3 = 0, bit4 = 0, bit5 = 0, bit6 = 0, bit7 = 0;
    /**
     * When true, confirm overwrites the entry at itemToModify; when false, it appends planData as
     * a new entry.
     */
    private boolean isItemClick;
    /**
     * Index into planDatas, defaulting to 0 when the extra is absent. It is read only when
     * isItemClick is true.
     */
    private int itemToModify;

    /**
     * The entry being edited on this screen. In add mode this same object is appended to
     * planDatas; in edit mode its five values are copied into the existing entry.
     */
    private DeviceHumiPlanBean planData = new DeviceHumiPlanBean(1, 0, 0, 0, 0, 0);
    /**
     * Replaced in initData by the "PlanDatas" extra, which is null if the Intent has no such
     * extra.
     */
    private ArrayList<DeviceHumiPlanBean> planDatas = new ArrayList<DeviceHumiPlanBean>();

    /**
     * Supplies BaseActivity with the screen's root view, inflated without a parent.
     */
    @Override
    protected View initView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.activity_time_set, null);

    }

    /**
     * The order matters. Extras are read first, then views are looked up, then listeners are
     * attached, and only then does showConverData write into the views.
     */
    @Override
    protected void initData() {
        super.initData();
        mTitleView.setVisibility(View.GONE);
        Intent intent = getIntent();
        // getParcelableArrayListExtra returns null when the key is missing; the logging below
        // handles that case.
        planDatas = intent.getParcelableArrayListExtra("PlanDatas");
        deviceID = intent.getStringExtra("DeviceID");

        // The edit flag and index must arrive together. showConverData and confirm index planDatas
        // with itemToModify whenever the flag is true.
        isItemClick = intent.getBooleanExtra("isItemClick", false);
        itemToModify = intent.getIntExtra("item", 0);

        if (planDatas != null) {
            Log.e(TAG, "onCreate: planDatas.size()  " + planDatas.size());
            for (int i = 0; i < planDatas.size(); i++) {
                Log.e(TAG, "onCreate: " + planDatas.get(i));
            }
        } else {
            Log.e(TAG, "onCreate: plandatas == null");
        }

        initAllView();
        initListener();
        //向上折叠系统的Activity使其可以实现透明状态栏
        if (Build.VERSION.SDK_INT >= 21) {
            // These flags let the layout extend under the status bar, and the bar is then made
            // transparent. setStatusBarColor needs API 21, hence the version check.
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        //默认时间设置是单次 周期性参数为1为单次
        planData.setPeriodParam(getPeriodParam(0b1,0b0,0b0,0b0,0b0,0b0,0b0,0b0));
        // Runs after the default "only once" period is set, so an entry being edited replaces that
        // default with its own period and times.
        showConverData();
    }

    /**
     * Binds the fields to the views in activity_time_set. This must run before initListener and
     * showConverData use them.
     */
    private void initAllView() {
        back = (ImageView) findViewById(R.id.time_set_back);
        confirm = (TextView) findViewById(R.id.time_set_confirm);
        repeat = (TextView) findViewById(R.id.time_set_repeat);
        repeatMode = (TextView) findViewById(R.id.time_set_repeat_mode);
        startTime = (TextView) findViewById(R.id.time_set_start_time);
        startTimeText = (TextView) findViewById(R.id.time_set_start_time_text);
        endTime = (TextView) findViewById(R.id.time_set_end_time);
        endTimeText = (TextView) findViewById(R.id.time_set_end_time_text);
        repeatLinearlayout = (LinearLayout) findViewById(R.id.time_set_repeat_linear);
        startTimeLinearlayout = (LinearLayout) findViewById(R.id.time_set_start_time_linear);
        endTimeLinearlayout = (LinearLayout) findViewById(R.id.time_set_end_time_linear);
    }

    private void initListener() {
        back.setOnClickListener(this);
        confirm.setOnClickListener(this);
        repeatLinearlayout.setOnClickListener(this);
        startTimeLinearlayout.setOnClickListener(this);
        endTimeLinearlayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One switch covers the screen's own rows and the ids of views inside the three popups,
        // because all of them register this activity as listener.
        switch (v.getId()) {
            case R.id.time_set_back:
                finish();
                break;
            case R.id.time_set_confirm:
                Log.e(TAG, "onClick: 确定");
                // Each time label shows the "not set" string until sure confirms a time or
                // showConverData loads one. So confirm first requires that both ends have a value.
                if(!startTimeText.getText().equals(getString(R.string.not_set)) &&
                        !endTimeText.getText().equals(getString(R.string.not_set))) {
                    //保证时间段开始时间早于结束时间
                    if (startHour < endHour) {
                        // Edit mode copies the period, hours and minutes into the existing entry.
                        // Its switch value is left as it was.
                        if (isItemClick) {
                            planDatas.get(itemToModify).setPeriodParam(planData.getPeriodParam());
                            planDatas.get(itemToModify).setStartHour(planData.getStartHour());
                            planDatas.get(itemToModify).setEndHour(planData.getEndHour());
                            planDatas.get(itemToModify).setStartMinutes(planData.getStartMinutes());
                            planDatas.get(itemToModify).setEndMinutes(planData.getEndMinutes());
                        } else {
                            // Add mode appends planData itself, so the list now holds this
                            // screen's working object.
                            planDatas.add(planData);
                        }
                        // The whole list is sent, not only the changed entry, because the device
                        // receives every slot in one message.
                        sendData(getSendJson());

                    } else if(startHour == endHour){
                        if (startMinutes < endMinutes){
                            if (isItemClick) {
                                planDatas.get(itemToModify).setPeriodParam(planData.getPeriodParam());
                                planDatas.get(itemToModify).setStartHour(planData.getStartHour());
                                planDatas.get(itemToModify).setEndHour(planData.getEndHour());
                                planDatas.get(itemToModify).setStartMinutes(planData.getStartMinutes());
                                planDatas.get(itemToModify).setEndMinutes(planData.getEndMinutes());
                            } else {
                                planDatas.add(planData);
                            }
                            sendData(getSendJson());
                        }else {
                            Toast.makeText(this, R.string.start_time_flow_end_time, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.start_time_flow_end_time, Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(this,R.string.please_set_time,Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.time_set_repeat_linear:
                // clear() resets every row to the unselected colour and currentSetTime to 0 before
                // the chosen row is highlighted.
                clear();
                repeat.setTextColor(getResources().getColor(R.color.main_color));
                showPopupWindowFirst();
                break;
            case R.id.time_set_start_time_linear:
                clear();
                currentSetTime = START_TIME;
                startTime.setTextColor(getResources().getColor(R.color.main_color));
                showPopupWindowSetTime();
                break;
            case R.id.time_set_end_time_linear:
                clear();
                currentSetTime = END_TIME;
                endTime.setTextColor(getResources().getColor(R.color.main_color));
                showPopupWindowSetTime();
                break;

            //PopupWindowFirst 的点击事件
            case R.id.layout_repeat_popuwindow_first_only_once_rela:
                repeatMode.setText(getString(R.string.only_once));
                // Only bit 0 is set, so the period is 1.
                planData.setPeriodParam(getPeriodParam(0b1,0b0,0b0,0b0,0b0,0b0,0b0,0b0));
                popupWindowFirst.dismiss();
                break;
            case R.id.layout_repeat_popuwindow_first_everyday_rela:
                repeatMode.setText(getString(R.string.every_day));
                // Bits 1 to 7 are set, so the period is 2+4+8+16+32+64+128 = 254.
                planData.setPeriodParam(getPeriodParam(0b0,0b1,0b1,0b1,0b1,0b1,0b1,0b1));
                popupWindowFirst.dismiss();
                break;
            case R.id.layout_repeat_popuwindow_first_personal_rela:
                popupWindowFirst.dismiss();
                // bit0 is cleared so a custom pattern is never also "only once". Bits 1 to 7 are
                // kept, so the boxes open with the last weekday choice.
                bit0 = 0b0;
                showPopupWindowSecond();
                break;
            //layout_personal_popuwindow 自定义时间的点击事件
            case R.id.layout_personal_popu_cancel:
                Log.e(TAG, "onClick: personal_popu_cancel");
                // Cancel leaves planData and the label unchanged. Any bit fields already flipped
                // by box toggles keep their new values.
                popupWindowSecond.dismiss();
                break;
            case R.id.layout_personal_popu_confirm:
                Log.e(TAG, "onClick: personal_popu_confirm");
                // The current weekday bits become the period, and the label is rebuilt from the
                // same bits.
                planData.setPeriodParam(getPeriodParam(bit0,bit1,bit2,bit3,bit4,bit5,bit6,bit7));
                repeatMode.setText(getPeriodParamText());
                popupWindowSecond.dismiss();
                break;
            //layout_time_pick_popuwindow弹出选择开始或者结束时间的popupwindow 点击事件
            case R.id.time_picker_popwindow_sure:
                // The last wheel selection goes to the side chosen when the picker opened. The
                // order-check fields are then refreshed from planData by the picker's dismiss
                // listener.
                if (currentSetTime == START_TIME) {
                    startTimeText.setText(format);
                    planData.setStartHour(hour);
                    planData.setStartMinutes(minute);
                    startHour = hour;
                    startMinutes = minute;
                } else if (currentSetTime == END_TIME) {
                    endTimeText.setText(format);
                    planData.setEndHour(hour);
                    planData.setEndMinutes(minute);
                }
                popupWindowSetTime.dismiss();
                break;
        }
    }

    /**
     * Builds the body of a JSON object with six keys per slot, numbered from 1. For example, one
     * entry with switch 1, period 2 and times 8:30 to 9:00 gives
     * "Switch1":1,"PeriodParam1":2,"StartHour1":8,"StartMinutes1":30,"EndHour1":9,"EndMinutes1":0,
     * and every piece ends with a comma.
     */
    private String getSendJson() {
        String sendJson = "";
        String myswitch = "\"Switch";
        String periodParam = ",\"PeriodParam";
        String myStartHour = ",\"StartHour";
        String myStartMinutes = ",\"StartMinutes";
        String myEndHour = ",\"EndHour";
        String myEndMinutes = ",\"EndMinutes";
        String myComma = ",";

        // Each key fragment except the first starts with a comma, so concatenating the pieces
        // yields comma-separated key/value pairs.
        int listSize = planDatas.size();
        for (int i = 0; i < listSize; i++) {
            sendJson += myswitch + (i + 1) + "\"" + ":" + planDatas.get(i).getSwitchOnOff() + periodParam + (i + 1) + "\"" + ":" + planDatas.get(i).getPeriodParam() + myStartHour + (i + 1) + "\"" + ":" + planDatas.get(i).getStartHour() + myStartMinutes + (i + 1) + "\"" + ":" + planDatas.get(i).getStartMinutes() + myEndHour + (i + 1) + "\"" + ":" + planDatas.get(i).getEndHour() + myEndMinutes + (i + 1) + "\"" + ":" + planDatas.get(i).getEndMinutes() + myComma;
        }
        // Slots after the list are filled with zeros up to slot 15. A list of 15 or more entries
        // gets no padding, and every entry is written.
        if (listSize < 15) {
            while (listSize < 15) {
                listSize++;
                sendJson += myswitch + listSize + "\"" + ":" + 0 + periodParam + listSize + "\"" + ":" + 0 + myStartHour + listSize + "\"" + ":" + 0 + myStartMinutes + listSize + "\"" + ":" + 0 + myEndHour + listSize + "\"" + ":" + 0 + myEndMinutes + listSize + "\"" + ":" + 0 + myComma;
            }
        }

        return sendJson;
    }

    private void sendData(String sendJson) {
        // The trailing comma left by the last slot is followed by the Reserved key, and the braces
        // close the object.
        sendJson = "{" + sendJson + "\"Reserved\":\"000000\"}";
        Log.e(TAG, "sendData: dataToSend   " + sendJson);
        // The loading dialog stays up until one of the two callbacks below hides it.
        showDialog();
        DeviceApi.getInstance().setConfigurationData(deviceID, sendJson, 0)
                .subscribe(new Action1<ApiResult>() {
                    @Override
                    public void call(ApiResult o) {
                        Logc.e("---------------" + GsonUtil.getInstance().toJson(o));
                        // A result code of 0 counts as saved; any other code shows the failure
                        // toast.
                        if (o.getCode() == 0) {
                            hideDialog();
                            CommonToast.showToast(HumiTimeSetActivity.this, getString(R.string.save_success));
                        } else {
                            hideDialog();
                            CommonToast.showToast(HumiTimeSetActivity.this, getString(R.string.save_failed));
                        }
                        // The screen closes after either outcome, so the user does not stay here
                        // to retry.
                        finish();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A thrown error is reported the same way as a non-zero code, and the
                        // screen closes as well.
                        hideDialog();
                        CommonToast.showToast(HumiTimeSetActivity.this, getString(R.string.save_failed));
                        throwable.printStackTrace();
                        finish();
                    }
                });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.layout_personal_popu_mon:
                if (buttonView.isChecked()) {
                    bit1 = 0b1;
                } else {
                    bit1 = 0b0;
                }
                break;
            case R.id.layout_personal_popu_tue:
                if (buttonView.isChecked()) {
                    bit2 = 0b1;
                } else {
                    bit2 = 0b0;
                }
                break;
            case R.id.layout_personal_popu_wed:
                if (buttonView.isChecked()) {
                    bit3 = 0b1;
                } else {
                    bit3 = 0b0;
                }
                break;
            case R.id.layout_personal_popu_thu:
                if (buttonView.isChecked()) {
                    bit4 = 0b1;
                } else {
                    bit4 = 0b0;
                }
                break;
            case R.id.layout_personal_popu_fri:
                if (buttonView.isChecked()) {
                    bit5 = 0b1;
                } else {
                    bit5 = 0b0;
                }
                break;
            case R.id.layout_personal_popu_sat:
                if (buttonView.isChecked()) {
                    bit6 = 0b1;
                } else {
                    bit6 = 0b0;
                }
                break;
            case R.id.layout_personal_popu_sun:
                if (buttonView.isChecked()) {
                    bit7 = 0b1;
                } else {
                    bit7 = 0b0;
                }
                break;

        }
    }

    /**
     * Concatenates the label of each set bit in bit order, without separators. All bits zero gives
     * an empty string.
     */
    private String getPeriodParamText() {
        String text = "";
        text += (bit0 != 0 ? getString(R.string.only_once) : "");
        text += (bit1 != 0 ? getString(R.string.monday) : "");
        text += (bit2 != 0 ? getString(R.string.tue) : "");
        text += (bit3 != 0 ? getString(R.string.wed) : "");
        text += (bit4 != 0 ? getString(R.string.thu) : "");
        text += (bit5 != 0 ? getString(R.string.fri) : "");
        text += (bit6 != 0 ? getString(R.string.sat) : "");
        text += (bit7 != 0 ? getString(R.string.sun) : "");
        // The full Monday-to-Sunday pattern with bit 0 clear is shown as the single "every day"
        // label instead of seven names.
        if(bit0 == 0 && bit1 == 1 && bit2 ==1 && bit3 ==1 && bit4 ==1 && bit5 ==1 && bit6 ==1 && bit7 ==1) {
            text = getString(R.string.every_day);
        }

        return text;
    }

    /**
     * Shows the repeat-mode choice at the bottom of the screen and marks the current mode, judged
     * from the text of the repeat label.
     */
    private void showPopupWindowFirst() {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_repeat_popuwindow_first, null);
        // The fourth argument makes the popup focusable.
        popupWindowFirst = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindowFirst.setContentView(view);

        //初始化view
        AutoRelativeLayout onlyOnceRelativeLayout = (AutoRelativeLayout) view.findViewById(R.id.layout_repeat_popuwindow_first_only_once_rela);
        AutoRelativeLayout everydayRelativeLayout = (AutoRelativeLayout) view.findViewById(R.id.layout_repeat_popuwindow_first_everyday_rela);
        AutoRelativeLayout personalRelativeLayout = (AutoRelativeLayout) view.findViewById(R.id.layout_repeat_popuwindow_first_personal_rela);
        TextView onlyOnceTextView = (TextView) view.findViewById(R.id.layout_repeat_popuwindow_first_only_once);
        TextView everydayTextView = (TextView) view.findViewById(R.id.layout_repeat_popuwindow_first_everyday);
        TextView personalTextView = (TextView) view.findViewById(R.id.layout_repeat_popuwindow_first_personal);
        ImageView onlyOnceImageView = (ImageView) view.findViewById(R.id.layout_repeat_popuwindow_first_only_once_select);
        ImageView everydayImageView = (ImageView) view.findViewById(R.id.layout_repeat_popuwindow_first_everyday_select);
        ImageView personalImageView = (ImageView) view.findViewById(R.id.layout_repeat_popuwindow_first_personal_select);

        // Every option starts unselected, and the current one is highlighted after the popup is
        // shown.
        onlyOnceTextView.setTextColor(getResources().getColor(R.color.timset_repeat_no_select_text_color));
        everydayTextView.setTextColor(getResources().getColor(R.color.timset_repeat_no_select_text_color));
        personalTextView.setTextColor(getResources().getColor(R.color.timset_repeat_no_select_text_color));
        onlyOnceImageView.setVisibility(View.GONE);
        everydayImageView.setVisibility(View.GONE);

        //设置点击事件
        onlyOnceRelativeLayout.setOnClickListener(this);
        everydayRelativeLayout.setOnClickListener(this);
        personalRelativeLayout.setOnClickListener(this);

        //设置显示点击的view
        View viewToClick = LayoutInflater.from(this).inflate(R.layout.activity_time_set, null);
        popupWindowFirst.showAtLocation(viewToClick, Gravity.BOTTOM, 0, 0); //居中靠下

        // An "every day" or "only once" label selects that option; any other text, including a
        // weekday list, highlights the personal option.
        if (repeatMode.getText().equals(getString(R.string.every_day))) {
            everydayTextView.setTextColor(getResources().getColor(R.color.main_color));
            everydayImageView.setVisibility(View.VISIBLE);
        } else if (repeatMode.getText().equals(getString(R.string.only_once))) {
            onlyOnceTextView.setTextColor(getResources().getColor(R.color.main_color));
            onlyOnceImageView.setVisibility(View.VISIBLE);
        } else {
            personalTextView.setTextColor(getResources().getColor(R.color.main_color));
        }

    }

    /**
     * Shows the weekday checkbox panel with its cancel and confirm buttons, which are handled in
     * onClick.
     */
    private void showPopupWindowSecond() {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_personal_popuwindow, null);
        popupWindowSecond = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindowSecond.setContentView(view);

        //初始化view
        CheckBox sunCheckBox = (CheckBox) view.findViewById(R.id.layout_personal_popu_sun);
        CheckBox monCheckBox = (CheckBox) view.findViewById(R.id.layout_personal_popu_mon);
        CheckBox tueCheckBox = (CheckBox) view.findViewById(R.id.layout_personal_popu_tue);
        CheckBox wedCheckBox = (CheckBox) view.findViewById(R.id.layout_personal_popu_wed);
        CheckBox thuCheckBox = (CheckBox) view.findViewById(R.id.layout_personal_popu_thu);
        CheckBox friCheckBox = (CheckBox) view.findViewById(R.id.layout_personal_popu_fri);
        CheckBox satCheckBox = (CheckBox) view.findViewById(R.id.layout_personal_popu_sat);
        TextView cancel = (TextView) view.findViewById(R.id.layout_personal_popu_cancel);
        TextView confirm = (TextView) view.findViewById(R.id.layout_personal_popu_confirm);

        //设置点击事件
        sunCheckBox.setOnCheckedChangeListener(this);
        monCheckBox.setOnCheckedChangeListener(this);
        tueCheckBox.setOnCheckedChangeListener(this);
        wedCheckBox.setOnCheckedChangeListener(this);
        thuCheckBox.setOnCheckedChangeListener(this);
        friCheckBox.setOnCheckedChangeListener(this);
        satCheckBox.setOnCheckedChangeListener(this);
        cancel.setOnClickListener(this);
        confirm.setOnClickListener(this);
        //设置显示点击的view
        View viewToClick = LayoutInflater.from(this).inflate(R.layout.activity_time_set, null);
        popupWindowSecond.showAtLocation(viewToClick, Gravity.BOTTOM, 0, 0); //居中靠下

        // Only set bits are restored, since the boxes start unchecked in the freshly inflated
        // layout.
        if (bit1 == 1) {
            monCheckBox.setChecked(true);
        }
        if (bit2 == 1) {
            tueCheckBox.setChecked(true);
        }
        if (bit3 == 1) {
            wedCheckBox.setChecked(true);
        }
        if (bit4 == 1) {
            thuCheckBox.setChecked(true);
        }
        if (bit5 == 1) {
            friCheckBox.setChecked(true);
        }
        if (bit6 == 1) {
            satCheckBox.setChecked(true);
        }
        if (bit7 == 1) {
            sunCheckBox.setChecked(true);
        }
    }

    /**
     * Shows the wheel time picker for whichever side currentSetTime names. The same popup serves
     * both the start and the end time.
     */
    private void showPopupWindowSetTime() {
        View view = LayoutInflater.from(this).inflate(R.layout.time_picker_popuwindow, null);
        // Focusable, wrap-content popup; it is dismissed by sure or by the system, and either way
        // the dismiss listener runs.
        popupWindowSetTime = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindowSetTime.setContentView(view);
        // Leaving the picker sets the fields of the order check to the plan's times: those that
        // sure has just written, or the earlier ones when the wheel was turned but not confirmed.
        popupWindowSetTime.setOnDismissListener(() -> {
            startHour = planData.getStartHour();
            startMinutes = planData.getStartMinutes();
            endHour = planData.getEndHour();
            endMinutes = planData.getEndMinutes();
        });

        //初始化view
        TextView sure = (TextView) view.findViewById(R.id.time_picker_popwindow_sure);
        WheelTimePicker wheelTimePicker = (WheelTimePicker) view.findViewById(R.id.time_set_wtpSelect);


        //设置点击事件
        sure.setOnClickListener(this);
        //WheelPadding
        int padding = getResources().getDimensionPixelSize(R.dimen.WheelPadding);

        //WheelTimePicker滚轮时间选择器 设置item数目 设置item间距 设置字体大小 设置字体颜色 设置突出的字体颜色
        wheelTimePicker.setItemCount(7);
        // Item spacing and text size are both four times the WheelPadding dimension, so they scale
        // together.
        wheelTimePicker.setItemSpace(4 * padding);
        wheelTimePicker.setTextSize(4 * padding);
        wheelTimePicker.setTextColor(getResources().getColor(R.color.timset_no_checked_text_color));
        wheelTimePicker.setCurrentTextColor(getResources().getColor(R.color.main_color));

        //注册滚轮改变监听器
        wheelTimePicker.setOnWheelChangeListener(new AbstractWheelPicker.OnWheelChangeListener() {

            // The wheel reports its selection as "H:mm" text. A part that is not numeric makes
            // parseInt throw. The start/end fields are updated here on every selection; leaving
            // the picker sets them back to the plan's times.
            @Override
            public void onWheelSelected(int position, String data) {
                // For example, "9:05" gives hour 9, minute 5 and format "09:05".
                String[] times = data.split(":");
                hour = Integer.parseInt(times[0]);
                minute = Integer.parseInt(times[1]);
                format = String.format("%02d:%02d", hour, minute);
                if (currentSetTime == START_TIME) {
                    startHour = hour;
                    startMinutes = minute;
                } else if (currentSetTime == END_TIME) {
                    endHour = hour;
                    endMinutes = minute;
                }
            }

            @Override
            public void onWheelScrolling(float scrollOffsetY, float moveLength) {

            }

            @Override
            public void onWheelScrollStateChanged(int state) {

            }
        });

        //设置显示点击的view
        View viewToClick = LayoutInflater.from(this).inflate(R.layout.activity_time_set, null);
        // Anchored to the bottom of the screen like the other popups.
        popupWindowSetTime.showAtLocation(viewToClick, Gravity.BOTTOM, 0, 0); //居中靠下
    }

    /**
     * In edit mode, copies the chosen entry into the bit fields, planData, the order-check fields
     * and the labels. In add mode it does nothing, and the labels keep their "not set" text.
     */
    private void showConverData() {
        if (isItemClick) {
            int periodParam = planDatas.get(itemToModify).getPeriodParam();
            // Each mask isolates one bit, and the shift moves it down to 0 or 1. For example, 38
            // (0b00100110) sets bit1, bit2 and bit5, so the label lists Monday, Tuesday and
            // Friday.
            bit0 = (periodParam & 0b00000001) >> 0;
            bit1 = (periodParam & 0b00000010) >> 1;
            bit2 = (periodParam & 0b00000100) >> 2;
            bit3 = (periodParam & 0b00001000) >> 3;
            bit4 = (periodParam & 0b00010000) >> 4;
            bit5 = (periodParam & 0b00100000) >> 5;
            bit6 = (periodParam & 0b01000000) >> 6;
            bit7 = (periodParam & 0b10000000) >> 7;
            repeatMode.setText(getPeriodParamText());
            // planData takes the stored period unchanged, replacing the "only once" default set in
            // initData.
            planData.setPeriodParam(periodParam);

            startHour = planDatas.get(itemToModify).getStartHour();
            startMinutes = planDatas.get(itemToModify).getStartMinutes();
            // These locals hold the same values as the fields just assigned and are used for
            // planData and the label.
            int startHour = planDatas.get(itemToModify).getStartHour();
            int startMinutes = planDatas.get(itemToModify).getStartMinutes();
            planData.setStartHour(startHour);
            planData.setStartMinutes(startMinutes);
            startTimeFormat = String.format("%02d:%02d", startHour, startMinutes);
            startTimeText.setText(startTimeFormat);

            endHour = planDatas.get(itemToModify).getEndHour();
            endMinutes = planDatas.get(itemToModify).getEndMinutes();
            int endHour = planDatas.get(itemToModify).getEndHour();
            int endMinutes = planDatas.get(itemToModify).getEndMinutes();
            planData.setEndHour(endHour);
            planData.setEndMinutes(endMinutes);
            endTimeFormat = String.format("%02d:%02d", endHour, endMinutes);
            endTimeText.setText(endTimeFormat);
        }
    }

    /**
     * Resets the highlight of all three rows and the picker target before a new row is opened.
     */
    private void clear() {
        currentSetTime = 0;
        startTime.setTextColor(getResources().getColor(R.color.timset_no_checked_text_color));
        endTime.setTextColor(getResources().getColor(R.color.timset_no_checked_text_color));
        repeat.setTextColor(getResources().getColor(R.color.timset_no_checked_text_color));
    }

    /**
     * Shifts each argument to its bit position and sums them. For example, (0,1,1,0,0,0,0,0) gives
     * 2 + 4 = 6. With arguments of 0 or 1 the sum equals a bitwise OR, and the result stays within
     * 0 to 255.
     */
    private int getPeriodParam(int bit0,int bit1,int bit2,int bit3,int bit4,int bit5,int bit6,int bit7){
        int periodParam = 0;
        periodParam += bit0 << 0;
        periodParam += bit1 << 1;
        periodParam += bit2 << 2;
        periodParam += bit3 << 3;
        periodParam += bit4 << 4;
        periodParam += bit5 << 5;
        periodParam += bit6 << 6;
        periodParam += bit7 << 7;
        return periodParam;
    }

}
