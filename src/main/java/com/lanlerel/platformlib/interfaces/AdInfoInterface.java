/*
 * Declares access to an advertising identifier and whether the user limits ad tracking.
 */
package com.lanlerel.platformlib.interfaces;

public interface AdInfoInterface
{
	String getAdId();
	boolean isLimitAdTrackingEnabled();
}
