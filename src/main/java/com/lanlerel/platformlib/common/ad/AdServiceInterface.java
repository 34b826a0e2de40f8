/*
 * Receives a finished AdCallback from a provider for one ad request.
 */
package com.lanlerel.platformlib.common.ad;

public interface AdServiceInterface
{
	public void onProviderCallback( AdCallback callback );
}
