/*
 * Checks the account rules the login and register screens rely on. It calls the phone and email
 * validators, pinyin conversion with the country header, and the name-length input filter
 * directly. The filter runs through a bare EditText, and no screen is started.
 */
package com.calsalio.hetloginuisdk;

import android.text.InputFilter;
import android.widget.EditText;

import com.calsalio.basic.utils.Validator;
import com.calsalio.hetloginbizsdk.bean.UserCountryBean;
import com.calsalio.hetloginbizsdk.utils.HetLoginSDKStringUtils;
import com.calsalio.hetloginuisdk.utils.NameLengthFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The account checks of the login and register screens, names and the country groups. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    @Test
    public void phoneFollowsTheCurrentPatternAndEmailItsForm() {
        assertTrue(HetLoginSDKStringUtils.isPhoneNum("13800000001"));
        // Same length as the valid number above but a different prefix, so the pattern, not the
        // length, rejects it.
        assertFalse(HetLoginSDKStringUtils.isPhoneNum("12800000001"));
        // Ten digits, one short of the eleven accepted above.
        assertFalse(HetLoginSDKStringUtils.isPhoneNum("1380000000"));
        // REGEX_MOBILE is a writable static read at call time. The test swaps it and restores it
        // in finally, so later tests in the same JVM keep the built-in pattern.
        String saved = Validator.REGEX_MOBILE;
        try {
            // the pattern the server sends replaces the built-in one
            Validator.REGEX_MOBILE = "^\\d{8}$";
            assertTrue(HetLoginSDKStringUtils.isPhoneNum("12345678"));
        } finally {
            Validator.REGEX_MOBILE = saved;
        }
        assertTrue(HetLoginSDKStringUtils.isEmail("demo@example.com"));
        assertFalse(HetLoginSDKStringUtils.isEmail("demo@example"));
        assertFalse(HetLoginSDKStringUtils.isEmail(""));
    }

    @Test
    public void countriesAreGroupedByThePinyinLetter() {
        assertEquals("zhongguo", HetLoginSDKStringUtils.getStringPinYin("中国"));
        UserCountryBean c = new UserCountryBean();
        c.setPinyin(HetLoginSDKStringUtils.getStringPinYin("澳大利亚"));
        // The header is the upper-case first letter of the pinyin; the empty pinyin below falls
        // back to "#".
        assertEquals("A", c.getHeader());
        c.setPinyin("");
        assertEquals("#", c.getHeader());
    }

    @Test
    public void nameIsLimitedToTwentyUnitsChineseCountingTwo() {
        EditText name = new EditText(RuntimeEnvironment.getApplication());
        name.setFilters(new InputFilter[]{new NameLengthFilter(20)});
        // Twelve Chinese characters at two units each make 24 units. The filter keeps the first
        // ten, which is 20 units.
        name.setText("一二三四五六七八九十十一");
        assertEquals("一二三四五六七八九十", name.getText().toString());
        // Twenty-six Latin letters at one unit each are cut to the first 20.
        name.setText("abcdefghijklmnopqrstuvwxyz");
        assertEquals(20, name.length());
        // an emoji with two units of room left is dropped whole, not split
        name.setText("一二三四五六七八九" + "\uD83D\uDE00");
        assertEquals("一二三四五六七八九", name.getText().toString());
    }
}
