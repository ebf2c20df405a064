/*
 * Shows or hides a password field's text when its right compound drawable is tapped, keeping the
 * icon and the cursor in step.
 */
package com.calsalio.newbind.ui.view.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.calsalio.newbind.ui.R;

/**
 * Password field with an eye icon at its right end: a tap on the icon shows or hides the text.
 * Starts hidden.
 */
public class HidePwdEditText extends EditText {
    private Drawable hiddenIcon;
    private Drawable shownIcon;
    private boolean shown;

    public HidePwdEditText(Context context) {
        this(context, null);
    }

    public HidePwdEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public HidePwdEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // 24dp in pixels; at density 2 that is 48.
        int size = (int) (getResources().getDisplayMetrics().density * 24);
        hiddenIcon = getResources().getDrawable(R.drawable.bindui_pwd_hidden);
        // setCompoundDrawables draws icons with the bounds already set, so each icon needs them.
        hiddenIcon.setBounds(0, 0, size, size);
        shownIcon = getResources().getDrawable(R.drawable.bindui_pwd_shown);
        shownIcon.setBounds(0, 0, size, size);
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Starts hidden, with the hidden icon.
        show(false);
    }

    private void show(boolean show) {
        shown = show;
        // Swapping the transformation method can move the cursor, so its end is saved and put
        // back. The range check skips -1 (no selection) and any end past the text.
        int cursor = getSelectionEnd();
        setTransformationMethod(show ? HideReturnsTransformationMethod.getInstance()
                : PasswordTransformationMethod.getInstance());
        Drawable[] d = getCompoundDrawables();
        // Only the right drawable changes; the left, top and bottom ones stay as they were.
        setCompoundDrawables(d[0], d[1], show ? shownIcon : hiddenIcon, d[3]);
        if (cursor >= 0 && cursor <= length()) {
            setSelection(cursor);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Drawable icon = getCompoundDrawables()[2];
            // The right drawable sits between getTotalPaddingRight and getPaddingRight from the
            // right edge, so only a lift inside that strip toggles.
            if (icon != null && event.getX() >= getWidth() - getTotalPaddingRight()
                    && event.getX() <= getWidth() - getPaddingRight()) {
                show(!shown);
                // Returning true keeps this lift from the normal text handling.
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
