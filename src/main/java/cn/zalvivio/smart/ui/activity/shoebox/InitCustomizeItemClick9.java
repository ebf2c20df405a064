package cn.zalvivio.smart.ui.activity.shoebox;

import android.view.View;
import android.widget.AdapterView;

/**
 * Routes list item clicks to the activity's ninth customize handler. InitCustomizeItemClick7
 * targets a different method, so the two are not interchangeable.
 */
final /* synthetic */ class InitCustomizeItemClick9 implements AdapterView.OnItemClickListener {
    private final DeviceControlActivity activity;

    private InitCustomizeItemClick9(DeviceControlActivity activity) {
        this.activity = activity;
    }

    private static AdapterView.OnItemClickListener createInstance(DeviceControlActivity activity) {
        return new InitCustomizeItemClick9(activity);
    }

    public static AdapterView.OnItemClickListener lambdaFactory$(DeviceControlActivity activity) {
        return new InitCustomizeItemClick9(activity);
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int i, long j) {
        // All four click arguments reach the activity unchanged.
        this.activity._lambda$initCustomizeView$9(adapterView, view, i, j);
    }
}
