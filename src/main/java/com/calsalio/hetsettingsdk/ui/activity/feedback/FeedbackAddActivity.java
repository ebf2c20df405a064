/*
 * Collects a feedback entry made of a question type, an optional related device, a suggestion of
 * up to 150 characters, an optional contact and up to three pictures, then submits it through
 * FeedbackApi. Pictures from the camera, the album picker or the preview screen come back through
 * onActivityResult into mPicPathList, which ends with the ADD_PICTURE marker while room remains.
 * On commit, submitFeedback validates the input and uploads each picture; the handler listener
 * gathers the returned ids and calls submitFeedbackText after the last one. A successful
 * submission opens FeedBackActivity with the device list and finishes this screen.
 */
package com.calsalio.hetsettingsdk.ui.activity.feedback;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.basic.utils.AppTools;
import com.calsalio.basic.utils.NetworkUtil;
import com.calsalio.basic.utils.ToastUtil;
import com.calsalio.basic.utils.permissions.RxPermissions;
import com.calsalio.hetsettingsdk.R;
import com.calsalio.hetsettingsdk.adapter.FeedbackPictureAdapter;
import com.calsalio.hetsettingsdk.api.FeedbackApi;
import com.calsalio.hetsettingsdk.manager.ImageCaptureManager;
import com.calsalio.hetsettingsdk.ui.activity.HetSettingBaseActivity;
import com.calsalio.hetsettingsdk.utils.BitmapUtil;
import com.calsalio.hetsettingsdk.utils.HandlerUtil;
import com.calsalio.ui.sdk.CommonBottomDialog;
import com.calsalio.ui.sdk.CommonSheetDialog;
import com.calsalio.ui.sdk.CommonToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 新增反馈界面
 */

public class FeedbackAddActivity extends HetSettingBaseActivity implements FeedbackPictureAdapter.PictureClickListener {


    /**
     * Marker path that the adapter shows as the add-picture cell; it is stripped before uploading
     * and tested in the picture click callback.
     */
    public static final String ADD_PICTURE = "add_picture";

    /**
     * productId keeps this value until a device is picked; type 1 cannot be submitted with it, and
     * other types send it instead of productId.
     */
    private static final int DEFAULT_ID = -1;
    private static final int UPLOAD_SUCCESS = 1; // 上传成功
    /**
     * onActivityResult tells the returned screens apart by these request codes.
     */
    private static final int REQUEST_CODE_FROM_CAMERA = 40;  // 拍照
    private static final int REQUEST_CODE_FROM_ALBUM = 30;  // 图库
    private static final int REQUEST_CODE_PHOTO_PREVIEW = 20; // 预览
    public static final int REQUEST_CODE_BELONG_DEVICE = 10; // 关联设备

    /**
     * Counts real pictures only: the marker is appended only while the list holds fewer entries
     * than this.
     */
    public static final int PICTURE_MAX = 3; //  上传的最大图片数量
    private LinearLayout belongDevice;

    private TextView tv_question_type, tv_device_name;
    /**
     * Index 0 to 4 of the chosen question type; index 1 needs a device, and the server receives
     * feedbackType + 1.
     */
    private int feedbackType;
    private EditText suggestion_et, suggestion_contact;
    private int productId = DEFAULT_ID;
    /**
     * Uploads still outstanding; it is set to the picture count before the uploads start and drops
     * by one per success message.
     */
    private int mUploadCount;
    private String mFeedBackPicIds = "";
    private CommonSheetDialog mPhotoDialog;
    private ImageCaptureManager mImageCaptureManager;
    private FeedbackPictureAdapter mPictureAdapter;
    /**
     * Paths shown in the grid, possibly ending with the marker; replaced wholesale by preview and
     * album results.
     */
    private ArrayList<String> mPicPathList;
    /**
     * Raw list taken from the intent extra, forwarded to BelongToActivity and back to
     * FeedBackActivity; it may be null.
     */
    private ArrayList deviceList;

    private String mSuggestion, mContact;
    /**
     * Gathers the id of each successful upload; with two pictures the count goes 2 to 1 with "a,"
     * and 1 to 0 with "a,b,", which is trimmed to "a,b" before the text goes out.
     */
    private HandlerUtil.MessageListener mMessageListener = new HandlerUtil.MessageListener() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == UPLOAD_SUCCESS) {
                mUploadCount--;

                String picId = (String) msg.obj;
                mFeedBackPicIds += picId + ",";

                if (mUploadCount == 0) {
                    // ids 需要去除最后一个","
                    mFeedBackPicIds = mFeedBackPicIds.substring(0, mFeedBackPicIds.length() - 1);
                    submitFeedbackText();
                }
            }
        }
    };
    /**
     * Upload callbacks post their ids through this handler so that mMessageListener handles them
     * one message at a time.
     */
    private HandlerUtil.StaticHandler mStableHandler = new HandlerUtil.StaticHandler(mMessageListener);
    /**
     * Cleared when the text request fails, so the next commit skips the uploads and resends the
     * ids already held; set again on success.
     */
    private boolean mSubmitText = true;
    /**
     * before_length and cursor carry state from the earlier watcher callbacks into
     * afterTextChanged; limit caps the suggestion length.
     */
    private int before_length;
    private int cursor = 0;
    private int limit = 150;

    /**
     * Passes the user's devices under the key "deviceList", which initView reads back.
     */
    public static void startFeedbackAddActivity(Activity activity, ArrayList<DeviceBean> list) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("deviceList", list);
        AppTools.startForwardActivity(activity, FeedbackAddActivity.class, bundle, false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_feedback_add;
    }

    @Override
    public void initView() {
        super.initView();

        // The title bar's right text acts as the commit button.
        setTopTitle(getString(R.string.suggestion_feedback));
        setUpNavigateMode();
        setRightText(getString(R.string.common_setting_commit), new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                submitFeedback();
            }
        });

        tv_question_type = (TextView) findViewById(R.id.tv_question_type);
        LinearLayout questionType = (LinearLayout) findViewById(R.id.questionType);
        questionType.setOnClickListener(this);


        tv_device_name = (TextView) findViewById(R.id.tv_device_name);
        belongDevice = (LinearLayout) findViewById(R.id.belongDevice);
        belongDevice.setOnClickListener(this);

        suggestion_et = (EditText) findViewById(R.id.suggestion_et);
        suggestion_contact = (EditText) findViewById(R.id.suggestion_contact);


        // Keeps the suggestion at most limit characters by cutting the overflow from the end of
        // the text just inserted, leaving earlier text alone.
        suggestion_et.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                // Length before the edit minus the chars it replaces; afterTextChanged uses it to
                // work out how many chars this edit inserted.
                before_length = s.length() - count;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


                // Start of the current edit; afterTextChanged counts the inserted characters from
                // here.
                cursor = start;
            }

            @Override
            public void afterTextChanged(Editable s) {
                int length = s.length();
                // Example: limit 150, text of 148, 5 chars pasted at 10: before_length 148, length
                // 153, wordOverNum 3, num 5, so chars 12 to 15 are removed, keeping 2 of the 5,
                // and the cursor goes to 12.
                if (length > limit) {
                    int wordOverNum = length - limit;
                    int num = length - before_length;

                    int startPosition = (num - wordOverNum) + cursor;
                    int endPosition = num + cursor;

                    s = s.delete(startPosition, endPosition);
                    // setText fires the watcher again, but the new length equals limit, so nothing
                    // more is cut.
                    suggestion_et.setText(s.toString());
                    suggestion_et.setSelection(startPosition);
                    ToastUtil.showShortToast(FeedbackAddActivity.this, getString(R.string.common_max_length_limit));
                }
            }
        });

        GridView gv_feedback_picture = (GridView) findViewById(R.id.gv_feedback_picture);

        // The list starts with just the marker, so the grid first shows only the add cell.
        mPictureAdapter = new FeedbackPictureAdapter(mContext);
        mPicPathList = new ArrayList<>();
        mPicPathList.add(ADD_PICTURE);
        mPictureAdapter.setPicPathList(mPicPathList);

        mPictureAdapter.setPictureClickListener(this);


        gv_feedback_picture.setAdapter(mPictureAdapter);
        deviceList = (ArrayList) getIntent().getSerializableExtra("deviceList");
        mImageCaptureManager = new ImageCaptureManager(mContext);
    }

    /**
     * Checks run in order and each failure shows a toast and stops: empty suggestion, badly formed
     * contact, type 1 with no device, no network.
     */
    private void submitFeedback() {
        mSuggestion = suggestion_et.getText().toString().trim();
        mContact = suggestion_contact.getText().toString().trim();

        if (TextUtils.isEmpty(mSuggestion)) {
            CommonToast.showShortToast(FeedbackAddActivity.this, getResources().getString(R.string.suggestion_question_input));
            return;
        }

        if (!TextUtils.isEmpty(mContact)) {  // 联系方法可不填,若填手机号或者邮箱必须是可用的
            boolean phoneFlag = false, emailFlag = false;

            // A contact passes if it fits either the mobile number pattern or the email pattern.
            phoneFlag = mContact.matches("^((17[0-9])|(13[0-9])|(15[0-3,5-9])|(18[0-9])|(199)|(198)|(166)|(145)|(147))\\d{8}$");
            emailFlag = mContact.matches("^[0-9a-zA-Z][_.0-9a-zA-Z-]{0,43}@([0-9a-zA-Z][0-9a-zA-Z-]{0,30}[0-9a-zA-Z].){1,4}[a-zA-Z]{2,4}$");

            if (!(phoneFlag || emailFlag)) {
                CommonToast.showShortToast(FeedbackAddActivity.this, getResources().getString(R.string.common_account_format_wrong));
                return;
            }
        }

        // The device row is visible only for type 1, so only that type demands a device.
        if (feedbackType == 1 && productId == DEFAULT_ID) {
            CommonToast.showToast(this, getString(R.string.common_setting_please_choose));
            return;
        }


        if (!NetworkUtil.isNetworkAvailable(this)) {
            CommonToast.showShortToast(FeedbackAddActivity.this, getString(R.string.cb_no_network));
            return;
        }

        // The loading dialog stays until the text request ends or an upload fails.
        showLoadingDialog(getString(R.string.common_setting_submit_now));

        // Works on a copy, so removing the marker leaves the grid's list untouched.
        ArrayList<String> picList = new ArrayList<>(mPicPathList);
        if (picList.contains(ADD_PICTURE)) {
            picList.remove(ADD_PICTURE);
        }

        // Pictures go first; submitFeedbackText then runs from the handler once every upload has
        // reported back. With no pictures the text goes straight away. The ids start empty,
        // unless only the text failed last time, when the uploaded ids are sent again.
        if (mSubmitText) {
            mFeedBackPicIds = "";
        }
        if (mSubmitText && picList.size() > 0) {
            mUploadCount = picList.size();
            for (String picPath : picList) {
                uploadFeedbackPicture(picPath);
            }
        } else {
            submitFeedbackText();
        }
    }

    private void submitFeedbackText() {

        // Sends productId only for type 1, and shifts the type by one, so index 0 reaches the
        // server as 1.
        FeedbackApi.getInstance().addFeedback(mContact, mSuggestion, feedbackType == 1 ? productId : DEFAULT_ID
                , feedbackType + 1, mFeedBackPicIds)
                .subscribe(result -> {
                            mSubmitText = true;
                            hideLoadingDialog();
                            // With FLAG_ACTIVITY_CLEAR_TOP, an existing FeedBackActivity in the
                            // task is brought forward with the activities above it cleared; the
                            // device list goes with it.
                            Intent intent = new Intent(FeedbackAddActivity.this, FeedBackActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("deviceList", deviceList);
                            intent.putExtras(bundle);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }, e -> {
                            // The failure leaves mFeedBackPicIds as it is, so a retry sends the
                            // same ids without uploading again.
                            mSubmitText = false;
                            CommonToast.showShortToast(FeedbackAddActivity.this, getString(R.string.common_setting_submit_fail));
                            hideLoadingDialog();

                        }
                );
    }


    /**
     * Each picture is compressed by BitmapUtil.compressImage into a new file, and that file is
     * uploaded instead of the original path.
     */
    private void uploadFeedbackPicture(String picturePath) {
        /*在上传前先压缩图片*/
        File file = new File(BitmapUtil.compressImage(picturePath, 50));
        FeedbackApi.getInstance().addFeedbackPicture(file, null)
                .subscribe(result -> {

                    // Only the first returned picture id is used. A response without data is
                    // handled like a failed upload.
                    if (result.getData() != null && result.getData().getPictureUrl() != null) {
                        String picId = result.getData().getPictureUrl().get(0).getFeedbackPicId();
                        Message message = new Message();
                        message.what = UPLOAD_SUCCESS;
                        message.obj = picId;
                        mStableHandler.sendMessage(message);
                    } else {
                        // No message is posted here, so the count never reaches zero and the text
                        // is not sent on this attempt.
                        hideLoadingDialog();
                        CommonToast.showShortToast(this, getString(R.string.common_setting_picture_upload_fail));
                    }
                }, e -> {
                    hideLoadingDialog();
                    CommonToast.showShortToast(this, getString(R.string.common_setting_picture_upload_fail));
                });
    }


    /**
     * Handles the two rows registered in initView; the device row needs a non-empty device list.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.questionType) {
            showQuestionTypeBottomDialog();
        } else if (v.getId() == R.id.belongDevice) {
            if (deviceList == null || deviceList.size() == 0) {
                CommonToast.showShortToast(FeedbackAddActivity.this, getString(R.string.common_setting_no_devicelist));
                return;
            }
            // Passes the current productId along; onActivityResult reads "productId" and
            // "deviceName" when a result arrives under REQUEST_CODE_BELONG_DEVICE.
            BelongToActivity.startBelongToActivity(this, deviceList,productId);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results change nothing; the list extras are used as returned, so their data is
        // expected to be non-null here.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_BELONG_DEVICE) {
                productId = data.getIntExtra("productId", DEFAULT_ID);
                String  deviceName = data.getStringExtra("deviceName");
                tv_device_name.setText(deviceName);
            } else if (requestCode == REQUEST_CODE_PHOTO_PREVIEW) {

                // Preview and album both return the whole list to keep; two paths become [a, b,
                // marker], three paths get no marker.
                ArrayList<String> picPathList = data.getStringArrayListExtra("preview_result");

                if (picPathList.size() < PICTURE_MAX) {
                    picPathList.add(ADD_PICTURE);
                }

                mPicPathList = picPathList;
                mPictureAdapter.setPicPathList(picPathList);

            } else if (requestCode == REQUEST_CODE_FROM_ALBUM) {

                ArrayList<String> picPathList = data.getStringArrayListExtra("select_result");

                if (picPathList.size() < PICTURE_MAX) {
                    picPathList.add(ADD_PICTURE);
                }

                mPicPathList = picPathList;
                mPictureAdapter.setPicPathList(picPathList);

            } else if (requestCode == REQUEST_CODE_FROM_CAMERA) {

                // The camera adds a single photo: [a, marker] becomes [a, photo, marker], and [a,
                // b, marker] becomes [a, b, photo] with no marker.
                String currentPhotoPath = mImageCaptureManager.getCurrentPhotoPath();
                if (currentPhotoPath != null) {
                    mImageCaptureManager.galleryAddPic();
                    mPicPathList.remove(ADD_PICTURE);

                    mPicPathList.add(mImageCaptureManager.getCurrentPhotoPath());
                }
                if (mPicPathList.size() < PICTURE_MAX) {
                    mPicPathList.add(ADD_PICTURE);
                }

                mPictureAdapter.setPicPathList(mPicPathList);
            }
        }
    }

    /**
     * Set while the fields are initialised, when feedbackType is still 0; it holds the dialog's
     * pending choice until confirm.
     */
    private int tempFeedbackType = feedbackType;

    /**
     * Maps a type index to its radio button; values outside 0 to 4 leave the group as it is.
     */
    private void setChecked(int checked, RadioGroup rg_type) {
        switch (checked) {
            case 0:
                rg_type.check(R.id.type0);
                break;
            case 1:
                rg_type.check(R.id.type1);
                break;
            case 2:
                rg_type.check(R.id.type2);
                break;
            case 3:
                rg_type.check(R.id.type3);
                break;
            case 4:
                rg_type.check(R.id.type4);
                break;

        }
    }

    /**
     * The radios change only tempFeedbackType; confirm copies it into feedbackType and labels the
     * row, while cancel discards it.
     */
    private void showQuestionTypeBottomDialog() {

        final CommonBottomDialog dialog = new CommonBottomDialog(this);
        // Array positions match the type indices 0 to 4, so confirm can label the row with
        // questionType[tempFeedbackType].
        final String[] questionType = {getString(R.string.common_setting_suggestion_desc), getString(R.string.common_setting_hardware_device), getString(R.string.common_setting_network_rel), getString(R.string.common_setting_suggestion_), getString(R.string.common_setting_others) + "     "};

        View contentView = View.inflate(this, R.layout.pop_feedback_question_type, null);

        ((TextView) contentView.findViewById(R.id.tv_cancel)).setOnClickListener(v -> {
            dialog.dismiss();
        });

        ((TextView) contentView.findViewById(R.id.tv_confirm)).setOnClickListener(v -> {

            feedbackType = tempFeedbackType;
            tv_question_type.setText("");
            tv_question_type.setText(questionType[tempFeedbackType]);

            dialog.dismiss();
        });

        RadioGroup rg_type = (RadioGroup) contentView.findViewById(R.id.rg_type);
        // Resets the pending choice to the saved type each time the dialog opens, so a cancelled
        // choice does not carry over.
        tempFeedbackType = feedbackType;
        setChecked(feedbackType, rg_type);
        // The device row is shown or hidden as soon as a radio changes, before confirm, and it is
        // visible only for type 1; on dismiss it follows the saved type.
        rg_type.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.type0) {
                tempFeedbackType = 0;
                belongDevice.setVisibility(View.GONE);
            } else if (checkedId == R.id.type1) {
                tempFeedbackType = 1;
                belongDevice.setVisibility(View.VISIBLE);
            } else if (checkedId == R.id.type2) {
                tempFeedbackType = 2;
                belongDevice.setVisibility(View.GONE);
            } else if (checkedId == R.id.type3) {
                tempFeedbackType = 3;
                belongDevice.setVisibility(View.GONE);
            } else if (checkedId == R.id.type4) {
                tempFeedbackType = 4;
                belongDevice.setVisibility(View.GONE);
            }
        });
        dialog.setContentView(contentView);
        // On any dismiss, cancel included, the device row follows the saved type again, undoing
        // any visibility set by a radio that was never confirmed.
        dialog.setOnDismissListener(d -> belongDevice.setVisibility(feedbackType == 1 ? View.VISIBLE : View.GONE));
        dialog.show();
    }


    /**
     * FeedbackPictureAdapter的回调接口
     */
    @Override
    public void OnPictureClickListener(View v, String picPath, int position) {

        if (ADD_PICTURE.equals(picPath)) {
            showPhoteDialog();
        } else {
            Intent intent = new Intent(mContext, PhotoPreviewActivity.class);
            intent.putStringArrayListExtra("extra_photos", mPicPathList);
            intent.putExtra("extra_current_item", position);
            startActivityForResult(intent, REQUEST_CODE_PHOTO_PREVIEW);
        }
    }

    /************************************
     * 上传图片
     ************************************/
    private void showPhoteDialog() {

        // The sheet is built once and reused on later taps.
        if (mPhotoDialog == null) {
            mPhotoDialog = new CommonSheetDialog(mContext);
            mPhotoDialog.setCancel(mContext.getString(R.string.btn_cancel));
            mPhotoDialog.setButtons(mContext.getString(R.string.uploadHeader_fromCamera),
                    mContext.getString(R.string.uploadHeader_fromAlbert));


            mPhotoDialog.setOnSheeItemClick(new CommonSheetDialog.OnSheetItemClick() {
                @Override
                public void onItemClick(int which) {

                    // which follows the order given to setButtons: 0 is the camera, 1 the album.
                    switch (which) {
                        case 0:
                            //调用相机
                            getCameraPer();
                            break;
                        case 1:
                            //选择相册
                            getExternalPer();
                            break;
                    }
                }

                @Override
                public void onCancelClick() {
                    mPhotoDialog.dismiss();
                }
            });
        }
        mPhotoDialog.show();
    }

    /**
     * 获取照相权限
     */
    private void getCameraPer() {
        // From Android M on, permissions are asked at runtime; below it the camera opens at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            RxPermissions.getInstance(AppDelegate.getAppContext()).request(
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(aBoolean -> {
                        if (aBoolean) {
                            showCamera();
                        } else {
                            CommonToast.showToast(mContext, R.string.common_msg_no_camera);
                        }
                    });
        } else {
            showCamera();
        }
    }

    //开启照相功能
    private void showCamera() {
        try {
            // dispatchTakePictureIntent can throw IOException, which is shown as the no-camera
            // toast instead of opening the camera.
            startActivityForResult(mImageCaptureManager.dispatchTakePictureIntent(), REQUEST_CODE_FROM_CAMERA);
        } catch (IOException e) {
            Toast.makeText(mContext, R.string.common_msg_no_camera, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * 获取相册权限
     */
    private void getExternalPer() {
        // Same runtime check as the camera, asking only for read access to storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            RxPermissions.getInstance(AppDelegate.getAppContext()).request(
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    .subscribe(aBoolean -> {
                        if (aBoolean) {
                            getPicFromAlbum();
                        } else {
                            CommonToast.showToast(mContext, R.string.common_msg_no_external);
                        }
                    });
        } else {
            getPicFromAlbum();
        }
    }


    /**
     * 从相册获取图片
     */
    private void getPicFromAlbum() {
        // The picker receives the current list, which may still end with the marker, as its
        // default selection and is capped at PICTURE_MAX.
        Intent intent = new Intent(mContext, PhotoPickerActivity.class);
        intent.putExtra("select_count_mode", 1);
        intent.putExtra("max_select_count", PICTURE_MAX);
        intent.putStringArrayListExtra("default_result", mPicPathList);

        startActivityForResult(intent, REQUEST_CODE_FROM_ALBUM);
    }

    /**
     * 处理Camera相关
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Hands the bundle to the capture manager before the superclass saves, and back again on
        // restore, so its state travels with the activity's.
        mImageCaptureManager.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        mImageCaptureManager.onRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

}
