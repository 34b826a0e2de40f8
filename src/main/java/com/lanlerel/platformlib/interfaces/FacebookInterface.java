package com.lanlerel.platformlib.interfaces;

public interface FacebookInterface
{
	static class UserInfo
	{
		public String m_AccessToken;
		public String m_AppUserIdJson;
		public String m_Id;
		public String m_FirstName;
		public String m_MiddleName;
		public String m_LastName;
		public String m_Name;
		public String m_Gender;

		public int m_FriendCount;
		public String m_JsonInfo;
	}
	
	static class RequestInfo
	{
		public String m_Id;
		public String m_Message;
		public String m_SenderId;
		public String m_Data;
	}

	static class FriendFilter
	{
		public static final int Undefined = 0;
		public static final int All = 1;
		public static final int AppUser = 2;
		public static final int NonAppUser = 3;
		public static final int NonAppUserNonInvited = 4;
	}

	// Displays Facebook login window.
	public void showLogin(boolean readPermissions, String permissions, int callbackId);
	
	// Asks Facebook SDK to close active session.
	public void logout();
	
	// Posts a wall story to the current user's Facebook profile.
	public void postStatus(String message, String url, String caption, String name, String description, int callbackId);
	
	// Gets a Facebook friends list.
	public void getFriends(int friendFilter, int platform, int callbackId);
	
	// Gets a Facebook user picture.
	public void getProfilePicture(String userId, int width, int height, int callbackId);

	// Gets information about requests sent to the current user.
	public void getRequests(int callbackId);
	
	// Deletes a specified request from Facebook.
	public void deleteRequest(String requestId, int callbackId);

	// Shows Facebook app invitation dialog with possibly tagged users.
	public void sendInvite(String message, String data);
	
	// Shows Facebook dialog for sending different kind of requests, such as gifts or purchases.
	public void sendRequest(String message, String data, String title, String dataBig, int platform, String filterJson, int callbackId);
	
	// Shows Facebook friend picker dialog.
	public void showFriendPicker(String title, boolean multiSelect, int callbackId);
}
