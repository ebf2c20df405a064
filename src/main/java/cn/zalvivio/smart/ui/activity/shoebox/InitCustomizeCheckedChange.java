package cn.zalvivio.smart.ui.activity.shoebox;

import android.widget.ImageView;
import android.widget.RadioGroup;

final /* synthetic */ class InitCustomizeCheckedChange implements RadioGroup.OnCheckedChangeListener {
    private final DeviceControlActivity activity;
    private final ImageView imageView;
    private final ImageView imageView2;
    private final ImageView imageView3;
    private final ImageView imageView4;
    private final ImageView imageView5;
    private final ImageView imageView6;
    private final ImageView imageView7;

    /**
     * Arguments are stored in the order given and forwarded in that same order, so swapping two at
     * construction swaps them in the handler call.
     */
    private InitCustomizeCheckedChange(DeviceControlActivity deviceControlActivity, ImageView imageView, ImageView imageView2, ImageView imageView3, ImageView imageView4, ImageView imageView5, ImageView imageView6, ImageView imageView7) {
        this.activity = deviceControlActivity;
        this.imageView = imageView;
        this.imageView2 = imageView2;
        this.imageView3 = imageView3;
        this.imageView4 = imageView4;
        this.imageView5 = imageView5;
        this.imageView6 = imageView6;
        this.imageView7 = imageView7;
    }

    private static RadioGroup.OnCheckedChangeListener createInstance(DeviceControlActivity deviceControlActivity, ImageView imageView, ImageView imageView2, ImageView imageView3, ImageView imageView4, ImageView imageView5, ImageView imageView6, ImageView imageView7) {
        return new InitCustomizeCheckedChange(deviceControlActivity, imageView, imageView2, imageView3, imageView4, imageView5, imageView6, imageView7);
    }

    public static RadioGroup.OnCheckedChangeListener create(DeviceControlActivity deviceControlActivity, ImageView imageView, ImageView imageView2, ImageView imageView3, ImageView imageView4, ImageView imageView5, ImageView imageView6, ImageView imageView7) {
        return new InitCustomizeCheckedChange(deviceControlActivity, imageView, imageView2, imageView3, imageView4, imageView5, imageView6, imageView7);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // i is the id RadioGroup reports for the newly checked button; the Android listener
        // contract gives -1 when the selection is cleared.
        this.activity._lambda$initCustomizeView$8(this.imageView, this.imageView2, this.imageView3, this.imageView4, this.imageView5, this.imageView6, this.imageView7, radioGroup, i);
    }
}
