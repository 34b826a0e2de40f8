/*
 * Bridges native trophy requests to the Google Play Games achievements client and reports each
 * outcome through Native.onCallback with the caller's callback id. Every request first checks that
 * the online service holds a signed-in account, answering 2 straight away when it does not.
 * Otherwise the Play Games task runs asynchronously, and its listener sends 0 on success, 1 when
 * the task fails, and 2 when reading the result throws. The achievements screen is launched for a
 * result so that a reconnect demand can be forwarded to the online service.
 */
package com.lanlerel.googleplayservices;

import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.lanlerel.platformlib.common.PlatformLibActivity;
import com.lanlerel.platformlib.common.PlatformLibService;
import com.lanlerel.platformlib.common.RequestCodeGenerator;
import com.lanlerel.platformlib.common.jni.Native;
import com.lanlerel.platformlib.common.utils.FileUtils;
import com.lanlerel.platformlib.interfaces.TrophyInterface;

public class GooglePlayTrophyService extends PlatformLibService implements TrophyInterface
{
    //----------------------------------------------------------------------------------------------
    private static final String TAG										= "GooglePlayTrophyService";

	//----------------------------------------------------------------------------------------------
	private static final int REQUEST_CODE_ACHIEVEMENTS					= RequestCodeGenerator.getId();

	/**
	 * Shared sign-in state: every method asks it for the current account before touching the
	 * achievements client.
	 */
	private GooglePlayOnlineService										m_Online;

	//----------------------------------------------------------------------------------------------
	@Override
	public String getInterfaceName()
	{
		// The name is derived from the interface's fully qualified class name through
		// FileUtils.getFileExtension, not from this implementation class.
		return FileUtils.getFileExtension(TrophyInterface.class.getName());
	}

	//----------------------------------------------------------------------------------------------
	@Override
	public void registerService(PlatformLibActivity iDestinationActivity)
	{
		super.registerService(iDestinationActivity);
		// The lookup runs after the base registration and uses the key OnlineInterface; any other
		// object type leaves m_Online null and only logs.
		Object lTemp = m_Activity.getInterface("OnlineInterface");
		if (lTemp instanceof GooglePlayOnlineService)
			m_Online = (GooglePlayOnlineService)lTemp;
		else
			Log.d(TAG, "GooglePlayAchievementService requires GooglePlayOnlineService to function!");
	}

	//----------------------------------------------------------------------------------------------
	@Override
	public void onActivityResult(int iRequestCode, int iResultCode, Intent iIntent)
	{
		super.onActivityResult(iRequestCode, iResultCode, iIntent);
		if (iRequestCode == REQUEST_CODE_ACHIEVEMENTS)
		{
			// Only RESULT_RECONNECT_REQUIRED is handled; other results from the achievements
			// screen are ignored.
			if (iResultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED)
				m_Online.OnDisconnected();
		}
	}

	//----------------------------------------------------------------------------------------------
	@Override
	public void show()
	{
		try
		{
			// With no signed-in account nothing is shown and no callback exists to report that.
			if (m_Online.GetAccount() != null)
			{
				// The listener is registered with the activity, so it follows the activity's
				// lifecycle; a failed intent request is dropped silently.
				PlayGames.getAchievementsClient(m_Activity).getAchievementsIntent().addOnCompleteListener(m_Activity, new OnCompleteListener<Intent>()
				{
					@Override
					public void onComplete(@NonNull Task<Intent> iTask)
					{
						if (iTask.isSuccessful())
							m_Activity.startActivityForResult(iTask.getResult(), REQUEST_CODE_ACHIEVEMENTS);
					}
				});
			}
		}
		catch (Exception e)
		{
			// This catch only covers the synchronous part; errors inside the listener are not
			// routed here.
			Log.d(TAG, "show failed: " + e);
		}
	}

	//----------------------------------------------------------------------------------------------
	@Override
	public void getTrophies(final int iCallbackId)
	{
		if (m_Online.GetAccount() != null)
		{
			// load(false) lets Play Games answer from cached data instead of forcing a server
			// reload.
			PlayGames.getAchievementsClient(m_Activity).load(false).addOnCompleteListener(m_Activity, new OnCompleteListener<AnnotatedData<AchievementBuffer>>()
			{
				@Override
				public void onComplete(@NonNull Task<AnnotatedData<AchievementBuffer>> iTask)
				{
					if (iTask.isSuccessful())
					{
						// Try-with-resources releases the data buffer after the array is built, so
						// no Achievement is kept past this block.
						try (AchievementBuffer lAchievements = iTask.getResult().get())
						{
							// One entry per achievement, in buffer order; for example, a buffer of
							// 3 achievements yields an array of 3.
							TrophyInterface.TrophyInfo[] lTrophyInfos = new TrophyInterface.TrophyInfo[lAchievements.getCount()];
							for (int i = 0, iEnd = lTrophyInfos.length; i < iEnd; ++i)
							{
								Achievement lAchievement = lAchievements.get(i);
								TrophyInterface.TrophyInfo lTrophyInfo = new TrophyInterface.TrophyInfo();
								lTrophyInfo.m_Id = lAchievement.getAchievementId();
								lTrophyInfo.m_Name = lAchievement.getName();
								// Play achievements carry a single description, so the locked and
								// unlocked texts are the same string.
								lTrophyInfo.m_LockedDescription = lAchievement.getDescription();
								lTrophyInfo.m_UnlockedDescription = lAchievement.getDescription();
								lTrophyInfo.m_Points = 0;
								lTrophyInfo.m_Unlocked = (lAchievement.getState() == Achievement.STATE_UNLOCKED);
								lTrophyInfos[i] = lTrophyInfo;
							}
							Native.onCallback(iCallbackId, 0, lTrophyInfos);
						}
						catch (Exception e)
						{
							Log.d(TAG, "getTrophies failed: " + e);
							Native.onCallback(iCallbackId, 2, null);
						}
					}
					else
						Native.onCallback(iCallbackId, 1, null);
				}
			});
		}
		else
			Native.onCallback(iCallbackId, 2, null);
	}

	//----------------------------------------------------------------------------------------------
	@Override
	public void isTrophyUnlocked(final String iTrophyId, final int iCallbackId)
	{
		if (m_Online.GetAccount() != null)
		{
			// load(true) forces a fresh read from the server, so the unlock state reflects recent
			// changes.
			PlayGames.getAchievementsClient(m_Activity).load(true).addOnCompleteListener(m_Activity, new OnCompleteListener<AnnotatedData<AchievementBuffer>>()
			{
				@Override
				public void onComplete(@NonNull Task<AnnotatedData<AchievementBuffer>> iTask)
				{
					if (iTask.isSuccessful())
					{
						try (AchievementBuffer lAchievements = iTask.getResult().get())
						{
							// An id not found in the buffer still reports success (0) with false.
							boolean lUnlocked = false;
							for (int i = 0, iEnd = lAchievements.getCount(); i < iEnd; ++i)
							{
								Achievement lAchievement = lAchievements.get(i);
								if (lAchievement.getAchievementId().equals(iTrophyId))
								{
									lUnlocked = (lAchievement.getState() == Achievement.STATE_UNLOCKED);
									break;
								}
							}
							Native.onCallback(iCallbackId, 0, lUnlocked);
						}
						catch (Exception e)
						{
							Log.d(TAG, "getTrophies failed: " + e);
							Native.onCallback(iCallbackId, 2, null);
						}
					}
					else
						Native.onCallback(iCallbackId, 1, null);
				}
			});
		}
		else
			Native.onCallback(iCallbackId, 2, null);
	}

	//----------------------------------------------------------------------------------------------
	@Override
	public void unlockTrophy(String iTrophyId, final int iCallbackId)
	{
		if (m_Online.GetAccount() != null)
		{
			// unlockImmediate waits for the server, so code 0 means the unlock was applied
			// remotely.
			PlayGames.getAchievementsClient(m_Activity).unlockImmediate(iTrophyId).addOnCompleteListener(m_Activity, new OnCompleteListener<Void>()
			{
				@Override
				public void onComplete(@NonNull Task<Void> iTask)
				{
					if (iTask.isSuccessful())
						Native.onCallback(iCallbackId, 0, null);
					else
						Native.onCallback(iCallbackId, 1, null);
				}
			});
		}
		else
			Native.onCallback(iCallbackId, 2, null);
	}

	//----------------------------------------------------------------------------------------------
	@Override
	public void incrementTrophy(String iTrophyId, int iSteps, int iTarget, final int iCallbackId)
	{
		if (m_Online.GetAccount() != null)
		{
			// iSteps is passed straight to Play Games, which keeps the running total; the
			// completion result is not forwarded.
			PlayGames.getAchievementsClient(m_Activity).incrementImmediate(iTrophyId, iSteps).addOnCompleteListener(m_Activity, new OnCompleteListener<Boolean>()
			{
				@Override
				public void onComplete(@NonNull Task<Boolean> iTask)
				{
					if (iTask.isSuccessful())
						Native.onCallback(iCallbackId, 0, null);
					else
						Native.onCallback(iCallbackId, 1, null);
				}
			});
		}
		else
			Native.onCallback(iCallbackId, 2, null);
	}
}
