/*
 * Lets the user add one timer plan, or edit one picked from a list, for a device, and then uploads
 * the whole plan list. initData reads the plan list, device id, edit flag and index from the
 * launching Intent, fills the form from the chosen plan in edit mode, and only after a 500 ms
 * delay attaches the listeners. The mode radios and weekday boxes write straight into the draft
 * planData and the bit fields, while a popup wheel picker supplies the start and end times.
 * Confirm checks that the start comes before the end on the same day, merges the draft into
 * planDatas, renders all plans into ten fixed slots and sends them. The screen closes once the
 * request ends, whatever the outcome.
 */
package cn.zalvivio.smart.ui.activity.mini;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.zalvivio.smart.R;
import cn.zalvivio.smart.api.DeviceApi;
import cn.zalvivio.smart.model.mini.MiniTimeSetBean;
import cn.zalvivio.smart.ui.activity.BaseActivity;
import cn.zalvivio.smart.ui.widget.wheelpicker.AbstractWheelPicker;
import cn.zalvivio.smart.ui.widget.wheelpicker.WheelTimePicker;

import com.calsalio.basic.utils.GsonUtil;
import com.calsalio.log.Logc;
import com.calsalio.ui.sdk.CommonToast;

import java.util.ArrayList;

public class MiniTimeSetActivity extends BaseActivity {

    /**
     * Tags stored in currentSetTime, so the shared popup and wheel listener know whether they are
     * editing the start or the end time.
     */
    private final int START_TIME = 1;
    private final int END_TIME = 2;

    private String TAG = "MiniTimeSetActivity";

    @Bind(R.id.mini_time_set_back)
    ImageView back;
    @Bind(R.id.mini_time_set_confirm)
    TextView confirm;
    @Bind(R.id.mini_time_set_start_time_text)
    TextView startTimeText;
    @Bind(R.id.mini_time_set_end_time_text)
    TextView endTimeText;
    @Bind(R.id.mini_time_set_rg)
    RadioGroup miniTimeSetModeRg;
    @Bind(R.id.mini_time_set_refine_rb)
    RadioButton refineRb;
    @Bind(R.id.mini_time_set_hotdry_rb)
    RadioButton hotDryRb;
    @Bind(R.id.mini_time_set_keep_warm_rb)
    RadioButton keepWarmRb;

    @Bind(R.id.mini_day_select_cb_mon)
    CheckBox mon;
    @Bind(R.id.mini_day_select_cb_tue)
    CheckBox tue;
    @Bind(R.id.mini_day_select_cb_wed)
    CheckBox wed;
    @Bind(R.id.mini_day_select_cb_thu)
    CheckBox thu;
    @Bind(R.id.mini_day_select_cb_fri)
    CheckBox fri;
    @Bind(R.id.mini_day_select_cb_sat)
    CheckBox sat;
    @Bind(R.id.mini_day_select_cb_sun)
    CheckBox sun;

    private PopupWindow popupWindowSetTime;
    /**
     * The last wheel selection, as hour, minute and an "HH:mm" label. The popup's confirm button
     * commits them to the start or end time.
     */
    private int hour;
    private int minute;
    private String format;
    private int currentSetTime;

    private String startTimeFormat;
    private String endTimeFormat;

    /**
     * The times used for validation on confirm and for the duration sum.
     */
    private int startHour;
    private int startMinutes;
    private int endHour;
    private int endMinutes;

    /**
     * Set only by the popup's confirm button, never by showConverData. Confirm therefore refuses
     * to save until both times have been picked during this visit.
     */
    private boolean isStartTimeSet;
    private boolean isEndTimeSet;

    private String deviceID;
    /**
     * True when editing the plan at index itemToModify in planDatas; false when a new plan is
     * appended.
     */
    private boolean isItemClick;
    private int itemToModify;

    /**
     * Replaced in initData by the list passed in the Intent. This list, not only the draft, is
     * what gets sent.
     */
    private ArrayList<MiniTimeSetBean> planDatas = new ArrayList<>();
    /**
     * The draft plan the form edits. In add mode this very object is appended to planDatas; in
     * edit mode its values are copied onto the existing entry.
     */
    private MiniTimeSetBean planData = new MiniTimeSetBean(1,0,0,0,0);

    @Override
    protected View initView(LayoutInflater inflater) {
        return View.inflate(this, R.layout.activity_mini_time_set, null);
    }

    @Override
    protected void initData() {
        super.initData();
        // Resizes the window when the keyboard opens instead of panning it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mTitleView.setVisibility(View.GONE);
        Intent intent = getIntent();
        planDatas = intent.getParcelableArrayListExtra("PlanDatas");
        deviceID = intent.getStringExtra("DeviceID");
        isItemClick = intent.getBooleanExtra("isItemClick", false);
        itemToModify = intent.getIntExtra("item", 0);
        // Restores the form before any listener exists. The delayed message carries what == 1, the
        // only code handleMessage acts on.
        showConverData();
        handler.sendEmptyMessageDelayed(1, 500);
    }

    // Listeners are registered with a delay so that restoring the saved plan does not trigger them
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                initListener();
            }
        }
    };

    private void initListener() {

        startTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Greys the other field, highlights this one, and records which time the popup
                // will fill.
                endTimeText.setTextColor(getResources().getColor(R.color.mini_time_set_timetext_normal_color));
                currentSetTime = START_TIME;
                startTimeText.setTextColor(getResources().getColor(R.color.mini_main_color));
                showPopupWindowSetTime();
            }
        });

        endTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTimeText.setTextColor(getResources().getColor(R.color.mini_time_set_timetext_normal_color));
                currentSetTime = END_TIME;
                endTimeText.setTextColor(getResources().getColor(R.color.mini_main_color));
                showPopupWindowSetTime();
            }
        });

        miniTimeSetModeRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked radio to the plan's switch value: refine is 1, hot dry is 2 and
                // keep warm is 3. Any other id leaves the value unchanged.
                switch (checkedId) {
                    case R.id.mini_time_set_refine_rb:
                        planData.setSwitchOnOff(1);
                        break;
                    case R.id.mini_time_set_hotdry_rb:
                        planData.setSwitchOnOff(2);
                        break;
                    case R.id.mini_time_set_keep_warm_rb:
                        planData.setSwitchOnOff(3);
                        break;
                }
            }
        });

        // Each weekday box sets or clears only its own bit field. The mask itself is assembled by
        // getPeriodParam, and only when confirm is pressed.
        mon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    bit1 = 1;
                }else {
                    bit1 = 0;
                }
            }
        });

        tue.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    bit2 = 1;
                }else {
                    bit2 = 0;
                }
            }
        });

        wed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    bit3 = 1;
                }else {
                    bit3 = 0;
                }
            }
        });

        thu.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    bit4 = 1;
                }else {
                    bit4 = 0;
                }
            }
        });

        fri.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    bit5 = 1;
                }else {
                    bit5 = 0;
                }
            }
        });

        sat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    bit6 = 1;
                }else {
                    bit6 = 0;
                }
            }
        });

        sun.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    bit7 = 1;
                }else {
                    bit7 = 0;
                }
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "onClick: 确定" );
                // Both times must have been picked, and the start must be strictly earlier than
                // the end within one day. Hours decide first and minutes only on a tie, so 22:00
                // to 01:00, or 08:30 to 08:30, is rejected.
                if (isStartTimeSet && isEndTimeSet){
                    if (startHour<endHour){
                        // Refreshes the weekday mask just before saving, since the check boxes
                        // only update the bit fields.
                        planData.setPeriodParam(getPeriodParam());
                        // Edit mode copies the five values field by field onto the existing entry,
                        // which keeps its place in the list. Add mode appends the draft itself.
                        if (isItemClick){
                            planDatas.get(itemToModify).setPeriodParam(planData.getPeriodParam());
                            planDatas.get(itemToModify).setStartHour(planData.getStartHour());
                            planDatas.get(itemToModify).setStartMinutes(planData.getStartMinutes());
                            planDatas.get(itemToModify).setTotalTime(planData.getTotalTime());
                            planDatas.get(itemToModify).setSwitchOnOff(planData.getSwitchOnOff());
                        }else {
                            planDatas.add(planData);
                        }
                        // Sends every plan, not just this one, and the response handler closes the
                        // screen.
                        sendData(getSendJson());
                    }else if (startHour == endHour){
                        // The same save path as above, for a tie on the hour; it is reached only
                        // when the start minutes are smaller.
                        planData.setPeriodParam(getPeriodParam());
                        if (startMinutes<endMinutes){
                            if (isItemClick){
                                planDatas.get(itemToModify).setPeriodParam(planData.getPeriodParam());
                                planDatas.get(itemToModify).setStartHour(planData.getStartHour());
                                planDatas.get(itemToModify).setStartMinutes(planData.getStartMinutes());
                                planDatas.get(itemToModify).setTotalTime(planData.getTotalTime());
                                planDatas.get(itemToModify).setSwitchOnOff(planData.getSwitchOnOff());
                            }else {
                                planDatas.add(planData);
                            }
                            sendData(getSendJson());
                        }else {
                            Toast.makeText(MiniTimeSetActivity.this, R.string.start_time_flow_end_time, Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        Toast.makeText(MiniTimeSetActivity.this, R.string.start_time_flow_end_time, Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(MiniTimeSetActivity.this, R.string.please_set_time, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Weekday flags, each 0 or 1. showConverData restores them from a plan's mask, and the check
     * boxes update them.
     */
    int bit0 = 0;
    int bit1 = 0;
    int bit2 = 0;
    int bit3 = 0;
    int bit4 = 0;
    int bit5 = 0;
    int bit6 = 0;
    int bit7 = 0;

    // Bits 1-7 are Monday to Sunday; bit 0 is set when no weekday is selected
    private int getPeriodParam(){
        // Example: with Monday and Friday checked, bit1 and bit5 are set, giving 2 + 32 = 34 with
        // bit0 cleared. With nothing checked only bit0 is set, so the mask is 1 and never 0.
        if (bit1 == 0 && bit2 == 0 && bit3 == 0 && bit4 == 0 && bit5 == 0 && bit6 == 0 && bit7 == 0){
            bit0 = 1;
        } else {
            bit0 = 0;
        }
        return bit0<<0 | bit1<<1 | bit2<<2 | bit3<<3 | bit4<<4 | bit5<<5 | bit6<<6 | bit7<<7;
    }

    /**
     * Builds the body fragment for every slot. Each plan becomes five comma-terminated pairs, e.g.
     * switch 1, period 62, start 7:30 and 60 minutes give
     * "Timer1Switch":1,"Timer1Period":62,"Timer1StartHour":7,"Timer1StartMinute":30,"Timer1ExecuteTime":60,
     */
    private String getSendJson(){
        String result = "";
        for (int i = 0; i<planDatas.size();i++){
            result = result + "\"Timer"+(i+1)+"Switch\":"+planDatas.get(i).getSwitchOnOff()+","+"\"Timer"+(i+1)+"Period\":"+planDatas.get(i).getPeriodParam()+","+"\"Timer"+(i+1)+"StartHour\":"+planDatas.get(i).getStartHour()+","+"\"Timer"+(i+1)+"StartMinute\":"+planDatas.get(i).getStartMinutes()+","+"\"Timer"+(i+1)+"ExecuteTime\":"+planDatas.get(i).getTotalTime()+",";
        }
        // Pads the list to ten slots with all-zero entries, so with three plans, slots 4 to 10 are
        // zeros. A list of ten or more gets no padding. Every pair ends with a comma, which the
        // Reserved field appended by sendData absorbs.
        for (int i = planDatas.size(); i< 10;i++){
            result = result + "\"Timer" + (i + 1) + "Switch\":0," + "\"Timer" + (i + 1) + "Period\":0," + "\"Timer" + (i + 1) + "StartHour\":0," + "\"Timer" + (i + 1) + "StartMinute\":0," + "\"Timer" + (i + 1) + "ExecuteTime\":0,";
        }
        return result;
    }

    private void sendData(String list) {
        // Wraps the pairs into one JSON object closed by a fixed Reserved field, e.g.
        // {"Timer1Switch":1,...,"Reserved":"0000"}.
        String tempStr = "{";
        tempStr = tempStr + list + "\"Reserved\":\"0000\"}";
        Log.e(TAG, "sendData: dataToSend   " + tempStr);
        // The progress dialog is hidden again on each of the three outcome paths below.
        showDialog();
        DeviceApi.getInstance().setConfigurationData(deviceID, tempStr, 0).subscribe(baseResult -> {
            Logc.e("---------------" + GsonUtil.getInstance().toJson(baseResult));
            // A result code of 0 counts as saved. Any other code, or an error, shows the failure
            // toast, and all three paths finish the activity.
            if (baseResult.getCode() == 0) {
                hideDialog();
                CommonToast.showToast(MiniTimeSetActivity.this, getString(R.string.save_success));
            } else {
                hideDialog();
                CommonToast.showToast(MiniTimeSetActivity.this, getString(R.string.save_failed));

            }
            finish();
        }, throwable -> {
            hideDialog();
            CommonToast.showToast(MiniTimeSetActivity.this, getString(R.string.save_failed));
            throwable.printStackTrace();
            finish();
        });
    }

    /**
     * Fills the form and the draft from planDatas[itemToModify]. In add mode it does nothing, so
     * the draft keeps its initial values.
     */
    private void showConverData() {
        if (isItemClick) {
            int onOff = planDatas.get(itemToModify).getSwitchOnOff();
            planData.setSwitchOnOff(onOff);
            // A switch value outside 1 to 3 checks no radio but is still kept in the draft.
            if (onOff == 1){
                refineRb.setChecked(true);
            }else if (onOff == 2){
                hotDryRb.setChecked(true);
            }else if (onOff == 3){
                keepWarmRb.setChecked(true);
            }
            int periodParam = planDatas.get(itemToModify).getPeriodParam();

            // Splits the mask into its eight bits. For example, 34 gives bit1 = 1 and bit5 = 1,
            // which checks Monday and Friday. bit0 has no box and is recomputed on save.
            bit0 = (periodParam & 0x01) >> 0;
            bit1 = (periodParam & 0x02) >> 1;
            bit2 = (periodParam & 0x04) >> 2;
            bit3 = (periodParam & 0x08) >> 3;
            bit4 = (periodParam & 0x10) >> 4;
            bit5 = (periodParam & 0x20) >> 5;
            bit6 = (periodParam & 0x40) >> 6;
            bit7 = (periodParam & 0x80) >> 7;
            if (bit1 != 0){
                mon.setChecked(true);
            }
            if (bit2 != 0){
                tue.setChecked(true);
            }
            if (bit3 != 0){
                wed.setChecked(true);
            }
            if (bit4 != 0){
                thu.setChecked(true);
            }
            if (bit5 != 0){
                fri.setChecked(true);
            }
            if (bit6 != 0){
                sat.setChecked(true);
            }
            if (bit7 != 0){
                sun.setChecked(true);
            }

            startHour = planDatas.get(itemToModify).getStartHour();
            startMinutes = planDatas.get(itemToModify).getStartMinutes();
            planData.setStartHour(startHour);
            planData.setStartMinutes(startMinutes);
            startTimeFormat = String.format("%02d", startHour) + ":" + String.format("%02d", startMinutes);
            startTimeText.setText(startTimeFormat);
            // The end time is derived from the stored duration. Start 7:30 with 60 minutes gives
            // hours = (30 + 60) / 60 = 1, endHour = 8 and endMinutes = 90 - 60 = 30, shown as
            // 08:30.
            int totalTime = planDatas.get(itemToModify).getTotalTime();
            int hours = (startMinutes + totalTime) / 60;
            int endTotalMinutes = startMinutes + totalTime;
            endHour = hours + startHour;
            endMinutes = endTotalMinutes - hours * 60;
            planData.setTotalTime(totalTime);
            // Only the label wraps past midnight: 23:30 plus 60 minutes leaves endHour at 24 but
            // shows 00:30.
            endTimeFormat = String.format("%02d", endHour % 24) + ":" + String.format("%02d", endMinutes);
            endTimeText.setText(endTimeFormat);
        }
    }

    private void showPopupWindowSetTime() {
        View viewPopupSetTime = LayoutInflater.from(this).inflate(R.layout.time_picker_popuwindow, null);
        // A new popup is built on every call. -2 is WRAP_CONTENT for both width and height, and
        // true makes the popup focusable.
        popupWindowSetTime = new PopupWindow(viewPopupSetTime, -2, -2, true);
        popupWindowSetTime.setContentView(viewPopupSetTime);
        (viewPopupSetTime.findViewById(R.id.time_picker_popwindow_sure)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Start: commits the wheel's time and, if an end already exists, recomputes the
                // duration. For example, 07:30 to 09:15 gives (9 - 7) * 60 - 30 + 15 = 105
                // minutes.
                if (currentSetTime == START_TIME) {
                    startTimeText.setText(format);
                    planData.setStartHour(hour);
                    planData.setStartMinutes(minute);
                    startHour = hour;
                    startMinutes = minute;
                    isStartTimeSet = true;
                    if (isEndTimeSet) {
                        planData.setTotalTime((endHour - startHour) * 60 - startMinutes + endMinutes);
                    }
                } else if (currentSetTime == END_TIME) {
                    // End: needs a start first. The wheel listener has already stored the end hour
                    // and minutes, so this branch only sets the label, the duration and the flag.
                    if (isStartTimeSet) {
                        endTimeText.setText(format);
                        planData.setTotalTime((hour - startHour) * 60 - startMinutes + minute);
                        isEndTimeSet = true;
                    } else {
                        Toast.makeText(MiniTimeSetActivity.this, "前先设置开始时间", Toast.LENGTH_SHORT).show();
                    }
                }
                // The popup closes in both cases, including after the missing-start toast.
                popupWindowSetTime.dismiss();
            }
        });
        WheelTimePicker timePicker = (WheelTimePicker) viewPopupSetTime.findViewById(R.id.time_set_wtpSelect);
        int padding = getResources().getDimensionPixelSize(R.dimen.WheelPadding);
        // Seven visible rows, with spacing and text size both four times the WheelPadding
        // dimension.
        timePicker.setItemCount(7);
        timePicker.setItemSpace(padding * 4);
        timePicker.setTextSize(padding * 4);
        timePicker.setTextColor(getResources().getColor(R.color.timset_no_checked_text_color));
        timePicker.setCurrentTextColor(getResources().getColor(R.color.main_color));
        timePicker.setOnWheelChangeListener(new AbstractWheelPicker.OnWheelChangeListener() {
            @Override
            public void onWheelScrolling(float scrollOffsetY, float velocityY) {
            }

            @Override
            public void onWheelSelected(int index, String data) {
                // The wheel item is "hour:minute" text, so "7:05" gives hour 7, minute 5 and the
                // label "07:05".
                hour = Integer.parseInt(data.split(":")[0]);
                minute = Integer.parseInt(data.split(":")[1]);
                format = String.format("%02d", hour) + ":" + String.format("%02d", minute);
                // Mirrors the selection into whichever time the popup is editing as soon as the
                // wheel settles. Scrolling alone therefore changes the values that confirm
                // validates.
                if (currentSetTime == START_TIME) {
                    startHour = hour;
                    startMinutes = minute;
                } else if (currentSetTime == END_TIME) {
                    endHour = hour;
                    endMinutes = minute;
                }
            }

            @Override
            public void onWheelScrollStateChanged(int state) {

            }
        });

        // A freshly inflated copy of this screen's layout serves as the anchor, and the popup
        // appears at the bottom with no offset.
        View parent = LayoutInflater.from(this).inflate(R.layout.activity_mini_time_set, null);
        popupWindowSetTime.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }
}
