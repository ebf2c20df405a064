/*
 * Shows a shoe catalogue by category: tabs are built in a left column, and the selected category's
 * shoes fill a grid through HotDryRoomAdapter. loadCatalogue chooses between the cached answer
 * text and a fresh POST and hands either one to a ShoeClassifyTask. The same parse method turns
 * both into categories, and on success showCategories builds the tabs and selects the first. The
 * catalogueFromServer flag is set before the task runs; it is what tells parse whether to cache
 * the text it got.
 */
package cn.zalvivio.smart.ui.activity.mini;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalvivio.smart.R;
import cn.zalvivio.smart.adapter.HotDryRoomAdapter;
import cn.zalvivio.smart.model.shoebox.ShoeSortBean;
import cn.zalvivio.smart.model.shoebox.ShoeSortListBean;
import cn.zalvivio.smart.ui.activity.BaseActivity;
import cn.zalvivio.smart.utils.FileUtil;
import cn.zalvivio.smart.utils.HttpUtil;
import cn.zalvivio.smart.utils.ShoeClassifyTask;

import com.calsalio.basic.model.DeviceBean;
import com.calsalio.ui.sdk.avloading.util.DensityUtil;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The mini's hot dry room: the shoe catalogue by category (tabs on the left, shoes in a grid). A
 * shoe opens MiniHotDryActivity. The catalogue is shared with the shoe box screens, cached for
 * 30 minutes.
 */
public class HotDryRoomActivity extends BaseActivity {
    private static final String CATALOGUE_URL = "https://shoes.example/wxSortDrying.ashx";

    private TextView textNoData;
    private AutoLinearLayout linearLayout;

    /**
     * The adapter is built on this instance, so the grid changes only by clearing and refilling
     * the list, never by replacing it.
     */
    private final List<ShoeSortBean> showList = new ArrayList<ShoeSortBean>();
    private HotDryRoomAdapter hotDryRoomAdapter;
    private DeviceBean deviceBean;
    /**
     * True when this load goes to the server; parse caches an answer only when it is set.
     */
    private boolean catalogueFromServer;

    /**
     * Starts this screen with the device in the "device_bean" extra, which initData reads back and
     * passes to the adapter.
     */
    public static void startHotDryRoomActivity(Context context, DeviceBean deviceBean) {
        Intent intent = new Intent(context, HotDryRoomActivity.class);
        intent.putExtra("device_bean", deviceBean);
        context.startActivity(intent);
    }

    @Override
    protected View initView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.activity_hot_dry_list, null);
    }

    @Override
    protected void initData() {
        super.initData();
        // The shared title bar is hidden; the layout's own back area closes the screen.
        mTitleView.setVisibility(View.GONE);
        deviceBean = (DeviceBean) getIntent().getSerializableExtra("device_bean");
        AutoRelativeLayout back = (AutoRelativeLayout) findViewById(R.id.hot_dry_list_activity_back_rela);
        GridView mGridView = (GridView) findViewById(R.id.hot_dry_list_activity_gridview);
        textNoData = (TextView) findViewById(R.id.hot_dry_list_activity_no_data_text);
        linearLayout = (AutoLinearLayout) findViewById(R.id.hot_dry_list_left_linear);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        hotDryRoomAdapter = new HotDryRoomAdapter(this, showList, deviceBean);
        mGridView.setAdapter(hotDryRoomAdapter);
        // The no-data text starts hidden. It is shown on error or when no categories arrive.
        textNoData.setVisibility(View.GONE);
        loadCatalogue();
    }

    /**
     * From the cache when it is at most 30 minutes old, else from the server.
     */
    private void loadCatalogue() {
        // Locale text in Locale.toString form, for example "en_US", sent as Lang. It is final
        // because the inner class reads it.
        final String locale = Locale.getDefault().toString();
        String cache = FileUtil.getCacheFromPreference(this, "cache_shoe_classify", "shoe_classify_flag");
        // Age of the cache in whole minutes. A time stored 40 minutes ago gives 2,400,000 ms /
        // 1000 / 60 = 40. Integer division drops the remainder, so 30 min 59 s counts as 30.
        long minutes = (System.currentTimeMillis() - FileUtil.getCacheTimeFromPreference(this, "cache_shoe_classify",
                "shoe_classify_time_flag")) / 1000 / 60;
        ShoeClassifyTask task = new ShoeClassifyTask(new ShoeClassifyTask.IRequest() {
            @Override
            public Object doRequest() {
                // The body is {"Act":"GetSortShoes","Lang":<locale>}, with the locale placed in as
                // text.
                return HttpUtil.doPostWithJson(CATALOGUE_URL, "{\"Act\":\"GetSortShoes\",\"Lang\":\"" + locale + "\"}");
            }

            @Override
            public Object parseResult(Object result) {
                // Both the server answer and the cached text arrive here as objects and are parsed
                // from their string form.
                return parse(result.toString());
            }
        }, new ShoeClassifyTask.IRequestCallback() {
            @Override
            public void onSuccess(Object result) {
                // This receives what parseResult returned, so the cast matches the list type that
                // parse builds.
                showCategories((List<ShoeSortListBean>) result);
            }

            @Override
            public void onError() {
                textNoData.setVisibility(View.VISIBLE);
            }
        });
        // Set before execute so that the flag is in place when parse runs. Above 30 minutes, for
        // example 31, the task fetches anew; at 30 or less it is given the cached text.
        catalogueFromServer = minutes > 30;
        if (minutes > 30) {
            task.execute();
        } else {
            task.execute(cache);
        }
    }

    /**
     * The categories of a catalogue answer, or null unless ErrCode is "0"; a good answer from the server is cached.
     */
    private List<ShoeSortListBean> parse(String data) {
        try {
            JSONObject object = new JSONObject(data);
            // An ErrCode other than "0" gives null. A missing key throws, and the catch also gives
            // null.
            if (!object.getString("ErrCode").equals("0")) {
                return null;
            }
            JSONArray sortShoeList = object.getJSONArray("sortShoeList");
            // Only server answers are cached, stamped with the current time, so reading from the
            // cache never resets its age.
            if (catalogueFromServer) {
                FileUtil.saveCacheToPreference(this, "cache_shoe_classify", "shoe_classify_flag", data);
                FileUtil.saveCacheTimeToPreference(this, "cache_shoe_classify", "shoe_classify_time_flag", System.currentTimeMillis());
            }
            List<ShoeSortListBean> sorts = new ArrayList<ShoeSortListBean>();
            for (int i = 0; i < sortShoeList.length(); i++) {
                JSONObject sort = sortShoeList.getJSONObject(i);
                JSONArray shoeList = sort.getJSONArray("shoeList");
                List<ShoeSortBean> shoes = new ArrayList<ShoeSortBean>();
                for (int j = 0; j < shoeList.length(); j++) {
                    JSONObject shoe = shoeList.getJSONObject(j);
                    // Each shoe needs all seven keys; one missing key throws, and the whole parse
                    // gives null.
                    shoes.add(new ShoeSortBean(shoe.getString("shoeName"), shoe.getString("shoeNomalImage"),
                            shoe.getString("shoeDryingImage"), shoe.getString("shoeTips"), shoe.getString("shoeDetailImage"),
                            shoe.getInt("shoeDryTime"), shoe.getInt("HetID")));
                }
                // Categories keep the order of sortShoeList, so the first one there becomes the
                // tab shown first.
                sorts.add(new ShoeSortListBean(sort.getString("SortName"), shoes));
            }
            return sorts;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * One tab per category; the first is shown.
     */
    private void showCategories(final List<ShoeSortListBean> sorts) {
        // The old tabs are removed so that a second call does not add a second set.
        linearLayout.removeAllViews();
        for (int i = 0; i < sorts.size(); i++) {
            final TextView tab = new TextView(this);
            final List<ShoeSortBean> shoes = sorts.get(i).getShoeSortBeanList();
            tab.setText(sorts.get(i).getShoeSortName());
            // Each tab spans the column width and is 60 dp tall. Its text size is 42 raw pixels,
            // not scaled by density.
            tab.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 60)));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, 42);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(tab, shoes);
                }
            });
            linearLayout.addView(tab);
            // The first tab is selected at once, which fills the grid; the others start in the
            // unselected colours.
            if (i == 0) {
                selectTab(tab, shoes);
            } else {
                markTab(tab, false);
            }
        }
        // An empty category list shows the no-data text; otherwise the text is hidden.
        textNoData.setVisibility(sorts.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Resets every tab to unselected, marks the tapped one, and swaps the grid to that category's
     * shoes.
     */
    private void selectTab(TextView tab, List<ShoeSortBean> shoes) {
        for (int j = 0; j < linearLayout.getChildCount(); j++) {
            markTab((TextView) linearLayout.getChildAt(j), false);
        }
        markTab(tab, true);
        showList.clear();
        showList.addAll(shoes);
        hotDryRoomAdapter.notifyDataSetChanged();
    }

    /**
     * A selected tab gets white text on the mini main colour; an unselected tab gets the tab text
     * colour on the pressed-item colour.
     */
    private void markTab(TextView tab, boolean selected) {
        tab.setTextColor(getResources().getColor(selected ? R.color.white : R.color.tab_my_text_color));
        tab.setBackgroundColor(getResources().getColor(selected ? R.color.mini_main_color : R.color.item_color_pressed));
    }
}
