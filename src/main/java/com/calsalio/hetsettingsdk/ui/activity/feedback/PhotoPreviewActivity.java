/*
 * Pages through picture paths full screen with a current/total title. mPhotos is shared by the
 * pager adapter, the title and deletion. Deleting removes the current page and finishes once none
 * remain. finish is overridden so that leaving through it, including after the last picture is
 * deleted, returns the remaining list unless the screen was opened from a detail.
 */
package com.calsalio.hetsettingsdk.ui.activity.feedback;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.calsalio.hetsettingsdk.R;
import com.calsalio.hetsettingsdk.adapter.PhotoPagerAdapter;
import com.calsalio.hetsettingsdk.ui.activity.HetSettingBaseActivity;

import java.util.ArrayList;

/**
 * Shows feedback pictures full screen. In: "extra_photos", "extra_current_item" and
 * "extra_from_detail" (a feedback's own pictures, which can't be deleted). Otherwise the shown
 * picture can be deleted and the pictures left go back as "preview_result".
 */
public class PhotoPreviewActivity extends HetSettingBaseActivity {

    private final ArrayList<String> mPhotos = new ArrayList<>();
    private boolean mFromDetail;
    private ViewPager mPager;
    private PhotoPagerAdapter mAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.settings_activity_photo_preview;
    }

    @Override
    public void initView() {
        super.initView();
        setUpNavigateMode();
        Intent intent = getIntent();
        ArrayList<String> photos = intent.getStringArrayListExtra("extra_photos");
        if (photos != null) {
            for (String path : photos) {
                // Skips the caller's ADD_PICTURE entry so it never becomes a page.
                if (!FeedbackAddActivity.ADD_PICTURE.equals(path)) {
                    mPhotos.add(path);
                }
            }
        }
        mFromDetail = intent.getBooleanExtra("extra_from_detail", false);

        mPager = (ViewPager) findViewById(R.id.settings_preview_pager);
        // The adapter works on the same list, so a removal in deleteCurrent shows up after
        // notifyDataSetChanged.
        mAdapter = new PhotoPagerAdapter(this, mPhotos);
        // a tap shows or hides the top bar
        mAdapter.setPhotoViewClickListener(view -> {
            View bar = findViewById(R.id.common_top_bar);
            bar.setVisibility(bar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        });
        mPager.setAdapter(mAdapter);
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTitle();
            }
        });
        // Clamps the requested start page: 7 with 3 photos opens index 2, and with no photos it
        // stays 0.
        mPager.setCurrentItem(Math.min(intent.getIntExtra("extra_current_item", 0), Math.max(mPhotos.size() - 1, 0)));
        if (!mFromDetail) {
            setRightText(getString(R.string.common_setting_delete), v -> deleteCurrent());
        }
        updateTitle();
    }

    private void updateTitle() {
        // For example, the second of five pictures shows "2/5"; an empty list clears the title.
        setTopTitle(mPhotos.isEmpty() ? "" : (mPager.getCurrentItem() + 1) + "/" + mPhotos.size());
    }

    private void deleteCurrent() {
        if (mPhotos.isEmpty()) {
            return;
        }
        // Removes the picture at the pager's current index; the title is then recomputed from the
        // pager's position.
        mPhotos.remove(mPager.getCurrentItem());
        mAdapter.notifyDataSetChanged();
        if (mPhotos.isEmpty()) {
            finish();
            return;
        }
        updateTitle();
    }

    @Override
    public void finish() {
        // Opened from a detail, no result is set and the caller gets nothing back.
        if (!mFromDetail) {
            Intent data = new Intent();
            data.putStringArrayListExtra("preview_result", mPhotos);
            setResult(RESULT_OK, data);
        }
        super.finish();
    }
}
