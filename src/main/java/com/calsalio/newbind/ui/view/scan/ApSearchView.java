/*
 * Loading screen for an access-point search: initView inflates the ap_search layout and starts a
 * frame animation on its image.
 */
package com.calsalio.newbind.ui.view.scan;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import com.calsalio.newbind.ui.R;

public class ApSearchView extends ApBaseView {
    private ImageView animLoading;
    private AnimationDrawable animationDrawable;
    public ApSearchView(Activity activity) {
        super(activity);
    }

    @Override
    public int getLayoutId() {
        return R.layout.ap_search;
    }

    @Override
    public void initView(Context context) {
        animLoading = (ImageView) view.findViewById(R.id.ap_load);
        animLoading.setImageResource(R.drawable.ap_anim);
        // The cast only succeeds if ap_anim resolves to an AnimationDrawable; otherwise a
        // ClassCastException is thrown.
        animationDrawable = (AnimationDrawable) animLoading.getDrawable();
        animationDrawable.start();
    }


}
