/*
 * Declares an analytics sink with session setup (dry run, user id, timeout, new session), screen
 * tracking, events carrying metric names, timing events and product purchases.
 */
package com.lanlerel.platformlib.interfaces;

public interface AnalyticsInterface
{
	void setDryRun(boolean dryRun);
	void setUserId(String userId);
	void setSessionTimeout(long timeout);
	void startNewSession();
	void setScreen(String screenName);
	/**
	 * Metric names arrive as an untyped Object array.
	 */
	void sendEvent(String categoryName, String eventName, Object[] metricNames, String label, long value);
	void sendTimingEvent(String categoryName, long time, String name, String label);
	void purchaseProduct(String productId, float price, long quantity, String currency);
}
