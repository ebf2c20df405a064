/*
 * Shows shoe categories as a column of tabs on the left and the shoes of the chosen tab in a grid.
 * initData calls showData, which runs a ShoeClassifyTask with either no argument or the cached
 * response, depending on the cache's age. On success, showTheData builds the tab names and
 * addLeftView creates one clickable tab per name. The first two tabs are always history and
 * collection, read from preference sets; the rest come from the server. Every tab refills the one
 * shared showList in place and notifies the adapter bound to it.
 */
package cn.zalvivio.smart.ui.activity.shoebox;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;

import cn.zalvivio.smart.R;
import cn.zalvivio.smart.adapter.HotDryShoeAdapter;
import cn.zalvivio.smart.model.shoebox.ShoeSortBean;
import cn.zalvivio.smart.model.shoebox.ShoeSortListBean;
import cn.zalvivio.smart.ui.activity.BaseActivity;
import com.calsalio.ui.sdk.avloading.util.DensityUtil;
import cn.zalvivio.smart.utils.FileUtil;
import cn.zalvivio.smart.utils.HttpUtil;
import cn.zalvivio.smart.utils.LogUtil;
import cn.zalvivio.smart.utils.ShoeClassifyTask;

import com.calsalio.basic.model.DeviceBean;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotDryListActivity extends BaseActivity {

    /**
     * These ids are the same ones the generated binder looks up for each field.
     */
    @Bind(R.id.hot_dry_list_activity_back_rela)
    AutoRelativeLayout back;
    @Bind(R.id.hot_dry_list_activity_title)
    AutoRelativeLayout titleView;
    @Bind(R.id.hot_dry_list_activity_gridview)
    GridView mGridView;
    @Bind(R.id.hot_dry_list_activity_no_data_text)
    TextView textNoData;
    @Bind(R.id.hot_dry_list_left_linear)
    AutoLinearLayout linearLayout;
    private HotDryShoeAdapter hotDryShoeAdapter;

    private static final String TAG = "HotDryListActivity";
    private final String SHOE_IMAGE = "shoeImage";
    private final String SHOE_GREEN_IMAGE = "shoeGreenImage";
    private final String SHOE_NAME = "shoeName";
    private final String SHOE_HOT_DRY_TIME = "shoeHotDryTime";

    /**
     * The adapter gets this exact instance in initData, so every refill clears and adds to it
     * rather than assigning a new list; a new list would not reach the adapter.
     */
    private List<ShoeSortBean> showList = new ArrayList<ShoeSortBean>();
    /**
     * Index 0 is history, index 1 is collection, and index 2 onward are server categories.
     */
    private String[] shoeSortNameArry = new String[0];
    /**
     * Aligned with shoeSortNameArry offset by two: the list for tab i is allShoeList.get(i - 2).
     */
    private List<List<ShoeSortBean>> allShoeList = new ArrayList<List<ShoeSortBean>>();
    private int times = 0;
    private DeviceBean deviceBean;
    private ShoeClassifyTask mTask;
    private String locale;

    /**
     * The bean goes under "device_bean", the key initData reads back.
     */
    public static void startHotDryListActivity(Context c, DeviceBean deviceBean) {
        Intent intent = new Intent(c, HotDryListActivity.class);
        intent.putExtra("device_bean", deviceBean);
        c.startActivity(intent);
    }

    @Override
    protected View initView(LayoutInflater inflater) {
        View rootView = inflater.inflate(R.layout.activity_hot_dry_list, null);
        return rootView;
    }

    @Override
    protected void initData() {
        // The listener and locale are set before showData, because the request built in doRequest
        // reads locale.
        super.initData();
        initLisener();
        // Hides the title view inherited from the base class; this layout has its own title view.
        mTitleView.setVisibility(View.GONE);
        deviceBean = (DeviceBean) this.getIntent().getSerializableExtra("device_bean");
        // Gives a string such as "en_US", sent as the Lang value of the request.
        locale = Locale.getDefault().toString();

        // Runs before the adapter exists; the adapter is then built on showList, which
        // firstListData fills when the tabs are built.
        showData();
        hotDryShoeAdapter = new HotDryShoeAdapter(this, showList, deviceBean);
        mGridView.setAdapter(hotDryShoeAdapter);
    }

    /**
     * Only the back area is handled; it closes the screen.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.hot_dry_list_activity_back_rela:
                finish();
                break;
        }
    }

    /**
     * Set in showData before the task runs and read by parse, so only a response fetched from the
     * server is written back to the cache with a new timestamp.
     */
    private boolean catalogueFromServer;

    private void showData() {
        //获取hot_dry列表的本地缓存数据
        String shoeClassifyCache = FileUtil.getCacheFromPreference(this, "cache_shoe_classify", "shoe_classify_flag");
        // Integer division truncates to whole minutes. For example, a cache saved 45 minutes ago
        // gives 2,700,000 ms, which becomes 45. A cache saved 30 minutes 59 seconds ago gives 30,
        // which is not over 30, so the cache is still used.
        long lastTime = FileUtil.getCacheTimeFromPreference(this, "cache_shoe_classify", "shoe_classify_time_flag");
        long intervalTime = System.currentTimeMillis() - lastTime;
        intervalTime = intervalTime / 1000 / 60; //获得缓存时间间隔

        mTask = new ShoeClassifyTask(new ShoeClassifyTask.IRequest() {
            @Override
            public Object doRequest() {
                Log.e(TAG, "doRequest: locale " + locale);
                // Builds the body {"Act":"GetSortShoes","Lang":"<locale>"}.
                String JsonString = "{\"Act\":\"GetSortShoes\",\"Lang\":\"" + locale + "\"}";
                Log.e(TAG, "doRequest: json  " + JsonString);
                String messageJson = HttpUtil.doPostWithJson("https://shoes.example/wxSortDrying.ashx", JsonString);
                return messageJson;
            }

            @Override
            public Object parseResult(Object resultObject) {
                LogUtil.e(resultObject.toString());
                // Whatever parse returns, including null, is the parsed result of the task.
                return parse(resultObject);
            }
        }, new ShoeClassifyTask.IRequestCallback() {
            @Override
            public void onSuccess(Object result) {
                showTheData(result);
            }

            @Override
            public void onError() {

            }
        });
        // Must be assigned before execute, because parse reads it.
        catalogueFromServer = intervalTime > 30;
        if (intervalTime > 30) {
            mTask.execute();
        } else {
            // The cached response body is passed as the argument when the cache is 30 minutes old
            // or newer.
            mTask.execute(shoeClassifyCache);
        }
    }

    /**
     * Builds the tab names and per-category lists from the parsed result. For example, three
     * categories give a names array of length 5: history, collection, then the three category
     * names at indexes 2 to 4. allShoeList grows by three lists.
     */
    private void showTheData(Object result) {
        LogUtil.e(result.toString());
        List<ShoeSortListBean> shoeSortListBeen = (List<ShoeSortListBean>) result;
        String[] temp = new String[shoeSortListBeen.size() + 2];
        temp[0] = getResources().getString(R.string.history_record);
        temp[1] = getResources().getString(R.string.shoe_hot_dry_my_collect);

        for (int i = 0; i < shoeSortListBeen.size(); i++) {
            temp[i + 2] = shoeSortListBeen.get(i).getShoeSortName();
            List<ShoeSortBean> tempList = shoeSortListBeen.get(i).getShoeSortBeanList();
            allShoeList.add(tempList);
        }
        shoeSortNameArry = temp;
        addLeftView(linearLayout);
    }

    /**
     * Creates one TextView per name in shoeSortNameArry, in array order, and attaches a click
     * listener to each.
     */
    private void addLeftView(final AutoLinearLayout linearLayout) {
        for (int i = 0; i < shoeSortNameArry.length; i++) {
            final TextView textView = new TextView(HotDryListActivity.this);
            textView.setText(shoeSortNameArry[i]);
            textView.setBackgroundColor(getResources().getColor(R.color.item_color_pressed));
            textView.setTextColor(getResources().getColor(R.color.tab_my_text_color));
            // Each tab is 60 dp tall, converted to pixels. The text size of 42 is in raw pixels,
            // not scaled units.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 60));
            textView.setLayoutParams(params);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 42);

            // Called on every pass of the loop, so the grid shows history once the column is
            // built, matching tab 0's highlight below.
            firstListData();

            if (i == 0) {
                textView.setTextColor(getResources().getColor(R.color.white));
                textView.setBackgroundColor(getResources().getColor(R.color.main_color));
            }
            // A final copy of the index for the listener, which chooses the data source by
            // position.
            final int finalI = i;
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //字体颜色恢复
                    for (int j = 0; j < linearLayout.getChildCount(); j++) {
                        TextView child = (TextView) linearLayout.getChildAt(j);
                        child.setTextColor(getResources().getColor(R.color.tab_my_text_color));
                        child.setBackgroundColor(getResources().getColor(R.color.item_color_pressed));
                    }
                    textView.setTextColor(getResources().getColor(R.color.white));
                    textView.setBackgroundColor(getResources().getColor(R.color.main_color));
                    // Index 0 reloads history, index 1 loads collections, and any other index maps
                    // to a server category. For example, index 4 shows allShoeList.get(2), the
                    // third category.
                    if (finalI == 0) {
                        firstListData();
                    } else if (finalI == 1) {
                        List<ShoeSortBean> collectList = new ArrayList<ShoeSortBean>();
                        Set<String> setStr = FileUtil.getStringCacheFromPreference(mContext, "shoe_collect_record", "shoe_collect_flag");
                        LogUtil.e(setStr.toString());
                        Iterator<String> iterator = setStr.iterator();
                        // With an empty set, only the no-data text is shown. collectList stays
                        // empty, so the grid is cleared below.
                        if (setStr.isEmpty() || setStr.size() == 0) {
                            textNoData.setVisibility(View.VISIBLE);
                            textNoData.setText(R.string.have_no_collect_shoe);
                        } else {
                            textNoData.setVisibility(View.GONE);
                            while (iterator.hasNext()) {
                                String next = iterator.next();
                                LogUtil.e("next  " + next);
                                // Each stored entry splits on "、" into seven fields, in the
                                // ShoeSortBean constructor order used in parse: name, three images
                                // split by tips, detail image, dry time and ID. Entries with any
                                // other field count are skipped.
                                String[] datas = next.split("、");
                                LogUtil.e("datas  " + datas.length);
                                LogUtil.e("datas  " + datas[0]);
                                if (datas.length == 7) {
                                    ShoeSortBean shoeSortBean = new ShoeSortBean(datas[0], datas[1], datas[2], datas[3], datas[4], Integer.parseInt(datas[5]), Integer.parseInt(datas[6]));
                                    collectList.add(shoeSortBean);
                                }
                            }
                        }
                        // Clearing and adding keeps the instance the adapter holds.
                        if (showList.size() > 0) {
                            showList.clear();
                        }
                        showList.addAll(collectList);
                        hotDryShoeAdapter.notifyDataSetChanged();
                    } else {
                        // Category tabs always hide the no-data text, even when the category has
                        // no shoes.
                        textNoData.setVisibility(View.GONE);
                        if (showList.size() > 0) {
                            showList.clear();
                        }
                        showList.addAll(allShoeList.get(finalI - 2));
                        hotDryShoeAdapter.notifyDataSetChanged();
                    }
                }
            });
            linearLayout.addView(textView);
        }
    }

    /**
     * Loads the history set, stored in the same seven-field format as collections, into showList
     * and refreshes the grid. An empty set shows the no-history message and clears the grid.
     */
    private void firstListData() {
        List<ShoeSortBean> historyList = new ArrayList<ShoeSortBean>();
        Set<String> setStr = FileUtil.getStringCacheFromPreference(mContext, "shoe_history_record", "shoe_history_record_flag");
        LogUtil.e(setStr.toString());
        Iterator<String> iterator = setStr.iterator();
        if (setStr.isEmpty() || setStr.size() == 0) {
            textNoData.setVisibility(View.VISIBLE);
            textNoData.setText(R.string.have_no_history_record);
        } else {
            textNoData.setVisibility(View.GONE);
            while (iterator.hasNext()) {
                String next = iterator.next();
                LogUtil.e("next  " + next);
                String[] datas = next.split("、");
                LogUtil.e("datas  " + datas.length);
                LogUtil.e("datas  " + datas[0]);
                if (datas.length == 7) {
                    ShoeSortBean shoeSortBean = new ShoeSortBean(datas[0], datas[1], datas[2], datas[3], datas[4], Integer.parseInt(datas[5]), Integer.parseInt(datas[6]));
                    historyList.add(shoeSortBean);
                }
            }
        }
        if (showList.size() > 0) {
            showList.clear();
        }
        showList.addAll(historyList);
        hotDryShoeAdapter.notifyDataSetChanged();
    }

    /**
     * Turns the server JSON into one ShoeSortListBean per category. The raw body and the current
     * time are cached only when ErrCode is "0" and the body came from the server, before the items
     * are read.
     */
    private Object parse(Object resultObject) {
        String data = resultObject.toString();
        JSONObject object;
        List<ShoeSortListBean> shoeSortListBeanList = null;
        try {
            object = new JSONObject(data);
            // Any other ErrCode leaves the list null, and null is returned.
            if (object.getString("ErrCode").equals("0")) {
                JSONArray sortShoeList = object.getJSONArray("sortShoeList");
                //保存缓存数据
                if (catalogueFromServer) {
                    // Skipped when the body came from the cache, so a cached body keeps its
                    // original save time.
                    FileUtil.saveCacheToPreference(this, "cache_shoe_classify", "shoe_classify_flag", data);
                    FileUtil.saveCacheTimeToPreference(this, "cache_shoe_classify", "shoe_classify_time_flag", System.currentTimeMillis());
                }
                //获得json中的数组的值，并写进ShoeSortListBean类中
                shoeSortListBeanList = new ArrayList<ShoeSortListBean>();
                for (int i = 0; i < sortShoeList.length(); i++) {
                    JSONObject sortList = sortShoeList.getJSONObject(i);
                    // These casts require JSON strings. The integer fields below must be JSON
                    // integers, or a ClassCastException escapes, since only JSONException is
                    // caught.
                    String sortName = (String) sortList.get("SortName");
                    LogUtil.e("sortName " + sortName);
                    JSONArray shoeList = sortList.getJSONArray("shoeList");
                    //转化shoeList中的内容放入shoeSortBeanList
                    List<ShoeSortBean> shoeSortBeanList = new ArrayList<ShoeSortBean>();
                    for (int j = 0; j < shoeList.length(); j++) {
                        JSONObject shoeListJSONObject = shoeList.getJSONObject(j);
                        String shoeName = (String) shoeListJSONObject.get("shoeName");
                        String shoeNomalImage = (String) shoeListJSONObject.get("shoeNomalImage");
                        String shoeDryingImage = (String) shoeListJSONObject.get("shoeDryingImage");
                        String shoeTips = (String) shoeListJSONObject.get("shoeTips");
                        String shoeDetailImage = (String) shoeListJSONObject.get("shoeDetailImage");
                        int shoeDryTime = (Integer) shoeListJSONObject.get("shoeDryTime");
                        int HetID = (Integer) shoeListJSONObject.get("HetID");

                        ShoeSortBean shoeBean = new ShoeSortBean(shoeName, shoeNomalImage, shoeDryingImage,
                                shoeTips, shoeDetailImage, shoeDryTime, HetID);
                        LogUtil.e(shoeBean.toString());
                        shoeSortBeanList.add(shoeBean);
                    }
                    ShoeSortListBean shoeSortListBean = new ShoeSortListBean(sortName, shoeSortBeanList);
                    shoeSortListBeanList.add(shoeSortListBean);
                }
            }
        } catch (JSONException e) {
            // A JSONException thrown partway through returns the categories built so far, or null
            // if the list was not yet created.
            e.printStackTrace();
        }

        return shoeSortListBeanList;
    }

    /**
     * Registers the activity itself as the back area's listener, so clicks reach onClick.
     */
    private void initLisener() {
        back.setOnClickListener(this);
    }
}
