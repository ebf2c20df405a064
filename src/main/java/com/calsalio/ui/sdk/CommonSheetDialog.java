/*
 * Bottom action-sheet dialog that lists up to eight text buttons and an optional cancel button.
 * setButtons rebuilds the item list and setCancel shows or hides the cancel row. Every button
 * routes to this class's onClick, which reads the view tag to tell the items apart from cancel,
 * notifies the listener and then always dismisses.
 */
package com.calsalio.ui.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CommonSheetDialog extends CommonBottomDialog implements View.OnClickListener {

    private View rootView;

    private LinearLayout contentView;

    private LayoutInflater layoutInflater;

    /**
     * Upper limit on item buttons. Passing more than eight leaves the list empty, because the
     * views are cleared before the length check.
     */
    private final int BUTTON_MAX = 8;

    /**
     * Tag for the cancel view. Item tags are their indexes 0..7, so they can never equal 999.
     */
    private final int CANCEL_TAG = 999;

    private OnSheetItemClick onSheetItemClick;

    public CommonSheetDialog(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        layoutInflater = LayoutInflater.from(context);
        rootView = layoutInflater.inflate(R.layout.common_dialog_sheet, null, false);
        setViewContent(rootView);
        contentView = (LinearLayout) rootView.findViewById(R.id.common_dialog_sheet_content);
    }

    @Override
    public void onClick(View v) {
        // Every clickable view gets an Integer tag before this listener is attached, so the
        // unboxing cast relies on that. For example, the third item gives index 2 and cancel gives
        // 999.
        int index = (Integer) v.getTag();
        if (onSheetItemClick!=null) {
            if (CANCEL_TAG==index) {
                onSheetItemClick.onCancelClick();
            } else {
                onSheetItemClick.onItemClick(index);
            }
        }
        // The sheet closes after any click, even when no listener is set.
        this.dismiss();

    }

    public interface OnSheetItemClick {
        void onItemClick(int index);
        void onCancelClick();
    }

    public void setOnSheeItemClick(OnSheetItemClick onSheetItemClick) {
        this.onSheetItemClick = onSheetItemClick;
    }

    public void setButtons(String... buttonTexts) {
        setOtherButtons(buttonTexts);
    }

    public void setCancel(String cancelText) {
        setCancelText(cancelText);
    }

    /**
     * 设置其他按钮
     * @param buttonTexts
     */
    private void setOtherButtons(String... buttonTexts) {
        // Old items are removed first, so repeated calls replace rather than append, and a null or
        // empty array clears the list.
        contentView.removeAllViews();
        if (buttonTexts==null||buttonTexts.length==0) {
            return;
        }
        if (buttonTexts.length>BUTTON_MAX) {
            return;
        }
        for (int i = 0; i<buttonTexts.length; i++) {
            View itemView = layoutInflater.inflate(R.layout.common_dialog_sheet_item, null, false);
            // The array position becomes the tag and is passed to onItemClick, so callers map
            // indexes back to their own texts.
            itemView.setTag(i);
            itemView.setOnClickListener(this);
            TextView text = (TextView) itemView.findViewById(R.id.common_dialog_sheet_text);
            text.setText(buttonTexts[i]);
            contentView.addView(itemView,i);
        }
    }

    /**
     * 设置取消按钮
     * @param cancelText
     */
    private void setCancelText(String cancelText) {
        final TextView cancelView = (TextView) rootView.findViewById(R.id.common_dialog_sheet_cancel);
        final View cancelLineView = rootView.findViewById(R.id.common_dialog_sheet_cancel_line);

        // A null or empty text hides both the cancel button and its divider line.
        if (TextUtils.isEmpty(cancelText)) {
            cancelView.setVisibility(View.GONE);
            cancelLineView.setVisibility(View.GONE);
            return;
        }

        cancelView.setVisibility(View.VISIBLE);
        cancelLineView.setVisibility(View.VISIBLE);
        cancelView.setText(cancelText);
        // The tag and the listener are set only on the visible path, so a hidden cancel view is
        // never given a click handler here.
        cancelView.setTag(CANCEL_TAG);
        cancelView.setOnClickListener(this);
    }

}
