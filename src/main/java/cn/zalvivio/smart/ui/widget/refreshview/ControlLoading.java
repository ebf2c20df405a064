/*
 * A dialog that shows a ControlView spinner, then a one-line result before it closes itself.
 * show() returns to the spinner state and starts the animation. success(), fail() and the view's
 * timeout replace the spinner with a text and queue a close 500 ms later through a main-thread
 * handler. dismiss() drops any queued close and stops the view's timer.
 */
package cn.zalvivio.smart.ui.widget.refreshview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalvivio.smart.R;

import com.calsalio.ui.sdk.BaseDialog;

public class ControlLoading extends BaseDialog {
    private Context context;

    private ControlView loadingView;
    private LinearLayout llProgress;
    private TextView tvSuccess;
    /**
     * Any message it receives dismisses the dialog; the message contents are ignored.
     */
    private Handler mThirdHandler;
    private ImageView imageView;

    public ControlLoading(Context context) {
        this(context, R.style.MyUi_ProgressDialog);
    }

    public ControlLoading(Context context, int theme) {
        super(context, theme);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        mThirdHandler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                dismiss();
            }
        };

        View view = View.inflate(context, R.layout.dialog_control_loading, null);
        loadingView = (ControlView) view.findViewById(R.id.control_loading);
        // When the view's 15-second limit passes, the dialog shows its timeout text and closes.
        loadingView.setLoadingTimeOutListener(() -> timeOut());

        llProgress = (LinearLayout) view.findViewById(R.id.ll_progress);
        tvSuccess = (TextView) view.findViewById(R.id.tv_succ);

        setContentView(view);
    }


    @Override
    public void show() {
        super.show();
        // Runs after super.show, so each showing resets to the spinner with the result text
        // hidden.
        startAnimation();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Removes a close queued by success, fail or timeOut so it is not delivered after this
        // dismiss.
        mThirdHandler.removeCallbacksAndMessages(null);
        stopAnimation();
    }

    /**
     * Hides the progress block, shows the success text and closes the dialog 500 ms later; fail
     * and timeOut follow the same steps with another string.
     */
    public void success() {
        if (llProgress != null)
            llProgress.setVisibility(View.GONE);
        if (tvSuccess != null) {
            tvSuccess.setVisibility(View.VISIBLE);
            tvSuccess.setText(context.getString(R.string.control_succ));
        }
        mThirdHandler.sendMessageDelayed(Message.obtain(), 500);
    }

    public void fail() {
        if (llProgress != null)
            llProgress.setVisibility(View.GONE);
        if (tvSuccess != null) {
            tvSuccess.setVisibility(View.VISIBLE);
            tvSuccess.setText(context.getString(R.string.control_fail));
        }
        mThirdHandler.sendMessageDelayed(Message.obtain(), 500);
    }

    public void timeOut() {
        if (llProgress != null)
            llProgress.setVisibility(View.GONE);
        if (tvSuccess != null) {
            tvSuccess.setVisibility(View.VISIBLE);
            tvSuccess.setText(context.getString(R.string.control_timeout));
        }
        mThirdHandler.sendMessageDelayed(Message.obtain(), 500);
    }

    private void startAnimation() {
        if (llProgress != null)
            llProgress.setVisibility(View.VISIBLE);
        if (tvSuccess != null)
            tvSuccess.setVisibility(View.GONE);
        if (loadingView != null) {
            loadingView.startAnim();
        }
    }

    private void stopAnimation() {
        if (loadingView != null)
            loadingView.stopAnim();
    }
}
