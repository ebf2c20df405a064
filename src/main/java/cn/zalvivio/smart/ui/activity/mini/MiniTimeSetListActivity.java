/*
 * Lists the mini's timers and keeps the list current. On every resume it refetches the device's
 * config data, rebuilds planDatas in place and notifies the adapter that shares the list, showing
 * the empty hint when no timers remain. Add and item clicks both open MiniTimeSetActivity with the
 * device id, the whole current list, an edit flag and a position.
 */
package cn.zalvivio.smart.ui.activity.mini;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalvivio.smart.R;
import cn.zalvivio.smart.adapter.AdapterMiniTimeSetList;
import cn.zalvivio.smart.api.DeviceApi;
import cn.zalvivio.smart.model.mini.MiniTimeSetBean;
import cn.zalvivio.smart.ui.activity.BaseActivity;
import cn.zalvivio.smart.ui.widget.SwipeListView;

import com.calsalio.basic.model.DeviceBean;
import com.calsalio.log.Logc;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the mini's timers (up to 10, read from its config data) and opens MiniTimeSetActivity to
 * add or edit one.
 */
public class MiniTimeSetListActivity extends BaseActivity {
    /**
     * Matches the Timer1 to Timer10 key prefixes read in parseTimerData.
     */
    private static final int TIMER_COUNT = 10;

    private TextView noPlan;
    /**
     * The adapter holds this list object, so it is only cleared and refilled.
     */
    private ArrayList<MiniTimeSetBean> planDatas = new ArrayList<>();
    private AdapterMiniTimeSetList adapterPlanList;
    /**
     * Taken from the device_bean extra, which must be present. It is used for the fetch, the
     * adapter and each MiniTimeSetActivity launch.
     */
    private String deviceID;

    public static void startMiniTimeSetListActivity(Context context, DeviceBean deviceBean) {
        Intent intent = new Intent(context, MiniTimeSetListActivity.class);
        intent.putExtra("device_bean", deviceBean);
        context.startActivity(intent);
    }

    @Override
    protected View initView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.activity_humi_plan_list, null);
    }

    @Override
    protected void initData() {
        super.initData();
        mTitleView.setVisibility(View.GONE);

        DeviceBean deviceBean = (DeviceBean) getIntent().getSerializableExtra("device_bean");
        deviceID = deviceBean.getDeviceId();

        ImageView back = (ImageView) findViewById(R.id.plan_list_back);
        ImageView addPlan = (ImageView) findViewById(R.id.plan_list_add_plan);
        SwipeListView planList = (SwipeListView) findViewById(R.id.plan_list_listview);
        noPlan = (TextView) findViewById(R.id.plan_list_have_no_plan);
        // Hidden until a successful load finds no timers.
        noPlan.setVisibility(View.GONE);

        // The adapter gets the same list object that parseTimerData clears and refills, so
        // notifyDataSetChanged is enough to redraw it.
        adapterPlanList = new AdapterMiniTimeSetList(this, planDatas, deviceID);
        planList.setAdapter(adapterPlanList);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        addPlan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding passes position 0 with isItemClick false. The position matters only when
                // editing an item.
                startTimeSet(false, 0);
            }
        });

        planList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startTimeSet(true, position);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetching on every resume also shows changes made in MiniTimeSetActivity after
        // returning from it.
        getData();
    }

    private void startTimeSet(boolean isItemClick, int position) {
        Intent intent = new Intent(this, MiniTimeSetActivity.class);
        intent.putExtra("DeviceID", deviceID);
        // The whole current list is passed, so the next screen can see the existing timers
        // alongside the one being added or edited.
        intent.putParcelableArrayListExtra("PlanDatas", planDatas);
        intent.putExtra("isItemClick", isItemClick);
        intent.putExtra("item", position);
        startActivity(intent);
    }

    /**
     * Rebuilds the list from the device's config data; only code 0 changes it.
     */
    private void getData() {
        DeviceApi.getInstance().getConfigData(deviceID).subscribe(result -> {
            Logc.e("----------------" + result);
            // A non-zero code or an error leaves the previous list and hint as they were; errors
            // only print a stack trace.
            if (result.getCode() == 0) {
                parseTimerData(result.getData());
                adapterPlanList.notifyDataSetChanged();
                noPlan.setVisibility(planDatas.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }, Throwable::printStackTrace);
    }

    /**
     * Reads Timer1.. Timer10 (Switch, Period, StartHour, StartMinute, ExecuteTime) and stops at the
     * first timer that is all zero or missing.
     */
    private void parseTimerData(String data) {
        // Cleared first, so null data gives an empty list. A JSONException partway keeps the
        // timers read before it, because getInt throws on a missing key.
        planDatas.clear();
        if (data == null) {
            return;
        }
        try {
            JSONObject object = new JSONObject(data);
            for (int n = 1; n <= TIMER_COUNT; n++) {
                String timer = "Timer" + n;
                int switchOnOff = object.getInt(timer + "Switch");
                int period = object.getInt(timer + "Period");
                int startHour = object.getInt(timer + "StartHour");
                int startMinute = object.getInt(timer + "StartMinute");
                int executeTime = object.getInt(timer + "ExecuteTime");
                // A slot counts as unused only when all five values are 0. For example, if Timer1
                // and Timer2 are set and Timer3 is all zero, two rows are shown. A timer that is
                // switched off but has a start hour is still listed.
                if (switchOnOff == 0 && period == 0 && startHour == 0 && startMinute == 0 && executeTime == 0) {
                    return;
                }
                planDatas.add(new MiniTimeSetBean(switchOnOff, period, startHour, startMinute, executeTime));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
