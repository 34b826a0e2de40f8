/*
 * Declares account access: the current account, EULA state, an account picker and auth tokens.
 */
package com.lanlerel.platformlib.interfaces;

public interface UserAccountInterface
{
	String getAccount();
	int getEulaState();
	void setEulaState(int eulaState);
	void showAccountPicker(int callbackId);
	void getAuthToken(String account, int callbackId);
	void clearCache();

}
