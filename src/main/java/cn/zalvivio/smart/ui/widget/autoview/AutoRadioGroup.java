/*
 * A RadioGroup whose measure pass first runs the AutoLayout helper over its children, so their
 * layout values are adjusted before RadioGroup measures them.
 */
package cn.zalvivio.smart.ui.widget.autoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

import com.zhy.autolayout.utils.AutoLayoutHelper;

public class AutoRadioGroup extends RadioGroup {

    private final AutoLayoutHelper mHelper = new AutoLayoutHelper(this);

    public AutoRadioGroup(Context context) {
        super(context);
    }

    public AutoRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadioGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return super.generateLayoutParams(attrs);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Not run in the layout editor preview; it must come before super.onMeasure to affect this
        // pass.
        if (!isInEditMode()) {
            mHelper.adjustChildren();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
