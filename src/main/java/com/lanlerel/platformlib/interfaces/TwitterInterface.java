/*
 * Declares sign-in state, login, posting a status with link, and logout.
 */
package com.lanlerel.platformlib.interfaces;

public interface TwitterInterface
{
	boolean isSignedIn();
	void showLogin(int callbackId);
	void postStatus(String status, String link, int callbackId);
	void logout();
}
