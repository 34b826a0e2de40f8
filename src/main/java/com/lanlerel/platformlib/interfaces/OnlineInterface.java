/*
 * Declares login, logout and dashboard calls for an online service, with a login callback that can
 * be set and cleared.
 */
package com.lanlerel.platformlib.interfaces;

public interface OnlineInterface 
{
	/**
	 * Every field starts as an empty string rather than null.
	 */
	static class UserInfo
	{
		public String m_Id = "";
		public String m_UserName = "";
		public String m_AccountName = "";
		public String m_AuthToken = "";
	}
	
	void setLoginCallback(int callbackId);
	void clearLoginCallback();
	
	void login();
	void logout();
	void showDashboard();
}
