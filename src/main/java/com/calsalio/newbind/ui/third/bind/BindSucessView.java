/*
 * Supplies only a layout id to ApBaseView; initView binds no views or listeners, so the panel
 * holds no state.
 */
package com.calsalio.newbind.ui.third.bind;

import android.app.Activity;
import android.content.Context;

import com.calsalio.newbind.ui.R;
import com.calsalio.newbind.ui.view.scan.ApBaseView;

public class BindSucessView extends ApBaseView {


    public BindSucessView(Activity activity) {
        super(activity);
    }

    @Override
    public int getLayoutId() {
        return R.layout.bind_sucess_view;
    }

    @Override
    public void initView(Context context) {




    }
}
