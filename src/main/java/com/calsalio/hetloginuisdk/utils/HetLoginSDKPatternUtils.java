package com.calsalio.hetloginuisdk.utils;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <des>
 *     正则判断辅助类
 * </des>
 */
public class HetLoginSDKPatternUtils {

    private final static String exPressionReg="^([a-z]|[A-Z]|[0-9]|[\u0000-\u00FF]|[\u2000-\uffff]){1,}$";
    private static Pattern pattern=Pattern.compile(exPressionReg);

    /**
     * 检查输入是否有emoj表情,有则返回true
     */
    public static boolean checkExpression(String exPression){
        return !pattern.matcher(exPression).matches();
    }

    public static boolean filterChinese(String mStr) {
        boolean hasChinese = false;
        if (TextUtils.isEmpty(mStr)) {
            return false;
        }

        for(int i=0;i<mStr.length();i++){
            Pattern p = Pattern.compile("[a-zA-Z0-9]");
            Matcher m = p.matcher(mStr.charAt(i)+"");
            hasChinese = hasChinese || !m.matches();
        }
        return hasChinese;
    }
}
