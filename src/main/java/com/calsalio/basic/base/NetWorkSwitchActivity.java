/*
 * Lets the user point requests at one of three preset hosts or at a custom address typed into a
 * field, with four check boxes acting as a single choice. Confirming applies the host through
 * AppDelegate, rebuilds the RetrofitManager builder's base URL, closes the screen and notifies the
 * static listener and callback once each. A custom address is cached under custom_host and shown
 * again the next time the screen opens.
 */
package com.calsalio.basic.base;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.R;
import com.calsalio.basic.base.helper.INetWorkChangeCallback;
import com.calsalio.basic.base.helper.INetWorkChangeListener;
import com.calsalio.basic.constact.AppGlobalHost;
import com.calsalio.basic.data.http.retrofit2.RetrofitManager;
import com.calsalio.basic.utils.ACache;
import com.calsalio.basic.utils.ScreenUtils;

/**
 * 环境切换页面，用于切换请求域名
 */
public class NetWorkSwitchActivity extends Activity implements CompoundButton.OnCheckedChangeListener {

    /**
     * These are static so a caller can set them before starting the activity; each is cleared
     * after it has been notified once.
     */
    public static INetWorkChangeListener listener;
    public static INetWorkChangeCallback netWorkChangeCallback;

    private TextView confirm;
    private EditText host_edit;

    private ACache appAcache = null;
    private String host = null;
    private String customHost;


    /**
     * Indexes 0 to 2 are the release, pre-release and test hosts; index 3 is the custom address
     * from host_edit.
     */
    private CheckBox[] checkBoxs = new CheckBox[4];


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtils.initStatusBarColorTransparent(this);
        setContentView(R.layout.activity_net_work_switch);

        initView();

        initData();


    }

    private void initView() {

        checkBoxs[0] = (CheckBox) findViewById(R.id.host_id_1);
        checkBoxs[1] = (CheckBox) findViewById(R.id.host_id_2);
        checkBoxs[2] = (CheckBox) findViewById(R.id.host_id_3);
        checkBoxs[3] = (CheckBox) findViewById(R.id.host_id_4);


        checkBoxs[0].setOnCheckedChangeListener(this);
        checkBoxs[1].setOnCheckedChangeListener(this);
        checkBoxs[2].setOnCheckedChangeListener(this);
        checkBoxs[3].setOnCheckedChangeListener(this);

        host_edit = (EditText) findViewById(R.id.host_edit_id);
        confirm = (TextView) findViewById(R.id.host_dialog_confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirmClick();
            }
        });
    }

    private void initData() {
        // Only the first three boxes get text and an initial state here; the fourth keeps what the
        // layout gives it.
        checkBoxs[0].setText("正式环境：" + AppGlobalHost.RELEASE_HOST);
        checkBoxs[1].setText("预发布环境：" + AppGlobalHost.PRE_HOST);
        checkBoxs[2].setText("测试环境：" + AppGlobalHost.TEST_HOST);

        checkBoxs[0].setChecked(AppDelegate.isReleaseHost());
        checkBoxs[1].setChecked(AppDelegate.isPreHost());
        checkBoxs[2].setChecked(AppDelegate.isTestHost());

        host = getIntent().getStringExtra("host");
        if (appAcache == null) {
            appAcache = ACache.get(this);
        }

        // The cached custom host is applied after the intent's host, so when both are present the
        // cached one ends up in the field.
        if (!TextUtils.isEmpty(host)) {

            host_edit.setText(host);
        }

        customHost = appAcache.getAsString("custom_host");
        if (!TextUtils.isEmpty(customHost)) {
            host_edit.setText(customHost);
        }



    }

    private void onConfirmClick() {

        int index = whoChecked();
        if (index == -1) {
            tips("请选择！");
            return;
        }

        String host = host_edit.getText().toString();
        // Only the custom choice needs the field; an empty field with index 3 shows a tip and
        // keeps the screen open.
        if (index == 3 && TextUtils.isEmpty(host)) {
            tips("请输入正确地址");
            return;
        }

        switch (index) {
            case 0:
                AppDelegate.setHost(AppGlobalHost.RELEASE_HOST);
                AppDelegate.savaHostType("release");
                break;
            case 1:
                AppDelegate.setHost(AppGlobalHost.PRE_HOST);
                AppDelegate.savaHostType("pre");
                break;
            case 2:
                AppDelegate.setHost(AppGlobalHost.TEST_HOST);
                AppDelegate.savaHostType("test");
                break;
            // Unlike the presets, the custom choice saves no host type through savaHostType.
            case 3:
                appAcache.put("custom_host", host);  //保存自定义地址
                AppDelegate.setHost(host);
                break;
        }

        if (RetrofitManager.getBuilder() != null) {
            RetrofitManager.getBuilder().baseUrl(AppGlobalHost.getHost()).build();
        }

        // finish() only schedules the close, so the notifications below still run.
        finish();

        if (listener != null) {
            listener.sucess();
            listener = null;
        }
        if (netWorkChangeCallback != null) {
            // The callback receives the chosen index, for example 2 after picking the test host.
            netWorkChangeCallback.sucess(index);
            netWorkChangeCallback = null;
        }

    }


    private void tips(String s) {
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            for (int i = 0; i < checkBoxs.length; i++) {
                // Boxes are matched by text, not identity, so two boxes with the same text would
                // both stay checked. Unchecking the others fires this listener with isChecked
                // false, which does nothing, so there is no loop.
                if (checkBoxs[i].getText().toString().equals(buttonView.getText().toString())) {
                    checkBoxs[i].setChecked(true);
                } else {
                    checkBoxs[i].setChecked(false);
                }
            }
        }

    }


    /**
     * 获取哪一个checkBox被选中
     *
     * @return 选中项的下标，没有选中时返回-1
     */
    private int whoChecked() {
        for (int i = 0; i < checkBoxs.length; i++) {

            if (checkBoxs[i].isChecked()) {
                // Returns the first checked box; with the single-choice listener in place the
                // result is 0 to 3.
                return i;
            }
        }
        return -1;
    }


}
