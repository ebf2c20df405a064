package cn.zalvivio.smart.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A settings row (the SDK's ItemView) whose right side is set by the app's screens.
 */
public class ItemView extends com.calsalio.ui.sdk.ItemView {

    public ItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItemRightText(String text) {
        setRightText(text);
    }

    /** Shows or hides the right image. */
    public void setItemRightVisibility(int visibility) {
        setItem_showRightImage(visibility == View.VISIBLE);
    }

    public void setItemRight(int resId) {
        setRightDrawable(getResources().getDrawable(resId));
    }
}
