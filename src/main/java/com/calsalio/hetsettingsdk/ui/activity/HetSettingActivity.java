/*
 * Settings home screen with entries for account security, about, a FAQ web page, feedback, sharing
 * the app and logout. Which entries show depends on LoginApi.isLogin() and the isShowFeedBack
 * extra. startSettingActivity packs the share content, the feedback flag and the device list into
 * extras. onCreate turns the share bean into fields and builds the share delegate, dialog and
 * proxy, and initView binds the views and subscribes to logout result events. Clicks dispatch by
 * view id. Sharing runs from showShareDialog to onStartShare, and the result callbacks close the
 * dialog on the UI thread.
 */
package com.calsalio.hetsettingsdk.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;

import com.calsalio.basic.base.RxManage;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.basic.utils.AppTools;
import com.calsalio.hetloginbizsdk.api.login.LoginApi;
import com.calsalio.hetloginuisdk.ui.activity.HetAccountSafeActivity;
import com.calsalio.hetsettingsdk.R;
import com.calsalio.hetsettingsdk.bean.ShareAppBean;
import com.calsalio.hetsettingsdk.ui.activity.feedback.FeedBackActivity;
import com.calsalio.log.Logc;
import com.calsalio.share.dialog.CommonShareDialog;
import com.calsalio.share.listener.ICommonShareListener;
import com.calsalio.share.manager.CommonShareOperate;
import com.calsalio.share.manager.CommonSharePlatform;
import com.calsalio.share.manager.HetThirdDelegate;
import com.calsalio.share.model.CommonShareWebpage;
import com.calsalio.share.utils.CommonShareProxy;
import com.calsalio.ui.sdk.BaseAbstractDialog;
import com.calsalio.ui.sdk.ItemView;
import com.calsalio.version.lib.ui.activity.HetAboutActivity;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

/**
 * description:设置模块通用主界面
 */

public class HetSettingActivity extends HetSettingBaseActivity implements View.OnClickListener,ICommonShareListener {

    /**
     * Bound in initView; each one reports clicks to onClick.
     */
    ItemView accountSafeItem;
    ItemView aboutAppItem;
    ItemView commonProblemItem;
    ItemView suggestionFeedbackItem;
    ItemView recommendToFriendsItem;
    Button logoutBtn;

    /**
     * Shared delegate taken from HetThirdDelegate.getInstance; its resources are released in
     * onDestroy.
     */
    private HetThirdDelegate mShareManager;
    /**
     * Nulled by hideShareDialog after a share ends and rebuilt on demand by showShareDialog.
     */
    private CommonShareDialog mShareDialog;
    /**
     * This and the next four fields are copied from ShareAppBean. They stay null when the extras
     * carry no bean, and onStartShare passes them on as they are.
     */
    private String shareAppTitle;
    private String shareAppDescription;
    private String shareImgUrl;
    private String shareTargetUrl;
    private String shareWebpageUrl;
    /**
     * Receives the activity results forwarded from onActivityResult.
     */
    private CommonShareProxy mShareProxy;


    /**
     * @param context       参数1：请传入所需跳转的Activity即可
     * @param shareAppBean  参数2：是需要分享的内容实体
     * @param isShowFeedBack 参数3：是否需要反馈页面
     * @param deviceList   参数4：默认传入列表的数据接口 必须为可序列化类
     */
    public static void startSettingActivity(Activity context, ShareAppBean shareAppBean,boolean isShowFeedBack,List<DeviceBean> deviceList) {

        // Copied into an ArrayList so it can go in as a Serializable extra. A null list becomes
        // empty, so the feedback screen later gets an empty list rather than null.
        ArrayList<DeviceBean> devices=new ArrayList<DeviceBean>();
        if(deviceList != null){
            devices.addAll(deviceList);
        }

        Bundle extras = new Bundle();
        extras.putSerializable("shareAppBean",shareAppBean);
        extras.putBoolean("isShowFeedBack",isShowFeedBack);
        extras.putSerializable("deviceList",devices);

        AppTools.startForwardActivity(context, HetSettingActivity.class, extras,false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.het_setting_activity_setting;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads the launch extras, so the activity must be started with a non-null extras Bundle,
        // as startSettingActivity provides.
        initShareParmas(savedInstanceState);
    }


    @Override
    public void initView() {
        super.initView();

        setTopTitle(getString(R.string.common_setting_title));
        setUpNavigateMode();

        accountSafeItem = (ItemView)findViewById(R.id.iv_account_safe);
        aboutAppItem = (ItemView)findViewById(R.id.iv_about_app);
        commonProblemItem = (ItemView)findViewById(R.id.iv_common_problem);
        suggestionFeedbackItem = (ItemView)findViewById(R.id.iv_suggestion_feedback);
        recommendToFriendsItem = (ItemView)findViewById(R.id.iv_recommend_to_friends);
        logoutBtn = (Button)findViewById(R.id.btn_logout);

        accountSafeItem.setOnClickListener(this);
        aboutAppItem.setOnClickListener(this);
        commonProblemItem.setOnClickListener(this);
        suggestionFeedbackItem.setOnClickListener(this);
        recommendToFriendsItem.setOnClickListener(this);
        // All six views share this activity's onClick, which tells them apart by id.
        logoutBtn.setOnClickListener(this);


        //如果未登陆，隐藏安全按钮和注销按钮
        if(!LoginApi.isLogin()){
            // When not logged in, account security and logout are hidden; the visibility is
            // decided once here.
            accountSafeItem.setVisibility(View.GONE);
            logoutBtn.setVisibility(View.GONE);
        }

        // getExtras() must be non-null; a missing key reads as false and hides the feedback entry.
        if(getIntent().getExtras().getBoolean("isShowFeedBack")){//是否需要显示意见反馈
            suggestionFeedbackItem.setVisibility(View.VISIBLE);
        }else{
            suggestionFeedbackItem.setVisibility(View.GONE);
        }

        // A successful logout closes the confirm dialog and leaves this screen. The listener is
        // registered each time initView runs.
        RxManage.getInstance().on("logout_success", new Action1<Object>() {
            @Override
            public void call(Object o) {
                dismissDialog();
                finish();
            }
        });


        // A failed logout closes the dialog but keeps the screen open and shows a network hint.
        RxManage.getInstance().on("logout_fail", new Action1<Object>() {
            @Override
            public void call(Object o) {
                dismissDialog();
                tips(getString(R.string.logout_fail_pls_check_network_status));
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded so share SDK flows that return through an activity result can finish their
        // callbacks.
        super.onActivityResult(requestCode, resultCode, data);
        if (mShareProxy != null) {
            mShareProxy.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mShareManager != null) {
            mShareManager.releaseResource();
        }
    }

    @Override
    public void onClick(View v) {
        // super.onClick only updates the base class click timestamps; it returns nothing, so the
        // dispatch below runs on every click.
        super.onClick(v);
        // The ids are distinct, so at most one of these independent checks matches.
        if(v.getId() == R.id.iv_account_safe){//账户安全
            HetAccountSafeActivity.startHetAccountSafeActivity(this);
        }
        if(v.getId() == R.id.iv_about_app){//关于app
            HetAboutActivity.startAboutActivity(this);
        }
        if(v.getId() == R.id.iv_common_problem){//常见问题
            HetSettingBaseWebViewActivity.startWebViewActivity(this,R.string.common_problem,HetSettingBaseWebViewActivity.QUESTIONS);
        }
        if(v.getId() == R.id.iv_suggestion_feedback){//意见反馈
            // startSettingActivity stores this extra as an ArrayList, so the cast holds for
            // screens launched through it.
            FeedBackActivity.startFeedbackActivity(this,((ArrayList<DeviceBean>)getIntent().getSerializableExtra("deviceList")));
        }
        if(v.getId() == R.id.iv_recommend_to_friends){//推荐给朋友
            this.showShareDialog();
        }
        if(v.getId() == R.id.btn_logout){//注销

            // Confirming only calls LoginApi.logout. The dialog is dismissed later by the
            // logout_success or logout_fail handler from initView.
            showDialog(getString(R.string.common_setting_logout), getString(R.string.common_setting_logout_tips), getString(R.string.common_setting_sure), new BaseAbstractDialog.CommonDialogCallBack() {
                @Override
                public void onCancelClick() {
                    dismissDialog();
                }

                @Override
                public void onConfirmClick(String... msg) {

                    LoginApi.logout(HetSettingActivity.this);
                }
            });
        }
    }

    /**
     * Called from onCreate. The share dialog is created eagerly here, so showShareDialog normally
     * reuses it until a share result clears it.
     */
    private void initShareParmas(Bundle savedInstanceState) {


        // A missing bean leaves every share field null instead of failing.
        ShareAppBean shareAppBean = (ShareAppBean) getIntent().getExtras().getSerializable("shareAppBean");
        if (shareAppBean != null) {
            shareAppTitle = shareAppBean.getShareAppTitle();
            shareAppDescription = shareAppBean.getShareAppDescription();
            shareImgUrl = shareAppBean.getShareImgUrl();
            shareTargetUrl = shareAppBean.getShareTargetUrl();
            shareWebpageUrl = shareAppBean.getShareWebpageUrl();

        }
        //初始化第三方管理类
        mShareManager = HetThirdDelegate.getInstance();
        // The share operate is bound to this activity, so the shared delegate acts for the current
        // screen.
        mShareManager.setShareOperate(new CommonShareOperate(this));
        //初始化第三分享对话框
        mShareDialog = new CommonShareDialog(this, this);

        //解决回调问题
        mShareProxy = new CommonShareProxy(this);
    }

    /**
     * Rebuilds the dialog if hideShareDialog cleared it and reattaches the share manager each
     * time. show() runs only when the dialog is not already visible, so repeated taps do not stack
     * dialogs.
     */
    public void showShareDialog() {
        if (mShareDialog == null) {
            mShareDialog = new CommonShareDialog(this, this);
        }
        mShareDialog.setShareManager(mShareManager);

        if (!mShareDialog.isShowing()) {
            mShareDialog.show();
        }
    }

    /**
     * Clears the reference only when the dialog was showing, so a hidden dialog is kept for reuse.
     */
    private void hideShareDialog() {
        if (mShareDialog != null && mShareDialog.isShowing()) {
            mShareDialog.dismiss();
            mShareDialog = null;
        }
    }

    /**
     * Called when the user picks a platform in the share dialog. It builds the webpage from the
     * stored fields and registers this activity as UI listener, so the outcome returns through
     * onShareSuccess, onShareFialure or onShareCancel.
     */
    @Override
    public void onStartShare(CommonSharePlatform sharePlatform) {

        CommonShareWebpage webbage = new CommonShareWebpage(sharePlatform);
        webbage.setUiListener(this);
        webbage.setTitle(shareAppTitle);
        webbage.setDescription(shareAppDescription);
        webbage.setAppName(getString(R.string.app_name));
        webbage.setTargetUrl(shareTargetUrl);
        webbage.setWebpageUrl(shareWebpageUrl);
        webbage.setSharePlatform(sharePlatform);
        webbage.setImgUrl(shareImgUrl);
        mShareManager.shareWebpage(webbage);
    }

    @Override
    public void onShareSuccess(CommonSharePlatform sharePlatform, final String msg) {
        // Posted to the UI thread because the dialog and toast must be touched there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logc.e( "qq:","onShareSuccess");
                hideShareDialog();
                tips(msg);
            }
        });
    }

    @Override
    public void onShareFialure(CommonSharePlatform sharePlatform, final String msg) {
        // Failure handling matches success: close the dialog and show the returned message.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideShareDialog();
                tips(msg);
            }
        });
    }

    @Override
    public void onShareCancel(CommonSharePlatform sharePlatform, final String msg) {
        // A cancel likewise closes the dialog and shows the returned message.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            Logc.e( "qq:","onShareCancel");
                hideShareDialog();
                tips(msg);
            }
        });
    }
}
