package cn.zalvivio.smart.ui.activity.shoebox;

import android.view.View;
import android.widget.AdapterView;

/**
 * Routes clicks on the customize panel's mode grid to the activity. InitCustomizeTimeItemClick
 * serves the time grid and targets a different method, so the two are not interchangeable.
 */
final /* synthetic */ class InitCustomizeModeItemClick implements AdapterView.OnItemClickListener {
    private final DeviceControlActivity activity;

    private InitCustomizeModeItemClick(DeviceControlActivity activity) {
        this.activity = activity;
    }

    private static AdapterView.OnItemClickListener createInstance(DeviceControlActivity activity) {
        return new InitCustomizeModeItemClick(activity);
    }

    public static AdapterView.OnItemClickListener create(DeviceControlActivity activity) {
        return new InitCustomizeModeItemClick(activity);
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int i, long j) {
        // All four click arguments reach the activity unchanged.
        this.activity._lambda$initCustomizeView$7(adapterView, view, i, j);
    }
}
