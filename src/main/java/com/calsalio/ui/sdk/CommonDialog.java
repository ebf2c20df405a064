/*
 * A configurable message or input dialog that inflates one layout holding a title, two message
 * lines, an input field and cancel and confirm buttons, then shows or hides them per DialogType.
 * Setters write straight into those views, and the nested Builder forwards each call to a dialog
 * it creates up front. Either button dismisses the dialog, hides the soft keyboard in input mode
 * and calls the callback field inherited from the base class, passing the typed text on confirm in
 * OnlyEditText mode. setDialogType resets visibility, so it has to come before per-button
 * visibility changes.
 */
package com.calsalio.ui.sdk;

import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/**
 * 对话框控件
 */
public class CommonDialog extends BaseAbstractDialog implements View.OnClickListener {

    /**
     * 对话框类型
     */
    public enum DialogType {
        /**
         * 只有标题的对话框, 不显示消息和输入框
         */
        OnlyTitle,
        /**
         * 显示标题+一条说明消息
         */
        TitleWithMes,
        /**
         * 显示标题+两条说明消息
         */
        TitleWithTwoMes,
        /**
         * 只显示两条说明消息
         */
        OnlyTwoMes,
        /**
         * 只显示输入框
         */
        OnlyEditText,
        /**
         * 只显示一条说明消息
         */
        OnlyMes,

    }

    /**
     * onClick reads this to decide whether to hide the keyboard and which confirm callback to
     * call.
     */
    private DialogType dialogType;

    private TextView mTitleText, mMessageText, mMessageTextSecond;
    private CommonEditText mCommonEditText;

    private TextView mCancleBtn;
    private TextView mConfirmBtn;
    /**
     * Divider between the two buttons; hidden when either button is set to GONE.
     */
    private View mLineView;

    private View mRootView;

    /**
     * Used for string resources and the input-method service.
     */
    private Context mContext;

    /**
     * Builder类, 只需要一行代码实现
     */
    public static class Builder {
        /**
         * Created in the Builder constructor, so each setter changes the dialog at once and
         * create() returns this same instance every time, without showing it.
         */
        private CommonDialog mDialog;

        public Builder(Context context) {
            mDialog = new CommonDialog(context);
        }

        public Builder setClearDrawableTint(int color) {
            mDialog.setClearDrawableTint(color);
            return this;
        }

        public Builder setEditTextBackgroudResource(int rid) {
            mDialog.setEditTextBackgroudResource(rid);
            return this;
        }

        public Builder setEditTextSingleLine() {
            mDialog.setEditTextSingleLine();
            return this;
        }

        public Builder setEditTextMaxLength(int maxLenth) {
            mDialog.setEditTextMaxLength(maxLenth);
            return this;
        }

        public Builder setEditTextMessage(String message) {
            mDialog.setEditTextMessage(message);
            return this;
        }


        public Builder setEditTextHintMessage(String message) {
            mDialog.setEditTextHintMessage(message);
            return this;
        }


        public Builder setTitle(String title) {
            mDialog.setTitle(title);
            return this;
        }

        public Builder setTitleGravity(int gravity) {
            mDialog.setTitleGravity(gravity);
            return this;
        }

        public Builder setMessage(String message) {
            mDialog.setMessage(message);
            return this;
        }

        public Builder setMessageGravity(int gravity) {
            mDialog.setMessageGravity(gravity);
            return this;
        }

        public Builder setSecondMessage(String message) {
            mDialog.setSecondMessage(message);
            return this;
        }

        public Builder setSecondMessageGravity(int gravity) {
            mDialog.setSecondMessageGravity(gravity);
            return this;
        }


        public Builder setCancleText(String text) {
            mDialog.setCancleText(text);
            return this;
        }

        public Builder setConfirmText(String text) {
            mDialog.setConfirmText(text);
            return this;
        }

        /**
         * Order matters: setDialogType makes the cancel button and divider visible again, so set
         * visibility after the type.
         */
        public Builder setCancleVisiable(int visiable) {
            mDialog.setCancleVisiable(visiable);
            return this;
        }

        public Builder setConfirmVisiable(int visiable) {
            mDialog.setConfirmVisiable(visiable);
            return this;
        }

        public Builder setDialogType(DialogType dialogType) {
            mDialog.setDialogType(dialogType);
            return this;
        }

        public Builder setCommonDialogCallBack(CommonDialogCallBack commonDialogCallBack) {
            mDialog.setCommonDialogCallBack(commonDialogCallBack);
            return this;
        }

        public CommonDialog create() {
            return mDialog;
        }
    }

    /**
     * constructor
     */
    public CommonDialog(Context context) {
        this(context, R.style.HetUi_Style_Dialog);
        initView(context);
    }

    /**
     * constructor
     */
    public CommonDialog(Context context, int theme) {
        super(context, theme);
        initView(context);
    }

    /**
     * Inflates the layout without a parent and makes it the content view. setDialogType, run last,
     * dereferences every looked-up view without checks, so the layout must contain them all; only
     * the buttons are null-checked before getting this class as click listener. The default mode
     * is TitleWithMes.
     */
    private void initView(Context context) {
        mContext = context;
        mRootView = LayoutInflater.from(context).inflate(R.layout
                .common_layout_dialog_sdk, null);
        setContentView(mRootView);
        mTitleText = (TextView) mRootView.findViewById(R.id.common_dialog_title);
        mMessageText = (TextView) mRootView.findViewById(R.id.common_dialog_message);
        mMessageTextSecond = (TextView) mRootView.findViewById(R.id.common_dialog_message2);
        mCommonEditText = (CommonEditText) mRootView.findViewById(R.id.common_dialog_edit_text);
        mCancleBtn = (TextView) mRootView.findViewById(R.id.tv_common_dialog_cancel);
        mConfirmBtn = (TextView) mRootView.findViewById(R.id.tv_common_dialog_confirm);
        mLineView = mRootView.findViewById(R.id.common_dialog_btn_line);
        if (mCancleBtn != null) {
            mCancleBtn.setOnClickListener(this);
        }
        if (mConfirmBtn != null) {
            mConfirmBtn.setOnClickListener(this);
        }
        setDialogType(DialogType.TitleWithMes);
    }

    /**
     * 设置EditText的删除图标的颜色
     *
     * @param color
     */
    public void setClearDrawableTint(int color) {
        // CommonEditText applies the tint with a call that targets Lollipop and later.
        mCommonEditText.setClearDrawableTint(color);
    }

    /**
     * setBackgroundResource for editText
     *
     * @param rid
     */
    public void setEditTextBackgroudResource(int rid) {
        // Unlike the other edit-text setters, this one throws instead of skipping a missing field.
        if (mCommonEditText == null) {
            throw new IllegalArgumentException(
                    "mCommonEditText is null");
        }
        mCommonEditText.setBackgroundResource(rid);
    }

    /**
     * set edittext single line
     */
    public void setEditTextSingleLine() {
        if (mCommonEditText != null) {
            mCommonEditText.setSingleLine();
        }
    }

    /**
     * 设置EditText最大输入字符长度
     */
    public void setEditTextMaxLength(int maxLenth) {
        if (mCommonEditText != null) {
            // Replaces any filters already on the field with one length filter, e.g. 20 caps input
            // at 20 characters.
            mCommonEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLenth)});
        }
    }

    /**
     * EditText默认消息
     *
     * @param message 默认消息
     */
    public void setEditTextHintMessage(String message) {
        // Null or empty hints are ignored, so an earlier hint stays.
        if (!TextUtils.isEmpty(message)) {
            mCommonEditText.setHint(message);
        }
    }


    /**
     * EditText消息
     *
     * @param message 消息
     */
    public void setEditTextMessage(String message) {
        // Null or empty text is ignored, so this method cannot clear the field.
        if (!TextUtils.isEmpty(message)) {
            mCommonEditText.setText(message);
        }
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed first, for both buttons and whether or not a callback is set.
        dismiss();
        if (dialogType == DialogType.OnlyEditText) {
            // In input mode the soft keyboard is hidden through the edit field's window token.
            InputMethodManager imm = (InputMethodManager) mContext
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mCommonEditText.getWindowToken(), 0);
        }
        if (v == mConfirmBtn && mCommonDialogCallBack != null) {
            if (dialogType == DialogType.OnlyEditText) {
                // Confirm in input mode passes the typed text; other modes use the no-argument
                // callback.
                mCommonDialogCallBack.onConfirmClick(mCommonEditText.getEditableText().toString());
            } else {
                mCommonDialogCallBack.onConfirmClick();
            }
        }
        if (v == mCancleBtn && mCommonDialogCallBack != null) {
            mCommonDialogCallBack.onCancelClick();
        }

    }

    /**
     * 设置标题
     *
     * @param title 标题
     */
    @Override
    public void setTitle(String title) {
        // Null or empty titles are ignored and the earlier text stays.
        if (!TextUtils.isEmpty(title)) {
            mTitleText.setText(title);
        }
    }

    /**
     * 设置伸缩
     *
     * @param gravity
     */
    @Override
    public void setTitleGravity(int gravity) {
        mTitleText.setGravity(gravity);
    }

    /**
     * 设置消息
     *
     * @param message 消息
     */
    @Override
    public void setMessage(String message) {
        // Same rule as the title: empty messages leave the current text.
        if (!TextUtils.isEmpty(message)) {
            mMessageText.setText(message);
        }
    }

    public void setMessageGravity(int gravity) {
        if (mMessageText != null) {
            mMessageText.setGravity(gravity);
        }

    }

    /**
     * 设置第二条消息
     *
     * @param message 消息
     */
    @Override
    public void setSecondMessage(String message) {
        // Empty second messages are ignored as well.
        if (!TextUtils.isEmpty(message)) {
            mMessageTextSecond.setText(message);
        }
    }

    public void setSecondMessageGravity(int gravity) {
        if (mMessageTextSecond != null) {
            mMessageTextSecond.setGravity(gravity);
        }
    }

    /**
     * 显示Cancel按钮文字
     *
     * @param text 按钮文字
     */
    @Override
    public void setCancleText(String text) {
        // An empty or null label restores the default cancel string instead of blanking the
        // button.
        if (!TextUtils.isEmpty(text)) {
            mCancleBtn.setText(text);
        } else {
            mCancleBtn.setText(mContext.getResources().getString(R.string.btn_cancel));
        }
    }

    /**
     * 显示Confirm按钮文字
     *
     * @param text 按钮文字
     */
    @Override
    public void setConfirmText(String text) {
        if (!TextUtils.isEmpty(text)) {
            mConfirmBtn.setText(text);
        } else {
            // Empty text falls back to the default confirm string.
            mConfirmBtn.setText(mContext.getResources().getString(R.string.btn_confirm));
        }
    }

    /**
     * Cancel按钮是否可见
     *
     * @param visiable
     */
    @Override
    public void setCancleVisiable(int visiable) {
        mCancleBtn.setVisibility(visiable);
        // Only GONE also hides the divider; VISIBLE or INVISIBLE leave it as it was, and only
        // setDialogType shows it again.
        if (visiable == View.GONE) {
            mLineView.setVisibility(visiable);
        }
    }

    /**
     * Confirm按钮是否可见
     *
     * @param visiable
     */
    @Override
    public void setConfirmVisiable(int visiable) {
        mConfirmBtn.setVisibility(visiable);
        // Same divider rule as for the cancel button.
        if (visiable == View.GONE) {
            mLineView.setVisibility(visiable);
        }
    }

    /**
     * 设置对话框的显示风格
     *
     * @param dialogType
     */
    public void setDialogType(DialogType dialogType) {
        this.dialogType = dialogType;
        // Every section plus the cancel button and divider is made visible first, so each case
        // lists only what to hide; the confirm button's visibility is not touched here.
        mTitleText.setVisibility(View.VISIBLE);
        mMessageText.setVisibility(View.VISIBLE);
        mMessageTextSecond.setVisibility(View.VISIBLE);
        mCommonEditText.setVisibility(View.VISIBLE);
        mCancleBtn.setVisibility(View.VISIBLE);
        mLineView.setVisibility(View.VISIBLE);
        switch (dialogType) {
            // OnlyTitle keeps just the title and the buttons.
            case OnlyTitle:
                mMessageText.setVisibility(View.GONE);
                mMessageTextSecond.setVisibility(View.GONE);
                mCommonEditText.setVisibility(View.GONE);
                break;
            case TitleWithMes:
                mMessageTextSecond.setVisibility(View.GONE);
                mCommonEditText.setVisibility(View.GONE);
                break;
            case TitleWithTwoMes:
                mCommonEditText.setVisibility(View.GONE);
                break;
            // OnlyEditText keeps the field and both buttons; onClick also relies on this mode to
            // return the typed text.
            case OnlyEditText:
                mTitleText.setVisibility(View.GONE);
                mMessageText.setVisibility(View.GONE);
                mMessageTextSecond.setVisibility(View.GONE);
                break;
            case OnlyTwoMes:
                mTitleText.setVisibility(View.GONE);
                mCommonEditText.setVisibility(View.GONE);
                break;
            case OnlyMes:
                mTitleText.setVisibility(View.GONE);
                mCommonEditText.setVisibility(View.GONE);
                mMessageTextSecond.setVisibility(View.GONE);
                break;
        }
    }
}
