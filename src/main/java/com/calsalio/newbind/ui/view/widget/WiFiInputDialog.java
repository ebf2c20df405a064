/*
 * Dialog that asks for a Wi-Fi password, with a title, confirm and cancel buttons, a change-Wi-Fi
 * link and a remember checkbox. Setters may be called before the dialog is shown. They store their
 * values in fields and only update views that already exist. initView then applies the stored
 * values once onCreate has inflated the layout. Clicks are passed to the OnCloseListener together
 * with the text typed so far.
 */
package com.calsalio.newbind.ui.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.calsalio.newbind.ui.R;

public class WiFiInputDialog extends Dialog implements View.OnClickListener {
    private OnCloseListener listener;
    private String title;//输入提示标题
    private String positiveName;
    private String negativeName;
    private EditText contentTxt;
    private TextView titleTxt;
    private TextView submitTxt;
    private TextView cancelTxt;
    private Context mContext;
    private String content;
    /**
     * True shows content as prefilled text (set by setContent), and false shows it as a hint (set
     * by setHint).
     */
    private boolean contentAsText;
    private CheckBox savepas;
    private TextView chege_wifi;
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener;

    public interface OnCloseListener {
        /**
         * confirm is true for the submit button and false for cancel.
         */
        void onClick(Dialog dialog, String content, boolean confirm);
        void onChangeWiFiClick(Dialog dialog);
    }

    public WiFiInputDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    protected WiFiInputDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.mContext = context;
    }


    /**
     * The HetUi dialog style is applied only by constructors that go through this one.
     */
    public WiFiInputDialog(Context context, String content) {
        super(context, R.style.HetUi_Style_Dialog);
        this.mContext = context;
        this.content = content;
    }

    /**
     * Returns false until onCreate has inflated the layout, because the checkbox does not exist
     * before then.
     */
    public boolean isChecked() {
        if (savepas == null) {
            return false;
        }
        return savepas.isChecked();
    }

    public WiFiInputDialog(Context context, String content, OnCloseListener listener) {
        this(context, content);
        this.mContext = context;
        this.listener = listener;
        // Content becomes hint text here. The four-argument constructor gets the same result,
        // because contentAsText defaults to false.
        setHint(content);
    }

    public WiFiInputDialog(Context context, String content, OnCloseListener listener, CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        this(context, content);
        this.mContext = context;
        this.listener = listener;
        // This listener is attached to the remember checkbox only in initView, so it must be
        // supplied before the dialog is created.
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    public WiFiInputDialog setContent(String content) {
        // An empty or null value changes nothing, so the earlier content and mode stay in place.
        if (!TextUtils.isEmpty(content)) {
            this.content = content;
            this.contentAsText = true;
        }
        if (!TextUtils.isEmpty(content) && contentTxt != null) {
            contentTxt.setText(content);
            // Moving the cursor to the end makes typing continue after the prefilled text.
            contentTxt.setSelection(content.length());
        }
        return this;
    }

    public String getConent() {
        if (contentTxt != null) {
            return contentTxt.getText().toString();
        }

        return null;
    }

    public WiFiInputDialog setHint(String content) {
        // Unlike setContent, this stores even an empty value and always switches to hint mode.
        this.content = content;
        this.contentAsText = false;
        if (!TextUtils.isEmpty(content) && contentTxt != null) {
            contentTxt.setHint(content);
        }
        return this;

    }

    public WiFiInputDialog setTitle(String title) {
        this.title = title;
        if (!TextUtils.isEmpty(title) && titleTxt != null) {
            titleTxt.setText(title);
        }
        return this;
    }

    /**
     * Button names are read only in initView, so changing them after the dialog is created has no
     * visible effect.
     */
    public WiFiInputDialog setPositiveButton(String name) {
        this.positiveName = name;
        return this;
    }

    public WiFiInputDialog setNegativeButton(String name) {
        this.negativeName = name;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.wifi_input_dialog);
        this.setCanceledOnTouchOutside(false);
        initView();
    }

    private void initView() {
        contentTxt = (EditText) findViewById(R.id.bind_edit_text);
        titleTxt = (TextView) findViewById(R.id.bind_title);
        savepas = (CheckBox) findViewById(R.id.remeber);
        submitTxt = (TextView) findViewById(R.id.submit);
        submitTxt.setOnClickListener(this);
        cancelTxt = (TextView) findViewById(R.id.cancel);
        cancelTxt.setOnClickListener(this);
        chege_wifi = (TextView) findViewById(R.id.chege_wifi);
        chege_wifi.setOnClickListener(this);
        if (!TextUtils.isEmpty(positiveName)) {
            submitTxt.setText(positiveName);
        }
        if (!TextUtils.isEmpty(negativeName)) {
            cancelTxt.setText(negativeName);
        }
        if (!TextUtils.isEmpty(title)) {
            titleTxt.setText(title);
        }
        if (!TextUtils.isEmpty(content)) {
            if (contentAsText) {
                contentTxt.setText(content);
                contentTxt.setSelection(content.length());
            } else {
                contentTxt.setHint(content);
            }
        }
        // Every constructor except the four-argument one leaves this listener null, which means
        // the checkbox gets no handler.
        savepas.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cancel) {
            if (listener != null) {
                listener.onClick(this, getConent(), false);
            }
            // Cancel closes the dialog itself after notifying the listener. Submit does not, so
            // closing after a confirmed password is up to the listener.
            this.dismiss();
        } else if (id == R.id.submit) {
            if (listener != null) {
                listener.onClick(this, getConent(), true);
            }
        } else if (id == R.id.chege_wifi) {
            if (listener != null) {
                listener.onChangeWiFiClick(this);
            }
        }

    }
}
