/*
 * Shows a country list handed in by the caller as a Serializable extra, lets the user jump through
 * it with a sidebar index, and returns the country that was tapped.
 * startUserCountryActivityForResult packs the list into the intent. initView builds the
 * RecyclerView, the adapter and the sidebar. initParams then fills the adapter and passes its
 * sections to the sidebar, so it needs both objects to exist already. A sidebar touch maps a
 * section index to an adapter position and scrolls there. A tap on an item sends the chosen bean
 * back under result code 0 and finishes.
 */
package com.calsalio.hetloginuisdk.ui.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calsalio.hetloginbizsdk.bean.UserCountryBean;
import com.calsalio.hetloginuisdk.R;
import com.calsalio.hetloginuisdk.adapter.UserCountryAdapter;
import com.calsalio.hetloginuisdk.base.GeneralBaseActivity;
import com.calsalio.hetloginuisdk.ui.sections.EasyImageSection;
import com.calsalio.hetloginuisdk.ui.sections.EasySection;
import com.calsalio.hetloginuisdk.ui.widget.EasyRecyclerViewSidebar;
import com.calsalio.recyclerview.recycler.BaseRecyclerViewAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserCountryActivity extends GeneralBaseActivity implements EasyRecyclerViewSidebar.OnTouchSectionListener {

    private final String TAG = UserCountryActivity.class.getName();
    UserCountryAdapter adapter;
    RecyclerView countryRv;
    EasyRecyclerViewSidebar countrySideBar;
    TextView sectionTextView;

    LinearLayoutManager mLinearLayoutManager;

    private List<UserCountryBean> mCountryList = new ArrayList<>();

    public static void startUserCountryActivityForResult(Activity activity, int requestCode, List<UserCountryBean> countryList) {
        Intent intent = new Intent(activity, UserCountryActivity.class);
        // The cast succeeds only if the list's runtime class is Serializable, as ArrayList is.
        // UserLocationActivity passes an ArrayList.
        intent.putExtra("country_list", (Serializable) countryList);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_country_list;
    }

    @Override
    public void initView() {
        super.initView();
        setTopTitle(getString(R.string.user_info_location_state));
        setUpNavigateMode();
        countryRv = (RecyclerView) findViewById(R.id.rv_country_list);
        countrySideBar = (EasyRecyclerViewSidebar) findViewById(R.id.sidebar_country);
        sectionTextView = (TextView) findViewById(R.id.tv_section_floating);
        RelativeLayout countryLayout = (RelativeLayout) findViewById(R.id.rl_country);
        mLinearLayoutManager = new LinearLayoutManager(this);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        countryRv.setLayoutManager(mLinearLayoutManager);
        countryRv.setItemAnimator(new DefaultItemAnimator());
        countryRv.setHasFixedSize(true);
        adapter = new UserCountryAdapter(this);
        countryRv.setAdapter(adapter);
        countrySideBar.setFloatView(countryLayout);
        countrySideBar.setOnTouchSectionListener(this);

        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<UserCountryBean>() {
            @Override
            public void onItemClick(View v, UserCountryBean item, int position) {
                Intent intent = new Intent();
                intent.putExtra("UserCountryBean", item);
                // UserLocationActivity.onActivityResult checks for exactly this result code 0 and
                // this extra key UserCountryBean, so the two must change together.
                setResult(0, intent);
                finish();
            }
        });
    }

    @Override
    public void initParams() {
        super.initParams();
        mCountryList = (List<UserCountryBean>) getIntent().getSerializableExtra("country_list");
        adapter.setListAll(mCountryList);
        // Sections are read after setListAll so that the sidebar index matches the list just
        // loaded.
        countrySideBar.setSections(adapter.getSections());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void onTouchImageSection(int index, EasyImageSection section) {
        // For an image section the floating letter view is hidden, so it does not keep showing an
        // earlier letter. A letter section shows its own letter instead.
        sectionTextView.setVisibility(View.INVISIBLE);
        scrollToPosition(adapter.getPositionForSection(index));
    }

    @Override
    public void onTouchLetterSection(int index, EasySection section) {
        sectionTextView.setVisibility(View.VISIBLE);
        sectionTextView.setText(section.letter);
        scrollToPosition(adapter.getPositionForSection(index));
    }

    private void scrollToPosition(int position) {
        // An offset of 0 puts the section's first item flush with the top of the list, not just
        // somewhere in view.
        mLinearLayoutManager.scrollToPositionWithOffset(position, 0);
    }
}
