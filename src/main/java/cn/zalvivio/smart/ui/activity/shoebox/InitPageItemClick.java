package cn.zalvivio.smart.ui.activity.shoebox;

import android.view.View;
import android.widget.AdapterView;

final /* synthetic */ class InitPageItemClick implements AdapterView.OnItemClickListener {
    private final DeviceControlActivity activity;

    private InitPageItemClick(DeviceControlActivity activity) {
        this.activity = activity;
    }

    private static AdapterView.OnItemClickListener createInstance(DeviceControlActivity activity) {
        return new InitPageItemClick(activity);
    }

    public static AdapterView.OnItemClickListener create(DeviceControlActivity activity) {
        return new InitPageItemClick(activity);
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int i, long j) {
        // Unlike the mode and time item-click relays, this one targets the page handler, so the
        // item-click listeners are not interchangeable.
        this.activity._lambda$initPageView$2(adapterView, view, i, j);
    }
}
