package cn.zalvivio.smart.utils;

import com.calsalio.log.Logc;

/**
 * The app's log calls: the SDK's Logc.
 */
public class LogUtil extends Logc {
}
