/*
 * Reports device and environment facts as plain values, each read fresh on every call from
 * Settings, ConnectivityManager, Locale, Build, TimeZone or the default display's metrics. No
 * state is kept beyond the inherited m_Activity. getNetworkType folds the active connection into
 * small integer codes: 0 for no network or no permission, 1 ethernet, 2 Wi-Fi, 3 to 5 for mobile
 * generations, 255 for anything else. getTotalRam returns a constant 0.
 */
package com.lanlerel.platformlib.common.services;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.lanlerel.platformlib.common.PlatformLibService;
import com.lanlerel.platformlib.common.utils.FileUtils;
import com.lanlerel.platformlib.interfaces.DeviceInfoInterface;

import java.util.Date;
import java.util.TimeZone;

public class DeviceInfoService extends PlatformLibService implements DeviceInfoInterface {

    public String getInterfaceName() {
        return FileUtils.getFileExtension(DeviceInfoInterface.class.getName());
    }

    public String getAndroidId() {
        return Settings.Secure.getString(m_Activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public int getNetworkType() {
        // Without ACCESS_NETWORK_STATE, ConnectivityManager would throw a SecurityException, so
        // the missing permission is reported as 0, the same as having no network.
        if (m_Activity.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
            return 0;
        }

        ConnectivityManager cm = (ConnectivityManager) m_Activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();

        if (ni == null) {
            return 0;
        } else if (ni.getType() == ConnectivityManager.TYPE_ETHERNET) {
            return 1;
        } else if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
            return 2;
        } else if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
            // Mobile subtypes are grouped by generation: 3 for the 2G-class technologies, 4 for
            // the 3G-class ones, 5 for LTE; any other subtype, including newer ones, falls to 255.
            switch (ni.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return 3;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return 4;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return 5;
                default:
                    return 255;
            }
        } else {
            return 255;
        }
    }

    public String getLocale() {
        // Only the language code (e.g. "en") is returned; the region is reported separately by
        // getCountryCode, which yields "" when the default locale has no country.
        return java.util.Locale.getDefault().getLanguage();
    }

    public String getCountryCode() {
        return java.util.Locale.getDefault().getCountry();
    }

    public String getOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    public String getDeviceName() {
        // Manufacturer and model joined by a single space.
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public int getTimeZoneOffset() {
        TimeZone tz = TimeZone.getDefault();
        long now = new Date().getTime();
        // The offset is taken at the current instant, so it includes daylight saving, and
        // milliseconds become seconds; e.g. UTC+05:30 gives 19800000 ms, returned as 19800.
        return tz.getOffset(now) / 1000;
    }

    public int getDisplayDpiX() {
        WindowManager wm = (WindowManager) m_Activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // Physical horizontal density as a float, truncated toward zero by the int cast.
        return (int)metrics.xdpi;
    }

    public int getDisplayDpiY() {
        WindowManager wm = (WindowManager) m_Activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // Same lookup as getDisplayDpiX, using the vertical density.
        return (int)metrics.ydpi;
    }

    public long getTotalRam() {
        return 0;
    }
}
