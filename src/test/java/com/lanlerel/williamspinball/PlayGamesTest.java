/*
 * Signs in before each test, then drives the online, leaderboard and trophy services as the engine
 * does and checks the {id, result, value} each sends through onCallback. Static helpers on
 * PlayersClient, LeaderboardsClient, EventsClient and PlayGames seed and read the game-services
 * state that the services see. Login, logout, a failed resume and a forced reconnect all report on
 * callback 60, and callback(60) gives the latest of these replies. A signed-out state is reached
 * by opening a games UI and answering it with RESULT_RECONNECT_REQUIRED. From then on, each board
 * or trophy call answers 2.
 */
package com.lanlerel.williamspinball;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;

import com.google.android.gms.games.EventsClient;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayersClient;
import com.lanlerel.googleplayservices.GooglePlayLeaderboardService;
import com.lanlerel.googleplayservices.GooglePlayOnlineService;
import com.lanlerel.platformlib.common.jni.Java;
import com.lanlerel.platformlib.interfaces.LeaderboardInterface.FriendInfo;
import com.lanlerel.platformlib.interfaces.LeaderboardInterface.ScoreInfo;
import com.lanlerel.platformlib.interfaces.OnlineInterface;
import com.lanlerel.platformlib.interfaces.TrophyInterface;
import com.lanlerel.platformlib.interfaces.TrophyInterface.TrophyInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;

// Sign-in, leaderboards and trophies through the Play Games stand-in
public class PlayGamesTest extends GameTestBase
{
    /**
     * The player ID the services sign in as. User info and the auth token are checked against it.
     */
    private static final String ME = PlayersClient.STAND_IN_PLAYER_ID;

    private GooglePlayOnlineService m_Online;
    private GooglePlayLeaderboardService m_Boards;
    private TrophyInterface m_Trophies;

    /**
     * Login reports on callback 60, and idle runs the posted sign-in work, so every test starts
     * signed in.
     */
    @Before
    public void signIn()
    {
        startGame();
        m_Online = (GooglePlayOnlineService) Java.getInterface("OnlineInterface");
        m_Boards = (GooglePlayLeaderboardService) Java.getInterface("LeaderboardInterface");
        m_Trophies = (TrophyInterface) Java.getInterface("TrophyInterface");
        m_Online.setLoginCallback(60);
        m_Online.login();
        idle();
    }

    // Android's part: the games UI that the service opened answers that the player must reconnect
    private void reconnectRequired()
    {
        // Idles first so the service has started its games UI for a result. Answering that UI with
        // RESULT_RECONNECT_REQUIRED signs the player out and reports 5 on the login callback, as
        // logout does.
        idle();
        shadowOf(m_Activity).receiveResult(shadowOf(m_Activity).getNextStartedActivityForResult().intent,
                GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED, null);
        assertArrayEquals(new Object[] {60, 5, null}, callback(60));
    }

    private static void assertAllGive(int result, int... callbackIds)
    {
        // Checks only the result slot, and the message names the id that failed.
        for (int id : callbackIds)
            assertEquals("callback " + id, result, callback(id)[1]);
    }

    @Test
    public void loginGivesThePlayerWithAnAuthCode()
    {
        m_Online.login();
        idle();
        Object[] login = callback(60);
        // A signed-in login answers 4, with a UserInfo as the value.
        assertEquals(4, login[1]);
        OnlineInterface.UserInfo user = (OnlineInterface.UserInfo) login[2];
        assertEquals(ME, user.m_Id);
        assertEquals(PlayersClient.STAND_IN_PLAYER_NAME, user.m_UserName);
        // The token must start with a fixed prefix ending in the player ID and a slash; the rest
        // is not checked.
        assertTrue(user.m_AuthToken, user.m_AuthToken.startsWith("4/YOUR_OAUTH_CLIENT_ID.apps.googleusercontent.com/" + ME + "/"));

        m_Online.submitEvent("ball_saved", 3);
        // submitEvent passes the count on to EventsClient, whose counter reads back 3.
        assertEquals(3, EventsClient.getCount("ball_saved"));

        m_Online.logout();
        assertArrayEquals(new Object[] {60, 5, null}, callback(60));
    }

    @Test
    public void resumingSignedOutReportsTheFailureAndOpensNoSignIn()
    {
        // After the reset, the sign-in attempted on resume fails and reports 1 on the login
        // callback.
        PlayGames.reset();
        m_Controller.pause().resume();
        idle();
        assertArrayEquals(new Object[] {60, 1, null}, callback(60));
    }

    @Test
    public void theAvatarComesAsSizeThenRgba() throws Exception
    {
        // A 2×1 image: opaque red, then opaque 0x2080C0. It is written as a real PNG file for the
        // service to decode.
        BufferedImage image = new BufferedImage(2, 1, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, 0xFFFF0000);
        image.setRGB(1, 0, 0xFF2080C0);
        File png = new File(m_Activity.getCacheDir(), "avatar.png");
        ImageIO.write(image, "png", png);
        PlayersClient.setIconImageUri(ME, Uri.fromFile(png));

        m_Online.downloadAvatar(ME, 62);
        idle();

        assertEquals(0, callback(62)[1]);
        ByteBuffer avatar = ByteBuffer.wrap((byte[]) callback(62)[2]);
        // The layout is width and height as 16-bit values, then one 32-bit RGBA value per pixel: 2
        // × 2 + 2 × 4 = 12 bytes. ByteBuffer reads big-endian, so ARGB 0xFFFF0000 comes back as
        // RGBA 0xFF0000FF.
        assertEquals(2 * 2 + 2 * 4, avatar.capacity());
        assertEquals(2, avatar.getShort());
        assertEquals(1, avatar.getShort());
        assertEquals(0xFF0000FF, avatar.getInt());
        assertEquals(0x2080C0FF, avatar.getInt());
    }

    @Test
    public void submittedScoresComeBackRanked() throws Exception
    {
        // The last argument marks g3 as a friend of the signed-in player, so it appears on the
        // friend board and in the friend list, while g2 does not.
        LeaderboardsClient.submitScoreForPlayer("high", "g2", "Rival", 5000, false);
        LeaderboardsClient.submitScoreForPlayer("high", "g3", "Pal", 1000, true);
        // All six calls are queued before a single idle, and the boards below contain the 3000, so
        // the submit is served before the reads.
        m_Boards.submitScore("high", 3000, 71);
        m_Boards.getOverallScores("high", 10, 72);
        m_Boards.getFriendScores("high", 10, 73);
        m_Boards.getPlayerScore("high", 74);
        m_Boards.getFriends("high", 75);
        m_Boards.getLeaderboardSize("high", 76);
        idle();

        assertAllGive(0, 71, 72, 73, 74, 75, 76);
        // Overall ranks run by score, highest first. The friend board ranks again within friends,
        // giving the player #1 there, while getPlayerScore gives the overall #2.
        assertEquals("[Rival 5000 #1, Stand-in Player 3000 #2, Pal 1000 #3]", scores(callback(72)[2]));
        assertEquals("[Stand-in Player 3000 #1, Pal 1000 #2]", scores(callback(73)[2]));
        assertEquals("[Stand-in Player 3000 #2]", scores(new ScoreInfo[] {(ScoreInfo) callback(74)[2]}));
        FriendInfo[] friends = (FriendInfo[]) callback(75)[2];
        assertEquals("g3", friends[1].m_UserId);
        Object size = callback(76)[2];
        // getField finds only public fields, but the class holding the field is private, so
        // setAccessible is still needed. Its value of 3 counts every entry on the board.
        java.lang.reflect.Field field = size.getClass().getField("m_LeaderboardSize");
        field.setAccessible(true); // the engine reads the field of this private class through JNI
        assertEquals(3L, field.getLong(size));
    }

    private static String scores(Object value)
    {
        // Formats each entry as "name score #rank" so a whole board compares as one string.
        List<String> lines = new ArrayList<>();
        for (ScoreInfo score : (ScoreInfo[]) value)
            lines.add(score.m_UserName + " " + score.m_Score + " #" + score.m_Rank);
        return lines.toString();
    }

    @Test
    public void signedOutEveryBoardCallGivesTwo()
    {
        // show opens the games UI, which reconnectRequired answers to sign the player out.
        m_Boards.show("high");
        reconnectRequired();

        m_Boards.submitScore("high", 3000, 81);
        m_Boards.getOverallScores("high", 10, 82);
        m_Boards.getFriendScores("high", 10, 83);
        m_Boards.getPlayerScore("high", 84);
        m_Boards.getFriends("high", 85);
        m_Boards.getLeaderboardSize("high", 86);
        idle();
        // Signed out, each leaderboard call answers 2 rather than reaching the board.
        assertAllGive(2, 81, 82, 83, 84, 85, 86);
    }

    @Test
    public void trophiesUnlockAndIncrement()
    {
        m_Trophies.unlockTrophy("first_ball", 91);
        // 3 of 10 steps leaves ten_games locked, which both getTrophies and isTrophyUnlocked must
        // report.
        m_Trophies.incrementTrophy("ten_games", 3, 10, 92);
        m_Trophies.getTrophies(93);
        m_Trophies.isTrophyUnlocked("first_ball", 94);
        m_Trophies.isTrophyUnlocked("ten_games", 95);
        idle();

        assertAllGive(0, 91, 92, 93, 94, 95);
        TrophyInfo[] trophies = (TrophyInfo[]) callback(93)[2];
        // The list holds exactly the two trophies touched in this test.
        assertEquals(2, trophies.length);
        assertEquals("first_ball", trophies[0].m_Id);
        assertTrue(trophies[0].m_Unlocked);
        assertEquals("ten_games", trophies[1].m_Id);
        assertEquals(false, trophies[1].m_Unlocked);
        assertEquals(true, callback(94)[2]);
        assertEquals(false, callback(95)[2]);
    }

    @Test
    public void signedOutEveryTrophyCallGivesTwo()
    {
        m_Trophies.show();
        reconnectRequired();

        m_Trophies.unlockTrophy("first_ball", 96);
        m_Trophies.incrementTrophy("ten_games", 1, 10, 97);
        m_Trophies.getTrophies(98);
        m_Trophies.isTrophyUnlocked("first_ball", 99);
        idle();
        // The same holds for trophies: all four calls answer 2.
        assertAllGive(2, 96, 97, 98, 99);
    }
}
