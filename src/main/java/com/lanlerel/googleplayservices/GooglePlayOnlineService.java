/*
 * Connects a game's native code to Google Play Games for sign-in, player identity, event counters
 * and avatar images, and reports every outcome through Native.onCallback. login checks whether the
 * user is authenticated and may start an interactive sign-in. It then hands off to
 * RequestIdentityData, which fetches the current player and a server auth code side by side. That
 * feeds LoginSuccess or LoginFailed, which report to the native callback. m_LoginCallbackId and
 * m_Account are the shared state: setLoginCallback should run before login, because the id is read
 * when each step reports. logout and OnDisconnected clear the account.
 */
package com.lanlerel.googleplayservices;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.lanlerel.platformlib.common.PlatformLibService;
import com.lanlerel.platformlib.common.RequestCodeGenerator;
import com.lanlerel.platformlib.common.jni.Native;
import com.lanlerel.platformlib.common.utils.FileUtils;
import com.lanlerel.platformlib.interfaces.OnlineInterface;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class GooglePlayOnlineService extends PlatformLibService implements OnlineInterface {
    private static final String TAG = "GooglePlayOnlineService";
    /**
     * These result codes reach native code only through the login callback; failures elsewhere in
     * this class use 1 or -1 instead.
     */
    private static final int RESULT_CONNECTED     =  4; // Connected to Google Play services
    private static final int RESULT_DISCONNECTED  =  5; // Disconnected from Google Play services

    // Request codes
    private static final int REQUEST_CODE_SIGN_IN = RequestCodeGenerator.getId();
    private static final int REQUEST_CODE_LOGIN_ERROR_RESOLVE = RequestCodeGenerator.getId();
    private static final int REQUEST_CODE_GAMES_UNAVAILABLE = RequestCodeGenerator.getId();

    // Native callback id notified when the user connects or disconnects.
    private int m_LoginCallbackId = -1;
    /**
     * Holds the player from the last successful login; it is null before the first login and after
     * OnDisconnected, and GetAccount exposes it.
     */
    private Player m_Account = null;

    /**
     * Passed as the server client id to requestServerSideAccess; it stays null when the
     * no-argument constructor is used.
     */
    private String m_AuthTokenServerClientId;

    public GooglePlayOnlineService() {
    }

    public GooglePlayOnlineService(String authTokenServerClientId) {
        m_AuthTokenServerClientId = authTokenServerClientId;
    }

    @Override
    public String getInterfaceName() {
        return FileUtils.getFileExtension(OnlineInterface.class.getName());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume with forceResolveAccountSelection true, so an unauthenticated user
        // gets a failure callback instead of an interactive sign-in prompt.
        login(true);
    }

    @Override
    public void showDashboard() {
        // Showing dashboard is not supported on Android.
    }

    @Override
    public void setLoginCallback(int callbackId) {
        m_LoginCallbackId = callbackId;
    }

    @Override
    public void clearLoginCallback() {
        m_LoginCallbackId = -1;
    }

    @Override
    public void login() {
        // The explicit login allows the interactive signIn flow and, through the negated flag in
        // login, asks for a refreshed token.
        login(false);
    }

    // Callback for disconnection
    // -------------------------------------------------------------------------
    public void OnDisconnected() {
        // Clearing the account first means GetAccount already returns null when the native
        // callback runs.
        m_Account = null;

        if (m_LoginCallbackId != -1) {
            Native.onCallback(m_LoginCallbackId, RESULT_DISCONNECTED, null);
        }
    }

    public Player GetAccount() {
        return m_Account;
    }

    /**
     * Bundles the two arguments for requestServerSideAccess so login can build them once and reuse
     * them on either authentication path.
     */
    private static class AuthCodeSettings {
        public String ServerClientId;
        public boolean ForceRefreshToken;
        public AuthCodeSettings(String serverClientId, boolean forceRefreshToken) {
            ServerClientId = serverClientId;
            ForceRefreshToken = forceRefreshToken;
        }
    }

    private Task<String> TryRequestAuthCode(AuthCodeSettings authCodeSettings) {
        Log.d(TAG, "Will request auth code");
        return PlayGames.getGamesSignInClient(m_Activity)
                .requestServerSideAccess(authCodeSettings.ServerClientId, authCodeSettings.ForceRefreshToken);
    }

    /**
     * The player lookup and the auth-code request run concurrently. Tasks.whenAllComplete finishes
     * once both are done, whether they succeeded or failed, so the listener can inspect each one.
     * Only the player task decides success; a failed auth-code task is logged and reported as a
     * null auth token.
     */
    private void RequestIdentityData(int loginCallbackId, AuthCodeSettings authCodeSettings) {
        List<Task<?>> playerInfoTasks = new ArrayList<>();
        var getPlayerTask = PlayGames.getPlayersClient(m_Activity).getCurrentPlayer();
        playerInfoTasks.add(getPlayerTask);

        Task<String> getAuthCodeTask = TryRequestAuthCode(authCodeSettings);
        // The player task is always in the list; the auth-code task joins it only when the request
        // produced one, so the wait covers whichever tasks exist.
        if (getAuthCodeTask != null) {
            playerInfoTasks.add(getAuthCodeTask);
        }

        final var authTask = getAuthCodeTask;

        Tasks.whenAllComplete(playerInfoTasks).addOnCompleteListener(task -> {
            if (getPlayerTask.isSuccessful()) {
                Player result = getPlayerTask.getResult();
                String authCode = null;
                // authTask is null when no request was made; in that case authCode stays null, the
                // same as when the request fails.
                if (authTask != null) {
                    if (authTask.isSuccessful()) {
                        authCode = authTask.getResult();
                    } else {
                        Log.w(TAG, "Could not get auth code. Maybe service was interrupted or wrong configuration?");
                    }
                }

                LoginSuccess(loginCallbackId, result, authCode);
            } else {
                LoginFailed(loginCallbackId, "PlayersClient.getCurrentPlayer task failed. Maybe service was interrupted or wrong configuration?");
            }
        });
    }

    /**
     * Stores the account and builds UserInfo from the player id, display name and auth code. The
     * callback is skipped when no id is registered, but m_Account is still updated.
     */
    protected void LoginSuccess(int loginCallbackId, Player account, String authCode) {
        Log.d(TAG, String.format("Signed in. User: %s (%s)", account.getDisplayName(), account.getPlayerId()));
        m_Account = account;
        OnlineInterface.UserInfo userInfo = new OnlineInterface.UserInfo();
        userInfo.m_Id = account.getPlayerId();
        userInfo.m_UserName = account.getDisplayName();
        userInfo.m_AuthToken = authCode;
        if (loginCallbackId != -1)
            Native.onCallback(loginCallbackId, RESULT_CONNECTED, userInfo);
    }

    /**
     * Logs the message and reports code 1 with no payload, passing the id through even when it is
     * -1.
     */
    void LoginFailed(int loginCallbackId, String infoMsg) {
        Log.w(TAG, infoMsg);
        Native.onCallback(loginCallbackId, 1, null);
    }

    // Login
    // -------------------------------------------------------------------------

    public void login(boolean forceResolveAccountSelection) {
        Log.d(TAG, "login started");
        // A missing callback only produces a log line; login still runs, and its outcome is
        // reported to whatever id is set when each step completes.
        if (m_LoginCallbackId == -1) {
            Log.d(TAG, "Login callback not set");
        }

        var gamesSignInClient = PlayGames.getGamesSignInClient(m_Activity);

        gamesSignInClient.isAuthenticated().addOnCompleteListener(isAuthenticatedTask -> {
            if (isAuthenticatedTask.isSuccessful()) {
                // forceRefreshToken is the inverse of the resume flag. For example, onResume calls
                // login(true), which gives false and reuses a cached token, while login() gives
                // true.
                var authCodeSettings = new AuthCodeSettings(m_AuthTokenServerClientId, !forceResolveAccountSelection);
                final boolean isAuthenticated = isAuthenticatedTask.getResult().isAuthenticated();
                if (isAuthenticated) {
                    Log.d(TAG, "User already authenticated. Requesting player data");
                    // An already-authenticated user skips signIn and goes straight to the player
                    // and auth-code requests.
                    RequestIdentityData(m_LoginCallbackId, authCodeSettings);
                } else {
                    Log.d(TAG, "User not yet authenticated. Attempting sign in");
                    // On the silent resume path, an unauthenticated user ends here with a failure
                    // and no sign-in UI.
                    if (forceResolveAccountSelection) {
                        LoginFailed(m_LoginCallbackId, "Sign in failed");
                        return;
                    }
                    gamesSignInClient.signIn()
                        .addOnCompleteListener(signInTask -> {
                            if (signInTask.isSuccessful()) {
                                // The task can succeed while the user is still not authenticated,
                                // so the result flag is checked separately from isSuccessful.
                                final boolean signedIn = signInTask.getResult().isAuthenticated();
                                if (signedIn) {
                                    Log.d(TAG, "Sign in succeeded. Requesting player data");
                                    RequestIdentityData(m_LoginCallbackId, authCodeSettings);
                                } else {
                                    LoginFailed(m_LoginCallbackId, "Sign in failed");
                                }
                            } else {
                                LoginFailed(m_LoginCallbackId, "GamesSignInClient.signIn task failed. Maybe service was interrupted or wrong configuration?");
                            }
                        });
                }
            } else {
                LoginFailed(m_LoginCallbackId, "GamesSignInClient.isAuthenticated task failed. Maybe service was interrupted or wrong configuration?");
            }
        });
    }

    @Override
    public void logout() {
        Log.d(TAG, "logout started");
        if (m_LoginCallbackId == -1) {
            Log.d(TAG, "Login callback not set");
        }

        OnDisconnected();
    }

    public void submitEvent(String eventId, int increment) {
        // Adds increment to the Play Games event counter named by eventId; no result is reported
        // to native code.
        PlayGames.getEventsClient(m_Activity).
                increment(eventId, increment);
    }

    /**
     * Loads the player by id, fetches the icon through ImageManager, and sends native code a byte
     * array: a 4-byte header of width and height, then 4 bytes per pixel in row-major order. Code
     * 0 carries the bytes, 1 means the bitmap was null, and -1 covers every other failure.
     */
    public void downloadAvatar(String id, final int callbackId) {
        PlayGames.getPlayersClient(m_Activity)
                .loadPlayer(id)
                .addOnCompleteListener(new OnCompleteListener<AnnotatedData<Player>>() {
                    @Override
                    public void onComplete(Task<AnnotatedData<Player>> task) {
                        if (task.isSuccessful()) {
                            try {
                                // Any exception thrown while reading the task result or starting
                                // the image load is caught below and reported as -1.
                                final Uri iconImageUri = task.getResult().get().getIconImageUri();
                                ImageManager imageManager = ImageManager.create(m_Activity);
                                imageManager.loadImage(new ImageManager.OnImageLoadedListener() {
                                    @Override
                                    public void onImageLoaded(Uri uri, Drawable drawable, boolean isRequestedDrawable) {
                                        // Handle loaded image.
                                        if (isRequestedDrawable && iconImageUri == uri && drawable != null) {
                                            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                                            if (bitmap == null) {
                                                Native.onCallback(callbackId, 1, null);
                                                return;
                                            }
                                            int w = bitmap.getWidth();
                                            int h = bitmap.getHeight();

                                            // Two shorts take 4 bytes, then each pixel takes 4.
                                            // For example, a 96 by 96 icon needs 96*96*4+4 = 36868
                                            // bytes.
                                            int initialSize = w * h * 4 + 4;
                                            // note: bytes are in big endian format!
                                            ByteBuffer byteBuffer = ByteBuffer.allocateDirect(initialSize);
                                            // ByteBuffer defaults to big-endian order, so each
                                            // dimension is written high byte first.
                                            byteBuffer.putShort((short) w);
                                            byteBuffer.putShort((short) h);

                                            for (int y = 0; y < h; y++) {
                                                for (int x = 0; x < w; x++) {
                                                    int c = bitmap.getPixel(x, y);
                                                    int a = Color.alpha(c);
                                                    // A fully transparent pixel is written as fully
                                                    // opaque, keeping its RGB values.
                                                    if (a == 0) a = 255;
                                                    // Packs the channels as RGBA in one int. For
                                                    // example, red 0x12, green 0x34, blue 0x56 and alpha
                                                    // 0x80 give 0x12345680. The shifted fields never
                                                    // overlap, so addition acts like a bitwise OR; a red
                                                    // channel of 0x80 or more sets the sign bit, but
                                                    // putInt still writes the same four bytes.
                                                    c = (Color.red(c) << 24) + (Color.green(c) << 16) + (Color.blue(c) << 8) + a;
                                                    byteBuffer.putInt(c);
                                                }
                                            }

                                            byte avatarBytes[] = new byte[initialSize];
                                            ((Buffer) byteBuffer).rewind();
                                            byteBuffer.get(avatarBytes);

                                            Native.onCallback(callbackId, 0, avatarBytes);
                                        } else {
                                            Native.onCallback(callbackId, -1, null);
                                        }
                                    }
                                }, iconImageUri);
                            } catch (Exception e) {
                                Native.onCallback(callbackId, -1, null);
                            }
                        } else {
                            Native.onCallback(callbackId, -1, null);
                        }
                    }
                });
    }

}
