/*
 * Turns a scanned string into a HeTQrResultBean by trying three decoders in a fixed order: a
 * slash-separated path, then a URI whose "param" query holds JSON, then a 13-character barcode.
 * The first non-null result is returned. Its type tag (QR_OLD, QR_NEW or QR_BAR) tells the caller
 * which payload the bean carries. When no decoder matches, onDecode returns null.
 */
package com.calsalio.bind.logic.sdk.qr.decode.impl;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.bind.logic.constant.BindMode;
import com.calsalio.bind.logic.sdk.qr.bean.HeTQrResultBean;
import com.calsalio.bind.logic.sdk.qr.bean.QrCodeBean;
import com.calsalio.bind.logic.sdk.qr.decode.OnHeTQrDecoder;
import com.calsalio.bind.logic.utils.Utils;

public class HeTQrDecoder implements OnHeTQrDecoder<HeTQrResultBean> {

    public static final int QR_OLD=0;
    public static final int QR_NEW=1;
    public static final int QR_BAR=2;   //条形码
    public static final int QR_THR=3;

    @Override
    public HeTQrResultBean onDecode(String str) {
        // The order matters: a string that passes the old path check never reaches the URI or
        // barcode decoders.
        HeTQrResultBean hetQrResultBean = decodeQrForOld(str);
        if (hetQrResultBean==null){
            hetQrResultBean= decodeQrForNew(str);
            if (hetQrResultBean==null){
                hetQrResultBean= decodeQrForBarCode(str);
            }
        }
        if(hetQrResultBean==null){
            return null;
        }
        return hetQrResultBean;
    }


    private HeTQrResultBean decodeQrForOld(String str) {

        String[] array = str.split("/");
        if (array != null && array.length > 6) {
            DeviceProductBean deviceProductBean = new DeviceProductBean();
            int length = array.length;
            String macAddr = array[length - 1];
            String subtypeId = array[length - 2];
            String typeId = array[length - 3];
            String brandId = array[length - 4];
            String bindType = array[length - 5];
            String qrcode = array[length - 6];

            // The sixth segment from the end must be the word "qrcode" (case ignored), or the
            // string is not this format.
            if (qrcode == null || !qrcode.equalsIgnoreCase("qrcode")) {
                return null;
            }

            deviceProductBean.setDeviceMacAddr(macAddr);
            // Each numeric field is set only when Utils.isNum accepts it, so a bad segment leaves
            // that field as the bean holds it.
            if (subtypeId != null && Utils.isNum(subtypeId)) {
                deviceProductBean.setDeviceSubtypeId(Integer.valueOf(subtypeId));
            }
            if (typeId != null && Utils.isNum(typeId)) {
                deviceProductBean.setDeviceTypeId(Integer.valueOf(typeId));
            }

            if (brandId != null && Utils.isNum(brandId)) {
                deviceProductBean.setBrandId(Integer.valueOf(brandId));
            }

            if (bindType != null && Utils.isNum(bindType)) {
                deviceProductBean.setBindType(Integer.valueOf(bindType));
            }
            // A parsed bind type of 1 makes this decoder return null, which lets the string fall
            // through to the URI and barcode decoders. Any other value is replaced with bind type
            // 2, QRCODE mode and module 1.
            if (deviceProductBean.getBindType() != 1) {

                deviceProductBean.setBindType(2);
                deviceProductBean.setBindMode(BindMode.QRCODE);
                deviceProductBean.setModuleId(1);
                return new HeTQrResultBean(QR_OLD, deviceProductBean);

            }
        }
        return null;
    }

    private HeTQrResultBean decodeQrForNew(String str) {

        Uri uri = Uri.parse(str);
        // Opaque URIs have no query to read, so they are rejected here.
        if (!uri.isHierarchical()) {
            return null;
        }
        String queryParameter = uri.getQueryParameter("param");
        if (TextUtils.isEmpty(queryParameter)) {
            return null;
        }
        QrCodeBean deviceQrcodeBean;
        try {
            // Malformed JSON throws JsonParseException and is treated as "not this format" rather
            // than passed up to the caller.
            deviceQrcodeBean = new Gson().fromJson(queryParameter, QrCodeBean.class);
        } catch (JsonParseException e) {
            return null;
        }
        if (deviceQrcodeBean == null) {
            return null;
        }
        return new HeTQrResultBean(QR_NEW, deviceQrcodeBean);
    }

    private HeTQrResultBean decodeQrForBarCode(String str){
        if (str == null){
            return null;
        }
        int bareCodeLen = 13;
        // The string must be exactly 13 characters and begin with "69". The raw string itself
        // becomes the payload.
        if (str.length()==bareCodeLen && str.startsWith("69") ){
            return new HeTQrResultBean(QR_BAR,str);
        }
        return null;

    }
}
