/*
 * Recognises scanned text in one of three device-binding formats and wraps it in a HeTQrResultBean
 * tagged with a format code. onDecode tries the old path-style address first, then the newer URL
 * carrying a JSON param, then a 13-character barcode. It returns the first match, or null when
 * none fits. Each decoder signals no match by returning null, which lets the chain fall through to
 * the next one.
 */
package com.calsalio.bind.sdk.qrcode.decode.impl;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.calsalio.bind.bean.device.DevProductBean;
import com.calsalio.bind.logic.sdk.qr.bean.HeTQrResultBean;
import com.calsalio.bind.logic.sdk.qr.bean.QrCodeBean;
import com.calsalio.bind.logic.sdk.qr.decode.OnHeTQrDecoder;
import com.calsalio.bind.logic.utils.Utils;

/**
 * Description :有效地址解析器
 */
public class HeTQrDecoder implements OnHeTQrDecoder<HeTQrResultBean> {
    /**老地址*/
    public static final int QR_OLD=0;
    /**新版二维码*/
    public static final int QR_NEW=1;
    /**BarCode*/
    public static final int QR_BAR =2;
    public static final int QR_THR =3;
    @Override
    public HeTQrResultBean onDecode(String result) {
        HeTQrResultBean t=null;
        //解码老地址
        t=decodeQrForOld(result);
        if(t==null){
            //解码新地址
            t=decodeQrForNew(result);
            //解码条形码
            if(t==null){
                t=decodeQrForBarCode(result);
                if(t==null){
                    return null;
                }
            }
        }
        return t;
    }
    /**
     * 解析老版的形如: .../qrcode/类型/品牌/大类/小类/MAC
     *  的设备绑定地址
     * @param result
     * @return
     */
    private HeTQrResultBean decodeQrForOld(String result){
        String[] data=result.split("/");
        if(data==null||data.length<=6){
            return  null;
        }
        DevProductBean devProBean = new DevProductBean();
        int i = 1;
        // Fields are read backwards from the end, so any prefix before the qrcode marker is
        // allowed. In the example the mac is AABBCC, the sub type 3, the type 10, the brand 5 and
        // the bind type 2.
        int index = data.length - i;
        String devmac = data[index];
        String subClsCode = data[--index];
        String firstClsCode = data[--index];
        String proId = data[--index];
        String typeCode = data[--index];
        String qrcode = data[--index];
        // The piece six from the end must be the literal qrcode, ignoring case; otherwise the text
        // is some other URL.
        if((qrcode==null)||!qrcode.equalsIgnoreCase("qrcode")){
            return null;
        }

        devProBean.setDeviceMacAddr(devmac);
        // A non-numeric field is skipped, leaving the bean's default for that field.
        if(subClsCode!=null&& Utils.isNum(subClsCode))
            devProBean.setDeviceSubtypeId(Integer.valueOf(subClsCode));
        if(firstClsCode!=null&&Utils.isNum(firstClsCode))
            devProBean.setDeviceTypeId(Integer.valueOf(firstClsCode));
        if(proId!=null&&Utils.isNum(proId))
            devProBean.setBrandId(Integer.valueOf(proId));
        if(typeCode!=null&&Utils.isNum(typeCode))
            devProBean.setBindType(Integer.valueOf(typeCode));
        // A bind type of 1 is not accepted here, so such codes fall through to the newer format.
        // Any other value is rewritten to 2, the full scanned text is kept as the bind code, and
        // the module id is set to 1.
        if(devProBean.getBindType()!=1) {
            //其他设备
            devProBean.setBindType(2);
            devProBean.setBindCode(result);
            devProBean.setModuleId(1);
            return new HeTQrResultBean(QR_OLD,devProBean);
        }
        return null;

    }

    /**
     * 新版二维码解析
     * @param result
     * @return
     */
    private HeTQrResultBean decodeQrForNew(String result) {
        //1.收集参数
        Uri uri = Uri.parse(result);

        // getQueryParameter returns the decoded value. Text with a scheme but no "/" after the
        // colon is an opaque URI, which has no query, so this format does not match.
        if (!uri.isHierarchical()) {
            return null;
        }
        String parameter = uri.getQueryParameter("param");

        if (TextUtils.isEmpty(parameter)) {
            return null;
        }
        // Malformed JSON means this format does not match.
        QrCodeBean qrcode;
        try {
            qrcode=new Gson().<QrCodeBean>fromJson(parameter, QrCodeBean.class);
        } catch (JsonParseException e) {
            return null;
        }
        if(qrcode==null){
            return  null;
        }
        // The parsed QrCodeBean is the payload here, not a DevProductBean.
        return new HeTQrResultBean(QR_NEW,qrcode);
    }
    /**
     * 解码条形码
     * @param result
     * @return
     */
    private HeTQrResultBean decodeQrForBarCode(String result) {
        /**
         * 大陆国家代码：UPC-EAN 中的 GS1 代码将以 69# 开头
         */
        if(result!=null&&result.length()==13&&result.startsWith("69")){
            // The text must be exactly 13 characters and start with 69. Its characters are not
            // checked to be digits, and the raw string is the payload.
            return new HeTQrResultBean(QR_BAR,result);
        }
        return null;
    }
}
