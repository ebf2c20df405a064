/*
 * Screen where the user types a MAC address or an IMEI to bind a device of a given product.
 * startBindAty puts the product bean in the intent and keeps the success callback in a static
 * field. initData reads the bean, and initInfo sets the tip texts and the allowed characters from
 * the bind type (4 means IMEI, any other value means MAC). If a product id is known but its name
 * is empty, the product is fetched from the server first. The bind button validates the length and
 * calls BindApi, and onDestroy clears the static callback.
 */
package cn.zalvivio.smart.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.zalvivio.smart.R;
import cn.zalvivio.smart.api.BindApi;
import cn.zalvivio.smart.ui.widget.ClearEditText;

import com.calsalio.basic.model.DeviceBean;
import com.calsalio.basic.utils.ActivityManager;
import com.calsalio.bind.logic.api.ApiBind;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.bind.ui.ui.DeviceTypeActivity;
import com.calsalio.bind.ui.ui.DeviceTypeInCategoryActivity;
import com.calsalio.log.Logc;
import com.calsalio.ui.sdk.CommonToast;

/**
 * 描述：输入mac址或imei进行绑定的界面
 * <p>
 */

public class MacImeiBindActivity extends BaseActivity {
    private static final String TAG = MacImeiBindActivity.class.getSimpleName();
    /**
     * Intent extra key, written in startBindAty and read back in initData.
     */
    private static final String DEVICE_PRODUCT = "device_product_bean";

    private TextView mTvTip1;
    private TextView mTvTip2;
    private TextView mTvEditTopTip;
    private ClearEditText mClearEditText;

    /**
     * Stays -1 when no product arrived in the extras, and initDeviceName then skips the server
     * lookup.
     */
    private int mProductId = -1;
    /**
     * Value 4 switches the screen to IMEI mode, and every other value is treated as MAC.
     */
    private int mBindType;
    private String mDeviceName;
    private String mMac;
    private String mImei;

    /**
     * Static so startBindAty can hand it over before any instance exists; it stays set until
     * onDestroy clears it.
     */
    private static OnBindListener mOnBindListener;


    public interface OnBindListener {
        public void bindSuccess(DeviceBean mSelBean);
    }

    /**
     * 启动该Activity
     *
     * @param context
     * @param deviceProductBean 设备产品信息
     * @param onBindListener    绑定成功后的回调
     */
    public static void startBindAty(Context context, DeviceProductBean deviceProductBean,
                                    OnBindListener onBindListener) {
        Intent intent = new Intent(context, MacImeiBindActivity.class);
        intent.putExtra(DEVICE_PRODUCT, deviceProductBean);
        // Each call replaces any previously stored listener.
        mOnBindListener = onBindListener;
        context.startActivity(intent);
    }

    @Override
    protected View initView(LayoutInflater inflater) {
        //android:windowSoftInputMode="adjustPan"
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        View rootView = View.inflate(MacImeiBindActivity.this, R.layout.activity_bind_macorimei,
                null);
        mTvTip1 = (TextView) rootView.findViewById(R.id.tv_activity_bind_tip1);
        mTvTip2 = (TextView) rootView.findViewById(R.id.tv_activity_bind_tip2);
        mTvEditTopTip = (TextView) rootView.findViewById(R.id.tv_activity_bind_input_tip);
        mClearEditText = (ClearEditText) rootView.findViewById(R.id.et_activity_bind_macorimei);

        View button = rootView.findViewById(R.id.btn_activity_bind_macorimei);
        // Clicks go to this activity's onClick, which dispatches on the view id.
        button.setOnClickListener(this);
        return rootView;
    }


    @Override
    protected void initData() {
        super.initData();
        mTitleView.setTitleText(getResString(R.string.str_aty_macorimei_title));
        mTitleView.setLeftOnClickListener((View v) -> finish());


        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey(DEVICE_PRODUCT)) {
                DeviceProductBean deviceProductBean = (DeviceProductBean) extras.getSerializable
                        (DEVICE_PRODUCT);
                initInfo(deviceProductBean);
            }

        }
        // Must run after initInfo so it sees the id and name taken from the extras.
        initDeviceName();
    }

    /**
     * 初始化信息
     *
     * @param product
     */
    private void initInfo(DeviceProductBean product) {
        if (product == null) {
            return;
        }
        mProductId = product.getProductId();
        mDeviceName = product.getProductName();
        mBindType = product.getBindType();
        // With an empty name the two tip views keep their layout text.
        if (!TextUtils.isEmpty(mDeviceName)) {
            mTvTip1.setText(getResString(R.string.str_aty_macorimei_tip11) + mDeviceName +
                    getResString(R.string.str_aty_macorimei_tip12));
            mTvTip2.setText(getResString(R.string.str_aty_macorimei_tip21) + mDeviceName +
                    getResString(R.string.str_aty_macorimei_tip22));
        }

        mTvEditTopTip.setText(mBindType == 4 ? getResString(R.string.str_aty_macorimei_toptip_imei) :
                getResString(R.string.str_aty_macorimei_toptip_mac));
        // IMEI mode accepts digits and Latin letters, while MAC mode accepts only hex digits, so
        // separators such as ':' cannot be typed.
        mClearEditText.setKeyListener(DigitsKeyListener.getInstance(mBindType == 4 ?
                "0123456789qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM" :
                "0123456789ABCDEFabcdef"));

    }

    /**
     * 初始化设备名称
     */
    private void initDeviceName() {
        // Example: id 12 with an empty name triggers the lookup, while id -1 or an already known
        // name skips it.
        if (mProductId != -1 && TextUtils.isEmpty(mDeviceName)) {
            showDialog(getResString(R.string.str_aty_macorimei_initing));
            ApiBind.getInstance().getProductByIdOrCode(String.valueOf(mProductId), null).subscribe
                    (response -> {
                                // mClearEditText is nulled in onDestroy, so a null here means the
                                // screen is already gone and its views must not be touched.
                                if (mClearEditText == null) {
                                    return;
                                }
                                DeviceProductBean product = response.getData();
                                // Overwrites id, name and bind type with the server's data; if the
                                // data is null, initInfo returns at once and the dialog is still
                                // hidden.
                                initInfo(product);
                                hideDialog();
                            }, e -> {
                        // On failure the screen keeps whatever the extras provided.
                        hideDialog();
                        Logc.d("e-->" + e);
                    }
            );
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_activity_bind_macorimei:
                startBind();
                break;
            default:
                break;
        }
    }

    /**
     * 进行绑定
     */
    private void startBind() {
        String macOrImei = mClearEditText.getText().toString().trim();
        if (TextUtils.isEmpty(macOrImei)) {
            //请先输入MAC址或IMEI
            CommonToast.showShortToast(MacImeiBindActivity.this, getResString(R.string
                    .str_aty_macorimei_input_nonull));
        } else {
            // Only one of mMac and mImei is assigned, and the other keeps its earlier value, which
            // starts as null.
            if (mBindType == 4) {
                //IMEI类型
                 mImei=macOrImei;
                // Exactly 15 characters are required, e.g. "123456789012345"; 14 or 16 shows the
                // hint and stops.
                if (mImei.length() != 15) {
                    //IMEI足15位
                    CommonToast.showShortToast(MacImeiBindActivity.this, getResString(R
                            .string.str_aty_macorimei_input_imei));
                    return;
                }
            } else {
                //MAC址
                mMac=macOrImei;
                // Exactly 12 hex characters without separators are required, e.g. "AABBCCDDEEFF".
                if (mMac.length() != 12) {
                    //mac址足12位
                    CommonToast.showShortToast(MacImeiBindActivity.this, getResString(R.string
                            .str_aty_macorimei_input_mac));
                    return;
                }
            }
            showDialog(getResString(R.string.str_aty_macorimei_binding));
            // Both fields are passed, and the one not used in this mode is normally null.
            BindApi.getInstance().bindDevice(mProductId, mMac, mImei).
                    subscribe(deviceResultBeanResultBean -> {
                        hideDialog();
                        DeviceBean device = deviceResultBeanResultBean.getData();
                        if (mOnBindListener != null) {
                            mOnBindListener.bindSuccess(device);
                        }
                        // Closes the product selection screens opened before this one, so
                        // finishing does not return to them.
                        ActivityManager.getInstance().finishActivity(DeviceTypeActivity.class);
                        ActivityManager.getInstance().finishActivity(DeviceTypeInCategoryActivity
                                .class);
                        finish();
                    }, (Throwable e) -> {
                        e.printStackTrace();
                        // The exception message is shown directly, and the dialog is hidden so the
                        // user can retry.
                        CommonToast.showToast(MacImeiBindActivity.this, e.getMessage());
                        hideDialog();
                    });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mClearEditText = null;
        mTitleView = null;
        mView = null;
        // Clearing the static field stops a finished screen's callback from being kept or called
        // by a later binding.
        mOnBindListener = null;
    }

    /**
     * xml中加载字符串
     *
     * @param resID
     * @return
     */
    private String getResString(int resID) {
        // Resolves a string resource through the activity's getString.
        return getString(resID);
    }
}
