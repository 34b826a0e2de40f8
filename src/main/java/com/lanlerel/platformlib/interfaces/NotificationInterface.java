/*
 * Declares scheduling and cancelling notifications by numeric id, saving and loading a CacheEntry
 * array, and registering two callback ids.
 */
package com.lanlerel.platformlib.interfaces;

import com.lanlerel.platformlib.common.notification.CacheEntry;

public interface NotificationInterface
{
	void saveCache(CacheEntry[] cache);
	CacheEntry[] loadCache();
	
	void cancelAll();
	void cancel(int id);
	/**
	 * The same int id is what cancel takes to remove it.
	 */
	void create(int id, String title, String message, int delaySeconds);
	void setBadgeNumber(int badgeNumber);
	
	String getStartedFromId();
	void setCallbacks(int tokenCallbackId, int notificationCallbackId);
	
	void setEnabled(boolean enabled);
}
