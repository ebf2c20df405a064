package cn.zalvivio.smart.utils;

/**
 * Date texts of the feedback screens: the settings SDK's DateUtil.
 */
public class DateUtil extends com.calsalio.hetsettingsdk.constant.DateUtil {
}
