/*
 * Shows the signed-in user's avatar, nickname, sex, birthday, height, weight and location, and
 * lets each be changed. Profile data arrives from getUserInfo and from the RxBus "updateSuccess"
 * event. getUserInfo runs once from initParams and again on each connectivity broadcast. Both
 * paths store the bean in userInfoBean and render it with initUserInfo. Sex and birthday are
 * edited in dialogs here that change userInfoBean and send it with modifyPersonalInfo. Nickname,
 * location and photo open other screens, and the height and weight dialogs are handed the bean.
 * While the network is unavailable, clicks only show a tip.
 */
package com.calsalio.hetloginuisdk.ui.activity.user;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calsalio.basic.base.RxBus;
import com.calsalio.basic.data.api.token.TokenManager;
import com.calsalio.basic.utils.NetworkUtil;
import com.calsalio.hetloginbizsdk.api.login.LoginApi;
import com.calsalio.hetloginbizsdk.bean.HetUserInfoBean;
import com.calsalio.hetloginbizsdk.callback.ILoginCallback;
import com.calsalio.hetloginbizsdk.manager.HetAvatarManager;
import com.calsalio.hetloginbizsdk.manager.HetUserManager;
import com.calsalio.hetloginuisdk.R;
import com.calsalio.hetloginuisdk.base.GeneralBaseActivity;
import com.calsalio.hetloginuisdk.ui.activity.HetLoginActivity;
import com.calsalio.hetloginuisdk.ui.dialog.UserHeightDialog;
import com.calsalio.hetloginuisdk.ui.dialog.UserSexDialog;
import com.calsalio.hetloginuisdk.ui.dialog.UserWeightDialog;
import com.calsalio.log.Logc;
import com.calsalio.ui.sdk.CommonDateDialog;
import com.calsalio.ui.sdk.CommonSheetDialog;
import com.calsalio.ui.sdk.ItemView;

import rx.Observable;

/**
 * 用户中心用户信息
 */
public class HetUserInfoActivity extends GeneralBaseActivity implements View.OnClickListener {
    public static final String TAG = HetUserInfoActivity.class.getSimpleName();

    /**
     * 头像
     */
    private SimpleDraweeView mIvFrescoUserAvatar;
    /**
     * 登录提示
     */
    private TextView mTvLoginTip;
    /**
     * 登录描述
     */
    private TextView mTvLoginDes;
    private ImageView mIvRight;
    private RelativeLayout mRlUserInfoItem;
    /**
     * 昵称
     */
    private ItemView mItemviewNickname;
    /**
     * 性别
     */
    private ItemView mItemviewSex;
    /**
     * 生日
     */
    private ItemView mItemviewBirthday;
    /**
     * 身高
     */
    private ItemView mItemviewHeight;
    /**
     * 体重
     */
    private ItemView mItemviewWeight;
    /**
     * 地区
     */
    private ItemView mItemviewLocation;
    private TextView mItemViewLeftText;
    private HetAvatarManager mAvatarManager;
    private RelativeLayout mRlChangePhoto;
    private CommonSheetDialog photoDialog;
    /**
     * Birthday as last rendered, cut to at most 10 characters. showBirthdayDialog parses it to
     * preset the date picker.
     */
    private String mBirthday;
    /**
     * Created on first use and reused for later birthday edits.
     */
    private CommonDateDialog commonDateDialog;
    private NetChangeBroadCastReceiver mNetChangeReciver;
    /**
     * Last profile loaded or received. It is null until the first one arrives, and until then the
     * height, weight and photo actions are ignored.
     */
    private HetUserInfoBean userInfoBean;
    private Observable<Object> mUpdateObservable;

    /**
     * 跳转到个人信息列表
     */
    public static void startUserCenterActivity(Activity activity) {
        // A signed-out caller gets the login screen instead, and this screen is not opened.
        if (!LoginApi.isLogin()) {
            HetLoginActivity.startHetLoginActivity(activity,null);
            return;
        }
        Intent intent = new Intent(activity, HetUserInfoActivity.class);
        activity.startActivity(intent);
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_usercenter_user_info;
    }


    @Override
    public void initView() {
        super.initView();
        setTopTitle(getString(R.string.user_center_info));
        setUpNavigateMode();
        mIvFrescoUserAvatar = (SimpleDraweeView) findViewById(R.id.iv_fresco_user_avatar);
        mTvLoginTip = (TextView) findViewById(R.id.tv_login_tip);
        mTvLoginDes = (TextView) findViewById(R.id.tv_login_des);
        mIvRight = (ImageView) findViewById(R.id.iv_right);
        mRlUserInfoItem = (RelativeLayout) findViewById(R.id.rl_user_info_item);
        // Each editable row and the photo area send their clicks to this activity's onClick.
        mItemviewNickname = (ItemView) findViewById(R.id.itemview_nickname);
        mItemviewNickname.setOnClickListener(this);
        mItemviewSex = (ItemView) findViewById(R.id.itemview_sex);
        mItemviewSex.setOnClickListener(this);
        mItemviewBirthday = (ItemView) findViewById(R.id.itemview_birthday);
        mItemviewBirthday.setOnClickListener(this);
        mItemviewHeight = (ItemView) findViewById(R.id.itemview_height);
        mItemviewHeight.setOnClickListener(this);
        mItemviewWeight = (ItemView) findViewById(R.id.itemview_weight);
        mItemviewWeight.setOnClickListener(this);
        mItemviewLocation = (ItemView) findViewById(R.id.itemview_location);
        mItemviewLocation.setOnClickListener(this);
        mItemViewLeftText = (TextView) findViewById(R.id.item_view_left_text);
        mItemViewLeftText.setOnClickListener(this);
        mRlChangePhoto = (RelativeLayout) findViewById(R.id.rl_change_photo);
        mRlChangePhoto.setOnClickListener(this);
    }

    @Override
    public void initParams() {
        // registerBus runs before the first fetch, so an update posted while that request is
        // pending is still rendered.
        registerBus();
        initData();
    }

    private void registerBus() {

        // Each "updateSuccess" payload is cast to HetUserInfoBean and replaces the held profile
        // before it is rendered again.
        mUpdateObservable = RxBus.getInstance().register("updateSuccess", (t) -> {
            userInfoBean = (HetUserInfoBean) t;
            initUserInfo(userInfoBean);
        });

        // Every connectivity broadcast re-fetches the profile through the receiver below.
        mNetChangeReciver = new NetChangeBroadCastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetChangeReciver, intentFilter);
    }

    private void initData() {
        getUserInfo();
    }

    private void getUserInfo() {
        // Nothing is requested while TokenManager reports no login. A null bean on success is
        // ignored and a failure is only logged, so the rows keep what they showed before.
        if (TokenManager.getInstance().isLogin()) {
            HetUserManager.getInstance().getUserInfo(HetUserInfoActivity.this, new ILoginCallback<HetUserInfoBean>() {
                @Override
                public void onSuccess(HetUserInfoBean bean, int requestId) {

                    if (bean != null) {

                        userInfoBean = bean;
                        initUserInfo(userInfoBean);
                    }

                }

                @Override
                public void onFailure(int errorCode, String msgInfo, int requestId) {
                    Logc.e(TAG, errorCode + msgInfo);
                }
            });
        }
    }


    @Override
    public void onClick(View v) {
        // The network check comes first, so with no connection every click target shows the same
        // tip and nothing opens.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            tips(getString(R.string.common_basic_SERVER_ERROR_TRY));
            return;
        }
        int viewId = v.getId();
        if (viewId == R.id.itemview_nickname) {  // 修改昵称
            // Nickname and location open their own screens whether or not a bean has loaded.
            UserNicknameActivity.startNicknameActivity(this);
        } else if (viewId == R.id.itemview_sex) { // 修改性别
            showSexDialog();
        } else if (viewId == R.id.itemview_birthday) { // 修改生日
            showBirthdayDialog(mItemviewBirthday);
        } else if (viewId == R.id.itemview_height) {// 修改身高
            // Height, weight and photo need the loaded bean to hand on, so they are ignored before
            // the first load.
            if (userInfoBean != null) {
                showHeightDialog();
            }
        } else if (viewId == R.id.itemview_weight) {// 设置体重
            if (userInfoBean != null) {
                showWeightDialog();
            }
        } else if (viewId == R.id.itemview_location) { // 修改地址
            UserLocationActivity.startUserLocationActivity(this);
        } else if (viewId == R.id.rl_change_photo) {
            if (userInfoBean != null) {
                UserPhotoBrowseActivity.startPhotoBrowseActivity(mContext, userInfoBean);
            }
        }
    }


    /**
     * Renders one bean onto the rows; a null bean leaves the screen unchanged.
     */
    private void initUserInfo(HetUserInfoBean details) {
        if (details != null) {
            String height = details.getHeight();
            String weight = details.getWeight();
            String location = details.getCity();
            mBirthday = details.getBirthday();
            String sex = details.getSex();
            mItemviewNickname.setRightText(details.getUserName());
            // For sex, empty or "0" shows the choose prompt, "1" shows male, and any other value
            // shows female.
            if (TextUtils.isEmpty(sex) || "0".equals(sex)) {
                mItemviewSex.setRightText(getString(R.string.set_personal_info_choose));

            } else {
                mItemviewSex.setRightText(getString(

                        "1".equals(sex) ? R.string.set_person_info_sexmale : R.string.set_person_info_sexfemale
                ));
            }
            if (!TextUtils.isEmpty(details.getAvatar())) {
                mIvFrescoUserAvatar.setImageURI(Uri.parse(details.getAvatar()));
            } else {
                mIvFrescoUserAvatar.setImageURI(Uri.parse("res:///" + R.drawable.default_avater));
            }

            // "1899-01-01" is treated like an empty birthday. Longer values are cut to their first
            // 10 characters, so "1990-05-20 08:00:00" shows as "1990-05-20".
            if (TextUtils.isEmpty(mBirthday) || mBirthday.equals("1899-01-01")) {
                mItemviewBirthday.setRightText(getString(R.string.set_personal_info_choose));
            } else {
                if (mBirthday.length() > 10) {

                    mBirthday = details.getBirthday().substring(0, 10);
                }
                mItemviewBirthday.setRightText(mBirthday);
            }


            // An empty height or "0" shows the choose prompt; any other height gets "cm" appended,
            // so "170" shows as "170cm".
            if (TextUtils.isEmpty(height) || height.equals("0")) {
                mItemviewHeight.setRightText(getString(R.string.set_personal_info_choose));
            } else {
                mItemviewHeight.setRightText(height + "cm");
            }

            if (TextUtils.isEmpty(weight) || weight.equals("0")) {
                mItemviewWeight.setRightText(getString(R.string.set_personal_info_choose));
            } else {
                // Weight is divided by 1000 with integer division, so "65500" shows as "65kg" and
                // "999" as "0kg".
                int iWeight = Integer.valueOf(details.getWeight());
                iWeight = iWeight / 1000;
                mItemviewWeight.setRightText(iWeight + "kg");
            }

            if (!TextUtils.isEmpty(location)) {
                // Colons become spaces and every occurrence of the R.string.china text is removed,
                // so "A:B:C" shows as "A B C".
                String repLocation = location.replace(":", " ");
                if (repLocation.contains(this.getString(R.string.china))) {

                    repLocation = repLocation.replace(this.getString(R.string.china), "");
                }
                mItemviewLocation.setRightText(repLocation);
            } else {
                // A missing location clears any text shown earlier.
                mItemviewLocation.setRightText("");
            }

        }
    }

    private void showBirthdayDialog(ItemView birthday) {
        // One dialog instance is kept, but its start date and callback are set again on every
        // open.
        if (commonDateDialog == null) {
            commonDateDialog = new CommonDateDialog(this);
        }

        // 8-, 9- and 10-character birthdays are parsed. The 8- and 9-character forms are unpadded
        // and split on "-", so "1990-5-2" gives 1990, 5, 2 and "1990-5-20" gives 1990, 5, 20, and
        // "1990-05-20" gives 1990, 5, 20. Any other length, an empty value or "1899-01-01" opens
        // the dialog at 1990-01-01.
        if (!(TextUtils.isEmpty(mBirthday) || mBirthday.equals("1899-01-01"))) {
            if (mBirthday.length() == 8 || mBirthday.length() == 9) {
                String[] parts = mBirthday.split("-");
                int year = Integer.parseInt(parts[0]);
                int month = Integer.parseInt(parts[1]);
                int day = Integer.parseInt(parts[2]);

                commonDateDialog.setDate(year, month, day);
            } else if (mBirthday.length() == 10) {
                int year = Integer.parseInt(mBirthday.substring(0, 4));
                int month = Integer.parseInt(mBirthday.substring(5, 7));
                int day = Integer.parseInt(mBirthday.substring(8, 10));

                commonDateDialog.setDate(year, month, day);
            } else {
                commonDateDialog.setDate(1990, 1, 1);
            }

        } else {
            commonDateDialog.setDate(1990, 1, 1);
        }


        commonDateDialog.setOnDateSelectCallBack(new CommonDateDialog.onDateSelectCallBack() {
            @Override
            public void onDateSelect(int year, int month, int day) {
                // Month and day are not zero-padded, so May 2 becomes "1990-5-2". That is the
                // 8- or 9-character form accepted above.
                String birthday = year + "-" + month + "-" + day;
                // The picked date is written into userInfoBean and the whole bean is sent. With no
                // loaded bean nothing is sent, and the dialog closes in either case. The success
                // callback is empty, so the row and mBirthday keep their values until initUserInfo
                // runs again.
                if (userInfoBean != null) {
                    userInfoBean.setBirthday(birthday);
                    HetUserManager.getInstance().modifyPersonalInfo(HetUserInfoActivity.this, new ILoginCallback() {
                        @Override
                        public void onSuccess(Object data, int requestId) {

                        }

                        @Override
                        public void onFailure(int errorCode, String msgInfo, int requestId) {
                            // A failed update only shows the server's message.
                            showToast(msgInfo);
                        }
                    }, userInfoBean, -1);
                }
                commonDateDialog.dismiss();
            }

            @Override
            public void onDateEveryDayClick(boolean isEveryDay) {

            }

            @Override
            public void onDateRepeatClick(boolean isRepeat) {

            }
        });
        commonDateDialog.show();
    }

    private void showSexDialog() {
        // A new dialog is built on each tap and given the current bean, which may still be null.
        UserSexDialog userSexDialog = new UserSexDialog(this);
        userSexDialog.setBean(userInfoBean);
        userSexDialog.setOnSexSelectCallBack(new UserSexDialog.OnSexSelectCallBack() {
            @Override
            public void onSexClick(String sex) {
                // The row label changes at once from the chosen code ("1" male, anything else
                // female), before the request is sent. A failure shows the message and leaves the
                // label as set.
                mItemviewSex.setRightText(sex.equals("1") ? getString(R.string.set_person_info_sexmale) : getString(R.string.set_person_info_sexfemale));
                if (userInfoBean != null) {
                    userInfoBean.setSex(sex);
                    HetUserManager.getInstance().modifyPersonalInfo(HetUserInfoActivity.this, new ILoginCallback() {
                        @Override
                        public void onSuccess(Object data, int requestId) {

                        }

                        @Override
                        public void onFailure(int errorCode, String msgInfo, int requestId) {
                            showToast(msgInfo);
                        }
                    }, userInfoBean, -1);
                }

            }
        });

        userSexDialog.show();
    }

    private void showHeightDialog() {
        // Only the bean is handed over; this screen starts no request of its own for height or
        // weight.
        UserHeightDialog userHeightDialog = new UserHeightDialog(this);
        userHeightDialog.setBean(userInfoBean);
        userHeightDialog.show();
    }


    private void showWeightDialog() {
        UserWeightDialog userWeightDialog = new UserWeightDialog(this);
        userWeightDialog.setBean(userInfoBean);
        userWeightDialog.show();
    }


    /**
     * Reacts only to CONNECTIVITY_ACTION and calls getUserInfo, which does nothing while signed
     * out.
     */
    private class NetChangeBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                getUserInfo();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        RxBus.getInstance().unregister("updateSuccess", mUpdateObservable);
        // This releases this screen's own subject (other subscribers of "updateSuccess" stay) and the
        // receiver registered in registerBus, both by the same references.
        unregisterReceiver(mNetChangeReciver);
    }


}
