/*
 * Shows a humidifier's time plans as a list and opens the time-set screen to add or edit one.
 * initData reads the device ID from the launching intent, wires the views and binds an adapter to
 * planDatas. getData then fetches the device config, and parseTimePlanData refills planDatas from
 * it before the adapter is notified. The fetch runs at the end of initData and again on every
 * onResume, so coming back from the time-set screen reloads the list. Both the add button and a
 * row tap hand the current planDatas and device ID to HumiTimeSetActivity, and isItemClick and
 * item say which case applies.
 */
package cn.zalvivio.smart.ui.activity.humidifier;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalvivio.smart.R;
import cn.zalvivio.smart.adapter.AdapterHumiPlanList;
import cn.zalvivio.smart.api.DeviceApi;
import cn.zalvivio.smart.model.humi.DeviceHumiPlanBean;
import cn.zalvivio.smart.ui.activity.BaseActivity;
import cn.zalvivio.smart.ui.widget.SwipeListView;

import com.calsalio.log.Logc;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HumiPlanListActivity extends BaseActivity {
    private static final String TAG = "PlanListActivity";

    private ImageView back;
    private ImageView addPlan;
    private TextView noPlan;
    private SwipeListView planList;

    /**
     * Shared by the adapter, the parser and both intents. It is cleared and refilled in place on
     * each successful fetch rather than replaced, so it stays the same instance the adapter was
     * given in initData.
     */
    private ArrayList<DeviceHumiPlanBean> planDatas = new ArrayList<>();
    private AdapterHumiPlanList adapterPlanList;

    /**
     * Read once from the "DeviceID" extra and passed to the adapter, the config fetch and both
     * intents. It is null if the launching intent carries no such extra.
     */
    private String deviceID;

    @Override
    protected View initView(LayoutInflater inflater) {
        // Inflated with no parent, so the XML layout parameters of the root are not applied at
        // this point.
        return inflater.inflate(R.layout.activity_humi_plan_list, null);
    }

    @Override
    protected void initData() {
        super.initData();
        // Hides the inherited title bar; back and add actions come from this layout's own icons.
        mTitleView.setVisibility(View.GONE);

        deviceID = getIntent().getStringExtra("DeviceID");

        back = (ImageView) findViewById(R.id.plan_list_back);
        addPlan = (ImageView) findViewById(R.id.plan_list_add_plan);
        planList = (SwipeListView) findViewById(R.id.plan_list_listview);
        noPlan = (TextView) findViewById(R.id.plan_list_have_no_plan);
        // Stays hidden until a successful fetch finds no plans.
        noPlan.setVisibility(View.GONE);

        // Built from the same planDatas list that parseTimePlanData later clears and refills.
        adapterPlanList = new AdapterHumiPlanList(this, planDatas, deviceID);
        planList.setAdapter(adapterPlanList);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this screen only; nothing is saved or sent from here.
                finish();
            }
        });

        addPlan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HumiPlanListActivity.this, HumiTimeSetActivity.class);
                intent.putExtra("DeviceID", deviceID);
                intent.putParcelableArrayListExtra("PlanDatas", planDatas);
                // isItemClick false marks a new plan, and no item index is sent in this case. The
                // whole current plan list goes along as parcelables, so DeviceHumiPlanBean has to
                // stay Parcelable for putParcelableArrayListExtra to accept it.
                intent.putExtra("isItemClick", false);
                startActivity(intent);
            }
        });

        planList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(HumiPlanListActivity.this, HumiTimeSetActivity.class);
                intent.putExtra("DeviceID", deviceID);
                intent.putParcelableArrayListExtra("PlanDatas", planDatas);
                intent.putExtra("isItemClick", true);
                // item carries the tapped row position next to PlanDatas; with isItemClick true
                // this marks an edit of an existing plan rather than a new one.
                intent.putExtra("item", position);
                startActivity(intent);
            }
        });

        // First fetch of the plans; onResume starts another one each time the screen comes back.
        getData();
    }

    /**
     * Asks DeviceApi for the device's config and, on success, rebuilds planDatas and the
     * empty-state text from it.
     */
    private void getData() {
        // A result code of 0 counts as success; any other code leaves planDatas, the adapter and
        // the empty message as they were. Errors in the stream are only printed.
        DeviceApi.getInstance().getConfigData(deviceID).subscribe(getConfigDataResult -> {
            Logc.e("----------------" + getConfigDataResult);
            if (getConfigDataResult.getCode() == 0) {
                // getData is the config as a JSON string. Parsing clears planDatas first, so a
                // failed or partial parse can still shrink the list that is shown.
                parseTimePlanData(getConfigDataResult.getData());
                adapterPlanList.notifyDataSetChanged();
                // The empty message follows the parsed count. For example, a config whose slot 1
                // is all zeros yields 0 plans and makes the message visible.
                if (planDatas.size() > 0) {
                    noPlan.setVisibility(View.GONE);
                } else {
                    noPlan.setVisibility(View.VISIBLE);
                }
            }
        }, Throwable::printStackTrace);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refetches each time the activity returns to the foreground, including after
        // HumiTimeSetActivity closes.
        getData();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 解析获取的所有时间计划，遇到全为0的计划即停止
     */
    private void parseTimePlanData(String data) {
        // Cleared up front so each call rebuilds the list from scratch instead of appending to the
        // previous fetch.
        planDatas.clear();

        // One catch covers the whole parse, so the first JSON error ends it wherever it happens.
        try {
            // Expects flat keys for each slot n from 1 to 15: Switchn, PeriodParamn, StartHourn,
            // StartMinutesn, EndHourn and EndMinutesn. If data is not a JSON object at all, this
            // constructor throws and the list stays empty.
            JSONObject object = new JSONObject(data);

            // All six fields of a slot are read before the test. A missing or non-integer key
            // throws JSONException, which jumps straight to the catch and keeps only the slots
            // already added.
            int switch1 = object.getInt("Switch1");
            int periodParam1 = object.getInt("PeriodParam1");
            int startHour1 = object.getInt("StartHour1");
            int startMinutes1 = object.getInt("StartMinutes1");
            int endHour1 = object.getInt("EndHour1");
            int endMinutes1 = object.getInt("EndMinutes1");

            // A slot counts as a plan if any one field is non-zero, so a slot whose switch is 0
            // but whose times are set is still listed. Example: Switch1=0, StartHour1=8 and the
            // rest 0 gives one plan.
            if (switch1 != 0 || periodParam1 != 0 || startHour1 != 0 || startMinutes1 != 0 || endHour1 != 0
                    || endMinutes1 != 0) {
                DeviceHumiPlanBean devicePlanBean1 = new DeviceHumiPlanBean(switch1, periodParam1, startHour1,
                        startMinutes1, endHour1, endMinutes1);
                // Slots are added in key order, so index i of planDatas holds slot i+1, and row
                // positions sent as item follow the same order.
                planDatas.add(devicePlanBean1);
            } else {
                // The first all-zero slot ends parsing and later slots are never read, even if
                // they are non-zero. For example, slots 1 and 2 filled, slot 3 all zero and slot 4
                // filled gives two plans.
                return;
            }

            // Slot 2 onward repeats the slot 1 pattern with the next key suffix; each one is
            // reached only if every earlier slot held a plan.
            int switch2 = object.getInt("Switch2");
            int periodParam2 = object.getInt("PeriodParam2");
            int startHour2 = object.getInt("StartHour2");
            int startMinutes2 = object.getInt("StartMinutes2");
            int endHour2 = object.getInt("EndHour2");
            int endMinutes2 = object.getInt("EndMinutes2");

            if (switch2 != 0 || periodParam2 != 0 || startHour2 != 0 || startMinutes2 != 0 || endHour2 != 0
                    || endMinutes2 != 0) {
                DeviceHumiPlanBean devicePlanBean2 = new DeviceHumiPlanBean(switch2, periodParam2, startHour2,
                        startMinutes2, endHour2, endMinutes2);
                planDatas.add(devicePlanBean2);
            } else {
                return;
            }

            int switch3 = object.getInt("Switch3");
            int periodParam3 = object.getInt("PeriodParam3");
            int startHour3 = object.getInt("StartHour3");
            int startMinutes3 = object.getInt("StartMinutes3");
            int endHour3 = object.getInt("EndHour3");
            int endMinutes3 = object.getInt("EndMinutes3");

            if (switch3 != 0 || periodParam3 != 0 || startHour3 != 0 || startMinutes3 != 0 || endHour3 != 0
                    || endMinutes3 != 0) {
                DeviceHumiPlanBean devicePlanBean3 = new DeviceHumiPlanBean(switch3, periodParam3, startHour3,
                        startMinutes3, endHour3, endMinutes3);
                planDatas.add(devicePlanBean3);
            } else {
                return;
            }

            int switch4 = object.getInt("Switch4");
            int periodParam4 = object.getInt("PeriodParam4");
            int startHour4 = object.getInt("StartHour4");
            int startMinutes4 = object.getInt("StartMinutes4");
            int endHour4 = object.getInt("EndHour4");
            int endMinutes4 = object.getInt("EndMinutes4");

            if (switch4 != 0 || periodParam4 != 0 || startHour4 != 0 || startMinutes4 != 0 || endHour4 != 0
                    || endMinutes4 != 0) {
                DeviceHumiPlanBean devicePlanBean4 = new DeviceHumiPlanBean(switch4, periodParam4, startHour4,
                        startMinutes4, endHour4, endMinutes4);
                planDatas.add(devicePlanBean4);
            } else {
                return;
            }

            int switch5 = object.getInt("Switch5");
            int periodParam5 = object.getInt("PeriodParam5");
            int startHour5 = object.getInt("StartHour5");
            int startMinutes5 = object.getInt("StartMinutes5");
            int endHour5 = object.getInt("EndHour5");
            int endMinutes5 = object.getInt("EndMinutes5");

            if (switch5 != 0 || periodParam5 != 0 || startHour5 != 0 || startMinutes5 != 0 || endHour5 != 0
                    || endMinutes5 != 0) {
                DeviceHumiPlanBean devicePlanBean5 = new DeviceHumiPlanBean(switch5, periodParam5, startHour5,
                        startMinutes5, endHour5, endMinutes5);
                planDatas.add(devicePlanBean5);
            } else {
                return;
            }

            int switch6 = object.getInt("Switch6");
            int periodParam6 = object.getInt("PeriodParam6");
            int startHour6 = object.getInt("StartHour6");
            int startMinutes6 = object.getInt("StartMinutes6");
            int endHour6 = object.getInt("EndHour6");
            int endMinutes6 = object.getInt("EndMinutes6");

            if (switch6 != 0 || periodParam6 != 0 || startHour6 != 0 || startMinutes6 != 0 || endHour6 != 0
                    || endMinutes6 != 0) {
                DeviceHumiPlanBean devicePlanBean6 = new DeviceHumiPlanBean(switch6, periodParam6, startHour6,
                        startMinutes6, endHour6, endMinutes6);
                planDatas.add(devicePlanBean6);
            } else {
                return;
            }

            // By this point six plans have been added, so this slot's keys must exist or the
            // JSONException leaves exactly those six.
            int switch7 = object.getInt("Switch7");
            int periodParam7 = object.getInt("PeriodParam7");
            int startHour7 = object.getInt("StartHour7");
            int startMinutes7 = object.getInt("StartMinutes7");
            int endHour7 = object.getInt("EndHour7");
            int endMinutes7 = object.getInt("EndMinutes7");

            if (switch7 != 0 || periodParam7 != 0 || startHour7 != 0 || startMinutes7 != 0 || endHour7 != 0
                    || endMinutes7 != 0) {
                DeviceHumiPlanBean devicePlanBean7 = new DeviceHumiPlanBean(switch7, periodParam7, startHour7,
                        startMinutes7, endHour7, endMinutes7);
                planDatas.add(devicePlanBean7);
            } else {
                return;
            }

            int switch8 = object.getInt("Switch8");
            int periodParam8 = object.getInt("PeriodParam8");
            int startHour8 = object.getInt("StartHour8");
            int startMinutes8 = object.getInt("StartMinutes8");
            int endHour8 = object.getInt("EndHour8");
            int endMinutes8 = object.getInt("EndMinutes8");

            if (switch8 != 0 || periodParam8 != 0 || startHour8 != 0 || startMinutes8 != 0 || endHour8 != 0
                    || endMinutes8 != 0) {
                DeviceHumiPlanBean devicePlanBean8 = new DeviceHumiPlanBean(switch8, periodParam8, startHour8,
                        startMinutes8, endHour8, endMinutes8);
                planDatas.add(devicePlanBean8);
            } else {
                return;
            }

            int switch9 = object.getInt("Switch9");
            int periodParam9 = object.getInt("PeriodParam9");
            int startHour9 = object.getInt("StartHour9");
            int startMinutes9 = object.getInt("StartMinutes9");
            int endHour9 = object.getInt("EndHour9");
            int endMinutes9 = object.getInt("EndMinutes9");

            if (switch9 != 0 || periodParam9 != 0 || startHour9 != 0 || startMinutes9 != 0 || endHour9 != 0
                    || endMinutes9 != 0) {
                DeviceHumiPlanBean devicePlanBean9 = new DeviceHumiPlanBean(switch9, periodParam9, startHour9,
                        startMinutes9, endHour9, endMinutes9);
                planDatas.add(devicePlanBean9);
            } else {
                return;
            }

            int switch10 = object.getInt("Switch10");
            int periodParam10 = object.getInt("PeriodParam10");
            int startHour10 = object.getInt("StartHour10");
            int startMinutes10 = object.getInt("StartMinutes10");
            int endHour10 = object.getInt("EndHour10");
            int endMinutes10 = object.getInt("EndMinutes10");

            if (switch10 != 0 || periodParam10 != 0 || startHour10 != 0 || startMinutes10 != 0 || endHour10 != 0
                    || endMinutes10 != 0) {
                DeviceHumiPlanBean devicePlanBean10 = new DeviceHumiPlanBean(switch10, periodParam10, startHour10,
                        startMinutes10, endHour10, endMinutes10);
                planDatas.add(devicePlanBean10);
            } else {
                return;
            }

            int switch11 = object.getInt("Switch11");
            int periodParam11 = object.getInt("PeriodParam11");
            int startHour11 = object.getInt("StartHour11");
            int startMinutes11 = object.getInt("StartMinutes11");
            int endHour11 = object.getInt("EndHour11");
            int endMinutes11 = object.getInt("EndMinutes11");

            if (switch11 != 0 || periodParam11 != 0 || startHour11 != 0 || startMinutes11 != 0 || endHour11 != 0
                    || endMinutes11 != 0) {
                DeviceHumiPlanBean devicePlanBean11 = new DeviceHumiPlanBean(switch11, periodParam11, startHour11,
                        startMinutes11, endHour11, endMinutes11);
                planDatas.add(devicePlanBean11);
            } else {
                return;
            }

            int switch12 = object.getInt("Switch12");
            int periodParam12 = object.getInt("PeriodParam12");
            int startHour12 = object.getInt("StartHour12");
            int startMinutes12 = object.getInt("StartMinutes12");
            int endHour12 = object.getInt("EndHour12");
            int endMinutes12 = object.getInt("EndMinutes12");

            if (switch12 != 0 || periodParam12 != 0 || startHour12 != 0 || startMinutes12 != 0 || endHour12 != 0
                    || endMinutes12 != 0) {
                DeviceHumiPlanBean devicePlanBean12 = new DeviceHumiPlanBean(switch12, periodParam12, startHour12,
                        startMinutes12, endHour12, endMinutes12);
                planDatas.add(devicePlanBean12);
            } else {
                return;
            }

            int switch13 = object.getInt("Switch13");
            int periodParam13 = object.getInt("PeriodParam13");
            int startHour13 = object.getInt("StartHour13");
            int startMinutes13 = object.getInt("StartMinutes13");
            int endHour13 = object.getInt("EndHour13");
            int endMinutes13 = object.getInt("EndMinutes13");

            if (switch13 != 0 || periodParam13 != 0 || startHour13 != 0 || startMinutes13 != 0 || endHour13 != 0
                    || endMinutes13 != 0) {
                DeviceHumiPlanBean devicePlanBean13 = new DeviceHumiPlanBean(switch13, periodParam13, startHour13,
                        startMinutes13, endHour13, endMinutes13);
                planDatas.add(devicePlanBean13);
            } else {
                return;
            }

            int switch14 = object.getInt("Switch14");
            int periodParam14 = object.getInt("PeriodParam14");
            int startHour14 = object.getInt("StartHour14");
            int startMinutes14 = object.getInt("StartMinutes14");
            int endHour14 = object.getInt("EndHour14");
            int endMinutes14 = object.getInt("EndMinutes14");

            if (switch14 != 0 || periodParam14 != 0 || startHour14 != 0 || startMinutes14 != 0 || endHour14 != 0
                    || endMinutes14 != 0) {
                DeviceHumiPlanBean devicePlanBean14 = new DeviceHumiPlanBean(switch14, periodParam14, startHour14,
                        startMinutes14, endHour14, endMinutes14);
                planDatas.add(devicePlanBean14);
            } else {
                return;
            }

            // Slot 15 is the last one read, so planDatas never holds more than 15 plans.
            int switch15 = object.getInt("Switch15");
            int periodParam15 = object.getInt("PeriodParam15");
            int startHour15 = object.getInt("StartHour15");
            int startMinutes15 = object.getInt("StartMinutes15");
            int endHour15 = object.getInt("EndHour15");
            int endMinutes15 = object.getInt("EndMinutes15");

            if (switch15 != 0 || periodParam15 != 0 || startHour15 != 0 || startMinutes15 != 0 || endHour15 != 0
                    || endMinutes15 != 0) {
                DeviceHumiPlanBean devicePlanBean15 = new DeviceHumiPlanBean(switch15, periodParam15, startHour15,
                        startMinutes15, endHour15, endMinutes15);
                planDatas.add(devicePlanBean15);
            } else {
                // Returning here and falling out after slot 15 end the same way; getData notifies
                // the adapter in both cases.
                return;
            }

        } catch (JSONException e) {
            // A JSON error is only printed. getData still notifies the adapter and sets the empty
            // message from whatever slots were parsed before the error.
            e.printStackTrace();
        }

    }
}
