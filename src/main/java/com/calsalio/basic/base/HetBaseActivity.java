/*
 * Common base activity that applies the stored theme, records itself in ActivityManager and
 * listens on RxBus. The loginout subscription lasts from create to destroy, while the
 * version_dialog subscription is made in each onStart and dropped in onStop. Incoming
 * version_dialog events are shown as prompt dialogs. It also offers a permission dialog that leads
 * to the app's settings page, typed view lookup, navigation shortcuts through AppTools and toasts
 * that can be posted from any thread.
 */
package com.calsalio.basic.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.IdRes;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.calsalio.basic.R;
import com.calsalio.basic.dlg.HetCommPrompDialog;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.HetPromptDialogEvent;
import com.calsalio.basic.utils.ActivityManager;
import com.calsalio.basic.utils.AppTools;
import com.calsalio.basic.utils.HetThemeManager;
import com.calsalio.log.Logc;

import rx.Observable;
import rx.functions.Action1;

public abstract class HetBaseActivity extends AppCompatActivity {
    public Context    mContext;
    Observable        updateSubcribes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;

        // The theme is applied before any subclass sets its content view, so the views inflated
        // later pick it up.
        if(HetThemeManager.getInstance().hasTheme())
        {
            setTheme(HetThemeManager.getInstance().getTheme());
        }

        ActivityManager.getInstance().addActivity(this);

        // Only String payloads reach onLoginoutListener; the ApiResult overload is not called from
        // this subscription. Registration is keyed by getClass() so onDestroy can clear it.
        RxBus.getInstance().register("loginout", new Action1<Object>() {
            @Override
            public void call(Object o) {
                if (o instanceof String)
                    onLoginoutListener((String) o);
            }
        }, getClass());

    }

    @Override
    protected void onStart() {
        super.onStart();
        //注册事件
        updateSubcribes= RxBus.getInstance().register("version_dialog",
                new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        // Payloads are cast without a check, so a non-event object sent on this
                        // key throws ClassCastException.
                        showPrompDialog((HetPromptDialogEvent) o);
                    }
                },
                getClass());


    }

    @Override
    protected void onStop() {
        super.onStop();
        RxBus.getInstance().unregister("version_dialog",updateSubcribes);

    }

    @Override
    protected void onDestroy() {

        // RxBus subscriptions and the ActivityManager entry are released before super.onDestroy.
        RxBus.getInstance().clear(getClass());
        ActivityManager.getInstance().finishActivity(this);
        super.onDestroy();

    }
protected void onLoginoutListener(String msg)
{

    Logc.e("uuuu*******"+getClass().getName()+"************" +msg,false);


}
    protected void onLoginoutListener(ApiResult apiResult)
    {
        if(apiResult!=null)Logc.e("uuuu*******"+getClass().getName()+"************" +apiResult.toString());

    }

    private void showPrompDialog(HetPromptDialogEvent event) {
        HetCommPrompDialog.Builder builder = new HetCommPrompDialog.Builder(mContext);
        builder.setTitle(event.getTitle());
        builder.setMessage(event.getMsg());
        builder.setPositiveButton(event.getPositiveInfo(),
                event.getOnPositiveListener());
        // The negative button always uses the cancel string; when the event supplies no cancel
        // listener, the button just dismisses the dialog.
        builder.setNegativeButton(mContext.getResources().getString(R.string.common_basic_cancel),event.getOnCancelListener()==null? new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }:event.getOnCancelListener());

        HetCommPrompDialog  mHetPromptDialog = builder.create();
        mHetPromptDialog.setCancelable(event.isCancelable());
        mHetPromptDialog.show();
    }
    //获取判断权限dialog
    public void showMissingPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.common_basic_help);
        builder.setMessage(R.string.common_basic_string_help_text);

        // 拒绝, 关闭对话框
        builder.setNegativeButton(R.string.common_basic_quit,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.setPositiveButton(R.string.common_basic_settings,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        startAppSettings();
                    }
                });

        // The dialog can't be cancelled, so the user must pick quit or settings.
        builder.setCancelable(false);
        builder.show();
    }

    // 启动应用的设置
    public void startAppSettings() {
        Intent intent = new Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // ACTION_APPLICATION_DETAILS_SETTINGS needs a package: URI naming the app whose details
        // page opens.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    protected <VT extends View> VT findView(@IdRes int resId) {
        // Unchecked cast: a wrong VT fails with ClassCastException where the result is assigned,
        // not here.
        return (VT) findViewById(resId);
    }

    protected <VT extends View> VT findView(View parent, @IdRes int resId) {
        return (VT) parent.findViewById(resId);
    }

    public void jumpToTarget(Class<?> target) {
        jumpToTarget(target, false);
    }
    public void jumpToTarget(Class<?> target, boolean isFinish) {
        AppTools.startForwardActivity(this, target, isFinish);
    }

    /**
     * This overload never finishes the current activity.
     */
    public void jumpToTarget(Class<?> target, Bundle mData) {
        AppTools.startForwardActivity(this, target, mData, false);
    }

    public void jumpToForResultTarget(Class<?> target, Bundle mData, int requestCode) {
        AppTools.startForResultActivity(this, target, requestCode, mData, false);
    }

    public void tips(final String s)
    {
        // Posted to the UI thread so background callbacks can show a toast.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast  toast = Toast.makeText(HetBaseActivity.this, s, Toast.LENGTH_SHORT);
                toast.setText(s);
                toast.show();
            }
        });

    }
}
