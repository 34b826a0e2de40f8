package com.lanlerel.platformlib.interfaces;

public interface TrophyInterface
{
	static class TrophyInfo
	{
		public String m_Id;
		public String m_Name;
		public String m_UnlockedDescription;
		public String m_LockedDescription;
		public int m_Grade;
		public int m_Points;
		public boolean m_Unlocked;
	}
	
	static final int TROPHY_GRADE_BRONZE = 0;
	static final int TROPHY_GRADE_SILVER = 1;
	static final int TROPHY_GRADE_GOLD = 2;
	static final int TROPHY_GRADE_PLATINUM = 3;
	
	// Displays system UI for selected trophy set.
	public void show();
	
	// Gathers information about trophies of selected trophy set.
	public void getTrophies(int callbackId);
	
	// Unlocks specified trophy.
	public void unlockTrophy(String id, int callbackId);
	
	// Checks unlock state of specified trophy.
	public void isTrophyUnlocked(String id, int callbackId);
	
	// Increments specified achievement.
	public void incrementTrophy(String id, int steps, int totalSteps, int callbackId);
}
