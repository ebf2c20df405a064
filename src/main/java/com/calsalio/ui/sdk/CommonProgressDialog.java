/*
 * A progress dialog that cannot be cancelled, with a frame animation and a tip text. The animation
 * drawable comes from the layout's image view, starts on every show and stops on dismiss. The
 * tip-text overloads fall back to a default loading string when the message is empty.
 */
package com.calsalio.ui.sdk;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class CommonProgressDialog extends BaseDialog {

    private Context mContext;
    private View mContentView;
    private TextView mTipTv;

    private ImageView mLoadingAnimation;
    private AnimationDrawable mAnimationDrawable;

    public CommonProgressDialog(Context context) {
        this(context, R.style.HetUi_DialogFadeIn);
    }

    public CommonProgressDialog(Context context, int theme) {
        super(context, theme);
        init(context);
    }

    private void init(Context context) {
        this.mContext = context;
        View view = LayoutInflater.from(mContext).inflate(R.layout
                .commonprogress_loading_view, null);
        mContentView = view.findViewById(R.id.contentView);
        mLoadingAnimation = (ImageView) view.findViewById(R.id.loading_animation);

        mAnimationDrawable = (AnimationDrawable) mLoadingAnimation.getDrawable();

        mTipTv = (TextView) view.findViewById(R.id.process_loading_view_text);
        setContentView(view);
        setCancelable(false);
    }

    @Override
    public void show() {
        startAnimation();
        super.show();
    }

    /**
     * Text set here stays for later plain show() calls.
     */
    public void show(String tipMsg) {
        mTipTv.setText(TextUtils.isEmpty(tipMsg) ? mContext.getResources().getString(R.string
                .cb_loading) : tipMsg);
        show();
    }

    public void show(String tipMsg, int imgID) {
        mTipTv.setText(TextUtils.isEmpty(tipMsg) ? mContext.getResources().getString(R.string
                .cb_loading) : tipMsg);
        //animation_list
        mLoadingAnimation.setImageResource(imgID);
        // The new image becomes the animation source; if its drawable is not an AnimationDrawable
        // the cast throws, the error is printed and mAnimationDrawable keeps its earlier value.
        try {
            mAnimationDrawable = (AnimationDrawable) mLoadingAnimation.getDrawable();
        } catch (Exception e) {
            e.printStackTrace();
        }
        show();
    }

    @Override
    public void dismiss() {
        stopAnimation();
        super.dismiss();
    }

    public void setContentViewBackground(int resid) {
        mContentView.setBackgroundResource(resid);
    }

    public void setMsgColor(int color) {
        mTipTv.setTextColor(color);
    }

    private void startAnimation() {
        // Skips a missing drawable and one that is already running.
        if (mAnimationDrawable != null && !mAnimationDrawable.isRunning()) {
            mAnimationDrawable.start();
        }
    }

    private void stopAnimation() {
        if (mAnimationDrawable != null && mAnimationDrawable.isRunning()) {
            mAnimationDrawable.stop();
        }
    }


}
