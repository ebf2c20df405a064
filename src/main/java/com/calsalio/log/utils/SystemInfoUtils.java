/*
 * Builds a device identifier by hashing the Android secure ID, and, where it can be read, the
 * telephony device ID and SIM serial, into a UUID string. Any exception is logged and yields an
 * empty string.
 */
package com.calsalio.log.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import com.calsalio.log.Logc;

import java.util.UUID;

public class SystemInfoUtils {

    public static String getDeviceId(Context context) {

        String tmDevice = "", tmSerial = "";
        String androidId = "";
        try {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            // From Android M on, the device ID is never read, and the SIM serial is read only when
            // READ_PHONE_STATE is not denied. Each value not read stays an empty string.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int readPhoneStatePremission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
                if (readPhoneStatePremission != PackageManager.PERMISSION_DENIED) {
                    tmSerial = "" + tm.getSimSerialNumber();
                }
            } else {
                tmDevice = "" + tm.getDeviceId();
                tmSerial = "" + tm.getSimSerialNumber();
            }


            androidId = "" + android.provider.Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // The secure ID hash fills the high 64 bits. The device ID hash goes in the top half
            // of the low 64 bits. The serial hash is sign-extended before the OR, so a negative
            // serial hash also sets all those top 32 bits.
            UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
            androidId = deviceUuid.toString();
        } catch (Exception e) {
            Logc.d("get imei error", e.toString());
            androidId = "";
        }
        return androidId;


    }

}
