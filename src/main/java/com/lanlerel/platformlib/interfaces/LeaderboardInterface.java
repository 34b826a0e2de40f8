package com.lanlerel.platformlib.interfaces;

public interface LeaderboardInterface
{
	/**
	 * One leaderboard entry; score and rank are long so 64-bit leaderboard values are not
	 * truncated.
	 */
	static class ScoreInfo
	{
		public String m_UserId;
		public String m_UserName;
		public long m_Score;
		public long m_Rank;
	}

	/**
	 * Identity part of ScoreInfo, without score or rank.
	 */
	static class FriendInfo
	{
		public String m_UserId;
		public String m_UserName;
	}

	// Displays system UI for a specified leaderboard.
	public void show(String id);

	// Displays system UI for the leaderboard list.
	public void showAll();

	// Submits player score to a specified leaderboard.
	public void submitScore(String id, long score, int callbackId);
	
	// Gets user scores for requested friends list.
	public void getFriendScores(String id, int maxResults, int callbackId);
	
	// Gets top entries of a requested leaderboard.
	public void getOverallScores(String id, int maxResults, int callbackId);

	// Gets score of current player.
	public void getPlayerScore(String id, int callbackId);

	// Gets list of player's friends from specified leaderboard.
	public void getFriends(String id, int callbackId);
}
