/*
 * Shows the user's avatar full-screen with a sheet to take a new photo, pick one from the gallery,
 * or save the current avatar. The user bean arrives as a serializable Intent extra and feeds both
 * the shown image and the save action. A new picture goes from the camera or gallery result to a
 * crop step started through HetAvatarManager, then to uploadZoom. uploadZoom uploads the cropped
 * file and writes the returned URL into the bean and HetUserManager's model before redrawing. Save
 * and upload outcomes appear in a CommonSaveDialog.
 */
package com.calsalio.hetloginuisdk.ui.activity.user;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.utils.permissions.RxPermissions;
import com.calsalio.hetloginbizsdk.api.common.HetLoginCommApi;
import com.calsalio.hetloginbizsdk.bean.HetUserInfoBean;
import com.calsalio.hetloginbizsdk.callback.ILoginCallback;
import com.calsalio.hetloginbizsdk.manager.HetAvatarManager;
import com.calsalio.hetloginbizsdk.manager.HetUserManager;
import com.calsalio.hetloginuisdk.R;
import com.calsalio.hetloginuisdk.base.GeneralBaseActivity;
import com.calsalio.log.Logc;
import com.calsalio.ui.sdk.CommonSaveDialog;
import com.calsalio.ui.sdk.CommonSheetDialog;
import com.yalantis.ucrop.UCrop;

import java.io.File;

/**
 * 描述：大图查看
 */
public class UserPhotoBrowseActivity extends GeneralBaseActivity implements CommonSheetDialog.OnSheetItemClick, View.OnLongClickListener {
    private SimpleDraweeView mFrscoImg;
    /**
     * Read from the USER_BEAN extra in initData. setImage, the save option and uploadZoom all
     * dereference it, so each expects the extra to have been supplied.
     */
    private HetUserInfoBean userInfoBean;
    public static final String TAG = "UserPhotoBrowseActivity";

    public static void startPhotoBrowseActivity(Context mContext, HetUserInfoBean hetUserInfoBean) {
        Intent intent = new Intent(mContext, UserPhotoBrowseActivity.class);
        // The key must match the one read in initData. The bean travels as a Serializable extra.
        intent.putExtra("USER_BEAN", hetUserInfoBean);
        mContext.startActivity(intent);
    }

    public int getLayoutId() {
        return R.layout.activity_account_browse_photo;
    }

    public void initView() {
        super.initView();
        setTopTitle(getString(R.string.photo_title));
        setUpNavigateMode();
        setRightIcon(R.drawable.top_bar_more, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhoteDialog();
            }
        });
        // setImage skips loading while this view is null.
        mFrscoImg = (SimpleDraweeView) findViewById(R.id.frsco_img);
    }

    public void initParams() {
        initData();
    }

    public void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            userInfoBean = (HetUserInfoBean) intent.getSerializableExtra("USER_BEAN");
            // setImage is also called after a successful upload, to show the new avatar.
            setImage();
        }
    }

    private void setImage() {
        String netUrl = userInfoBean.getAvatar();
        // An empty or missing avatar URL leaves the view unchanged.
        if (mFrscoImg != null && !TextUtils.isEmpty(netUrl)) {
            mFrscoImg.setImageURI(Uri.parse(netUrl));
        }
    }

    private CommonSheetDialog photoDialog;

    private void showPhoteDialog() {
        // The sheet is built once and reused. dismissDialog clears it, so the next opening builds
        // it again.
        if (photoDialog == null) {
            synchronized (UserPhotoBrowseActivity.class) {
                photoDialog = new CommonSheetDialog(this);
                photoDialog.setCancel(getString(R.string.btn_cancel));
                // The button order fixes the positions that onItemClick receives: 0 is camera, 1
                // is gallery, 2 is save.
                photoDialog.setButtons(getString(R.string.uploadHeader_fromCamera),
                        getString(R.string.uploadHeader_fromAlbert), getString(R.string.uploading_save));
                photoDialog.setOnSheeItemClick(this);
            }
        }
        photoDialog.show();
    }

    @Override
    public void onCancelClick() {
    }

    /**
     * 先进行相机的权限申请
     */
    private void getCameraPer() {
        // Runtime permission requests exist only from API 23. On earlier versions the photo is
        // taken directly, with no request.
        if (Build.VERSION.SDK_INT >= 23) {
            // The request uses the application context. The camera is still started with this
            // activity, whose onActivityResult handles REQUEST_CAMERA.
            RxPermissions.getInstance(AppDelegate.getAppContext())
                    .request(Manifest.permission.CAMERA).subscribe(granted -> {
                if (granted) {
                    Logc.d(TAG, "申请相机权限成功");
                    HetAvatarManager.getInstance().takePhoto(UserPhotoBrowseActivity.this);
                } else {
                    showToast(getString(R.string.het_login_photo_pression_error));
                }
            });
        } else {
            //拍照
            HetAvatarManager.getInstance().takePhoto(this);
        }
    }

    @Override
    public void onItemClick(int position) {
        switch (position) {
            case 0://拍照
                getCameraPer();
                break;
            case 1://打开相册
                HetAvatarManager.getInstance().openGallery(this);
                break;
            case 2://保存
                String netUrl = userInfoBean.getAvatar();
                // The file name joins the user name and the current time in milliseconds. For
                // example, user name abc at time 123456 gives abc_123456, so repeated saves do not
                // share a name.
                String fileName = userInfoBean.getUserName() + "_" + System.currentTimeMillis();
                if (TextUtils.isEmpty(netUrl)) {
                    // No URL means nothing to save, so failure is shown without calling the
                    // manager.
                    showMessage(CommonSaveDialog.DialogStatus.Failure, getString(R.string.login_user_photo_unselected));
                } else {
                    HetAvatarManager.getInstance().saveAvater(netUrl, fileName, new ILoginCallback() {
                        @Override
                        public void onSuccess(Object tag, int id) {
                            showMessage(CommonSaveDialog.DialogStatus.Success, getString(R.string.login_user_photo_save_success));
                        }

                        @Override
                        public void onFailure(int code, String msg, int id) {
                            showMessage(CommonSaveDialog.DialogStatus.Failure, getString(R.string.login_user_photo_save_fail));
                        }
                    });
                }
                break;
            case 3:
                dismissDialog();
                break;
        }
    }

    public void dismissDialog() {
        if (photoDialog != null) {
            photoDialog.dismiss();
            photoDialog = null;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        photoDialog.show();
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each accepted result moves the flow one step: camera and gallery images go to cropping,
        // and a finished crop is uploaded. The camera case crops HetAvatarManager.mAvatarUri
        // rather than anything in data. Other non-error results are ignored.
        if (resultCode == RESULT_OK && requestCode == HetAvatarManager.REQUEST_CAMERA) {
            HetAvatarManager.getInstance().startCropPhotoForUCrop(HetAvatarManager.mAvatarUri, this);
        } else if (resultCode == RESULT_OK && requestCode == HetAvatarManager.REQUEST_GALLERY) {
            // 读取相册缩放图片
            if (data != null) {
                HetAvatarManager.getInstance().startCropPhotoForUCrop(data.getData(), this);
            }
        } else if (resultCode == RESULT_OK && requestCode == HetAvatarManager.REQUEST_CROP) {
            uploadZoom();
        } else if (resultCode == UCrop.RESULT_ERROR) {
            Throwable throwable = UCrop.getError(data);
            Logc.e(TAG, throwable.getMessage(), false);
        }
    }

    /**
     * 剪切图片上传
     */
    private void uploadZoom() {
        Logc.e("拍照上传................................");
        // The cropped image path comes from HetAvatarManager, not from the crop result Intent.
        String path = HetAvatarManager.getInstance().getZoomImageSaveName();
        File file = new File(path);

        try {
            // The upload runs asynchronously. The catch covers only exceptions thrown while
            // setting it up. Failures during the upload reach the error lambda instead.
            new HetLoginCommApi(this)
                    .uploadAvatar(file, getResources().getString(R.string.login_prompt_uploading_avatar))
                    .subscribe(result -> {
                        if (result.isOk()) {
                            // A successful response with null data shows no message and leaves the
                            // avatar unchanged.
                            if (result.getData() != null) {
                                userInfoBean.setAvatar(result.getData());
                                // Stores the updated bean in HetUserManager, so later reads of the
                                // user model return the new avatar URL.
                                HetUserManager.getInstance().setUserModel(userInfoBean);
                                setImage();
                                showMessage(CommonSaveDialog.DialogStatus.Success, getString(R.string.login_user_photo_upload_success));
                            }
                        } else {
                            showMessage(CommonSaveDialog.DialogStatus.Failure, getString(R.string.login_user_photo_upload_fail));
                        }
                    }, throwable -> showMessage(CommonSaveDialog.DialogStatus.Failure, getString(R.string.login_user_photo_upload_fail)));
        } catch (Exception e) {
            showMessage(CommonSaveDialog.DialogStatus.Failure, getString(R.string.login_user_photo_upload_fail));
            Logc.e(TAG, e.toString());
        }
    }


    public void showMessage(CommonSaveDialog.DialogStatus status, String message) {
        // A new dialog is created for each message, so each save or upload result gets its own
        // dialog.
        CommonSaveDialog dialog = new CommonSaveDialog(mContext);
        dialog.setMessage(message);
        dialog.setDialogStatus(status);
        dialog.show();
    }
}
