/*
 * Builds a configurable prompt dialog on BaseAbstractDialog from one inflated layout holding a
 * title, two message lines, an edit box, cancel and confirm buttons and a divider between them.
 * setDialogType chooses which of these views show, and the text and style setters fill them in.
 * The nested Builder creates the dialog up front and forwards each call to it, so create hands
 * back that same instance. A click on either button dismisses the dialog, hides the keyboard in
 * edit mode, and reports to the inherited callback, passing the typed text on confirm only in
 * OnlyEditText mode.
 */
package com.calsalio.h5.sdk.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.calsalio.h5.base.sdk.R;
import com.calsalio.ui.sdk.BaseAbstractDialog;
import com.calsalio.ui.sdk.CommonEditText;

public class HetH5CommonDialog extends BaseAbstractDialog
        implements View.OnClickListener {
    /**
     * 弹出框类型
     */
    private DialogType dialogType;

    /**
     * 标题
     */
    private TextView mTitleText;
    /**
     * 消息
     */
    private TextView mMessageText;
    /**
     * 消息1
     */
    private TextView mMessageTextSecond;
    /**
     * 编辑框
     */
    private CommonEditText mCommonEditText;
    /**
     * 取消按钮
     */
    private TextView mCancleBtn;
    /**
     * 视图
     */
    private View mRootView;
    /**
     * 确认按钮
     */
    private TextView mConfirmBtn;

    /**
     * 2个按钮间的分隔线
     * */
    private View mLineView;

    /**
     * Context given at construction; used to look up the default button labels and the input
     * method service.
     */
    private Context mContext;

    public HetH5CommonDialog(Context context) {
        // Delegates to the themed constructor with R.style.HetUi_Style_Dialog.
        this(context, R.style.HetUi_Style_Dialog);
        this.initView(context);
    }

    /**
     * Both constructor paths end in initView, so every view field has been assigned before any
     * setter or the Builder can touch it.
     */
    public HetH5CommonDialog(Context context, int theme) {
        super(context, theme);
        initView(context);
    }

    /**
     * Inflates the layout with no parent and makes it the dialog content, then looks up each child
     * by id; cancel and confirm get this dialog as click listener only when found. The closing
     * setDialogType call touches all seven views without null checks, so the layout must contain
     * every one of these ids.
     */
    private void initView(Context mContext) {
        this.mContext = mContext;
        mRootView = LayoutInflater.from(mContext).inflate(
                R.layout.common_layout_dialog_sdk, null);
        this.setContentView(mRootView);
        mTitleText = (TextView) mRootView.findViewById(R.id.common_dialog_title);
        mMessageText = (TextView) mRootView.findViewById(R.id.common_dialog_message);
        mMessageTextSecond = (TextView) mRootView.findViewById(R.id.common_dialog_message2);
        mCommonEditText = (CommonEditText) mRootView.findViewById(R.id.common_dialog_edit_text);
        mCancleBtn = (TextView) mRootView.findViewById(R.id.tv_common_dialog_cancel);
        mConfirmBtn = (TextView) mRootView.findViewById(R.id.tv_common_dialog_confirm);
        mLineView = mRootView.findViewById(R.id.common_dialog_btn_line);
        if (mCancleBtn != null)
            mCancleBtn.setOnClickListener(this);
        if (mConfirmBtn != null)
            mConfirmBtn.setOnClickListener(this);

        setDialogType(DialogType.TitleWithMes);
    }

    /**
     * 设置清除编辑框图标颜色
     *
     * @param containerColor 颜色id
     */
    public void setClearDrawableTint(int containerColor) {
        mCommonEditText.setClearDrawableTint(containerColor);
    }

    /**
     * 设置编辑框背景
     *
     * @param backgroudColor 背景id
     */
    public void setEditTextBackgroudResource(int backgroudColor) {
        // Fails fast with IllegalArgumentException when the edit box is missing, whereas
        // setEditTextSingleLine and setEditTextMaxLength just do nothing in that case.
        if (mCommonEditText == null) {

            throw new IllegalArgumentException("mCommonEditText is null");
        }
        mCommonEditText.setBackgroundResource(backgroudColor);
    }

    /**
     * 设置单行
     */
    public void setEditTextSingleLine() {
        if (mCommonEditText != null)
            mCommonEditText.setSingleLine();
    }

    /**
     * 设置最大长度
     *
     * @param length 最大字符数
     */
    public void setEditTextMaxLength(int length) {
        if (mCommonEditText != null) {
            // Replaces any filters already on the edit box with this single limit; a length of 20
            // stops input at 20 characters.
            InputFilter[] filters = {new InputFilter.LengthFilter(length)};
            mCommonEditText.setFilters(filters);
        }
    }

    /**
     * 设置提醒消息内容
     *
     * @param mess 设置提醒消息
     */
    public void setEditTextHintMessage(String mess) {
        // Null or empty hints are skipped, so the current hint stays; setEditTextMessage,
        // setTitle, setMessage and setSecondMessage follow the same rule, while the button label
        // setters fall back to defaults instead.
        if (!TextUtils.isEmpty(mess)) {
            mCommonEditText.setHint(mess);
        }
    }

    /**
     * 设置消息内容
     *
     * @param mess 内容
     */
    public void setEditTextMessage(String mess) {
        // Because empty input is skipped, this cannot be used to clear text already in the box.
        if (!TextUtils.isEmpty(mess)) {
            mCommonEditText.setText(mess);
        }
    }

    @Override
    public void onClick(View v) {
        // Every click closes the dialog before any callback runs, whichever button was pressed.
        this.dismiss();
        if (dialogType == DialogType.OnlyEditText) {
            //隐藏输入键盘
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Uses the edit box window token, so it only matters when the edit box was shown,
            // which is the OnlyEditText case checked above.
            imm.hideSoftInputFromWindow(mCommonEditText.getWindowToken(), 0);
        }

        // With no callback set a click only dismisses. In OnlyEditText mode the confirm callback
        // receives the edit box contents, for example "abc" if that was typed; in every other mode
        // the no-argument variant is called.
        if (v == mConfirmBtn && mCommonDialogCallBack != null) {
            if (dialogType == DialogType.OnlyEditText) {
                mCommonDialogCallBack.onConfirmClick(mCommonEditText.getEditableText().toString());
            } else {
                mCommonDialogCallBack.onConfirmClick();
            }

        }
        // Cancel never passes the edit box text, even in OnlyEditText mode.
        if (v == mCancleBtn && mCommonDialogCallBack != null) {
            mCommonDialogCallBack.onCancelClick();
        }
    }

    /**
     * 设置标题内容
     */
    @Override
    public void setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            mTitleText.setText(title);
        }
    }

    /**
     * 设置标题gravity为居左显示 Gravity.START
     */
    @Override
    public void setTitleGravity(int gravity) {
        mTitleText.setGravity(gravity);
    }

    /**
     * 设置提醒消息
     */
    @Override
    public void setMessage(String mess) {
        if (!TextUtils.isEmpty(mess)) {
            mMessageText.setText(mess);
        }
    }

    /**
     * 设置消息gravity为居左显示 Gravity.START
     */
    public void setMessageGravity(int gravity) {
        if (mMessageText != null)
            mMessageText.setGravity(gravity);
    }

    /**
     * 设置提醒消息1
     */
    @Override
    public void setSecondMessage(String mess) {
        if (!TextUtils.isEmpty(mess)) {
            mMessageTextSecond.setText(mess);
        }
    }

    /**
     * 设置消息1gravity为居左显示 Gravity.START
     */
    public void setSecondMessageGravity(int gravity) {
        if (mMessageTextSecond != null)
            mMessageTextSecond.setGravity(gravity);
    }

    /**
     * 设置取消按钮文字
     */
    @Override
    public void setCancleText(String cancle) {
        // Null or empty restores the R.string.btn_cancel label, so passing "" resets the button to
        // its default text.
        if (!TextUtils.isEmpty(cancle)) {
            mCancleBtn.setText(cancle);
        } else {
            mCancleBtn.setText(mContext.getResources().getString(R.string.btn_cancel));
        }
    }

    /**
     * 取消的文本颜色
     *
     * @param cancleColor #FF0000
     */
    public void setCancleTextColor(String cancleColor) {
        // Color.parseColor throws IllegalArgumentException for a color string it does not
        // recognize, so pass a value such as "#FF0000".
        if (!TextUtils.isEmpty(cancleColor)) {
            if (mCancleBtn != null)
                mCancleBtn.setTextColor(Color.parseColor(cancleColor));
        }
    }

    /**
     * 设置确认按钮文字
     */
    @Override
    public void setConfirmText(String confirm) {

        // Null or empty restores the R.string.btn_confirm label.
        if (!TextUtils.isEmpty(confirm)) {
            mConfirmBtn.setText(confirm);
        } else {
            mConfirmBtn.setText(mContext.getResources().getString(R.string.btn_confirm));
        }
    }

    /**
     * 设置文本的颜色
     *
     * @param confirmColor #FF0000
     */
    public void setConfirmTextColor(String confirmColor) {

        // Same parsing rule as setCancleTextColor: an unrecognized string throws
        // IllegalArgumentException.
        if (!TextUtils.isEmpty(confirmColor)) {
            if (mConfirmBtn != null)
                mConfirmBtn.setTextColor(Color.parseColor(confirmColor));
        }
    }

    /**
     * 设置取消按钮是否可见 View.VISIBLE(显示) or View.GONE(隐藏)
     */
    @Override
    public void setCancleVisiable(int visiable) {
        mCancleBtn.setVisibility(visiable);
        // Hiding the button also hides the divider, but passing View.VISIBLE later does not bring
        // the divider back; only setDialogType resets it to visible.
        if (visiable == View.GONE) {
            mLineView.setVisibility(visiable);
        }
    }

    /**
     * 设置确认按钮是否可见View.VISIBLE(显示) or View.GONE(隐藏)
     */
    @Override
    public void setConfirmVisiable(int visiable) {
        mConfirmBtn.setVisibility(visiable);
        // Same divider rule as setCancleVisiable: GONE hides it, VISIBLE leaves it as it was.
        if (visiable == View.GONE) {
            mLineView.setVisibility(visiable);
        }
    }

    /**
     * 设置弹出框类型
     *
     * @param dilogType 弹出框类型
     */
    public void setDialogType(DialogType dilogType) {
        // Stored before any view changes, because onClick reads it to decide on keyboard hiding
        // and which confirm callback to call.
        dialogType = dilogType;

        //默认加载完整布局
        mTitleText.setVisibility(View.VISIBLE);
        mMessageText.setVisibility(View.VISIBLE);
        mMessageTextSecond.setVisibility(View.VISIBLE);
        mCommonEditText.setVisibility(View.VISIBLE);
        mCancleBtn.setVisibility(View.VISIBLE);
        mConfirmBtn.setVisibility(View.VISIBLE);
        mLineView.setVisibility(View.VISIBLE);

        // Each case hides only what its type leaves out, for example OnlyMes keeps just the first
        // message, both buttons and the divider. A null type throws NullPointerException here,
        // after the field and the visibility reset have already been applied.
        switch (dilogType) {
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
            default:

                break;
        }
    }

    /**
     * 弹出框类型
     */
    public static enum DialogType {
        OnlyTitle,         //仅标题
        TitleWithMes,      //标题和消息
        TitleWithTwoMes,   //标题和双消息
        OnlyTwoMes,        //仅双消息
        OnlyEditText,      //仅编辑框
        OnlyMes            //仅消息
    }

    /**
     * 通用型提示框
     */
    public static class Builder {
        private HetH5CommonDialog mDialog;

        /**
         * The dialog is created here, so each setter acts on the live dialog at once and create
         * returns that same object on every call instead of building a new one.
         */
        public Builder(Context context) {
            mDialog = new HetH5CommonDialog(context);
        }

        public Builder setClearDrawableTint(int containerColor) {
            mDialog.setClearDrawableTint(containerColor);
            return this;
        }

        public Builder setEditTextBackgroudResource(int backgroudColor) {
            mDialog.setEditTextBackgroudResource(backgroudColor);
            return this;
        }

        public Builder setEditTextSingleLine() {
            mDialog.setEditTextSingleLine();
            return this;
        }

        public Builder setEditTextMaxLength(int length) {
            mDialog.setEditTextMaxLength(length);
            return this;
        }

        public Builder setEditTextMessage(String mess) {
            mDialog.setEditTextMessage(mess);
            return this;
        }

        public Builder setEditTextHintMessage(String mess) {
            mDialog.setEditTextHintMessage(mess);
            return this;
        }

        public Builder setTitle(String title) {
            mDialog.setTitle(title);
            return this;
        }

        /**
         * 设置标题gravity为居左显示 Gravity.START
         */

        public Builder setTitleGravity(int gravity) {
            mDialog.setTitleGravity(gravity);
            return this;
        }


        public Builder setMessage(String mess) {
            mDialog.setMessage(mess);
            return this;
        }

        /**
         * 设置消息gravity为居左显示 Gravity.START
         */
        public Builder setMessageGravity(int gravity) {
            mDialog.setMessageGravity(gravity);
            return this;
        }

        /**
         * 设置提醒消息1
         */
        public Builder setSecondMessage(String mess) {
            mDialog.setSecondMessage(mess);
            return this;
        }

        /**
         * 设置消息1gravity为居左显示 Gravity.START
         */
        public Builder setSecondMessageGravity(int gravity) {
            mDialog.setSecondMessageGravity(gravity);
            return this;
        }

        public Builder setCancleText(String cancle) {
            mDialog.setCancleText(cancle);
            return this;
        }

        public Builder setConfirmText(String confirm) {
            mDialog.setConfirmText(confirm);
            return this;
        }

        /**
         * 设置取消按钮是否可见 View.VISIBLE(显示) or View.GONE(隐藏)
         */
        public Builder setCancleVisiable(int visiable) {
            mDialog.setCancleVisiable(visiable);
            return this;
        }

        /**
         * 设置确认按钮是否可见 View.VISIBLE(显示) or View.GONE(隐藏)
         */
        public Builder setConfirmVisiable(int visiable) {
            mDialog.setConfirmVisiable(visiable);
            return this;
        }

        /**
         * 设置弹出框的类型
         *
         * @param type 类型
         */
        public Builder setDialogType(DialogType type) {
            // Resets button and divider visibility, so call it before setCancleVisiable or
            // setConfirmVisiable on the builder, or their effect is lost.
            mDialog.setDialogType(type);
            return this;
        }

        /**
         * 设置回调
         */
        public Builder setCommonDialogCallBack(CommonDialogCallBack callBack) {
            // onClick reads the callback at click time, so it may also be set on the dialog after
            // create.
            mDialog.setCommonDialogCallBack(callBack);
            return this;
        }

        /**
         * 构建
         *
         * @return HetH5CommonDialog 控件
         */
        public HetH5CommonDialog create() {
            // Returns the configured dialog without showing it.
            return mDialog;
        }

    }
}
