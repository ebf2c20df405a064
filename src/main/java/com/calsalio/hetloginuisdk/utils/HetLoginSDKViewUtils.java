/*
 * Helpers for login form widgets: a Button's enabled state and background follow the input length,
 * and forbiddenInputFace attaches a TextWatcher. That watcher rolls back multi-character
 * insertions flagged by HetLoginSDKPatternUtils.checkExpression and trims text past a length
 * limit. Its snapshot lives in static fields, so every EditText wired this way shares one cursor
 * position, text copy and reset flag.
 */
package com.calsalio.hetloginuisdk.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.calsalio.ui.sdk.CommonToast;
import com.calsalio.ui.sdk.R;

/**
 * <des>
 *     登陆SDK UI辅助工具类
 * </des>
 */
public class HetLoginSDKViewUtils {
    private static int cursorPos;   //光标的位置
    private static String temp;
    /**
     * Set just before the watcher restores the old text, so the callbacks fired by that setText
     * are skipped; the nested onTextChanged clears it again.
     */
    private static boolean resetText;
    /**
     * Only acts on Buttons; other views are left unchanged.
     */
    public static void setBtnState(View v,int backId, boolean isEnable){
        if(v instanceof Button){
            ((Button) v).setEnabled(isEnable);
            v.setBackgroundResource(backId);
        }
    }

    /**
     * 根据输入框里面的字符串信息判断，按钮显示状态
     * @param charSequence
     * @param mMin
     * @param mButton
     * @param context
     */
    public static void changeButtonStateByInputCharsquence(CharSequence charSequence, int mMin, Button mButton, Context context){
        // Example: with mMin 6, five characters give the disabled btn_5_bg state and six give the
        // enabled btn_1_bg state.
        if (charSequence.length() >= mMin) {
            HetLoginSDKViewUtils.setBtnState(mButton, R.drawable.btn_1_bg, true);
        } else {
            HetLoginSDKViewUtils.setBtnState(mButton, R.drawable.btn_5_bg, false);
        }
    }
    /**
     * 防Emoji、限字数的EditText
     * @param editText:输入的EditText
     * @param isLimit :是否限制字数
     * @param strLength：限制长度
     * @param limitMsg:超出字数的提示
     */
    public static void forbiddenInputFace(@Nullable final Context context, @NonNull final EditText editText, final boolean isLimit, final int strLength, final String limitMsg){
        if (editText == null) {
            throw new IllegalArgumentException("the editText cannot be null");
        }

        if (context == null) {
            throw new IllegalArgumentException("you must provide the context");
        }
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Snapshots the text and cursor before each user edit; onTextChanged slices from
                // and restores these values.
                if (!resetText) {
                    cursorPos = editText.getSelectionEnd();
                    temp = s.toString();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!resetText) {
                    // Only pure insertions are checked, e.g. text "ab" with the cursor at 2 and a
                    // two-char insert examines s[2, 4); a rejected insert restores the snapshot
                    // with the cursor at the end.
                    if (before == 0) {
                        if (count >= 2) { //判断是否为表情
                            String editStr = s.subSequence(cursorPos, cursorPos + count).toString();
                            if (HetLoginSDKPatternUtils.checkExpression(editStr)) {
                                resetText = true;
                                editText.setText(temp);
                                editText.setSelection(temp.length());
                                editText.invalidate();
                                CommonToast.showShortToast(context, context.getString(com.calsalio.hetloginuisdk.R.string.het_not_support_expression));
                            }
                        }
                    }
                } else {
                    resetText = false;
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The trimmed length is compared, so trailing spaces don't count. Editing s here
                // re-runs afterTextChanged, so a pasted overflow is cut one character at a time
                // from the end, with a toast each pass, until it fits.
                if (isLimit && s.toString().trim().length() > strLength) {
                    // 超出字数时删除最后一个字符
                    int last = s.length() - 1;
                    s.delete(last, last + 1);
                    CommonToast.showShortToast(context, limitMsg);
                }
            }
        });
    }
}
