/*
 * Panel with a message and two buttons that forwards the buttons to a FailedOnClick callback
 * supplied at construction, using the layout id it gives ApBaseView. Clicks are told apart by
 * comparing view ids, and a null callback makes both buttons do nothing.
 */
package com.calsalio.newbind.ui.third.bind;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calsalio.log.Logc;
import com.calsalio.newbind.ui.R;
import com.calsalio.newbind.ui.view.scan.ApBaseView;

public class BindFailedView extends ApBaseView implements View.OnClickListener {

    private TextView bind_failed_text;
    private Button re_bind;
    private Button bind_help;


    /**
     * Callback the owner implements to react to the retry and help buttons.
     */
    public interface FailedOnClick {
        void onReBind();

        void onBindHelp();

    }

    private FailedOnClick failedOnClick;

    public BindFailedView(Activity activity, FailedOnClick failedOnClick) {
        super(activity);
        this.failedOnClick = failedOnClick;

    }

    @Override
    public int getLayoutId() {
        return R.layout.bind_failed_view;
    }

    @Override
    public void initView(Context context) {
        bind_failed_text = (TextView) view.findViewById(R.id.bind_failed_text);
        re_bind = (Button) view.findViewById(R.id.re_bind);
        re_bind.setOnClickListener(this);
        bind_help = (Button) view.findViewById(R.id.bind_help);
        bind_help.setOnClickListener(this);
    }

    public void setBindFailedText(String text) {
        // Null or empty text keeps whatever the layout already shows; the text is logged either
        // way.
        if(bind_failed_text!=null&&!TextUtils.isEmpty(text))
        {
            this.bind_failed_text.setText(text);
        }
        Logc.w("uu== ########################## setFailedText :"+text);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == re_bind.getId()) {
            if (failedOnClick != null) {
                failedOnClick.onReBind();
            }
        } else if (v.getId() == bind_help.getId()) {
            if (failedOnClick != null) {
                failedOnClick.onBindHelp();
            }
        }
    }
}
