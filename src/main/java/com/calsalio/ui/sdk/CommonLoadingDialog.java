/*
 * A loading dialog that cannot be cancelled, showing an indicator view from its own layout; show
 * starts the indicator and dismiss hides it, so it animates only while visible.
 */
package com.calsalio.ui.sdk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.calsalio.ui.sdk.avloading.AVLoadingIndicatorView;

public class CommonLoadingDialog extends BaseDialog {

    private Context mContext;
    private View mContentView;
    private AVLoadingIndicatorView avLoadingIndicatorView;

    public CommonLoadingDialog(Context context) {
        this(context, R.style.HetUi_DialogFadeIn);
    }

    public CommonLoadingDialog(Context context, int theme) {
        super(context, theme);
        init(context);
    }

    private void init(Context context) {
        this.mContext = context;
        View view = LayoutInflater.from(mContext).inflate(R.layout
                .common_loading_irrevocable_view, null);
        mContentView = view.findViewById(R.id.contentView);
        avLoadingIndicatorView = (AVLoadingIndicatorView) view.findViewById(R.id.loading_animation);
        setContentView(view);
        setCancelable(false);
    }

    @Override
    public void show() {
        // The indicator starts before the window appears.
        avLoadingIndicatorView.show();
        super.show();
    }

    @Override
    public void dismiss() {
        avLoadingIndicatorView.hide();
        super.dismiss();
    }

    /**
     * Sets the background of the inner content view, not of the dialog window.
     */
    public void setContentViewBackground(int resid) {
        mContentView.setBackgroundResource(resid);
    }
}
