package com.lanlerel.platformlib.interfaces;

public interface CloudSaveInterface
{
	// Describes a conflict between the data stored on the server and the data being saved.
	static class SaveConflictInfo
	{
		public String m_ConflictId;
		public byte[] m_ServerData;
		public long m_ServerDataTimestamp;
		public byte[] m_ConflictingData;
		public long m_ConflictingDataTimestamp;
	}
	
	// A structure containing information about one save game stored in the cloud.
	static class SaveInfo
	{
		public String m_Id;
		public String m_Description;
		public long m_LastModifiedTimestamp;
		public long m_PlayTime;
		public long m_ProgressValue;
		public byte[] m_Data;
	}
	
	// Queries cloud for saved games.
	void getSaves(boolean fetchRawData, int callbackId);
	
	// Saves specified game to cloud.
	void createSave(String filename, String gameTitle, long progressValue, long playTime, byte[] savedData, boolean forceOverwrite, int callbackId);

	// Resolves conflict reported after saving a file to cloud.
	void resolveConflict(String conflictId, int resolution, int callbackId);

	// Deletes specified game from cloud.
	void deleteSave(String gameId, int callbackId);

	// Loads specified game from cloud.
	void loadSave(String gameId, int callbackId);
	
	// Shows system UI for loading a save game from cloud.
	void loadSaveWithUi(String gameTitle, int maxGames, boolean allowDelete, int callbackId);

	// Shows system UI for creating a new save game or overwriting specified game in the cloud.
	void createSaveWithUi(String gameTitle, String gameDescription, int maxGames, boolean includeSyncButton, String requestId, long progressValue, long playTime, byte[] savedData, int callbackId);
}
