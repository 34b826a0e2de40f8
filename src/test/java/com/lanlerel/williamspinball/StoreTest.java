/*
 * Exercises the store service against BillingClient, whose static helpers seed products and owned
 * purchases and read back what was acknowledged or consumed. Each test begins with ball_pack on
 * sale and table_unlock owned, then starts the game. init must answer 0 before purchases can be
 * matched against the inventory. Replies come through onCallback as {id, result, value}. Some
 * arrive at once, and others only after the main looper idles.
 */
package com.lanlerel.williamspinball;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.lanlerel.platformlib.common.jni.Java;
import com.lanlerel.platformlib.interfaces.StoreInterface;
import com.lanlerel.platformlib.interfaces.StoreInterface.PurchaseInfo;
import com.lanlerel.platformlib.interfaces.StoreInterface.SkuInfo;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;

public class StoreTest extends GameTestBase
{
    private StoreInterface m_Store;

    @Before
    public void openStore()
    {
        // Prices are given in micros as well as text: 1990000 / 1,000,000 = 1.99 USD.
        BillingClient.addProduct("ball_pack", "Ball pack", "Ten balls", "$1.99", 1990000, "USD");
        BillingClient.addOwnedPurchase("table_unlock", false);
        startGame();
        m_Store = (StoreInterface) Java.getInterface("StoreInterface");
    }

    private void openInventory()
    {
        // init's reply only comes after idle, and it must be 0 for the calls that follow to see
        // the products.
        m_Store.init("key", 40);
        idle();
        assertEquals(0, callback(40)[1]);
    }

    @Test
    public void aBoughtProductIsKeptAcknowledgedAndConsumed()
    {
        openInventory();
        m_Store.queryInventory(41);
        idle();
        PurchaseInfo[] owned = (PurchaseInfo[]) callback(41)[2];
        assertEquals(1, owned.length);
        assertEquals("table_unlock", owned[0].m_Sku);
        // By the time the inventory is read, table_unlock has been acknowledged.
        assertTrue(BillingClient.getOwnedPurchase("table_unlock").isAcknowledged());

        // The sku lookup ignores case. The format puts the number's place as %n: "$1.99" becomes
        // symbol "$" and format "$ %n".
        m_Store.querySkuInfo("BALL_PACK", 42);
        idle();
        SkuInfo sku = (SkuInfo) ((Object[]) callback(42)[2])[0];
        assertEquals("ball_pack", sku.m_Sku);
        assertEquals("Ball pack", sku.m_Title);
        assertEquals(1.99f, sku.m_NumericPrice, 1e-6f);
        assertEquals("$", sku.m_CurrencySymbol);
        assertEquals("$ %n", sku.m_PriceFormat);
        assertEquals(1.99f, sku.m_IsoPrice, 1e-6f);
        assertEquals("USD", sku.m_IsoCurrency);

        // The next purchase flow is set to succeed, so purchase answers 0 after idle with the new
        // PurchaseInfo.
        BillingClient.completeNextPurchaseFlow();
        m_Store.purchase("ball_pack", "", 43);
        idle();
        assertEquals(0, callback(43)[1]);
        assertEquals("ball_pack", ((PurchaseInfo) callback(43)[2]).m_Sku);

        m_Store.acknowledge("ball_pack", 44);
        idle();
        assertEquals(0, callback(44)[1]);
        assertTrue(BillingClient.getOwnedPurchase("ball_pack").isAcknowledged());

        m_Store.consume("ball_pack", 45);
        idle();
        assertEquals(0, callback(45)[1]);
        // Consuming removes the purchase from the owned set.
        assertNull(BillingClient.getOwnedPurchase("ball_pack"));
    }

    @Test
    public void pricesAreReadWhateverTheDevicesLocale()
    {
        BillingClient.addProduct("euro_pack", "Euro pack", "", "1,99\u00A0€", 1990000, "EUR");
        // Text with no number gives 0, and ? for both symbol and format.
        BillingClient.addProduct("broken_pack", "Broken pack", "", "N/A", 0, "EUR");
        // "$1,234.50" must read as 1234.5 even under a German default locale.
        BillingClient.addProduct("dollar_pack", "Dollar pack", "", "$1,234.50", 1234500000, "USD");
        openInventory();
        Locale locale = Locale.getDefault();
        // The default locale is process-wide, so finally restores it even if the query fails.
        Locale.setDefault(Locale.GERMANY);
        try
        {
            m_Store.querySkuInfo("euro_pack,broken_pack,dollar_pack", 46);
            idle();
        }
        finally
        {
            Locale.setDefault(locale);
        }
        Object[] skus = (Object[]) callback(46)[2];
        SkuInfo euro = (SkuInfo) skus[0];
        assertEquals(1.99f, euro.m_NumericPrice, 1e-6f);
        assertEquals("€", euro.m_CurrencySymbol);
        assertEquals("%n \u00A0€", euro.m_PriceFormat);
        SkuInfo broken = (SkuInfo) skus[1];
        assertEquals(0f, broken.m_NumericPrice, 0f);
        assertEquals("?", broken.m_CurrencySymbol);
        assertEquals("?", broken.m_PriceFormat);
        assertEquals(1234.5f, ((SkuInfo) skus[2]).m_NumericPrice, 1e-6f);
    }

    @Test
    public void purchasesAnswerByWhatTheInventoryKnows()
    {
        // Before init, purchase answers 2 at once, without any idle.
        m_Store.purchase("ball_pack", "", 50);
        assertEquals(2, callback(50)[1]);

        openInventory();
        m_Store.querySkuInfo("ball_pack", 51);
        idle();
        // A sku already owned answers 0 at once with its purchase, matched ignoring case.
        m_Store.purchase("TABLE_UNLOCK", "", 52);
        assertEquals(0, callback(52)[1]);
        assertEquals("table_unlock", ((PurchaseInfo) callback(52)[2]).m_Sku);
        // A sku the inventory does not know answers 2 at once.
        m_Store.purchase("no_such_pack", "", 53);
        assertEquals(2, callback(53)[1]);
        // ball_pack is known, but this flow was not set to complete, so after idle it answers 8
        // and nothing becomes owned.
        m_Store.purchase("ball_pack", "", 54);
        idle();
        assertArrayEquals(new Object[] {54, 8, null}, callback(54));
        assertNull(BillingClient.getOwnedPurchase("ball_pack"));

        // For an item already owned, purchase answers 1, with BillingClient's ITEM_ALREADY_OWNED
        // code as the value.
        BillingClient.addOwnedPurchase("ball_pack", true);
        m_Store.purchase("ball_pack", "", 57);
        idle();
        assertArrayEquals(new Object[] {57, 1, BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED}, callback(57));

        m_Store.consume("table_unlock", 55);
        idle();
        assertEquals(0, callback(55)[1]);
        // Once the first consume has gone through, a second one answers 5 at once.
        m_Store.consume("table_unlock", 56);
        assertEquals(5, callback(56)[1]);
    }

    @Test
    public void theStorePageOpensInPlay()
    {
        m_Store.openStorePage("com.lanlerel.williamspinball");

        Intent page = shadowOf(m_Activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("market://details?id=com.lanlerel.williamspinball", page.getDataString());
    }
}
