package cn.zalvivio.smart.ui.activity.shoebox;

import android.view.View;
import android.widget.AdapterView;

/**
 * Routes clicks on the customize panel's time grid to the activity. InitCustomizeModeItemClick
 * serves the mode grid and targets a different method, so the two are not interchangeable.
 */
final /* synthetic */ class InitCustomizeTimeItemClick implements AdapterView.OnItemClickListener {
    private final DeviceControlActivity activity;

    private InitCustomizeTimeItemClick(DeviceControlActivity activity) {
        this.activity = activity;
    }

    private static AdapterView.OnItemClickListener createInstance(DeviceControlActivity activity) {
        return new InitCustomizeTimeItemClick(activity);
    }

    public static AdapterView.OnItemClickListener create(DeviceControlActivity activity) {
        return new InitCustomizeTimeItemClick(activity);
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int i, long j) {
        // All four click arguments reach the activity unchanged.
        this.activity._lambda$initCustomizeView$9(adapterView, view, i, j);
    }
}
