/*
 * Collects a user's nickname, avatar, sex and birthday after login and saves them to the account
 * before opening the main screen. initParams loads the cached user model into the views, wires the
 * listeners and starts an IP-based location lookup that fills mLocation in the background. Finish
 * fetches the server's user record, overlays the form values on it and sends an update; skip and
 * back fetch the record and store it unchanged. On success both paths store the model in
 * HetUserManager, post a "login_success" event, launch the "HetLoginMainAction" activity and
 * finish. A new avatar goes camera or gallery, then a UCrop crop, then upload, driven by
 * onActivityResult.
 */
package com.calsalio.hetloginuisdk.ui.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.base.RxManage;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.utils.permissions.RxPermissions;
import com.calsalio.hetloginbizsdk.api.common.HetLoginCommApi;
import com.calsalio.hetloginbizsdk.api.location.GetLocationApi;
import com.calsalio.hetloginbizsdk.bean.HetUserInfoBean;
import com.calsalio.hetloginbizsdk.bean.LocationBean;
import com.calsalio.hetloginbizsdk.manager.HetAvatarManager;
import com.calsalio.hetloginbizsdk.manager.HetUserManager;
import com.calsalio.hetloginuisdk.R;
import com.calsalio.hetloginuisdk.base.GeneralBaseActivity;
import com.calsalio.hetloginuisdk.ui.dialog.UserSexDialog;
import com.calsalio.hetloginuisdk.utils.NameLengthFilter;
import com.calsalio.log.Logc;
import com.calsalio.ui.sdk.CommonDateDialog;
import com.calsalio.ui.sdk.CommonEditText;
import com.calsalio.ui.sdk.CommonSheetDialog;
import com.calsalio.ui.sdk.CommonToast;
import com.calsalio.ui.sdk.ItemView;
import com.yalantis.ucrop.UCrop;

import java.io.File;

import rx.functions.Action1;

@SuppressLint("NewApi")
public class SetPersonalInfoActivity extends GeneralBaseActivity {
    public static final String TAG = "SetPersonalInfoActivity";

    private TextView mTvSkip;
    private Button mBtnFinish;
    private SimpleDraweeView mFrscoImg2RoundImageView;
    private CommonEditText mEtNickName;
    private ItemView mItemSex, mItemBirthday;
    private CommonDateDialog commonDateDialog;
    /**
     * Static, so it outlives the activity; only the two-argument starter writes it, and the
     * one-argument starter leaves whatever value was set last. It is copied into the user model
     * before saving.
     */
    private static boolean isFirstLogin;
    // 上传头像对弹框
    private CommonSheetDialog photoDialog;
    /**
     * Sex code as the views read it: empty or "0" shows the "choose" label, "1" shows male, any
     * other value shows female. Left empty, submit keeps the server's value.
     */
    private String mSex;
    private String mStrAvatar;
    /**
     * mBirthday holds either the server's yyyy-MM-dd form or the dialog's unpadded form; mLocation
     * is filled by getLocation's callback and stays null if the lookup fails or has not answered
     * yet.
     */
    private String mBirthday, mLocation;
    /**
     * Cached model read once in initParams; its type is copied onto every model fetched later, and
     * an uploaded avatar URL is written into it.
     */
    private HetUserInfoBean mUserModel;
    private HetLoginCommApi api;


    /**
     * Leaves isFirstLogin as it was.
     */
    public static void startSetPersonInfoActivity(Context context) {
        context.startActivity(new Intent(context, SetPersonalInfoActivity.class));
    }

    /**
     * The flag is set before the activity starts, so initParams and the save paths see it.
     */
    public static void startSetPersonInfoActivity(Context context, boolean isFirst) {
        isFirstLogin = isFirst;
        context.startActivity(new Intent(context, SetPersonalInfoActivity.class));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_setuserinfo;
    }

    @Override
    public void initView() {
        super.initView();
        setTopBarBgWhite();
        setTopTitle(getString(R.string.login_title_setuserinfo));
        tophead.HideLeftImage();
        mFrscoImg2RoundImageView = (SimpleDraweeView) findViewById(R.id.frsco_photo);
        mEtNickName = (CommonEditText) findViewById(R.id.et_nickName);
        // Caps the nickname at 20 by the filter's own measure; the text watcher adds a second
        // check on the trimmed length.
        mEtNickName.setFilters(new InputFilter[]{new NameLengthFilter(20)});
        mItemSex = (ItemView) findViewById(R.id.iv_sex);
        mItemBirthday = (ItemView) findViewById(R.id.iv_birthday);

        mBtnFinish = (Button) findViewById(R.id.btn_finish);
        mTvSkip = (TextView) findViewById(R.id.tv_skip);
        // Starts disabled; initPersonInfo enables it when the cached user already has a name.
        mBtnFinish.setEnabled(false);

        mItemSex.setItem_showRightImage(true);
        mItemBirthday.setItem_showRightImage(true);
        mItemSex.setRightText(getString(R.string.set_personal_info_choose));
        mItemBirthday.setRightText(getString(R.string.set_personal_info_choose));
    }

    @Override
    public void initParams() {
        // Must exist before any click, since finish, skip, back and avatar upload all call it.
        api = new HetLoginCommApi(this);
        mUserModel = HetUserManager.getInstance().getUserModel();
        // Runs before bindView, so filling the nickname here does not reach the text watcher;
        // initPersonInfo sets the finish button state itself.
        initPersonInfo(mUserModel);
        bindView();
        getLocation();
    }

    @TargetApi(16)
    private void bindView() {
        setOnClickListeners(mBtnFinish, mTvSkip, mFrscoImg2RoundImageView,mItemSex, mItemBirthday);
        mEtNickName.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Uses the trimmed text, so a name of only spaces keeps finish disabled.
                if (s.toString().trim().length() != 0) {
                    mBtnFinish.setEnabled(true);
                } else {
                    mBtnFinish.setEnabled(false);
                }
            }

            public void afterTextChanged(Editable s) {
                // Deletes the last character wherever the cursor is; the delete changes the
                // Editable and fires the watcher again, so it repeats, with a toast each time,
                // until the trimmed length is 20 or less. Example: 21 characters lose the final
                // one.
                if (s.toString().trim().length() > 20) {
                    int selEndIndex = s.length() - 1;
                    s.delete(selEndIndex, selEndIndex + 1);
                    CommonToast.showShortToast(SetPersonalInfoActivity.this, getString(R.string.login_nickname_length));
                }

            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }
        });
    }

    private void initPersonInfo(HetUserInfoBean bean) {
        if (bean != null) {
            Logc.e("login Type ：" + bean.getType(), false);
            if (!TextUtils.isEmpty(bean.getAvatar())) {
                mStrAvatar = bean.getAvatar();
                mFrscoImg2RoundImageView.setImageURI(Uri.parse(mStrAvatar));
            }
            if (!TextUtils.isEmpty(bean.getUserName())) {
                mBtnFinish.setEnabled(true);
                mEtNickName.setText(bean.getUserName());
                // Puts the cursor after the prefilled name.
                mEtNickName.setSelection(mEtNickName.getText().length());
            } else {
                mBtnFinish.setEnabled(false);
            }
            mSex = bean.getSex();
            if (TextUtils.isEmpty(mSex) || "0".equals(mSex)) {
                mItemSex.setRightText(getString(R.string.set_personal_info_choose));
            } else {
                mItemSex.setRightText(getString("1".equals(mSex) ? R.string.set_person_info_sexmale : R.string.set_person_info_sexfemale));
            }
            mBirthday = bean.getBirthday();
            // "1899-01-01" is treated as unset, the same as empty.
            if (TextUtils.isEmpty(mBirthday) || mBirthday.equals("1899-01-01")) {
                mItemBirthday.setRightText(getString(R.string.set_personal_info_choose));
            } else {
                // keep only the yyyy-MM-dd part
                if (mBirthday.length() > 10) {
                    // Example: "1995-03-07 00:00:00" becomes "1995-03-07".
                    mBirthday = bean.getBirthday().substring(0, 10);
                }
                mItemBirthday.setRightText(mBirthday);
            }
        }
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        int viewId = v.getId();
        // Finish submits edits; skip takes the same exit as back.
        if (viewId == R.id.btn_finish) {
            startToSubmit();
        } else if (viewId == R.id.tv_skip) {
            jump2Target();

        } else if (viewId == R.id.frsco_photo) {
            initPhotoDialog();

        } else if (viewId == R.id.iv_sex) {
            showSexDialog();

        } else if (viewId == R.id.iv_birthday) {
            showBirthdayDialog(mItemBirthday);
        }
    }

    private void getCameraPer() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The runtime request happens only on API 23 and up; if it is denied nothing happens.
            // Older versions open the camera at once.
            RxPermissions.getInstance(AppDelegate.getAppContext()).request("android.permission.CAMERA").subscribe(granted -> {
                if (granted) {
                    Logc.d(TAG, "申请成功");
                    // The photo comes back in onActivityResult with REQUEST_CAMERA.
                    HetAvatarManager.getInstance().takePhoto(SetPersonalInfoActivity.this);
                }
            });
        } else {
            HetAvatarManager.getInstance().takePhoto(SetPersonalInfoActivity.this);
        }

    }

    @Override
    public void onBackPressed() {
        // super is not called, so back does not simply close: it fetches and stores the user,
        // posts the event and opens the main screen.
        jump2Target();
    }

    private void initPhotoDialog() {
        // A new dialog is built on each tap; photoDialog keeps the latest so uploadZoom can close
        // it after a successful upload.
        photoDialog = new CommonSheetDialog(this);
        photoDialog.setCancel(getString(R.string.btn_cancel));
        photoDialog.setButtons(getString(R.string.uploadHeader_fromCamera), getString(R.string.uploadHeader_fromAlbert));
        photoDialog.setOnSheeItemClick(new CommonSheetDialog.OnSheetItemClick() {
            @Override
            public void onItemClick(int id) {
                switch (id) {
                    // Ids follow the order of setButtons: 0 is the camera label, 1 the gallery
                    // label.
                    case 0: {
                        getCameraPer();
                    }
                    break;
                    case 1:
                        HetAvatarManager.getInstance().openGallery(SetPersonalInfoActivity.this);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onCancelClick() {
                dismissPhotoDialog();
            }
        });
        showPhotoDialog();
    }

    private void showSexDialog() {
        UserSexDialog sexDialog = new UserSexDialog(this);
        // The pick changes only mSex and the label; the model is updated on submit.
        sexDialog.setBean(mUserModel);
        sexDialog.setOnSexSelectCallBack(new UserSexDialog.OnSexSelectCallBack() {

            @Override
            public void onSexClick(String sex) {
                mItemSex.setRightText(sex.equals("1") ? getString(R.string.set_person_info_sexmale) : getString(R.string.set_person_info_sexfemale));
                mSex = sex;
            }
        });
        sexDialog.show();
    }

    private void showBirthdayDialog(final ItemView birthdayView) {

        // The dialog is reused, but its date and callback are set again on every open so they
        // follow the current mBirthday.
        if (commonDateDialog == null) {
            commonDateDialog = new CommonDateDialog(this);
        }
        if (!TextUtils.isEmpty(mBirthday) && !mBirthday.equals("1899-01-01")) {
            // Lengths 8 and 9 are unpadded dates as written by onDateSelect, e.g. "1995-3-7" or
            // "1995-3-17", and are split on "-". Length 10 is yyyy-MM-dd. Any other length falls
            // back to 1990-01-01.
            if (mBirthday.length() == 8 || mBirthday.length() == 9) {
                String[] parts = mBirthday.split("-");
                int year = Integer.parseInt(parts[0]);
                int month = Integer.parseInt(parts[1]);
                int day = Integer.parseInt(parts[2]);
                commonDateDialog.setDate(year, month, day);
            } else if (mBirthday.length() == 10) {
                // Fixed offsets: "1995-03-07" gives 1995, 3, 7.
                int year = Integer.parseInt(mBirthday.substring(0, 4));
                int month = Integer.parseInt(mBirthday.substring(5, 7));
                int day = Integer.parseInt(mBirthday.substring(8, 10));
                commonDateDialog.setDate(year, month, day);
            } else {
                // Any other non-empty length, such as a longer timestamp, opens at 1990-01-01.
                commonDateDialog.setDate(1990, 1, 1);
            }
        } else {
            commonDateDialog.setDate(1990, 1, 1);
        }
        commonDateDialog.setOnDateSelectCallBack(new CommonDateDialog.onDateSelectCallBack() {
            @Override
            public void onDateSelect(int year, int month, int day) {
                // The date is not zero-padded, so 1995, 3, 7 is stored as "1995-3-7". That is why
                // the parser above accepts lengths 8, 9 and 10.
                mBirthday = year + "-" + month + "-" + day;
                mItemBirthday.setRightText(mBirthday);
                commonDateDialog.dismiss();
            }

            @Override
            public void onDateEveryDayClick(boolean isCheck) {
            }

            @Override
            public void onDateRepeatClick(boolean isRepeat) {
            }
        });
        commonDateDialog.show();
    }


    private void startToSubmit() {
        getUserInfo();
    }

    private void getUserInfo() {
        // The fresh server record is the base so fields this form lacks are sent back as the
        // server has them. A non-ok result ends silently; an error shows its message.
        api.getUserInfo().subscribe(model -> {
            if (model.isOk()) {
                HetUserInfoBean userModel = model.getData();
                submit(userModel);
            }
        }, throwable -> CommonToast.showShortToast(this, throwable.getMessage()));
    }

    private void getLocation() {
        GetLocationApi api = new GetLocationApi();
        api.setContext(this);
        // Errors are ignored, leaving mLocation null so submit sends no city.
        api.getLocation("", "ip").subscribe(resultData -> {
            if (resultData.isOk()) {
                LocationBean mLocationBean = resultData.getData();
                String mProvince = mLocationBean.getProvince();
                String mCity = mLocationBean.getCity();
                String mAddress = mLocationBean.getAddress();
                // Example: province "A", city "B", address "C" gives "A-B-C"; if the address is
                // empty or equals the city, the result is "A-B".
                if (!mCity.equals(mAddress) && !TextUtils.isEmpty(mAddress)) {
                    mLocation = mProvince + "-" + mCity + "-" + mAddress;
                } else {
                    mLocation = mProvince + "-" + mCity;
                }
            }
        }, throwable -> {
        });
    }

    private void jump2Target() {
        // Skip path: stores the server's record without the form's edits.
        api.getUserInfo().subscribe(new Action1<ApiResult<HetUserInfoBean>>() {
            @Override
            public void call(ApiResult<HetUserInfoBean> result) {
                if (result.isOk()) {
                    HetUserInfoBean dataModel = result.getData();
                    if (dataModel != null) {
                        // The first-login flag and the type from the cached model replace the
                        // fetched values before storing.
                        dataModel.setFirstLogin(isFirstLogin);
                        dataModel.setType(mUserModel.getType());
                        HetUserManager.getInstance().setUserModel(dataModel);
                    }
                    // Posted even when the data is null, in which case the stored model is left as
                    // it was.
                    RxManage.getInstance().post("login_success", dataModel);
                    tips(getResources().getString(R.string.login_register_success));
                    // The main screen is launched before this activity finishes.
                    jump2Action();
                    finish();
                }
            }

        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                CommonToast.showShortToast(SetPersonalInfoActivity.this, throwable.getMessage());
            }
        });
    }

    private void submit(HetUserInfoBean baseModel) {
        // The nickname is always overwritten; birthday, sex and city only when non-empty, so the
        // server's values stay otherwise.
        baseModel.setUserName(mEtNickName.getText().toString());
        if (!TextUtils.isEmpty(mBirthday)) baseModel.setBirthday(mBirthday);
        if (!TextUtils.isEmpty(mSex)) baseModel.setSex(mSex);
        if (!TextUtils.isEmpty(mLocation)) baseModel.setCity(mLocation);
        updateUserInfo(baseModel);
    }

    private void jump2Action() {
        try {
            // The implicit action is limited to this app's package; CLEAR_TOP brings an existing
            // instance forward, and a missing handler is only logged.
            Intent intent = new Intent("HetLoginMainAction");
            intent.setPackage(mContext.getPackageName());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logc.e(e.getMessage(), false);
        }
    }

    private void updateUserInfo(final HetUserInfoBean baseModel) {
        if (baseModel != null) {
            // The flag is set before sending, so it is part of the update.
            baseModel.setFirstLogin(isFirstLogin);
        }
        api.update(baseModel, "").subscribe(new Action1<ApiResult<String>>() {
            @Override
            public void call(ApiResult<String> result) {
                if (result.isOk()) {
                    tips(getResources().getString(R.string.login_register_success));
                    // The type comes from the cached model before the saved one is stored.
                    baseModel.setType(mUserModel.getType());
                    HetUserManager.getInstance().setUserModel(baseModel);
                    jump2Action();
                    RxManage.getInstance().post("login_success", baseModel);
                    finish();
                }

            }

        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // On failure the event is still posted with the unsaved model and the error is
                // shown, but the screen stays open.
                RxManage.getInstance().post("login_success", baseModel);
                tips(throwable.getMessage());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera and gallery results both go to UCrop; the crop result then triggers the upload.
        if (resultCode == RESULT_OK && requestCode == HetAvatarManager.REQUEST_CAMERA) {
            // 调用相机拍照
            HetAvatarManager.getInstance().startCropPhotoForUCrop(HetAvatarManager.mAvatarUri, this);

        } else if (resultCode == RESULT_OK && requestCode == HetAvatarManager.REQUEST_GALLERY) {
            // 调用相册
            if (data != null) {
                // The gallery returns the picked image's URI in data; a null intent is ignored.
                HetAvatarManager.getInstance().startCropPhotoForUCrop(data.getData(), this);
            }
        } else if (resultCode == RESULT_OK && requestCode == HetAvatarManager.REQUEST_CROP) {
            // 截图
            uploadZoom();
        } else if (resultCode == UCrop.RESULT_ERROR) {
            // UCrop puts its error in the result intent.
            final Throwable cropError = UCrop.getError(data);
            Logc.e(TAG, cropError.getMessage(), false);
        }
        // Called after handling so the base class still sees every result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void uploadZoom() {
        // The manager supplies the path where the cropped image is saved.
        String mImageUrl = HetAvatarManager.getInstance().getZoomImageSaveName();
        File file = new File(mImageUrl);
        try {
            api.uploadAvatar(file, getString(R.string.login_prompt_uploading_avatar))
                    .subscribe(result -> {
                        if (result.isOk()) {
                            if (result.getData() != null) {
                                // The server returns the new avatar URL as data; it is stored in
                                // the cached model and the manager, then shown.
                                mUserModel.setAvatar(result.getData());
                                HetUserManager.getInstance().setUserModel(mUserModel);
                                mFrscoImg2RoundImageView.setImageURI(Uri.parse(result.getData()));
                                dismissPhotoDialog();
                            }
                        } else {
                            // A non-ok result shows the server message and leaves the photo dialog
                            // open.
                            tips(result.getMsg());
                        }
                    }, throwable -> {
                        tips(throwable.getMessage());

                    });
        } catch (Exception e) {
            // Exceptions raised while building the upload are logged, not shown.
            Logc.e(TAG, e.getMessage());
        }
    }

    private void dismissPhotoDialog() {
        if (photoDialog != null) {
            photoDialog.dismiss();
        }
    }

    private void showPhotoDialog() {
        if (photoDialog != null) {
            photoDialog.show();
        }
    }

    @Override
    protected void setTopBarBgWhite() {
        if (tophead != null) {
            tophead.setBackground(ContextCompat.getColor(mContext, R.color.common_login_topbar_background));
            tophead.setTitleColor(ContextCompat.getColor(mContext, R.color.common_login_topbar_text));
            // The title is cleared here; initView calls this first and then sets the screen title.
            tophead.setTitle("");
            tophead.setUpNavigate(R.drawable.login_topbar_back, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Up navigation only finishes, unlike back, which saves and opens the main
                    // screen.
                    finish();
                }
            });
        }
    }
}
