package com.calsalio.hetloginbizsdk.utils;

import android.icu.text.Transliterator;
import android.text.TextUtils;

import com.calsalio.basic.utils.Validator;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Account checks and pinyin of names.
 */
public class HetLoginSDKStringUtils {

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    private static Transliterator sPinyin;

    /** A phone number by Validator.REGEX_MOBILE, which the server may replace. */
    public static boolean isPhoneNum(String str) {
        return !TextUtils.isEmpty(str) && Pattern.matches(Validator.REGEX_MOBILE, str);
    }

    public static boolean isEmail(String str) {
        return !TextUtils.isEmpty(str) && EMAIL.matcher(str).matches();
    }

    /** Lower-case pinyin of the Chinese characters, other characters kept, without spaces. */
    public static String getStringPinYin(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        synchronized (HetLoginSDKStringUtils.class) {
            if (sPinyin == null) {
                sPinyin = Transliterator.getInstance("Han-Latin; Latin-ASCII");
            }
            return sPinyin.transliterate(str).replace(" ", "").toLowerCase(Locale.ROOT);
        }
    }
}
