/*
 * Declares read-only queries for device name, OS, memory, display density, time zone, network,
 * country and locale.
 */
package com.lanlerel.platformlib.interfaces;

public interface DeviceInfoInterface
{
	String getDeviceName();
	String getOsVersion();
	long getTotalRam();
	int getDisplayDpiX();
	int getDisplayDpiY();
	int getTimeZoneOffset();
	String getAndroidId();
	int getNetworkType();
	String getCountryCode();
	String getLocale();
}
