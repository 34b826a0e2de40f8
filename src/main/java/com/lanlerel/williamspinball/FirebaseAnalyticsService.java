/*
 * Sends game analytics to Firebase Analytics: custom events, store purchases, screen changes,
 * table status and user properties. LogEvent turns the game's "CurrencyIn" and "CurrencyOut"
 * events into Firebase's earn and spend virtual currency events. It does this by renaming the
 * caller's parameter objects in place, then copying them into a Bundle. LogECommerceEvent takes
 * its price data from the store interface that is registered on the activity. onCreate must run
 * before any logging call, because it creates the Firebase instance that these methods use, and
 * mActiveScreen keeps the same screen from being reported twice in a row.
 */
package com.lanlerel.williamspinball;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.android.billingclient.api.ProductDetails;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lanlerel.googleplayservices.GooglePlayStoreService;
import com.lanlerel.platformlib.common.PlatformLibService;

import java.util.concurrent.TimeUnit;

public class FirebaseAnalyticsService extends PlatformLibService
{
    @Override
    public String getInterfaceName()
    {
        return "FirebaseAnalytics";
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // With an empty name stored, the first SetCurrentScreen call is reported for any screen
        // name except "".
        mActiveScreen = "";
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(m_Activity);

        super.onCreate(savedInstanceState);
    }

    /**
     * Each entry of iParameters must be a FirebaseAnalyticsEventParam or null, since any other
     * type fails the cast and throws ClassCastException.
     */
    void LogEvent(String iEventName, Object[] iParameters)
    {
        android.util.Log.d("FirebaseAnalytics", "Log Event: " + iEventName);

        Bundle firebaseEventParams = new Bundle();

        if (iEventName.equals("CurrencyIn"))
        {
            // If there is no FromWhere parameter, this returns "", so the event is still logged; a
            // value such as "NATIVE_SHOP" drops the whole event.
            String fromWhere = GetEventParameter(iParameters, "FromWhere");
            if (fromWhere.startsWith("NATIVE_"))
            {
                return;
            }

            // Only the first parameter with the old name is renamed, and the renaming changes the
            // caller's objects.
            RenameEventParameter("Type", iParameters, "virtual_currency_name");
            RenameEventParameter("Amount", iParameters, "value");

            iEventName = "earn_virtual_currency";

        }
        else if (iEventName.equals("CurrencyOut"))
        {
            RenameEventParameter("OnWhat", iParameters, "item_name");
            RenameEventParameter("Type", iParameters, "virtual_currency_name");
            RenameEventParameter("Amount", iParameters, "value");

            iEventName = "spend_virtual_currency";
        }

        // Every non-null parameter becomes a string entry, including "value"; if two parameters
        // share a name, the later one overwrites the earlier one in the Bundle.
        for (Object obj : iParameters)
        {
            if (obj != null)
            {
                FirebaseAnalyticsEventParam param = (FirebaseAnalyticsEventParam)obj;
                firebaseEventParams.putString(param.m_Name, param.m_Value);
            }
        }

        mFirebaseAnalytics.logEvent(iEventName, firebaseEventParams);
    }

    void LogECommerceEvent(String iSKUId)
    {
        // The object registered as "StoreInterface" must be a GooglePlayStoreService, or the cast
        // throws.
        GooglePlayStoreService store = (GooglePlayStoreService) m_Activity.getInterface("StoreInterface");
        ProductDetails details = store.GetSkuDetails(iSKUId);

        // An unknown SKU logs nothing.
        if (details == null)
        {
            return;
        }

        ProductDetails.OneTimePurchaseOfferDetails purchaseOfferDetails = details.getOneTimePurchaseOfferDetails();

        // log
        Bundle params = new Bundle();
        // Converts micros to currency units; for example, 1990000 micros becomes 1.99.
        params.putDouble(FirebaseAnalytics.Param.VALUE, purchaseOfferDetails.getFullPriceMicros() / 1000000.0);
        params.putString(FirebaseAnalytics.Param.CURRENCY, purchaseOfferDetails.getPriceCurrencyCode());

        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.PURCHASE, params);
    }

    /**
     * Stops at the first match, so a parameter name that is missing leaves the array unchanged.
     */
    private void RenameEventParameter(String iOldName, Object[] iParameters, String iNewName)
    {
        for (Object obj : iParameters)
        {
            if (obj != null)
            {
                FirebaseAnalyticsEventParam param = (FirebaseAnalyticsEventParam)obj;
                if (param.m_Name.equals(iOldName))
                {
                    param.m_Name = iNewName;
                    return;
                }
            }
        }
    }

    /**
     * Returns the value of the first parameter with that name, or "" when none has it.
     */
    private String GetEventParameter(Object[] iParameters, String iParamName)
    {
        for (Object obj : iParameters)
        {
            if (obj != null)
            {
                FirebaseAnalyticsEventParam param = (FirebaseAnalyticsEventParam)obj;
                if (param.m_Name.equals(iParamName))
                {
                    return param.m_Value;
                }
            }
        }
        return "";
    }

    void SetCurrentScreen(String iScreenName, int iLayer)
    {
        // The check compares only the name, so the same screen shown on a different layer is not
        // reported again.
        if (mActiveScreen.equals(iScreenName))
        {
            return;
        }

        android.util.Log.d("FirebaseAnalytics", "Change current screen to: " + iScreenName);
        // Stored at once, before the posted action runs, so further calls for this screen return
        // early straight away.
        mActiveScreen = iScreenName;

        Runnable action = new Runnable()
        {
            @Override
            public void run()
            {
                String screenClass = "Screen";
                // Any layer above 0 is reported as "Popup"; layer 0 or below is reported as
                // "Screen".
                if (iLayer > 0)
                {
                    screenClass = "Popup";
                }

                mFirebaseAnalytics.setCurrentScreen(m_Activity, iScreenName, screenClass);
            }
        };
        // The Firebase call is posted to the UI thread, so callers may run on any thread.
        m_Activity.runOnUiThread(action);
    }

    /**
     * Logs a fixed "TableStatus" event whose three values are sent as integers.
     */
    void SendTableStatusEvent(int iPITId, int iGrade, int iTableParts)
    {
        Bundle firebaseEventParams = new Bundle();
        firebaseEventParams.putInt("PITId", iPITId);
        firebaseEventParams.putInt("Grade", iGrade);
        firebaseEventParams.putInt("TableParts", iTableParts);

        mFirebaseAnalytics.logEvent("TableStatus", firebaseEventParams);
    }

    void UpdateDaysInGameProperty()
    {
        PackageManager manager = m_Activity.getPackageManager();
        try
        {
            PackageInfo info = manager.getPackageInfo(m_Activity.getPackageName(), 0);
            long firstInstall = info.firstInstallTime;
            long currentTime = System.currentTimeMillis();
            // The elapsed time is truncated to whole days; for example, 36 hours since first
            // install gives 1.
            int daysInGame = (int)TimeUnit.MILLISECONDS.toDays(currentTime - firstInstall);

            SetProperty("DaysInGame", String.valueOf(daysInGame));
        }
        catch (PackageManager.NameNotFoundException e)
        {
        }
    }

    void SetProperty(String iProperty, String iValue)
    {
        mFirebaseAnalytics.setUserProperty(iProperty, iValue);
    }

    private FirebaseAnalytics mFirebaseAnalytics = null;
    private String mActiveScreen = "";
}
