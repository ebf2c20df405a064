/*
 * Shows a device's timers as list rows, each with its start time, an end time derived from the
 * timer's execution length, its repeat days and its on/off state, and lets the user switch a timer
 * on or off or delete it. getView binds each MiniTimeSetBean to a recycled row. The toggle and
 * delete handlers edit the shared planDatas list, then serialize all of it with getJson and send
 * it through sendData to DeviceApi, so each change resends the whole timer table padded to 10
 * slots. Toggles are rolled back through a callback when the save fails; deletions are not.
 */
package cn.zalvivio.smart.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalvivio.smart.R;
import cn.zalvivio.smart.api.DeviceApi;
import cn.zalvivio.smart.model.mini.MiniTimeSetBean;
import cn.zalvivio.smart.utils.DialogUtil;

import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.utils.GsonUtil;
import com.calsalio.log.Logc;
import com.calsalio.ui.sdk.CommonToast;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.ArrayList;

public class AdapterMiniTimeSetList extends BaseAdapter {
    private String TAG = "AdapterHumiPlanList";

    private LayoutInflater mInflater;
    private Context context;
    /**
     * Held by reference, so deletions here also remove timers from the caller's list.
     */
    private ArrayList<MiniTimeSetBean> planDatas;
    private String deviceID;
    /**
     * Overwritten on each sendData call; the response callbacks close whatever dialog this field
     * holds when they run.
     */
    private Dialog loadingDialog;


    public AdapterMiniTimeSetList(Context context, ArrayList<MiniTimeSetBean> planDatas, String deviceID) {
        this.context = context;
        this.planDatas = planDatas;
        this.deviceID = deviceID;
        mInflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        return planDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return planDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_plan_list_item, null);
            holder = new ViewHolder();
            holder.switchState = (ImageView) convertView.findViewById(R.id.adapter_plan_list_item_state);
            holder.repeatMode = (TextView) convertView.findViewById(R.id.adapter_plan_list_item_repeat_mode);
            holder.delet = (TextView) convertView.findViewById(R.id.adapter_plan_list_item_delet);
            holder.planTime = (TextView) convertView.findViewById(R.id.adapter_plan_list_item_time);
            // Saved at inflation so an off timer can return to the layout's original text color
            // after its row was reused by an on timer painted with mini_main_color.
            holder.defaultTimeColors = holder.planTime.getTextColors();
            convertView.setTag(holder);//绑定ViewHolder对象
            holder.relativeLayout = (AutoRelativeLayout) convertView.findViewById(R.id.adapter_plan_list_item_rela);
        } else {
            holder = (ViewHolder) convertView.getTag();//取出ViewHolder对象
        }
        //这里是改变时间的
        MiniTimeSetBean planData = planDatas.get(position);
        // Only 0 is treated as off; every other value shows the on icon.
        if (planData.getSwitchOnOff() == 0) {
            holder.switchState.setImageResource(R.mipmap.turn_off);
            holder.planTime.setTextColor(holder.defaultTimeColors);
        } else {
            holder.switchState.setImageResource(R.mipmap.turn_on);
            holder.planTime.setTextColor(context.getResources().getColor(R.color.mini_main_color));
        }

        int startHour = planData.getStartHour();
        int startMinute = planData.getStartMinutes();
        int executeTime = planData.getTotalTime();
        // The end time is computed, not stored. The total time is added to the start minute, whole
        // hours carry into the hour, and the hour wraps at 24. For example, a start of 23:50 with
        // a total of 20 gives endMinute 70, then endHour (23 + 1) % 24 = 0 and endMinute 10,
        // displayed as "23:50 - 00:10". A total of 1440 or more wraps past a full day.
        int endMinute = startMinute + executeTime;
        int endHour = (startHour + endMinute / 60) % 24;
        endMinute = endMinute % 60;
        holder.planTime.setText(String.format("%02d:%02d - %02d:%02d", startHour, startMinute, endHour, endMinute));
        int repeat = planData.getPeriodParam();
        String repeatText = getRepeatModeText(repeat);
        holder.repeatMode.setText(repeatText);
        //改变开关状态
        holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "onClick: switchState");
                // Kept so the failure callback can restore the previous value; the toggle turns 0
                // into 1 and any non-zero value into 0.
                final int oldSwitch = planData.getSwitchOnOff();
                if (planData.getSwitchOnOff() == 0) {
                    Log.e(TAG, "onClick: switchState  0");
                    planData.setSwitchOnOff(1);
                } else {
                    Log.e(TAG, "onClick: switchState  1");
                    planData.setSwitchOnOff(0);
                }
                String json = getJson();
                sendData(json, () -> {
                    planData.setSwitchOnOff(oldSwitch);
                    notifyDataSetChanged();
                });
                // Refreshes immediately with the optimistic state; on failure the callback sets
                // the old value back and refreshes again.
                notifyDataSetChanged();
            }
        });
        //删除某条定时
        holder.delet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position bound when this row was last drawn, then sends the remaining
                // timers. Because only the one-argument sendData is used, a failed save does not
                // put the timer back.
                planDatas.remove(position);
                String json = getJson();
                sendData(json);
                notifyDataSetChanged();

            }
        });

        return convertView;
    }

    /**
     * Treats the low byte as flags. Bit 0 adds the once text, and bits 1 to 7 add Monday through
     * Sunday, concatenated without separators. For example, 0x82 gives the Monday text followed by
     * the Sunday text, and 0 gives an empty string. Only an exact int value of 0xfe, every day bit
     * with the once bit clear, is shown as the every-day text; higher bits make the comparison
     * fail.
     */
    private String getRepeatModeText(int repeatMode) {
        String bt1 = "";
        String bt2 = "";
        String bt3 = "";
        String bt4 = "";
        String bt5 = "";
        String bt6 = "";
        String bt7 = "";
        String bt8 = "";
        char ch = (char) (repeatMode & 0xff);
        if ((ch & 1) != 0) {
            bt1 = context.getString(R.string.only_once);
        }
        if ((ch & 2) != 0) {
            bt2 = context.getString(R.string.monday);
        }
        if ((ch & 4) != 0) {
            bt3 = context.getString(R.string.tue);
        }
        if ((ch & 8) != 0) {
            bt4 = context.getString(R.string.wed);
        }
        if ((ch & 16) != 0) {
            bt5 = context.getString(R.string.thu);
        }
        if ((ch & 32) != 0) {
            bt6 = context.getString(R.string.fri);
        }
        if ((ch & 64) != 0) {
            bt7 = context.getString(R.string.sat);
        }
        if ((ch & 128) != 0) {
            bt8 = context.getString(R.string.sun);
        }
        if (repeatMode == 0xfe) {
            return context.getString(R.string.every_day);
        }
        String onceMode = bt1 + bt2 + bt3 + bt4 + bt5 + bt6 + bt7 + bt8;
        return onceMode;
    }


    private class ViewHolder {
        private ImageView switchState;
        private TextView repeatMode;
        private AutoRelativeLayout relativeLayout;
        private TextView planTime;
        private TextView delet;
        private ColorStateList defaultTimeColors;
    }

    /**
     * Emits five comma-terminated keys per timer, Timer{n}Switch, Period, StartHour, StartMinute
     * and ExecuteTime, numbered from 1, then zero-valued timers up to 10; if the list holds 10 or
     * more timers, no padding is added. Unlike the humidity schedule, no end hour or minute is
     * sent, only the execute time from which the row's end time is derived.
     */
    private String getJson() {
        String jsonString = "";
        for (int i = 0; i < planDatas.size(); i++) {
            jsonString += "\"Timer" + (i + 1) + "Switch\":" + planDatas.get(i).getSwitchOnOff() + ","
                    + "\"Timer" + (i + 1) + "Period\":" + planDatas.get(i).getPeriodParam() + ","
                    + "\"Timer" + (i + 1) + "StartHour\":" + planDatas.get(i).getStartHour() + ","
                    + "\"Timer" + (i + 1) + "StartMinute\":" + planDatas.get(i).getStartMinutes() + ","
                    + "\"Timer" + (i + 1) + "ExecuteTime\":" + planDatas.get(i).getTotalTime() + ",";
        }
        for (int i = planDatas.size(); i < 10; i++) {
            jsonString += "\"Timer" + (i + 1) + "Switch\":" + 0 + ","
                    + "\"Timer" + (i + 1) + "Period\":" + 0 + ","
                    + "\"Timer" + (i + 1) + "StartHour\":" + 0 + ","
                    + "\"Timer" + (i + 1) + "StartMinute\":" + 0 + ","
                    + "\"Timer" + (i + 1) + "ExecuteTime\":" + 0 + ",";
        }
        return jsonString;
    }

    private void sendData(String json) {
        sendData(json, null);
    }

    /**
     * Shows a wait dialog and posts the payload. Code 0 counts as success; any other code, or a
     * thrown error, runs onFailed if one was given, then closes the dialog and shows the failure
     * toast.
     */
    private void sendData(String json, Runnable onFailed) {
        String dataToSend;
        // Wraps getJson's output in braces and ends with a Reserved key, which takes the comma
        // left after the last timer field.
        dataToSend = "{" + json + "\"Reserved\":\"0000\"}";
        Log.e(TAG, "sendData: dataToSend   " + dataToSend);
        loadingDialog = DialogUtil.showWaitDialog(context, true, true);
        DeviceApi.getInstance().setConfigurationData(deviceID, dataToSend, 0).subscribe((ApiResult result) -> {
            Logc.e("---------------" + GsonUtil.getInstance().toJson(result));
            if (result.getCode() == 0) {
                if (loadingDialog.isShowing())
                    DialogUtil.closeDialog(loadingDialog);
                CommonToast.showToast(context, context.getString(R.string.save_success));
            } else {
                if (onFailed != null) onFailed.run();
                if (loadingDialog.isShowing())
                    DialogUtil.closeDialog(loadingDialog);
                CommonToast.showToast(context, context.getString(R.string.save_failed));
            }
        }, throwable -> {
            if (onFailed != null) onFailed.run();
            if (loadingDialog.isShowing())
                DialogUtil.closeDialog(loadingDialog);
            CommonToast.showToast(context, context.getString(R.string.save_failed));
            throwable.printStackTrace();
        });
    }
}
