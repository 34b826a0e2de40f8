/*
 * Declares attribution reporting of custom events, purchases with order ids and watched ads, plus
 * queries on received deeplink data.
 */
package com.lanlerel.platformlib.interfaces;

public interface AppsFlyerInterface
{
	void sendEvent(String eventName, Object[] eventKeys, Object[] eventValues);
	void purchaseProduct(String productId, float price, String currency, String orderId);
	void adWatched(float value, long coinsAwarded);

	boolean isDeeplinkDataSet();
	boolean hasDeeplinkData(String dataName);
}
