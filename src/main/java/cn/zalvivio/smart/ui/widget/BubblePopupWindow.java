package cn.zalvivio.smart.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.calsalio.basic.utils.ScreenUtils;

/**
 * A full-width panel that opens just above its anchor (never above the status bar) and closes on
 * a touch outside it.
 */
public class BubblePopupWindow extends PopupWindow {
    /** Gap between the panel and the top of the anchor, dp. */
    private static final int GAP_DP = 14;

    private final Context mContext;
    private final FrameLayout mBubbleLayout;

    public BubblePopupWindow(Context context) {
        super(context);
        mContext = context;
        mBubbleLayout = new FrameLayout(context);
        setContentView(mBubbleLayout);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * The panel's content.
     */
    public void setBubbleView(View view) {
        mBubbleLayout.removeAllViews();
        mBubbleLayout.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * The height of the content laid out at the screen's width.
     */
    public int getMeasureHeight() {
        int width = mContext.getResources().getDisplayMetrics().widthPixels;
        mBubbleLayout.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return mBubbleLayout.getMeasuredHeight();
    }

    /**
     * Opens the panel above the anchor.
     */
    public void show(View anchor) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int gap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, GAP_DP, mContext.getResources().getDisplayMetrics());
        int y = Math.max(location[1] - getMeasureHeight() - gap, ScreenUtils.getStatusBarHeight(mContext));
        showAtLocation(anchor, Gravity.TOP | Gravity.START, 0, y);
    }
}
