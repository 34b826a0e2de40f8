package com.lanlerel.platformlib.interfaces;

public interface UserAccountInterface
{
	String getAccount();
	int getEulaState();
	void setEulaState(int requestId);
	void showAccountPicker(int requestId);
	void getAuthToken(String requestId, int requestId2);
	void clearCache();

}
