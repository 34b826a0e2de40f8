/*
 * Tests the Firebase analytics service that the engine reaches by the name FirebaseAnalytics.
 * Engine event names and parameter arrays become Firebase events, screens and user properties,
 * which are read back from the FirebaseAnalytics recorders. CurrencyOut becomes
 * spend_virtual_currency and CurrencyIn becomes earn_virtual_currency, with Type and Amount
 * renamed to virtual_currency_name and value; the other events shown keep their own names. A
 * purchase event needs the price the store learned from a SKU query, so the store is initialised
 * and queried before it.
 */
package com.lanlerel.williamspinball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.android.billingclient.api.BillingClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lanlerel.platformlib.common.jni.Java;
import com.lanlerel.platformlib.interfaces.StoreInterface;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class FirebaseAnalyticsServiceTest extends GameTestBase
{
    private FirebaseAnalyticsService m_Analytics;

    @Before
    public void startAnalytics()
    {
        startGame();
        m_Analytics = (FirebaseAnalyticsService) Java.getInterface("FirebaseAnalytics");
    }

    @Test
    public void currencyAndPurchaseEventsAreLogged()
    {
        // The price is given in micros: 1990000 / 1,000,000 = 1.99, the value asserted on the
        // purchase event.
        BillingClient.addProduct("coins_100", "Coins", "100 coins", "$1.99", 1990000L, "USD");
        StoreInterface store = (StoreInterface) Java.getInterface("StoreInterface");
        // init and querySkuInfo each finish on the main looper, so each is followed by idle before
        // the next step.
        store.init("key", 1);
        idle();
        store.querySkuInfo("coins_100", 2);
        idle();

        // OnWhat is logged as item_name on the spend event.
        m_Analytics.LogEvent("CurrencyOut", params("OnWhat", "ball_save", "Type", "coins", "Amount", "50"));
        // This is recorded only because coins_100 was queried above; an unknown SKU logs nothing,
        // as the next test shows.
        m_Analytics.LogECommerceEvent("coins_100");

        List<FirebaseAnalytics.LoggedEvent> events = FirebaseAnalytics.getLoggedEvents();
        assertEquals(2, events.size());
        assertEquals("spend_virtual_currency", events.get(0).m_Name);
        assertEquals("ball_save", events.get(0).m_Params.getString("item_name"));
        assertEquals("coins", events.get(0).m_Params.getString("virtual_currency_name"));
        assertEquals("50", events.get(0).m_Params.getString("value"));
        assertEquals("purchase", events.get(1).m_Name);
        assertEquals(1.99, events.get(1).m_Params.getDouble("value"), 1e-9);
        assertEquals("USD", events.get(1).m_Params.getString("currency"));
    }

    @Test
    public void eventsScreensAndPropertiesFollowTheirRules()
    {
        // This CurrencyIn from NATIVE_shop does not appear among the events read below, while the
        // one from daily does and keeps its FromWhere key.
        m_Analytics.LogEvent("CurrencyIn", params("FromWhere", "NATIVE_shop", "Type", "coins", "Amount", "5"));
        m_Analytics.LogEvent("CurrencyIn", params("FromWhere", "daily", "Type", "coins", "Amount", "10"));
        m_Analytics.LogEvent("TableOpen", params("Table", "abc"));
        // No price is known for this SKU, so no purchase event is recorded.
        m_Analytics.LogECommerceEvent("unknown_sku");
        // The three numbers are stored as ints under PITId, Grade and TableParts.
        m_Analytics.SendTableStatusEvent(7, 2, 3);

        List<FirebaseAnalytics.LoggedEvent> events = FirebaseAnalytics.getLoggedEvents();
        // There are three events, not five: the NATIVE_shop currency event and the unknown
        // purchase are left out.
        assertEquals(3, events.size());
        Bundle earn = events.get(0).m_Params;
        assertEquals("earn_virtual_currency", events.get(0).m_Name);
        assertEquals("daily", earn.getString("FromWhere"));
        assertEquals("coins", earn.getString("virtual_currency_name"));
        assertEquals("10", earn.getString("value"));
        assertEquals("TableOpen", events.get(1).m_Name);
        assertEquals("abc", events.get(1).m_Params.getString("Table"));
        assertEquals("TableStatus", events.get(2).m_Name);
        assertEquals(7, events.get(2).m_Params.getInt("PITId"));
        assertEquals(2, events.get(2).m_Params.getInt("Grade"));
        assertEquals(3, events.get(2).m_Params.getInt("TableParts"));

        // The same screen again is not logged; a layer above 0 is a popup
        m_Analytics.SetCurrentScreen("Main", 0);
        m_Analytics.SetCurrentScreen("Main", 0);
        m_Analytics.SetCurrentScreen("Shop", 1);
        List<FirebaseAnalytics.LoggedScreen> screens = FirebaseAnalytics.getScreens();
        assertEquals(2, screens.size());
        assertEquals("Main", screens.get(0).m_ScreenName);
        assertEquals("Screen", screens.get(0).m_ScreenClass);
        assertEquals("Shop", screens.get(1).m_ScreenName);
        assertEquals("Popup", screens.get(1).m_ScreenClass);

        m_Analytics.SetProperty("Tier", "gold");
        m_Analytics.UpdateDaysInGameProperty();
        assertEquals("gold", FirebaseAnalytics.getUserProperties().get("Tier"));
        // DaysInGame is computed by the service, so only its form, a whole number, is checked.
        assertTrue(FirebaseAnalytics.getUserProperties().get("DaysInGame").matches("\\d+"));
    }

    // As the engine passes them: FirebaseAnalyticsEventParam objects, the array's last slot left null
    private static Object[] params(String... namesAndValues)
    {
        // Six strings give 6 / 2 + 1 = 4 slots; i / 2 places the pairs at 0, 1 and 2, and slot 3
        // stays null.
        Object[] params = new Object[namesAndValues.length / 2 + 1];
        for (int i = 0; i < namesAndValues.length; i += 2)
            params[i / 2] = new FirebaseAnalyticsEventParam(namesAndValues[i], namesAndValues[i + 1]);
        return params;
    }
}
