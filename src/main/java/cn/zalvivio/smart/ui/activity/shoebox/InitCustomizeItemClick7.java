package cn.zalvivio.smart.ui.activity.shoebox;

import android.view.View;
import android.widget.AdapterView;

/**
 * Routes item clicks to the activity's seventh customize handler. InitCustomizeItemClick9 targets
 * a different method, so the two are not interchangeable.
 */
final /* synthetic */ class InitCustomizeItemClick7 implements AdapterView.OnItemClickListener {
    private final DeviceControlActivity activity;

    private InitCustomizeItemClick7(DeviceControlActivity activity) {
        this.activity = activity;
    }

    private static AdapterView.OnItemClickListener createInstance(DeviceControlActivity activity) {
        return new InitCustomizeItemClick7(activity);
    }

    public static AdapterView.OnItemClickListener lambdaFactory$(DeviceControlActivity activity) {
        return new InitCustomizeItemClick7(activity);
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int i, long j) {
        // All four click arguments reach the activity unchanged.
        this.activity._lambda$initCustomizeView$7(adapterView, view, i, j);
    }
}
