/*
 * Connects native code to Google Play Games leaderboards: it opens the leaderboard screens and
 * submits or loads scores, answering each data request through Native.onCallback with the caller's
 * callback id. Each screen and score operation first asks the online service found in
 * registerService for an account, so registerService must run before any of them. Requests run as
 * Play Games tasks whose listeners are bound to the activity. Results are copied into ScoreInfo,
 * FriendInfo or LeaderboardSize objects and sent with status 0; a failed task mostly gives 1, and
 * a missing account or an exception while reading gives 2.
 */
package com.lanlerel.googleplayservices;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.ScoreSubmissionData;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.lanlerel.platformlib.common.PlatformLibActivity;
import com.lanlerel.platformlib.common.PlatformLibService;
import com.lanlerel.platformlib.common.RequestCodeGenerator;
import com.lanlerel.platformlib.common.jni.Native;
import com.lanlerel.platformlib.common.utils.FileUtils;
import com.lanlerel.platformlib.interfaces.LeaderboardInterface;

import java.util.ArrayList;

public class GooglePlayLeaderboardService extends PlatformLibService implements LeaderboardInterface
{
	private static final String TAG = "GooglePlayLbService";
	
	/**
	 * Taken once when the class loads and shared by show and showAll, so onActivityResult can
	 * recognise the result of either screen by this one code.
	 */
	private static final int REQUEST_CODE_LEADERBOARDS = RequestCodeGenerator.getId();
	/**
	 * Set only when the activity's OnlineInterface is a GooglePlayOnlineService; every score and
	 * screen method calls GetAccount on it.
	 */
	private GooglePlayOnlineService m_Online;

	public String getInterfaceName()
	{
		return FileUtils.getFileExtension(LeaderboardInterface.class.getName());
	}
	
	public void registerService(PlatformLibActivity activity)
	{
		super.registerService(activity);
		// If the interface is absent or is another implementation, m_Online stays null and only a
		// debug line is logged.
		Object o = m_Activity.getInterface("OnlineInterface");
		if (o instanceof GooglePlayOnlineService)
			m_Online = (GooglePlayOnlineService)o;
		else
			Log.d(TAG, "GooglePlayLeaderboardService requires GooglePlayOnlineService to function!");
	}

	public void onActivityResult (int requestCode, int resultCode, Intent data)
	{
		// The base class sees every result first; this class then acts only on its own request
		// code and leaves all others alone.
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_LEADERBOARDS)
		{
			// The leaderboard UI reports that the player has to reconnect
			if (resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED)
			{
				// Only the reconnect code is handled; closing the screen normally or any other
				// result code needs no action here.
				m_Online.OnDisconnected();
			}
		}
	}

	public void show(String leaderboardId)
	{
		// show has no callback id, so a missing account or a failed intent task ends silently.
		if (m_Online.GetAccount() != null)
		{
			LeaderboardsClient leaderboardsClient = PlayGames.getLeaderboardsClient(m_Activity);
			// Binding the listener to m_Activity uses the Play Services Task rule that
			// activity-scoped listeners are removed when that activity stops, so no result arrives
			// for a stopped activity.
			leaderboardsClient.getLeaderboardIntent(leaderboardId).addOnCompleteListener(m_Activity, new OnCompleteListener<Intent>()
			{
				@Override
				public void onComplete(Task<Intent> intent)
				{
					if (intent.isSuccessful())
					{
			            try
			            {
							// Starting for a result with REQUEST_CODE_LEADERBOARDS sends the
							// screen's outcome back through onActivityResult.
							m_Activity.startActivityForResult(intent.getResult(), REQUEST_CODE_LEADERBOARDS);
			            }
			            catch (Exception e)
			            {
			                Log.d(TAG, "submitScore failed: " + e);
			            }
					}
					
				}; 
			});
		}
	}

	public void showAll()
	{
		Log.d(TAG, "showAll CALLED");
		// Works like show but logs each branch, including the task failure that show drops.
		if (m_Online.GetAccount() != null)
		{
			LeaderboardsClient leaderboardsClient = PlayGames.getLeaderboardsClient(m_Activity);
			leaderboardsClient.getAllLeaderboardsIntent().addOnCompleteListener(m_Activity, new OnCompleteListener<Intent>()
			{
				@Override
				public void onComplete(Task<Intent> intent)
				{
					Log.d(TAG, "showAll onComplete CALLED");
					if (intent.isSuccessful())
					{
			            try
			            {
							m_Activity.startActivityForResult(intent.getResult(), REQUEST_CODE_LEADERBOARDS);
							Log.d(TAG, "showAll Succeeded");
			            }
			            catch (Exception e)
			            {
			                Log.d(TAG, "showAll failed: " + e);
			            }
					}
					else
					{
						Log.d(TAG, "showAll TASK failed: " + intent.getException());
					}
					
				}; 
			});
		}
		else
		{
			Log.d(TAG, "showAll FAILED: GetAccount == null");
		}
	}

	public void submitScore(String leaderboardId, long score, int iCallbackId)
	{
		if (m_Online.GetAccount() != null)
		{
			LeaderboardsClient leaderboardsClient = PlayGames.getLeaderboardsClient(m_Activity);
			// submitScoreImmediate completes only after the submission itself finishes, so status
			// 0 means the score went through and 1 means the task failed.
			leaderboardsClient.submitScoreImmediate(leaderboardId, score).addOnCompleteListener(m_Activity, new OnCompleteListener<ScoreSubmissionData>()
					{
						@Override
						public void onComplete(Task<ScoreSubmissionData> task)
						{
							if (task.isSuccessful())
								Native.onCallback(iCallbackId, 0, null);
							else
								Native.onCallback(iCallbackId, 1, null);
						};
			});
		}
		else
		{
			// With no account the callback fires at once, before submitScore returns, rather than
			// later from a listener.
			Native.onCallback(iCallbackId, 2, null);
		}
	}

	public void getPlayerScore(String leaderboardId, int iCallbackId)
	{
		if (m_Online.GetAccount() != null)
		{
			LeaderboardsClient leaderboardsClient = PlayGames.getLeaderboardsClient(m_Activity);
			// Reads the player's own entry on the all-time public board, the same variant that
			// getLeaderboardSize counts.
			leaderboardsClient.loadCurrentPlayerLeaderboardScore(leaderboardId, LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC)
			.addOnCompleteListener(m_Activity, new OnCompleteListener<AnnotatedData<LeaderboardScore>>()
			{
				@Override
				public void onComplete(Task<AnnotatedData<LeaderboardScore>> task)
				{
					if (task.isSuccessful())
					{
						try
						{
							// Any exception while reading the result, for example when the player
							// has no entry and the data holds nothing, is caught below and
							// reported as status 2.
							LeaderboardScore lbs = task.getResult().get();
							ScoreInfo info = new ScoreInfo();
							info.m_UserId = lbs.getScoreHolder().getPlayerId();
							info.m_UserName = lbs.getScoreHolderDisplayName();
							// The rank and raw score are passed as numbers; the board's formatted
							// score strings are not forwarded.
							info.m_Rank = lbs.getRank();
							info.m_Score = lbs.getRawScore();
							Native.onCallback(iCallbackId, 0, info);
						}
						catch (Exception e)
						{
			                Log.d(TAG, "getPlayerScore failed: " + e);
							Native.onCallback(iCallbackId, 2, null);
						}
					}
					else
					{
						Native.onCallback(iCallbackId, 1, null);
					}
				};
			});
		}
		else
		{
			Native.onCallback(iCallbackId, 2, null);
		}
	}

	public void getOverallScores(String leaderboardId, int maxResults, int callbackId)
	{
        try
        {
			// The catch only covers exceptions thrown while starting the request; failures inside
			// the listener are reported by getTopScores itself.
			getTopScores(leaderboardId, maxResults, LeaderboardVariant.COLLECTION_PUBLIC, callbackId);
        }
        catch (Exception e)
        {
            Log.d(TAG, "getPlayerScore failed: " + e);
			Native.onCallback(callbackId, 2, null);
        }
	}

	public void getFriendScores(String leaderboardId, int maxResults, int callbackId)
	{
        try
        {
			getTopScores(leaderboardId, maxResults, LeaderboardVariant.COLLECTION_FRIENDS, callbackId);
        }
        catch (Exception e)
        {
            Log.d(TAG, "getFriendScores failed: " + e);
			Native.onCallback(callbackId, 2, null);
        }
	}

	public void getFriends(String leaderboardId, int iCallbackId)
	{
		if (m_Online.GetAccount() != null)
		{
			// The friend list is capped at 25 entries, and without a forced reload cached scores
			// may be returned.
			final int MAX_FRIENDS = 25;
			final boolean FORCE_RELOAD = false;
			LeaderboardsClient leaderboardsClient = PlayGames.getLeaderboardsClient(m_Activity);
			
			Task<AnnotatedData<LeaderboardsClient.LeaderboardScores>> leaderboardScoresTask = leaderboardsClient.loadTopScores(
						leaderboardId, LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_FRIENDS, MAX_FRIENDS, FORCE_RELOAD); 			
			leaderboardScoresTask.addOnCompleteListener(m_Activity, new OnCompleteListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>()
			{
				@Override
				public void onComplete(Task<AnnotatedData<LeaderboardsClient.LeaderboardScores>> task)
				{
					if (task.isSuccessful())
					{
						// try-with-resources closes the buffer once copying ends; the values are
						// copied into FriendInfo objects first because the entries come from that
						// buffer.
						try (LeaderboardScoreBuffer lbb = task.getResult().get().getScores())
						{
							int count = lbb.getCount();
							FriendInfo[] friends = new FriendInfo[count];
							for (int i = 0; i < count; i++)
							{
								LeaderboardScore lbs = lbb.get(i);
								FriendInfo info = new FriendInfo();
								info.m_UserId = lbs.getScoreHolder().getPlayerId();
								info.m_UserName = lbs.getScoreHolderDisplayName();
								friends[i] = info;
							}
							// A player with no friends on the board gets a zero-length array with
							// status 0, not an error.
							Native.onCallback(iCallbackId, 0, friends);
						}
						catch (Exception e)
						{
							Native.onCallback(iCallbackId, 2, null);
						}
	                }
					else
					{
						Native.onCallback(iCallbackId, 1, null);
	                }; 
				}; 
			});
		}
		else
		{
			Native.onCallback(iCallbackId, 2, null);
		}
	}

	public void getLeaderboardSize(String leaderboardId, int iCallbackId)
	{
		// Read the leaderboard metadata to find the size of the all-time public variant.
		if (m_Online.GetAccount() != null)
		{
			LeaderboardsClient leaderboardsClient = PlayGames.getLeaderboardsClient(m_Activity);
			// false allows cached metadata instead of forcing a fetch from the server.
			Task<AnnotatedData<com.google.android.gms.games.leaderboard.Leaderboard>> leaderboardData
				= leaderboardsClient.loadLeaderboardMetadata(leaderboardId, false);
			
			leaderboardData.addOnCompleteListener(m_Activity, new OnCompleteListener<AnnotatedData<com.google.android.gms.games.leaderboard.Leaderboard>>()
			{
				@Override
				public void onComplete(Task<AnnotatedData<com.google.android.gms.games.leaderboard.Leaderboard>> task)
				{
					if (task.isSuccessful())
					{
						try
						{
							ArrayList<LeaderboardVariant> variants = task.getResult().get().getVariants();
							LeaderboardSize size = null;
							
							// The loop does not stop at the first match, so the last all-time
							// public variant wins; with variants daily public, all-time social and
							// all-time public holding 1200 scores, size becomes 1200.
							for (int i = 0; i < variants.size(); i++)
							{
								if ((variants.get(i).getTimeSpan() == LeaderboardVariant.TIME_SPAN_ALL_TIME) &&
					    			 (variants.get(i).getCollection() == LeaderboardVariant.COLLECTION_PUBLIC))
					    		{
									long allTimeLeaderboard = variants.get(i).getNumScores();
									size = new LeaderboardSize(allTimeLeaderboard);
								}
							}
							// A null size means no all-time public variant was found, which is
							// reported as status 1, the same as a failed task.
							if (size != null)
								Native.onCallback(iCallbackId, 0, size);
							else
							{
								Log.d(TAG, "getLeaderboardMetaData failed: " + "allTimeLeaderboard not found");
								Native.onCallback(iCallbackId, 1, null);
								
							}
						}
						catch (Exception e)
						{
							Native.onCallback(iCallbackId, 2, null);
						}
					}
					else
					{
						Native.onCallback(iCallbackId, 1, null);
					}
				}
			});
		}
		else
		{
			Native.onCallback(iCallbackId, 2, null);
		}
		
	}

	/**
	 * type is a LeaderboardVariant collection constant (public or friends), and maxResults is
	 * passed straight to loadTopScores; success sends a ScoreInfo array in buffer order.
	 */
	private void getTopScores(String leaderboardId, int maxResults, int type, int iCallbackId)
	{
		// Query Google Play Services for the top all-time scores of the given collection.
		if (m_Online.GetAccount() != null)
		{
			LeaderboardsClient leaderboardsClient = PlayGames.getLeaderboardsClient(m_Activity);
			Task<AnnotatedData<LeaderboardsClient.LeaderboardScores>> leaderboardScoresTask = leaderboardsClient.loadTopScores(
					leaderboardId, LeaderboardVariant.TIME_SPAN_ALL_TIME, type, maxResults, false); 

			leaderboardScoresTask.addOnCompleteListener(m_Activity, new OnCompleteListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>()
			{
				@Override
				public void onComplete(Task<AnnotatedData<LeaderboardsClient.LeaderboardScores>> task)
				{
					if (task.isSuccessful())
					{
						// The buffer is closed when the block ends, so every field is copied out
						// of each entry inside the loop.
						try (LeaderboardScoreBuffer lbb = task.getResult().get().getScores())
						{
							int count = lbb.getCount();
							ScoreInfo[] scores = new ScoreInfo[count];
							for (int i = 0; i < count; i++)
							{
								LeaderboardScore lbs = lbb.get(i);
								ScoreInfo info = new ScoreInfo();
								info.m_UserId = lbs.getScoreHolder().getPlayerId();
								info.m_UserName = lbs.getScoreHolderDisplayName();
								info.m_Rank = lbs.getRank();
								info.m_Score = lbs.getRawScore();
								scores[i] = info;
							}
							Native.onCallback(iCallbackId, 0, scores);
						}
						catch (Exception e)
						{
							Native.onCallback(iCallbackId, 2, null);
						}
	                }
					else
					{
						Native.onCallback(iCallbackId, 1, null);
	                }; 
				}; 
			});
		}
		else
		{
			Native.onCallback(iCallbackId, 2, null);
		}
	}
	
	/**
	 * Wraps the one count so it can be passed to Native.onCallback as an object; being a
	 * non-static inner class, each instance also holds a reference to this service.
	 */
	private class LeaderboardSize
	{
		public long m_LeaderboardSize;

		LeaderboardSize(long size)
		{
			m_LeaderboardSize = size;
		}
	}
}
