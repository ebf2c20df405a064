/*
 * Drives a three-step binding progress display inside a given LinearLayout. Each step reveals a
 * connector line and a step row. A failure swaps the icon of the last step reached for a failure
 * image. The step field records how far progress has gone, so showFailed has an effect only after
 * a showStep call.
 */
package com.calsalio.bind.ui.widget.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsalio.bind.ui.R;

public class DevBindingView {

    private LinearLayout view;
    /**
     * 0 means no step has been shown yet, and showFailed changes nothing in that state.
     */
    private int step = 0;

    public DevBindingView(LinearLayout root) {

        this.view = root;

        initView();
    }

    private ImageView img1, img2, img3;
    private LinearLayout lay1, lay2, lay3;
    private View line1, line2, line3;
    private TextView text1,text2,text3;

    private void initView() {

        lay1 = (LinearLayout) view.findViewById(R.id.one_lay);
        lay2 = (LinearLayout) view.findViewById(R.id.two_lay);
        lay3 = (LinearLayout) view.findViewById(R.id.third_lay);

        line1 = view.findViewById(R.id.one_line);
        line2 = view.findViewById(R.id.two_line);
        line3 = view.findViewById(R.id.third_line);

        text1 = (TextView) view.findViewById(R.id.one_text);
        text2 = (TextView) view.findViewById(R.id.two_text);
        text3 = (TextView) view.findViewById(R.id.third_text);

        img1 = (ImageView) view.findViewById(R.id.one_img);
        img2 = (ImageView) view.findViewById(R.id.two_img);
        img3 = (ImageView) view.findViewById(R.id.third_img);

    }

    /**
     * Assigns the same fields by child index instead of by id: lines at indexes 1, 3 and 5, rows
     * at 2, 4 and 6, and each row's icon at its own index 2. The text fields are left as they are.
     */
    private void initViewByChildPosition() {

        line1 = view.getChildAt(1);
        lay1 = (LinearLayout) view.getChildAt(2);
        line2 = view.getChildAt(3);
        lay2 = (LinearLayout) view.getChildAt(4);
        line3 = view.getChildAt(5);
        lay3 = (LinearLayout) view.getChildAt(6);

        img1 = (ImageView) lay1.getChildAt(2);
        img2 = (ImageView) lay2.getChildAt(2);
        img3 = (ImageView) lay3.getChildAt(2);
    }


    public void showStep1Sucess() {

        line1.setVisibility(View.VISIBLE);
        lay1.setVisibility(View.VISIBLE);
        step = 1;
    }

    /**
     * Calls step 1 first, so a later step shown directly also reveals every earlier line and row.
     */
    public void showStep2Sucess() {

        showStep1Sucess();

        line2.setVisibility(View.VISIBLE);
        lay2.setVisibility(View.VISIBLE);
        step = 2;
    }

    public void showStep3Sucess() {
        showStep2Sucess();

        line3.setVisibility(View.VISIBLE);
        lay3.setVisibility(View.VISIBLE);
        step = 3;

    }

    /**
     * Example: after showStep2Sucess, step is 2, so only the second row's icon changes.
     */
    public void showFailed() {

        if (step == 1) {
            img1.setImageResource(R.mipmap.bind_failed);
        } else if (step == 2) {
            img2.setImageResource(R.mipmap.bind_failed);
        } else if (step == 3) {
            img3.setImageResource(R.mipmap.bind_failed);
        }

    }

}
