/*
 * Progress panel that shows a step message and a percentage, both as text and on a circular
 * indicator. setBindingMessage and setBindingPersent write to views found in initView, so initView
 * must have run before either is called.
 */
package com.calsalio.newbind.ui.third.bind;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calsalio.newbind.ui.R;
import com.calsalio.newbind.ui.third.view.CirclePercentView;
import com.calsalio.newbind.ui.view.scan.ApBaseView;

public class BindingView extends ApBaseView {
    private TextView tv_step;
    private TextView tv_percent;
    private CirclePercentView mCirclePercentView;
    private Button button;
    private Button test;
    /**
     * Only the button advances this value, not setBindingPersent, so outside updates don't change
     * where the button continues from.
     */
    private int percent;

    public BindingView(Activity activity) {
        super(activity);
    }

    @Override
    public int getLayoutId() {
        return R.layout.binding_view;
    }

    @Override
    public void initView(Context context) {
        mCirclePercentView =  (CirclePercentView) view.findViewById(R.id.circleView);
        tv_step =  (TextView) view.findViewById(R.id.step);
        tv_percent =  (TextView) view.findViewById(R.id.persent);
        button =   (Button) view.findViewById(R.id.button);
        test =   (Button) view.findViewById(R.id.test);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps through 0, 25, 50, 75 and 100; the next press makes 125, which wraps to 0,
                // so the cycle shows five values.
                percent+=25;
                if (percent>100){
                    percent=0;
                }
                setBindingPersent(percent);
            }
        });
    }


    public void setBindingMessage(String message) {
        tv_step.setText(message);
    }
    public void setBindingPersent(int presnt){
        tv_percent.setText(presnt+"%");
        mCirclePercentView.setPercent(presnt);
    }

}
