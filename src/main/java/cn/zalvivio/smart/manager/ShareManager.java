/*
 * Drives third-party webpage sharing through the calsalio share library. init stores the caller's
 * listener, then builds the share delegate, a listener that turns the dialog's platform choice
 * into a CommonShareWebpage, the share dialog and a proxy. showShareDialog presents the panel, and
 * results from the library reach OnShareListener on the UI thread. init must run before
 * showShareDialog, since the dialog needs the listener and delegate it creates; the host activity
 * forwards onActivityResult and calls onDestroy.
 */
package cn.zalvivio.smart.manager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;

import cn.zalvivio.smart.R;
import cn.zalvivio.smart.model.ShareWebpageModel;

import com.calsalio.basic.utils.DensityUtils;
import com.calsalio.share.dialog.CommonShareDialog;
import com.calsalio.share.listener.ICommonShareListener;
import com.calsalio.share.manager.CommonShareOperate;
import com.calsalio.share.manager.CommonSharePlatform;
import com.calsalio.share.manager.HetThirdDelegate;
import com.calsalio.share.model.CommonShareWebpage;
import com.calsalio.share.utils.CommonShareProxy;
import com.calsalio.share.widget.ViewFlow;

import java.lang.reflect.Field;

/**
 * @desc 第三方分享管理
 */
public class ShareManager {

    /**
     * Caller-facing result callbacks, each invoked through the activity's runOnUiThread.
     */
    public interface OnShareListener {
        void onShareSuccess(CommonSharePlatform platform, String result);

        void onShareFailure(CommonSharePlatform platform, String result);

        void onShareCancel(CommonSharePlatform platform, String result);
    }

    private CommonShareDialog mShareDialog;
    private CommonShareProxy mShareProxy;
    HetThirdDelegate mShareManager;
    Activity mContext;
    private ICommonShareListener mICommonShareListener;
    OnShareListener mOnShareListener;

    public ShareManager(Activity activity) {
        mContext = activity;
    }

    /**
     * Leaves mContext null, while everything from init onward uses mContext as the activity.
     */
    public ShareManager() {

    }

    public CommonShareProxy getShareProxy() {
        return mShareProxy;
    }

    //需要在调用界面onactivityresult 调用
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Before init the proxy is null and the result is ignored.
        if (mShareProxy != null) {
            mShareProxy.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void init(OnShareListener onShareListener, ShareWebpageModel shareWebpageModel) {
        // The listener is stored before the share objects are built, so results from them can
        // reach it.
        mOnShareListener = onShareListener;
        initShareParams(shareWebpageModel);
    }

    private void initShareParams(ShareWebpageModel model) {
        mShareManager = HetThirdDelegate.getInstance();
        // Each init installs a new CommonShareOperate bound to this activity on the delegate.
        mShareManager.setShareOperate(new CommonShareOperate(mContext));
        mICommonShareListener = new ICommonShareListener() {
            /**
             * 开始分享 这里完成第三方分享的工作
             * @param commonSharePlatform
             */
            @Override
            public void onStartShare(CommonSharePlatform commonSharePlatform) {
                // The panel closes before sharing starts. hideShareDialog also nulls the field, so
                // the next showShareDialog builds a fresh dialog.
                hideShareDialog();
                CommonShareWebpage commonShareWebpage = new CommonShareWebpage(commonSharePlatform);
                // This same listener instance receives the result callbacks below.
                commonShareWebpage.setUiListener(this);
                // model is the reference passed to init, so its getters are read at share time,
                // not at init.
                commonShareWebpage.setTitle(model.getTitle());
                commonShareWebpage.setDescription(model.getDescription());
                commonShareWebpage.setAppName(model.getAppName());
                commonShareWebpage.setTargetUrl(model.getTargetUrl());
                commonShareWebpage.setWebpageUrl(model.getWebpageUrl());
                // With no image URL, the app icon is decoded into a bitmap, so the share carries
                // an image source in both branches.
                if (model.getImgUrl() == null) {
                    commonShareWebpage.setBm(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.app_icon));
                } else {
                    commonShareWebpage.setImgUrl(model.getImgUrl());
                }
                commonShareWebpage.setSharePlatform(commonSharePlatform);
                //调用分享
                mShareManager.shareWebpage(commonShareWebpage);
            }

            /**
             * 分享成功
             *
             * @param commonSharePlatform
             * @param response
             */
            @Override
            public void onShareSuccess(CommonSharePlatform commonSharePlatform, String response) {
                // Posting with runOnUiThread makes the caller's listener run on the UI thread
                // whichever thread reports the result; mOnShareListener is read when the post
                // runs.
                mContext.runOnUiThread(() -> {
                    if (mOnShareListener != null) {
                        mOnShareListener.onShareSuccess(commonSharePlatform, response);
                    }
                });
            }

            /**
             * 分享失败
             *
             * @param commonSharePlatform
             * @param response
             */
            @Override
            public void onShareFialure(CommonSharePlatform commonSharePlatform, String response) {
                mContext.runOnUiThread(() -> {
                    if (mOnShareListener != null) {
                        mOnShareListener.onShareFailure(commonSharePlatform, response);
                    }
                });
            }

            /**
             * 取消分享
             *
             * @param commonSharePlatform
             * @param response
             */
            @Override
            public void onShareCancel(CommonSharePlatform commonSharePlatform, String response) {
                mContext.runOnUiThread(() -> {
                    if (mOnShareListener != null) {
                        mOnShareListener.onShareCancel(commonSharePlatform, response);
                    }
                });
            }
        };

        //传入上面的分享接口
        mShareDialog = new CommonShareDialog(mContext, mICommonShareListener);
        mShareProxy = new CommonShareProxy(mContext);
        // Must follow the dialog's creation because it reflects into that instance.
        handlerShareViewPagerHeight();
    }

    /**
     * 显示分享面板
     */
    public void showShareDialog() {
        // A new dialog wired to the shared delegate is built only when none exists; hideShareDialog
        // sets the field to null after dismissing.
        if (mShareDialog == null) {
            // Rebuilt dialogs get the same listener and the same height adjustment as the one made
            // in init.
            mShareDialog = new CommonShareDialog(mContext, mICommonShareListener);
            handlerShareViewPagerHeight();
        }
        // The delegate is reattached on every show, which covers a dialog rebuilt after
        // hideShareDialog.
        mShareDialog.setShareManager(mShareManager);
        // The isShowing guard avoids a second show on a panel that is already visible.
        if (!mShareDialog.isShowing()) {
            mShareDialog.show();
        }
    }

    /**
     * 隐藏分享界面
     */
    public void hideShareDialog() {
        if (mShareDialog != null && mShareDialog.isShowing()) {
            mShareDialog.dismiss();
            // Nulling makes showShareDialog rebuild the dialog next time; a dialog that was not
            // showing is kept.
            mShareDialog = null;
        }
    }

    private final String FIELD_NAME = "shareViewPager";

    /**
     * Reaches the dialog's private shareViewPager field by reflection and sets its height to
     * 152dp. getDeclaredField searches only the runtime class, not superclasses. If the field is
     * absent or inaccessible, the stack trace is printed and the default height stays.
     */
    private void handlerShareViewPagerHeight() {
        Class<? extends CommonShareDialog> aClass = mShareDialog.getClass();
        Field fileld = null;
        try {
            fileld = aClass.getDeclaredField(FIELD_NAME);

            if (fileld != null) {
                fileld.setAccessible(true);
                ViewFlow flow = (ViewFlow) fileld.get(mShareDialog);
                ViewGroup.LayoutParams layoutParams = flow.getLayoutParams();
                // Converts dp to pixels by screen density; for example, at density 2.0, 152dp is
                // about 304px.
                layoutParams.height = DensityUtils.dp2px(mContext, 152);
                flow.setLayoutParams(layoutParams);
                // Writes back the same object that was just changed, so the field keeps its
                // reference.
                fileld.set(mShareDialog, flow);
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public void onDestroy() {
        // Cleanup runs only when init has set the delegate. Resources are released and the dialog
        // hidden before the references are cleared, since hideShareDialog needs mShareDialog.
        if (mShareManager != null) {
            mShareManager.releaseResource();
            hideShareDialog();
            mContext = null;
            mICommonShareListener = null;
            mOnShareListener = null;
            mShareDialog = null;
            mShareManager = null;
            mShareProxy = null;
        }
    }
}
