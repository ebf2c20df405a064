/*
 * Checks the server for a newer build and reports the result. checkLatestVersionInfo reads the
 * installed versionCode, subscribes to AppVersionModel's lookup for this package name and compares
 * the reply's mainVersion as an integer. checkVersionUpdate wraps that with a listener that turns
 * a newer version into a prompt event on RxBus and only logs the other outcomes. The singleton
 * holds no state besides itself.
 */
package com.calsalio.version.lib.manager;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.calsalio.basic.base.RxBus;
import com.calsalio.basic.model.HetPromptDialogEvent;
import com.calsalio.log.Logc;
import com.calsalio.version.lib.R;
import com.calsalio.version.lib.bean.AppVersionBean;
import com.calsalio.version.lib.ui.AppVersionModel;
import com.calsalio.version.lib.ui.activity.HetVersionUpdateActivity;

public class HetVersionUpdateManager {

    /**
     * volatile makes the double-checked lock in getInstance publish a fully built instance.
     */
    private static volatile HetVersionUpdateManager mInstance;

    public static HetVersionUpdateManager getInstance() {
        if (mInstance == null) {
            synchronized (HetVersionUpdateManager.class) {
                if (mInstance == null) {
                    mInstance = new HetVersionUpdateManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * At start: when the server has a newer version, every started screen shows the
     * "version_dialog" prompt, whose confirm opens the update screen.
     */
    public void checkVersionUpdate(final Activity activity) {
        checkLatestVersionInfo(activity, new OnAppVersionListenr() {
            @Override
            public void hasNewVersion(AppVersionBean appVersionBean) {
                HetPromptDialogEvent event = new HetPromptDialogEvent();
                // The title joins the new-version text with externalVersion; mainVersion is used
                // only for the comparison.
                event.setTitle(activity.getString(R.string.common_version_new_version) + " " + appVersionBean.getExternalVersion());
                event.setMsg(appVersionBean.getReleaseNote());
                event.setPositiveInfo(activity.getString(R.string.common_version_prompt_click_update));
                // The lambda captures the activity, so confirming starts the update screen from
                // the same activity that began the check, with the bean passed as a Serializable
                // extra.
                event.setOnPositiveListener((dialog, which) -> {
                    dialog.dismiss();
                    Intent intent = new Intent(activity, HetVersionUpdateActivity.class);
                    intent.putExtra("AppVersionBean", appVersionBean);
                    activity.startActivity(intent);
                });
                event.setCancelable(true);
                RxBus.getInstance().post("version_dialog", event);
            }

            @Override
            public void checkAppVersionFailure(int code, String errstr) {
                // Every outcome other than a newer version only reaches this log, including
                // "already latest" and request errors.
                Logc.i("version check: " + code + " " + errstr);
            }
        });
    }

    /**
     * Calls back exactly once: hasNewVersion when the server's mainVersion is greater than the
     * installed versionCode, else checkAppVersionFailure (already the latest included).
     */
    public void checkLatestVersionInfo(final Activity activity, final OnAppVersionListenr listener) {
        // The installed versionCode is read once, before subscribing.
        final int installed = installedVersion(activity);
        // An error from the observable is reported through checkAppVersionFailure with code -1 and
        // the exception's message.
        new AppVersionModel().getAppLatestVersionInfo(activity.getPackageName())
                .subscribe(result -> {
                    AppVersionBean bean = result.getData();
                    // A non-zero code or missing data counts as a failure, whatever the version
                    // says.
                    if (result.getCode() != 0 || bean == null) {
                        listener.checkAppVersionFailure(result.getCode(), result.getMsg());
                    } else if (isNewer(bean.getMainVersion(), installed)) {
                        listener.hasNewVersion(bean);
                    } else {
                        // The code passed here is always 0, since non-zero codes took the first
                        // branch; it comes with a message saying the app is current.
                        listener.checkAppVersionFailure(result.getCode(), activity.getString(R.string.common_version_already_latest));
                    }
                }, e -> listener.checkAppVersionFailure(-1, e.getMessage()));
    }

    private static boolean isNewer(String mainVersion, int installed) {
        try {
            // For example, mainVersion " 25 " parses to 25 and is newer than an installed 24; a
            // null or non-numeric value lands in the catch and counts as not newer.
            return Integer.parseInt(mainVersion.trim()) > installed;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static int installedVersion(Activity activity) {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package gives 0, so any positive mainVersion then counts as newer.
            return 0;
        }
    }

    public interface OnAppVersionListenr {
        void hasNewVersion(AppVersionBean appVersionBean);

        void checkAppVersionFailure(int code, String errstr);
    }
}
