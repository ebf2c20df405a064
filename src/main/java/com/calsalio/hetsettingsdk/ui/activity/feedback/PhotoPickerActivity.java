/*
 * Lets the user pick image files from the media store, browsed by folder, and returns the chosen
 * paths. initView reads the request extras, wires the image grid and the folder list, then loads
 * images on an IO thread. loadImages fills mFolders as a side effect while returning the flat
 * list, which the main-thread subscriber stores in mAllImages before showing row 0. mResult holds
 * the selected paths across folder switches and is what finishWithResult returns. In single mode
 * one tap finishes; in multi mode taps toggle a selection up to mMaxCount and the top-right text
 * finishes.
 */
package com.calsalio.hetsettingsdk.ui.activity.feedback;

import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.calsalio.basic.base.helper.RxSchedulers;
import com.calsalio.hetsettingsdk.R;
import com.calsalio.hetsettingsdk.adapter.ImageFolderAdapter;
import com.calsalio.hetsettingsdk.adapter.ImageGridAdapter;
import com.calsalio.hetsettingsdk.bean.FeedbackImage;
import com.calsalio.hetsettingsdk.bean.FeedbackImageFolder;
import com.calsalio.hetsettingsdk.ui.activity.HetSettingBaseActivity;
import com.calsalio.ui.sdk.CommonToast;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;

/**
 * Picks feedback pictures from the device's images, by folder. In: "select_count_mode" (1 many,
 * 0 one), "max_select_count", "default_result" (the paths chosen so far). Out: "select_result".
 */
public class PhotoPickerActivity extends HetSettingBaseActivity {

    public static final int MODE_SINGLE = 0;
    public static final int MODE_MULTI = 1;

    private int mMode;
    private int mMaxCount;
    /**
     * Selected paths in the order they were tapped; shared by every folder view, so switching
     * folders keeps the selection.
     */
    private final ArrayList<String> mResult = new ArrayList<>();
    private final List<FeedbackImage> mAllImages = new ArrayList<>();
    /**
     * Filled on the IO thread by loadImages and handed to the folder adapter only in the
     * main-thread subscriber.
     */
    private final List<FeedbackImageFolder> mFolders = new ArrayList<>();
    private ImageGridAdapter mGridAdapter;
    private ImageFolderAdapter mFolderAdapter;
    private ListView mFolderList;
    private TextView mFolderName;

    @Override
    public int getLayoutId() {
        return R.layout.settings_activity_photo_picker;
    }

    @Override
    public void initView() {
        super.initView();
        setUpNavigateMode();
        setTopTitle(getString(R.string.all_image));

        Intent intent = getIntent();
        // Missing extras fall back to multi mode and FeedbackAddActivity.PICTURE_MAX.
        mMode = intent.getIntExtra("select_count_mode", MODE_MULTI);
        mMaxCount = intent.getIntExtra("max_select_count", FeedbackAddActivity.PICTURE_MAX);
        ArrayList<String> defaults = intent.getStringArrayListExtra("default_result");
        if (defaults != null) {
            for (String path : defaults) {
                // Drops the caller's ADD_PICTURE entry so it is never counted against the limit or
                // returned as a selection.
                if (!FeedbackAddActivity.ADD_PICTURE.equals(path)) {
                    mResult.add(path);
                }
            }
        }

        GridView grid = (GridView) findViewById(R.id.settings_photo_grid);
        mGridAdapter = new ImageGridAdapter(this);
        mGridAdapter.showSelectIndicator(mMode == MODE_MULTI);
        grid.setAdapter(mGridAdapter);
        grid.setOnItemClickListener((parent, view, position, id) -> onImageClick(mGridAdapter.getItem(position)));

        mFolderList = (ListView) findViewById(R.id.settings_photo_folders);
        mFolderAdapter = new ImageFolderAdapter(this);
        mFolderList.setAdapter(mFolderAdapter);
        mFolderList.setOnItemClickListener((parent, view, position, id) -> showFolder(position));
        mFolderName = (TextView) findViewById(R.id.settings_photo_folder);
        // Tapping the folder name shows or hides the folder list.
        mFolderName.setOnClickListener(v -> mFolderList.setVisibility(
                mFolderList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));

        // Called before loading so a preselected count already shows while images load.
        updateDoneText();
        // On a query error only a toast appears and the grid stays empty.
        Observable.fromCallable(this::loadImages)
                .compose(RxSchedulers.<List<FeedbackImage>>io_main())
                .subscribe(images -> {
                    mAllImages.addAll(images);
                    mFolderAdapter.setData(mFolders);
                    showFolder(0);
                }, e -> CommonToast.showShortToast(this, getString(R.string.common_msg_no_external)));
    }

    /** The device's images, newest first; each joins the folder it lies in. */
    private List<FeedbackImage> loadImages() {
        List<FeedbackImage> images = new ArrayList<>();
        Map<String, FeedbackImageFolder> folders = new LinkedHashMap<>();
        // Reads only the DATA column (the file path), newest DATE_ADDED first.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return images;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Skips rows whose file is no longer on disk.
                if (path == null || !new File(path).exists()) {
                    continue;
                }
                FeedbackImage image = new FeedbackImage(path);
                images.add(image);
                File dir = new File(path).getParentFile();
                // Folders are keyed by absolute path so same-named folders in different places
                // stay apart; LinkedHashMap keeps them in the order first met, which follows the
                // newest image.
                String key = dir == null ? "" : dir.getAbsolutePath();
                FeedbackImageFolder folder = folders.get(key);
                if (folder == null) {
                    folder = new FeedbackImageFolder();
                    folder.name = dir == null ? "" : dir.getName();
                    // The first image met in a folder is its newest, so it becomes the cover.
                    folder.cover = image;
                    folders.put(key, folder);
                }
                folder.images.add(image);
            }
        } finally {
            cursor.close();
        }
        mFolders.addAll(folders.values());
        return images;
    }

    /** Row 0 of the folder list is every image, row i the folder i - 1. */
    private void showFolder(int position) {
        FeedbackImageFolder folder = mFolderAdapter.getItem(position);
        // With no folder item, every image is shown as a new list copied from mAllImages.
        mGridAdapter.setData(folder == null ? new ArrayList<>(mAllImages) : folder.images);
        // Reapplies the selection to the grid's new data so marks match mResult.
        mGridAdapter.setDefaultSelected(mResult);
        mFolderAdapter.setSelectIndex(position);
        mFolderName.setText(folder == null ? getString(R.string.all_image) : folder.name);
        mFolderList.setVisibility(View.GONE);
    }

    private void onImageClick(FeedbackImage image) {
        if (image == null) {
            return;
        }
        // Single mode drops any default selection, keeps only the tapped path and returns at once.
        if (mMode == MODE_SINGLE) {
            mResult.clear();
            mResult.add(image.path);
            finishWithResult();
            return;
        }
        // The contains check comes first so a selected image can always be deselected even at the
        // limit.
        if (mResult.contains(image.path)) {
            mResult.remove(image.path);
        } else if (mResult.size() >= mMaxCount) {
            CommonToast.showShortToast(this, getString(R.string.common_setting_picture_max, mMaxCount));
            return;
        } else {
            mResult.add(image.path);
        }
        // Toggles the grid mark only after mResult changed, keeping the two in step.
        mGridAdapter.select(image);
        updateDoneText();
    }

    private void updateDoneText() {
        if (mMode == MODE_MULTI) {
            // In multi mode the top-right text shows the count against mMaxCount and also acts as
            // the done button.
            setRightText(getString(R.string.common_setting_picture_done, mResult.size(), mMaxCount), v -> finishWithResult());
        }
    }

    private void finishWithResult() {
        Intent data = new Intent();
        // Multi mode can return an empty list if the user deselects everything.
        data.putStringArrayListExtra("select_result", mResult);
        setResult(RESULT_OK, data);
        finish();
    }
}
