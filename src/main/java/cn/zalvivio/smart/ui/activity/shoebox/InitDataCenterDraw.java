package cn.zalvivio.smart.ui.activity.shoebox;

import android.graphics.Canvas;
import android.graphics.RectF;

import cn.zalvivio.smart.ui.widget.ArcProgress;

final /* synthetic */ class InitDataCenterDraw implements ArcProgress.OnCenterDraw {
    /**
     * Keeps the activity reachable for as long as the ArcProgress holds this callback.
     */
    private final DeviceControlActivity activity;

    private InitDataCenterDraw(DeviceControlActivity activity) {
        this.activity = activity;
    }

    private static ArcProgress.OnCenterDraw createInstance(DeviceControlActivity activity) {
        return new InitDataCenterDraw(activity);
    }

    public static ArcProgress.OnCenterDraw create(DeviceControlActivity activity) {
        return new InitDataCenterDraw(activity);
    }

    @Override
    public void draw(Canvas canvas, RectF rectf, float f, float f2, float f3, int i) {
        this.activity._lambda$initData$0(canvas, rectf, f, f2, f3, i);
    }
}
