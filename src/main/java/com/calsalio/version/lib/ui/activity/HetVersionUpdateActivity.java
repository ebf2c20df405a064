/*
 * Shows release details for the AppVersionBean passed under "AppVersionBean" and drives one button
 * through download and install states. Two flags hold the state. updateable lets a tap start
 * HetUpdateService, and installable lets it install the APK whose URI is stored under "apkUri".
 * freshUI sets the starting state from shared preferences. Events on "het_event_update_download"
 * then move it: DOWNLOADING shows a percentage and blocks both actions, DOWNLOAD_SUCCESS switches
 * to install, and DOWNLOAD_FAIL re-enables update and offers a restart dialog.
 */
package com.calsalio.version.lib.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calsalio.basic.utils.ScreenUtils;
import com.calsalio.basic.utils.SharePreferencesUtil;
import com.calsalio.ui.sdk.BaseAbstractDialog;
import com.calsalio.ui.sdk.CommonTopBar;
import com.calsalio.version.lib.R;
import com.calsalio.version.lib.bean.AppVersionBean;
import com.calsalio.version.lib.event.HetApkUpdateEvent;
import com.calsalio.version.lib.ui.service.HetUpdateService;
import com.calsalio.version.lib.utils.CommonApkUpdateUtil;

import rx.functions.Action1;

public class HetVersionUpdateActivity extends HetVersionBaseActivity implements View.OnClickListener {

    private Button mUpdateVersionBtn;
    private Intent updateService;
    private TextView updateAppTitle, releaseNote;
    private AppVersionBean mAppVersionBean;
    /**
     * Every assignment in this class leaves at most one of updateable and installable true, so a
     * tap either installs or starts a download, never both.
     */
    private boolean updateable = false;
    private boolean installable = false;

    @Override
    public int getLayoutId() {
        return R.layout.het_version_activity_version_update;
    }

    @Override
    public void initView() {
        CommonTopBar commonTopBar = (CommonTopBar) findViewById(R.id.common_top_bar);
        commonTopBar.setTitle(R.string.common_version_item_version_update);
        commonTopBar.setUpNavigateMode();
        ScreenUtils.initStatusBarColorTransparent(this);
        updateAppTitle = (TextView) findViewById(R.id.tv_app_title);
        releaseNote = (TextView) findViewById(R.id.tv_app_info_1);
        mUpdateVersionBtn = (Button) findViewById(R.id.btn_update);
        mUpdateVersionBtn.setOnClickListener(this);
        updateService = new Intent(mContext, HetUpdateService.class);
        // Expects an extras bundle; if the bean in it is null, freshUI is skipped and both flags
        // stay false, so the button does nothing.
        mAppVersionBean = (AppVersionBean) getIntent().getExtras().getSerializable("AppVersionBean");
        if (mAppVersionBean != null) {
            freshUI(mAppVersionBean);
        }
        // The listener is registered on the base class's mRxManage, and each event object is cast
        // to HetApkUpdateEvent without a type check.
        mRxManage.on("het_event_update_download", new Action1<Object>() {
            @Override
            public void call(Object o) {
                HetApkUpdateEvent event = (HetApkUpdateEvent) o;
                long progress = event.progress;
                long max = event.total;
                HetApkUpdateEvent.ApkUpdateEventType eventType = event.eventType;
                if (eventType == HetApkUpdateEvent.ApkUpdateEventType.DOWNLOAD_FAIL) {
                    installable = false;
                    updateable = true;
                    showDialog(getString(R.string.common_version_download_fail), getString(R.string.common_version_dialog_redownload), getString(R.string.common_version_dialog_restart_download),
                            new BaseAbstractDialog.CommonDialogCallBack() {
                                @Override
                                public void onCancelClick() {
                                    dismissDialog();
                                }

                                @Override
                                public void onConfirmClick(String... args) {
                                    // The fail handler set updateable to true just before showing
                                    // this dialog, so confirming starts the download again; the
                                    // dialog itself is not dismissed here.
                                    update();
                                }
                            });
                }
                if (eventType == HetApkUpdateEvent.ApkUpdateEventType.DOWNLOAD_SUCCESS) {
                    mUpdateVersionBtn.setText(getResources().getString(R.string.common_version_prompt_click_install));
                    installable = true;
                    updateable = false;

                }
                if (eventType == HetApkUpdateEvent.ApkUpdateEventType.DOWNLOADING) {
                    // The percentage uses long arithmetic and is then truncated; for example,
                    // progress 512 of max 2048 gives 512*100/2048 = 25, shown as 25%.
                    mUpdateVersionBtn.setText(getResources().getString(R.string.common_version_download_progress) + ":" + (int) (progress * 100 / max) + "%");
                    installable = false;
                    updateable = false;
                }
            }
        });
    }

    private void freshUI(Object object) {
        AppVersionBean s = (AppVersionBean) object;
        updateAppTitle.setText(s.getAppName() + " " + s.getExternalVersion());
        releaseNote.setText(s.getReleaseNote());
        // The stored int "appVersion" is compared with the bean's main version, parsed by
        // Integer.valueOf; when they are equal the screen opens in install state instead of update
        // state.
        if (SharePreferencesUtil.getInt(mContext, "appVersion") == Integer.valueOf(s.getMainVersion())) {
            installable = true;
            updateable = false;
            mUpdateVersionBtn.setText(getString(R.string.common_version_prompt_click_install));
        } else {
            mUpdateVersionBtn.setText(getString(R.string.common_version_prompt_click_update));
            installable = false;
            updateable = true;
        }
        //判断是否在更新
        if (SharePreferencesUtil.getBoolean(mContext, "updating")) {
            updateable = false;
        }
    }

    /**
     * updateable is cleared before the service starts, so repeated taps start it once until a
     * DOWNLOAD_FAIL event re-enables it; the bean and the "AppVersion" save path ride as extras on
     * the intent built in initView.
     */
    private void update() {
        if (!updateable) {
            return;
        }
        updateable = false;
        updateService.putExtra("appVersion", mAppVersionBean);
        updateService.putExtra("savePath", "AppVersion");
        mContext.startService(updateService);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_update) {
            if (installable) {
                // The APK URI is read from the "apkUri" preference at tap time, not stored when
                // the download succeeds.
                CommonApkUpdateUtil.startInstall(this, SharePreferencesUtil.getString(mContext, "apkUri"));
            }
            if (updateable) {
                update();
            }
        }

    }
}
