package cn.zalvivio.smart.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.calsalio.ui.sdk.CommonEditText;

/**
 * An input with a clear button: the SDK's CommonEditText.
 */
public class ClearEditText extends CommonEditText {

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
