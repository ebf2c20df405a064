/*
 * A RelativeLayout that stacks three centred panels and shows one of them at a time. The panels
 * are a loading panel with a frame animation and text, an empty panel with an image and text, and
 * an error panel with an image, text and a reset label. The constructor reads text, images, size
 * and colours from XML attributes, and initView fills in resource defaults and builds all three
 * panels. The show methods switch which panel is visible, hide or show the view passed to
 * bindView, and start or stop the loading animation. buttonClick and emptyClick attach click
 * handlers that call a named method on a given object through reflection.
 */
package com.calsalio.ui.sdk.avloading;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calsalio.ui.sdk.R;
import com.calsalio.ui.sdk.avloading.util.DensityUtil;

import java.lang.reflect.Method;

public class EmptyView extends RelativeLayout {

    /**
     * This constructor builds the child panels. The Context-only constructor delegates here with
     * no attributes, so the defaults apply.
     */
    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each value read here may be missing; initView replaces missing or empty ones with
        // resource defaults.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EmptyView, 0, 0);
        mLoadingText = typedArray.getString(R.styleable.EmptyView_loadingText);
        mEmptyText = typedArray.getString(R.styleable.EmptyView_emptyText);
        mErrText = typedArray.getString(R.styleable.EmptyView_errText);
        mEmptyImg = typedArray.getDrawable(R.styleable.EmptyView_emptyImg);
        mErrImg = typedArray.getDrawable(R.styleable.EmptyView_errImg);
        // The dimension, 42 when the attribute is unset, goes through DensityUtil.px2sp because
        // TextView.setTextSize(float) reads its argument as sp.
        mTextSize = DensityUtil.px2sp(getContext(),typedArray.getDimension(R.styleable.EmptyView_textSize, 42));
        // 0 is a fully transparent colour, so the view has no visible background unless the
        // attribute is set.
        mBackgroundColor = typedArray.getColor(R.styleable.EmptyView_backgroundColor, 0x0000);
        mTextColor = typedArray.getColor(R.styleable.EmptyView_textColor, getResources().getColor(R.color.textcolor_99));
        // Recycled only after every attribute has been read, because the TypedArray can't be used
        // afterwards.
        typedArray.recycle();
        // Must run after the fields above are set, since it fills in defaults from them and builds
        // the children with them.
        initView();
    }

    public EmptyView(Context context) {
        this(context, null);
    }

    /**
     * 初始化View
     */
    private void initView() {
        if (mErrImg == null) {
            mErrImg = ContextCompat.getDrawable(getContext(), R.mipmap.common_icon_err_img);
        }
        if (mEmptyImg == null) {
            mEmptyImg = ContextCompat.getDrawable(getContext(), R.mipmap.common_icon_empty_img);
        }
        if (TextUtils.isEmpty(mLoadingText)) {
            mLoadingText = getContext().getString(R.string.cb_loading);
        }
        if (TextUtils.isEmpty(mErrText)) {
            mErrText = getContext().getString(R.string.cb_network_err);
        }
        if (TextUtils.isEmpty(mEmptyText)) {
            mEmptyText = getContext().getString(R.string.no_data);
        }
        setBackgroundColor(mBackgroundColor);
        /**创建加载的View*/
        mLoadingView = new LinearLayout(getContext());
        mLoadingView.setOrientation(LinearLayout.VERTICAL);
        mLoadingView.setGravity(Gravity.CENTER);
        ImageView imageView = new ImageView(getContext());
        // The cast below only works if this drawable resource is an AnimationDrawable.
        imageView.setImageResource(R.drawable.icon_loading_animation);
        // 下边距
        imageView.setPadding(0, 0, 0, DensityUtil.dip2px(getContext(), 14));
        imageView.setBackgroundResource(0);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        mLoadingView.addView(imageView);
        mAnimationDrawable = (AnimationDrawable) imageView.getDrawable();
        // Started at construction, so a new EmptyView shows the loading panel already animating
        // and isLoading returns true.
        mAnimationDrawable.start();
        loadingTextView = new TextView(getContext());
        loadingTextView.setText(mLoadingText);
        loadingTextView.setTextColor(mTextColor);
        loadingTextView.setTextSize(mTextSize);
        loadingTextView.setGravity(Gravity.CENTER);
        // The text fills the width of its wrap-content parent so that its centre gravity lines up
        // under the image.
        LinearLayout.LayoutParams textviewLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        textviewLp.gravity = Gravity.CENTER;
        textviewLp.topMargin = DensityUtil.dip2px(getContext(), 14);
        mLoadingView.addView(loadingTextView, textviewLp);
        LayoutParams loadingViewLp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        loadingViewLp.addRule(CENTER_IN_PARENT);
        addView(mLoadingView, loadingViewLp);

        /**创建中图片缺省模式的View*/
        mEmptyView = new LinearLayout(getContext());
        // INVISIBLE rather than GONE, so the hidden panels keep their space in layout.
        mEmptyView.setVisibility(INVISIBLE);
        mEmptyView.setOrientation(LinearLayout.VERTICAL);
        mEmptyView.setGravity(Gravity.CENTER);
        ImageView leftIconImg = new ImageView(getContext());
        leftIconImg.setImageDrawable(mEmptyImg);
        mEmptyView.addView(leftIconImg);
        emptytextTextView = new TextView(getContext());
        emptytextTextView.setText(mEmptyText);
        emptytextTextView.setTextColor(mTextColor);
        emptytextTextView.setGravity(Gravity.CENTER);
        emptytextTextView.setTextSize(mTextSize);
        mEmptyView.addView(emptytextTextView);
        // Read back after addView because the parent has by then attached
        // LinearLayout.LayoutParams, which the cast needs.
        LinearLayout.LayoutParams emptyLp = (LinearLayout.LayoutParams) emptytextTextView.getLayoutParams();
        emptyLp.setMargins(0, DensityUtil.dip2px(getContext(), 14), 0, DensityUtil.dip2px(getContext(), 14));
        emptytextTextView.setLayoutParams(emptyLp);
        LayoutParams emptyViewLp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        emptyViewLp.addRule(CENTER_IN_PARENT);
        addView(mEmptyView, emptyViewLp);

        /**创建网络异常的View*/
        mErrView = new LinearLayout(getContext());
        mErrView.setVisibility(INVISIBLE);
        mErrView.setGravity(Gravity.CENTER);
        mErrView.setOrientation(LinearLayout.VERTICAL);
        ImageView leftEmptyIcon = new ImageView(getContext());
        leftEmptyIcon.setImageDrawable(mErrImg);
        mErrView.addView(leftEmptyIcon);
        errTextView = new TextView(getContext());
        errTextView.setText(mErrText);
        errTextView.setTextColor(mTextColor);
        errTextView.setTextSize(mTextSize);
        errTextView.setVisibility(VISIBLE);
        errTextView.setGravity(Gravity.CENTER);
        mErrView.addView(errTextView);
        LinearLayout.LayoutParams errLp = (LinearLayout.LayoutParams) errTextView.getLayoutParams();
        errLp.setMargins(0, DensityUtil.dip2px(getContext(), 14), 0, DensityUtil.dip2px(getContext(), 14));
        errTextView.setLayoutParams(errLp);
        // The reset label has no listener of its own; the handler set by buttonClick is on the
        // whole error panel.
        TextView resetView = new TextView(getContext());
        resetView.setText(getContext().getString(R.string.cb_reset));
        resetView.setGravity(Gravity.CENTER);
        
        resetView.setTextColor(Color.parseColor("#ff8077"));
        // 48 is passed through px2sp in the same way as the attribute text size.
        resetView.setTextSize(DensityUtil.px2sp(getContext(),48));

        resetView.setBackgroundResource(R.drawable.empty_err_btn_selector);
        LayoutParams resetLp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Fixed size of 236 by 43 dp, which replaces the WRAP_CONTENT values above.
        resetLp.width = DensityUtil.dip2px(getContext(), 236);
        resetLp.height = DensityUtil.dip2px(getContext(), 43);
        mErrView.addView(resetView, resetLp);
        LayoutParams errViewLp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        errViewLp.addRule(CENTER_IN_PARENT);
        addView(mErrView, errViewLp);
    }

    /*===================================View属性（结束）===============================================*/
    /*===================================基本属性（开始）===============================================*/
    /**
     * 各种样式的View
     */
    private TextView loadingTextView;
    private TextView emptytextTextView;
    private TextView errTextView;
    private LinearLayout mEmptyView;
    private LinearLayout mErrView;
    private LinearLayout mLoadingView;

    /**
     * 需要更改状态的控件
     */
    private View mBindView;
    /**
     * Frame animation of the loading image; start, stop and isLoading all read it.
     */
    private AnimationDrawable mAnimationDrawable;

    /**
     * 各种状态下需要展示的文字
     */
    private String mLoadingText;
    private String mEmptyText;
    private String mErrText;

    /**
     * 各种状态下需要展示的图片
     */
    private Drawable mEmptyImg;
    private Drawable mErrImg;

    /**
     * 字体大小和颜色
     */
    private float mTextSize;
    private int mTextColor;

    /**
     * 背景颜色
     */
    private int mBackgroundColor;


    /**
     * Only passes through to the superclass.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

    }

    /*===================================基本属性（结束）===============================================*/
    /*===================================代码调用（开始）===============================================*/
    /**
     * 绑定View
     *
     * @param mBindView 绑定View
     */
    public void bindView(View mBindView) {
        // Only stores the reference; its visibility changes on the next show call, not now.
        this.mBindView = mBindView;
    }

    /**
     * 显示加载中的布局
     */
    public void showLoading() {
        // Restarts the frame animation if a previous show call stopped it.
        start();
        if (mBindView != null) mBindView.setVisibility(View.GONE);// 主view隐藏
        setVisibility(View.VISIBLE);// 本view显示
        mLoadingView.setVisibility(View.VISIBLE);// 只显示loadingview
        mEmptyView.setVisibility(View.INVISIBLE);
        mErrView.setVisibility(View.INVISIBLE);
    }

    public void setLoadingMsg(String msg) {
       // A null or empty message is ignored and the current text is kept.
       if (!TextUtils.isEmpty(msg)){
           loadingTextView.setText(msg);
       }
    }

    /**
     * 显示内容区域
     */
    public void showContent() {
        // Hides this whole view instead of switching panels; a later show call makes it visible
        // again.
        stop();
        setVisibility(View.GONE);
        if (mBindView != null) {
            mBindView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 显示空的布局
     */
    public void showEmpty() {
        // Stops the loading animation so that isLoading returns false while the empty panel is
        // shown.
        stop();
        if (mBindView != null) mBindView.setVisibility(View.GONE);
        setVisibility(VISIBLE);
        mEmptyView.setVisibility(VISIBLE);
        mErrView.setVisibility(View.INVISIBLE);
        mLoadingView.setVisibility(View.INVISIBLE);
    }


    public void setEmptyMsg(String msg) {
        if (!TextUtils.isEmpty(msg)){
            emptytextTextView.setText(msg);
        }
    }

    /**
     * 显示错误的布局
     */
    public void showErr() {
        stop();
        if (mBindView != null) mBindView.setVisibility(View.GONE);
        setVisibility(VISIBLE);
        mErrView.setVisibility(VISIBLE);
        mEmptyView.setVisibility(View.INVISIBLE);
        mLoadingView.setVisibility(View.INVISIBLE);
    }

    public void setErrMsg(String msg) {
        if (!TextUtils.isEmpty(msg)){
            // Also forces the text visible before the new message is set.
            errTextView.setVisibility(VISIBLE);
            errTextView.setText(msg);
        }
    }

    /*===================================代码调用（结束）===============================================*/
    /*===================================页面回调（开始）===============================================*/
    /**
     * 错误布局点击回调
     *
     * @param object     object实例
     * @param methodName 回调方法
     * @param params     参数（没有参数则可以不写）
     */
    public void buttonClick(final Object object, final String methodName, final Object... params) {
        // Replaces any earlier listener, so only the last buttonClick call takes effect; a tap
        // anywhere on the error panel fires it.
        mErrView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Class currentClass = object.getClass();
                // Every entry of params must be non-null, since its getClass() is called before
                // the try block.
                int paramsLength = params.length;
                Class[] paramsClass = new Class[paramsLength];
                for (int i = 0; i < paramsLength; i++) {
                    paramsClass[i] = params[i].getClass();
                }
                try {
                    // The lookup needs the exact runtime classes, so an Integer argument won't
                    // match an int parameter. getDeclaredMethod also only searches methods
                    // declared on the object's own class, not inherited ones.
                    Method method = currentClass.getDeclaredMethod(methodName, paramsClass);
                    // Lets a private method be called.
                    method.setAccessible(true);
                    method.invoke(object, params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Works like buttonClick, but the listener goes on the empty panel.
     */
    public void emptyClick(final Object object, final String methodName, final Object... params) {
        mEmptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Class currentClass = object.getClass();
                int paramsLength = params.length;
                Class[] paramsClass = new Class[paramsLength];
                for (int i = 0; i < paramsLength; i++) {
                    paramsClass[i] = params[i].getClass();
                }
                try {
                    Method method = currentClass.getDeclaredMethod(methodName, paramsClass);
                    method.setAccessible(true);
                    method.invoke(object, params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /*===================================页面回调（结束）===============================================*/
    /*===================================图片动画（开始）===============================================*/

    private void start() {
        // The null and isRunning checks make repeated calls harmless.
        if (mAnimationDrawable != null) {
            if (!mAnimationDrawable.isRunning()) {
                mAnimationDrawable.start();
            }
        }
    }

    private void stop() {
        if (mAnimationDrawable != null) {
            if (mAnimationDrawable.isRunning()) {
                mAnimationDrawable.stop();
            }
        }
    }

    public boolean isLoading() {
        // True from construction or showLoading until showContent, showEmpty or showErr stops the
        // animation.
        return mAnimationDrawable!=null && mAnimationDrawable.isRunning();
    }
    /*===================================图片动画（结束）===============================================*/
}
