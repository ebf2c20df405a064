/*
 * A dialog in the MyUi_ProgressDialog style showing the dialog_home_loading layout; it starts
 * LoadingView's animation after showing and stops it after dismissing, tying the animation to the
 * dialog's visibility.
 */
package cn.zalvivio.smart.ui.widget.refreshview;

import android.content.Context;
import android.view.View;

import cn.zalvivio.smart.R;

import com.calsalio.ui.sdk.BaseDialog;

/**
 * The loading dialog of the home screens: the eye of LoadingView turning while it shows.
 */
public class CHomeLoading extends BaseDialog {
    private final LoadingView loadingView;

    public CHomeLoading(Context context) {
        super(context, R.style.MyUi_ProgressDialog);
        View view = View.inflate(context, R.layout.dialog_home_loading, null);
        // The layout must hold a LoadingView with id home_loading.
        loadingView = (LoadingView) view.findViewById(R.id.home_loading);
        setContentView(view);
    }

    @Override
    public void show() {
        super.show();
        loadingView.startAnim();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        loadingView.stopAnim();
    }
}
