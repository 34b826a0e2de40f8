/*
 * Tests the AppsFlyer interface. Generic events, purchases and ad views are recorded by
 * AppsFlyerLib under the names and value keys checked here, and are read back in call order. The
 * deeplink data is taken from the data URI of the intent that starts the game, so a start with no
 * URI leaves it unset.
 */
package com.lanlerel.williamspinball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.appsflyer.AppsFlyerLib;
import com.lanlerel.platformlib.common.jni.Java;
import com.lanlerel.platformlib.interfaces.AppsFlyerInterface;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class AppsFlyerServiceTest extends GameTestBase
{
    @Test
    public void eventsAreLoggedAndDeeplinkComesFromTheStartingUri()
    {
        // The query string table=abc is what hasDeeplinkData("table") later finds; there is no
        // mode parameter.
        startGame(new Intent(Intent.ACTION_VIEW, Uri.parse("wmspinball://open?table=abc")));
        AppsFlyerInterface appsFlyer = (AppsFlyerInterface) Java.getInterface("AppsFlyerInterface");

        // Names and values are parallel arrays, so name i pairs with value i, giving {table: abc,
        // plays: 3}.
        appsFlyer.sendEvent("table_open", new Object[] {"table", "plays"}, new Object[] {"abc", 3});
        appsFlyer.purchaseProduct("coins_100", 1.99f, "USD", "order-1");
        appsFlyer.adWatched(0.5f, 100L);

        List<AppsFlyerLib.LoggedEvent> events = AppsFlyerLib.getLoggedEvents();
        assertEquals(3, events.size());
        assertEquals("table_open", events.get(0).getName());
        assertEquals(map("table", "abc", "plays", 3), events.get(0).getValues());
        assertEquals("af_purchase", events.get(1).getName());
        // A purchase maps product, price, currency and order id to the af_ keys; 1.99f must be a
        // Float on both sides for the map equality to hold.
        assertEquals(map("af_content_id", "coins_100", "af_revenue", 1.99f, "af_currency", "USD", "af_order_id", "order-1"),
                events.get(1).getValues());
        assertEquals("af_ad_view", events.get(2).getName());
        // An ad view logs its revenue 0.5 and the long 100 as af_quantity.
        assertEquals(map("af_revenue", 0.5f, "af_quantity", 100L), events.get(2).getValues());

        assertTrue(appsFlyer.isDeeplinkDataSet());
        assertTrue(appsFlyer.hasDeeplinkData("table"));
        assertFalse(appsFlyer.hasDeeplinkData("mode"));
    }

    @Test
    public void noUriGivesNoDeeplink()
    {
        // ACTION_MAIN carries no URI, so both deeplink checks are false.
        startGame();
        AppsFlyerInterface appsFlyer = (AppsFlyerInterface) Java.getInterface("AppsFlyerInterface");

        assertFalse(appsFlyer.isDeeplinkDataSet());
        assertFalse(appsFlyer.hasDeeplinkData("table"));
    }

    /**
     * Builds the expected map from alternating keys and values, so an odd count would throw on the
     * missing value.
     */
    private static Map<String, Object> map(Object... keysAndValues)
    {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2)
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }
}
