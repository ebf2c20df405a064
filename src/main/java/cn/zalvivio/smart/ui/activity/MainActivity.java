/*
 * Runs the app's main screen, where a bottom tab bar switches among three fragments held in one
 * container. Each fragment is created on first selection and afterwards only hidden or shown.
 * initData sets up the web-page SDK, sharing, refresh widgets and a version check, then shows the
 * device tab and subscribes to app-wide bus events, which mostly reload or clear the device
 * fragment's list. When a user is logged in, a push alias is set and the push registration id is
 * sent to the server. Back must be pressed twice within two seconds to leave, and finishing the
 * screen ends the process.
 */
package cn.zalvivio.smart.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.zalvivio.smart.R;
import cn.zalvivio.smart.api.JPushApi;
import cn.zalvivio.smart.manager.JPushManager;
import cn.zalvivio.smart.manager.ShareManager;
import cn.zalvivio.smart.model.ShareWebpageModel;
import cn.zalvivio.smart.ui.fragment.BaseFragment;
import cn.zalvivio.smart.ui.fragment.DeviceFragment;
import cn.zalvivio.smart.ui.fragment.FindFragment;
import cn.zalvivio.smart.ui.fragment.MyFragment;
import cn.zalvivio.smart.ui.widget.refreshview.CHomePublicLoading;
import cn.zalvivio.smart.ui.widget.refreshview.MyRefreshPublicFooter;
import cn.zalvivio.smart.ui.widget.refreshview.MyRefreshPublicHeader;

import com.calsalio.basic.base.RxManage;
import com.calsalio.basic.data.api.token.TokenManager;
import com.calsalio.basic.utils.ACache;
import com.calsalio.basic.utils.NetworkUtil;
import com.calsalio.basic.utils.StringUtils;
import com.calsalio.bind.ui.HetBindUiSdkManager;
import com.calsalio.h5.sdk.manager.HetH5SdkManager;
import com.calsalio.hetloginbizsdk.bean.HetUserInfoBean;
import com.calsalio.hetloginbizsdk.manager.HetUserManager;
import com.calsalio.log.Logc;
import com.calsalio.recyclerview.manager.RefreshLoadingManager;
import com.calsalio.share.manager.CommonSharePlatform;
import com.calsalio.ui.sdk.CommonToast;
import com.calsalio.version.lib.manager.HetVersionUpdateManager;

public class MainActivity extends BaseActivity {

    /**
     * Each tab fragment stays null until its tab is first shown; that null check decides whether a
     * set...Fragment method adds a new instance or shows the existing one.
     */
    private BaseFragment mDeviceFragment;
    private BaseFragment mFindFragment;
    private BaseFragment mMyFragment;
    /**
     * Time in milliseconds of the last back press that showed the hint. Starting at 0 makes the
     * first press always show it.
     */
    private long mPressedTime = 0L;
    public ShareManager shareManager;

    @Override
    protected View initView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.activity_main, null);
    }

    @Override
    protected void initData() {
        super.initData();
        // The shared title bar from the base screen is hidden, because this screen has none.
        initTitle();
        //初始化H5SDK
        HetH5SdkManager.getInstance().inith5Sdk(this, "com.calsalio.household.common");
        //打开H5缓存
        HetH5SdkManager.getInstance().setWebviewCache(true);
        // The device tab is shown before the bus handlers are registered, so mDeviceFragment is
        // already set whenever a handler casts it and calls it.
        setDeviceFragment();
        initRxManager();
        // This binds push only for a session that already exists; a later login reaches pushBind
        // through the login_success handler.
        if (TokenManager.getInstance().isLogin()) {
            pushBind();
        }
        //检测版本升级
        HetVersionUpdateManager.getInstance().checkVersionUpdate(this);

        initShare();
        if (!NetworkUtil.isNetworkAvailable(this)) {
            CommonToast.showToast(this, getString(R.string.network_error));
        }
        // Both are set on the shared loading manager, so they apply to refresh lists built from
        // then on.
        RefreshLoadingManager.getManager().setCusRefreshHeader(new MyRefreshPublicHeader());
        RefreshLoadingManager.getManager().setCusLoadingFooter(new MyRefreshPublicFooter());

        HetBindUiSdkManager.getInstance().addCusLoadingDialog(CHomePublicLoading.getProgressDlg());
    }

    private void initShare() {
        // The model carries the app name, a tagline and the download page address, and init hands
        // it to the share manager together with the listener.
        ShareWebpageModel model = new ShareWebpageModel(getString(R.string.app_name)
                , getString(R.string.you_life_manager)
                , getString(R.string.app_name)
                , "https://cms.example/manages/mobile/cHousehold/shoeBox/download.html"
                , "https://cms.example/manages/mobile/cHousehold/shoeBox/download.html", null);

        shareManager = new ShareManager(this);
        shareManager.init(new ShareManager.OnShareListener() {
            @Override
            public void onShareSuccess(CommonSharePlatform platform, String msg) {
                // Each callback moves to the UI thread before it closes the dialog and shows the
                // message, since views may only be touched there.
                runOnUiThread(() -> {
                    shareManager.hideShareDialog();
                    tips(msg);
                    if (platform != CommonSharePlatform.QQ_Friend && platform != CommonSharePlatform.QQ_Zone) {
                    } else {

                    }
                });
            }

            @Override
            public void onShareFailure(CommonSharePlatform platform, String msg) {
                runOnUiThread(() -> {
                    shareManager.hideShareDialog();
                    tips(msg);
                });
            }

            @Override
            public void onShareCancel(CommonSharePlatform platform, String msg) {
                runOnUiThread(() -> {
                    shareManager.hideShareDialog();
                    tips(msg);
                });
            }
        }, model);
    }

    private void initTitle() {
        mTitleView.setVisibility(View.GONE);
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        // Each checked id maps to one set...Fragment call. Any other id leaves the shown fragment
        // unchanged.
        RadioGroup group = (RadioGroup) mView.findViewById(R.id.rg_tab);
        group.setOnCheckedChangeListener((group1, checkedId) -> {
            switch (checkedId) {
                case R.id.rb_device:
                    group.check(R.id.rb_device);
                    setDeviceFragment();
                    break;
                case R.id.rb_find:
                    group.check(R.id.rb_find);
                    setFindFragment();
                    break;
                case R.id.rb_my:
                    group.check(R.id.rb_my);
                    setMyFragment();
                    break;
            }
        });
    }

    private void setDeviceFragment() {
        // Hiding is committed as its own transaction before the add or show, so afterwards only
        // the chosen fragment is visible. commitAllowingStateLoss lets a switch go through even
        // after state has been saved.
        hideFragments();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // For example, on the first tap on the find tab mFindFragment is null and it is added; on
        // a later tap it already exists and is only shown again.
        if (mDeviceFragment == null) {
            mDeviceFragment = DeviceFragment.newInstance();
            transaction.add(R.id.layout, mDeviceFragment);
        } else {
            transaction.show(mDeviceFragment);
        }
        transaction.commitAllowingStateLoss();
    }

    private void setFindFragment() {
        hideFragments();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (mFindFragment == null) {
            mFindFragment = FindFragment.newInstance();
            transaction.add(R.id.layout, mFindFragment);
        } else {
            transaction.show(mFindFragment);
        }
        transaction.commitAllowingStateLoss();
    }

    private void setMyFragment() {
        hideFragments();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (mMyFragment == null) {
            mMyFragment = MyFragment.newInstance();
            transaction.add(R.id.layout, mMyFragment);
        } else {
            transaction.show(mMyFragment);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Hides whichever fragments exist. A null one has never been added, so it is skipped.
     */
    private void hideFragments() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (mDeviceFragment != null) {
            transaction.hide(mDeviceFragment);
        }
        if (mFindFragment != null) {
            transaction.hide(mFindFragment);
        }
        if (mMyFragment != null) {
            transaction.hide(mMyFragment);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Super is not called, so no fragment state goes into the bundle. On a rebuild the fields
     * start null and the device tab is added anew, rather than beside restored copies.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Handlers are keyed by event name on the shared RxManage instance. Each one casts
     * mDeviceFragment to DeviceFragment, which holds because initData sets it first.
     */
    private void initRxManager() {
        RxManage rxManager = RxManage.getInstance();
        //登录成功后重新获取设备列表
        rxManager.register("login_success", (obj) -> {
            DeviceFragment deviceFragment = (DeviceFragment) mDeviceFragment;
            deviceFragment.getDeviceList();
            // The alias is bound again for the user who has just logged in.
            pushBind();
        });
        //登出成功后清空设备列表
        rxManager.register("logout_success", (obj) -> {
            DeviceFragment deviceFragment = (DeviceFragment) mDeviceFragment;
            deviceFragment.initDeviceUI(null);
        });
        //添加设备成功后通知设备列表重获设备列表
        rxManager.register("device_bind", (obj) -> {
            DeviceFragment deviceFragment = (DeviceFragment) mDeviceFragment;
            deviceFragment.getDeviceList();
        });
        //移除设备
        rxManager.register("unbind", (obj) -> {
            // The screen is brought back to the top, closing screens opened above it, and then the
            // list is reloaded.
            startMainActivity();
            DeviceFragment deviceFragment = (DeviceFragment) mDeviceFragment;
            deviceFragment.getDeviceList();
        });
        //账号在其他地方登录通知
        rxManager.register("loginout", (obj) -> {
            CommonToast.showToast(MainActivity.this, getString(R.string.other_login));
            // The account was taken by another session, so the local user model is dropped and the
            // device list is emptied.
            HetUserManager.getInstance().clearUserModel();
            startMainActivity();
            DeviceFragment deviceFragment = (DeviceFragment) mDeviceFragment;
            deviceFragment.initDeviceUI(null);
        });
        rxManager.register("device_not_exist", (obj) -> {
            startMainActivity();
            DeviceFragment deviceFragment = (DeviceFragment) mDeviceFragment;
            deviceFragment.getDeviceList();
        });

        RxManage.getInstance().register("device_update", (obj) -> {
            DeviceFragment deviceFragment = (DeviceFragment) mDeviceFragment;
            deviceFragment.getDeviceList();
        });
    }

    /**
     * CLEAR_TOP with SINGLE_TOP brings the running instance forward and finishes screens above it,
     * instead of stacking a new copy.
     */
    private void startMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    private void pushBind() {
        // Without a stored user model nothing is bound and no callback runs.
        HetUserInfoBean userModel = HetUserManager.getInstance().getUserModel();
        if (null != userModel) {
            JPushManager.newInstence(MainActivity.this).setAliasAndTags(userModel.getUserId(), new JPushManager.SetAliasAndTagsCallBack() {
                @Override
                public void setSuccess() {
                    String registrationId;
                    // A registration id cached under the push SDK's extra key takes precedence;
                    // otherwise it is read from JPushManager. A null or empty id is only logged.
                    if (null != ACache.get(MainActivity.this).getAsString(JPushInterface.EXTRA_REGISTRATION_ID)) {
                        registrationId = ACache.get(MainActivity.this).getAsString(JPushInterface.EXTRA_REGISTRATION_ID);
                    } else {
                        registrationId = JPushManager.getRegistrationId();
                    }
                    if (!StringUtils.isNull(registrationId)) {
                        // The server's reply is ignored, and a failure only prints its stack
                        // trace.
                        JPushApi
                                .getInstance()
                                .JPushBind(registrationId)
                                .subscribe((apiResult) -> {
                                }, (throwable) -> throwable.printStackTrace());
                    } else {
                        Logc.e("registrationId is null");
                    }
                }

                @Override
                public void setFailure() {

                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        long currentTime = System.currentTimeMillis();
        // With the last hint at 10000 ms, a press at 11500 ms gives 1500, which is not above 2000,
        // so the screen closes. A press at 12500 ms gives 2500, so the hint shows again and the
        // time becomes 12500.
        if ((currentTime - this.mPressedTime) > 2000L) {
            Toast.makeText(this, getString(R.string.press_again), Toast.LENGTH_SHORT).show();
            this.mPressedTime = currentTime;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The share dialog is closed each time the screen comes back to the front, for instance on
        // return from a share target.
        if (shareManager != null) {
            shareManager.hideShareDialog();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the share manager and clears the H5 cache. The process ends only when the screen
        // is finished; one destroyed to be made again, as on a turn, keeps it.
        super.onDestroy();
        // Only loginout is unsubscribed here.
        RxManage.getInstance().unregister("loginout");
        if (shareManager != null) {
            shareManager.onDestroy();
            shareManager = null;
        }
        // Clearing the H5 cache happens on every destroy, not only on finish.
        HetH5SdkManager.getInstance().clearCache(this);
        if (isFinishing())
            System.exit(0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed on while a share manager exists. After onDestroy it is null, so only
        // super handles them.
        if (shareManager != null) {
            shareManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}
