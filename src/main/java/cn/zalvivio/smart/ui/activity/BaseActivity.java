/*
 * Generic base screen that places each subclass view inside a shared layout with a title bar,
 * binds views, wires an optional presenter and model, and offers loading and confirmation dialogs.
 * onCreate runs in a fixed order: inflate the base layout, insert the view from initView, set the
 * content, bind views with ButterKnife, request permissions, create the presenter and model, find
 * the title bar and style the status bar, then call initData and initEvent. Subclasses can
 * therefore use mTitleView and mBaseContent inside initData. The presenter gets start and destroy
 * calls, and resume and pause are reported to Umeng analytics.
 */
package cn.zalvivio.smart.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import cn.zalvivio.smart.R;
import cn.zalvivio.smart.manager.BuildManager;
import cn.zalvivio.smart.ui.widget.TitleView;
import cn.zalvivio.smart.ui.widget.refreshview.CHomeLoading;
import cn.zalvivio.smart.ui.widget.refreshview.ControlLoading;

import com.calsalio.basic.base.BaseModel;
import com.calsalio.basic.base.BasePresenter;
import com.calsalio.basic.base.HetBaseActivity;
import com.calsalio.basic.base.util.TUtil;
import com.calsalio.basic.utils.permissions.RxPermissions;
import com.calsalio.ui.sdk.BaseAbstractDialog;
import com.calsalio.ui.sdk.CommonDialog;
import com.umeng.analytics.MobclickAgent;

import rx.functions.Action1;

public abstract class BaseActivity<T extends BasePresenter, E extends BaseModel> extends HetBaseActivity implements View.OnClickListener {

    /**
     * One shared confirmation dialog, created on first use by the four-argument showDialog and
     * cleared by dismissDialog.
     */
    public CommonDialog mCommonDialog;
    private T mPresenter;        // control 層
    private E mModel;          // data 層
    protected Bundle savedInstanceState;
    protected View mView;       // view 层
    protected TitleView mTitleView;
    protected FrameLayout mBaseContent;

    private CHomeLoading mCHomeDialog; //首页加载框

    private ControlLoading mControlDialog; //控制页加载框

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.savedInstanceState = savedInstanceState;

        //统一基类处理
        LayoutInflater inflater = LayoutInflater.from(this);
        View baseView = inflater.inflate(R.layout.activity_base,null);

        //初始化
        mView = initView(inflater);
        // A subclass must supply a view; a null result stops creation with an exception.
        if (mView == null) {
            throw new IllegalArgumentException("Activity should implement initView method and cannot return null");
        }
        mBaseContent = (FrameLayout) baseView.findViewById(R.id.base_content_view);
        mBaseContent.addView(mView);//添加view到baseview
        // Content is set before ButterKnife binding so views from both the base layout and the
        // subclass view can be found.
        setContentView(baseView);
        //进行注解绑定
        ButterKnife.bind(this);
        //申请权限
        RxPermissions.getInstance(this).request(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Action1<Boolean>() {
            // The permission result is ignored here, so a grant or a denial does not change this
            // screen; errors are only printed.
            @Override
            public void call(Boolean granted) {

            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });

        //presenter 和 model 层初始化
        mPresenter = (T) TUtil.getT(this, 0);
        // TUtil is asked for index 0 for the presenter and index 1 for the model; either may come
        // back null.
        mModel = (E) TUtil.getTM(this, 1);
        initPresenter();

        //初始化公共的title部分
        mTitleView = (TitleView) baseView.findViewById(R.id.title);

        // Runs after mTitleView is found because the title bar is passed in with the base view.
        BuildManager.setStatusTrans(this, 1, mTitleView, baseView);


        // Both hooks run last, after the layout, title bar and presenter are ready.
        initData();
        initEvent();
    }

    /**
     * Nothing is wired without a presenter, and the model is passed only when both exist.
     */
    private void initPresenter() {
        if (mPresenter != null) {
            mPresenter.setActivity(this);
            if (mModel != null) {
                mPresenter.setVM(this, mModel);
            }
        }
    }

    /**
     * Lazily builds one home loading dialog that back or an outside tap can cancel; it is not
     * shown while the activity is finishing.
     */
    public void showDialog() {
        if (mCHomeDialog == null) {
            mCHomeDialog = new CHomeLoading(this);
            mCHomeDialog.setCanceledOnTouchOutside(true);
            mCHomeDialog.setCancelable(true);
        }
        if (!isFinishing()) {
            mCHomeDialog.show();
        }
    }

    /**
     * The message is ignored and the plain loading dialog is shown.
     */
    public void showDialog(String msg) {
        showDialog();
    }

    public void hideDialog() {
        if (mCHomeDialog != null) {
            // The reference is dropped after dismissal, so the next showDialog builds a fresh
            // dialog.
            mCHomeDialog.dismiss();
            mCHomeDialog = null;
        }
    }

    /**
     * Reuses the same dialog and resets its type, texts, centred message and callback on each
     * call, so a later call replaces earlier contents.
     */
    public void showDialog(String title, String message, String conmitStr, BaseAbstractDialog.CommonDialogCallBack callBack) {
        if (mCommonDialog == null) {
            mCommonDialog = new CommonDialog(mContext);
        }
        mCommonDialog.setDialogType(CommonDialog.DialogType.TitleWithMes);
        mCommonDialog.setConfirmText(conmitStr);
        mCommonDialog.setTitle(title);
        mCommonDialog.setMessage(message);
        mCommonDialog.setMessageGravity(Gravity.CENTER_HORIZONTAL);
        mCommonDialog.setCommonDialogCallBack(callBack);
        mCommonDialog.show();
    }

    public void dismissDialog() {
        // While finishing, nothing is dismissed and the reference is kept.
        if (mCommonDialog != null && !isFinishing()) {
            mCommonDialog.dismiss();
            mCommonDialog = null;
        }
    }

    public void showControlDialog() {
        if (mControlDialog == null) {
            mControlDialog = new ControlLoading(this);
            mControlDialog.setCanceledOnTouchOutside(true);
            mControlDialog.setCancelable(true);
        }
        if (!isFinishing()) {
            mControlDialog.show();
        }
    }

    /**
     * Reports success only when the control dialog is showing.
     */
    public void succControlDialog() {
        if (mControlDialog != null && mControlDialog.isShowing()) {
            mControlDialog.success();
        }
    }

    /**
     * Ends the control dialog through its failure path, not a plain dismiss, and keeps the
     * instance for reuse.
     */
    public void hideControlDialog() {
        if (mControlDialog != null && mControlDialog.isShowing()) {
            mControlDialog.fail();
        }
    }

    protected void initData() {

    }

    protected void initEvent() {

    }

    /**
     * 初始化view
     */
    protected abstract View initView(LayoutInflater inflater);

    public void toActivity(Class<?> mActivity) {
        Intent intent = new Intent(this, mActivity);
        // CLEAR_TOP closes any activities above an existing instance of the target in the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onStart() {
        super.onStart();
        TUtil.setActivity(this,1);
        if (mPresenter != null) {
            mPresenter.onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is told after the base class has been torn down.
        if (mPresenter != null) {
            mPresenter.onDestroy();
        }
    }
}
