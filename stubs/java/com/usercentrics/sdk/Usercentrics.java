// Stand-in for com.usercentrics.sdk.Usercentrics (Usercentrics consent SDK): a short list of services whose consent choice is kept in the app's SharedPreferences.
package com.usercentrics.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.usercentrics.sdk.errors.UsercentricsError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Keeps each listed service's consent, and whether a choice was ever made, in the app's
 * SharedPreferences: isReady reads them and the banner writes them through keepChoice. The real
 * SDK downloads its settings and services on initialize, which this stub does not do.
 */
public final class Usercentrics
{
    private static final String TAG = "Usercentrics";
    private static final String PREFS = "UsercentricsStandIn";
    private static final String KEY_KEPT = "choiceKept";

    // The settings' services: template id, data processor
    static final String[][] SERVICES = {
        { "wms-firebase-analytics", "Google Firebase Analytics" },
        { "wms-appsflyer", "AppsFlyer" },
        { "wms-ironsource", "ironSource" },
    };

    private static final Set<String> EU_COUNTRIES = new HashSet<>(Arrays.asList(
        "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE",
        "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE"));

    private static Context m_Context;
    private static UsercentricsOptions m_Options;
    private static SDK m_Instance;

    public static void initialize(Context context, UsercentricsOptions options)
    {
        Log.d(TAG, "initialize settingsId=" + options.m_SettingsId + " ruleSetId=" + options.m_RuleSetId);
        m_Context = context.getApplicationContext();
        m_Options = options;
        m_Instance = new SDK();
    }

    public static void isReady(Function1<UsercentricsReadyStatus, Unit> onSuccess, Function1<UsercentricsError, Unit> onFailure)
    {
        Handler handler = new Handler(Looper.getMainLooper());
        if (m_Context == null)
        {
            UsercentricsError error = new UsercentricsError("Usercentrics is not initialized: call initialize first");
            handler.post(() -> onFailure.invoke(error));
            return;
        }
        if (m_Options.m_SettingsId == null || m_Options.m_SettingsId.isEmpty())
        {
            UsercentricsError error = new UsercentricsError("Invalid settings id: it is empty");
            handler.post(() -> onFailure.invoke(error));
            return;
        }
        boolean kept = m_Context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_KEPT, false);
        UsercentricsReadyStatus status = new UsercentricsReadyStatus(!kept, consents(m_Context));
        handler.post(() -> onSuccess.invoke(status));
    }

    public static SDK getInstance()
    {
        if (m_Instance == null)
            throw new IllegalStateException("Usercentrics is not initialized: call initialize first");
        return m_Instance;
    }

    // Test hook: back to not initialized (the kept choice lives in the app's SharedPreferences)
    public static void reset()
    {
        m_Context = null;
        m_Options = null;
        m_Instance = null;
    }

    // The kept status of each service (false for all until a choice is kept)
    static List<UsercentricsServiceConsent> consents(Context context)
    {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        List<UsercentricsServiceConsent> consents = new ArrayList<>();
        for (String[] service : SERVICES)
            consents.add(new UsercentricsServiceConsent(service[0], prefs.getBoolean(service[0], false), service[1]));
        return consents;
    }

    static List<UsercentricsServiceConsent> keepChoice(Context context, boolean[] statuses)
    {
        SharedPreferences.Editor edit = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        for (int i = 0; i < SERVICES.length; i++)
            edit.putBoolean(SERVICES[i][0], statuses[i]);
        edit.putBoolean(KEY_KEPT, true).commit();
        return consents(context);
    }

    // Stands in for com.usercentrics.sdk.UsercentricsSDK
    public static final class SDK
    {
        private final CMPData m_CMPData = new CMPData();

        public void changeLanguage(String language, Function0<Unit> onSuccess, Function1<UsercentricsError, Unit> onFailure)
        {
            Handler handler = new Handler(Looper.getMainLooper());
            String base = language == null ? "" : language.split("[-_]")[0].toLowerCase(Locale.ROOT);
            if (Arrays.asList(Locale.getISOLanguages()).contains(base))
            {
                Log.d(TAG, "language: " + language);
                handler.post(() -> onSuccess.invoke());
            }
            else
            {
                UsercentricsError error = new UsercentricsError("Language not available: " + language);
                handler.post(() -> onFailure.invoke(error));
            }
        }

        public CMPData getCMPData()
        {
            return m_CMPData;
        }
    }

    public static final class CMPData
    {
        private final Settings m_Settings = new Settings();
        private final UserLocation m_UserLocation = new UserLocation();

        public Settings getSettings()
        {
            return m_Settings;
        }

        public UserLocation getUserLocation()
        {
            return m_UserLocation;
        }
    }

    public static final class Settings
    {
        private final Tcf2Settings m_Tcf2 = new Tcf2Settings();

        public Tcf2Settings getTcf2()
        {
            return m_Tcf2;
        }
    }

    public static final class Tcf2Settings
    {
        public boolean getGdprApplies()
        {
            // This stub always returns true, whereas the real SDK reports the value from the TCF
            // settings it has loaded.
            return true;
        }
    }

    public static final class UserLocation
    {
        // Follows the device's country
        public boolean isInEU()
        {
            // This stub uses the device locale's country, whereas the real SDK uses the user
            // location it resolves itself.
            return EU_COUNTRIES.contains(Locale.getDefault().getCountry());
        }
    }
}
