/*
 * Builds three children in code, stacked and centred: an image, a grey message and a retry button
 * that starts hidden. noData and noNetWork each swap the image and text, toggle the retry button
 * and make the whole view visible. Nothing in this class hides the view again.
 */
package com.calsalio.ui.sdk.nulldataview;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsalio.ui.sdk.R;
import com.calsalio.ui.sdk.avloading.util.DensityUtil;

/**
 * Default empty-state view: an image and a message; the no-network state adds a retry button
 * that calls NullDataViewListener.refreshData.
 */
public class CommonNullDataView extends LinearLayout implements INullDataView {

    private ImageView mImageView;
    private TextView mMessageView;
    private TextView mRetryView;
    /**
     * This listener may stay null, in which case a retry tap does nothing.
     */
    private NullDataViewListener mListener;

    public CommonNullDataView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        mImageView = new ImageView(context);
        addView(mImageView);

        mMessageView = new TextView(context);
        mMessageView.setTextColor(getResources().getColor(R.color.textcolor_99));
        mMessageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mMessageView.setGravity(Gravity.CENTER);
        LayoutParams messageLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        messageLp.topMargin = DensityUtil.dip2px(context, 14);
        addView(mMessageView, messageLp);

        mRetryView = new TextView(context);
        mRetryView.setText(R.string.cb_reset);
        mRetryView.setGravity(Gravity.CENTER);
        mRetryView.setBackgroundResource(R.drawable.empty_err_btn_selector);
        mRetryView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.refreshData();
                }
            }
        });
        // The retry button is 160 by 40dp; at density 2 that is 320 by 80px.
        LayoutParams retryLp = new LayoutParams(DensityUtil.dip2px(context, 160), DensityUtil.dip2px(context, 40));
        retryLp.topMargin = DensityUtil.dip2px(context, 14);
        addView(mRetryView, retryLp);
        // The button stays hidden until noNetWork, the only state that offers a retry.
        mRetryView.setVisibility(GONE);
    }

    public void setNullDataViewListener(NullDataViewListener listener) {
        this.mListener = listener;
    }

    @Override
    public void noData(String message) {
        mImageView.setImageResource(R.mipmap.common_icon_empty_img);
        mMessageView.setText(message);
        // The retry button is hidden again in case an earlier noNetWork call showed it.
        mRetryView.setVisibility(GONE);
        setVisibility(VISIBLE);
    }

    @Override
    public void noNetWork(String message) {
        mImageView.setImageResource(R.mipmap.common_icon_err_img);
        mMessageView.setText(message);
        mRetryView.setVisibility(VISIBLE);
        // The whole view is shown as well, because each state may be entered while the view is
        // gone.
        setVisibility(VISIBLE);
    }
}
