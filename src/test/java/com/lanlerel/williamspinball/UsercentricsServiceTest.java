/*
 * Drives the consent service the game reaches as "UsercentricsService" through Robolectric dialogs
 * and checks what it answers on callback id 9, reading slot 1 as the status and slot 2 as an array
 * of ConsentInfo. Every test first starts the game and registers that callback, and calls the
 * private Initialize by reflection only where it needs an initialized service. Before that call,
 * collecting consent answers status 1 with no consents and no popup can be shown. After it, the
 * first layer's buttons grant or refuse all three templates, the answer is kept for later calls,
 * and the second layer edits that kept choice.
 */
package com.lanlerel.williamspinball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.lanlerel.platformlib.common.jni.Java;

import java.lang.reflect.Method;
import java.util.Locale;

import jnilib.Engine;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class UsercentricsServiceTest extends GameTestBase
{
    /**
     * Fetched anew for every test in startConsent, after the game has started.
     */
    private WMSUsercentricsService m_Consent;

    @Before
    public void startConsent()
    {
        startGame();
        m_Consent = (WMSUsercentricsService) Java.getInterface("UsercentricsService");
        m_Consent.SetCallback(9);
    }

    // The engine calls the private Initialize through JNI, which ignores access
    private void initialize() throws Exception
    {
        Method initialize = WMSUsercentricsService.class.getDeclaredMethod("Initialize", String.class, String.class);
        initialize.setAccessible(true);
        initialize.invoke(m_Consent, "settings-id", "rule-set-id");
    }

    private static AlertDialog clickInDialog(int button)
    {
        // The first idle lets queued main-looper work, such as showing the dialog, finish before
        // the lookup; the second lets the click's answer reach callback 9 before the caller
        // asserts.
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        idle();
        return dialog;
    }

    // The consents of the last callback: "templateId=status" each
    private static String consents()
    {
        StringBuilder text = new StringBuilder();
        // Slot 2 must hold a ConsentInfo array: when it is null, as after the failed collection in
        // denyCustomizeAndErrors, this loop throws, so that case asserts null directly. Three
        // infos give "a=true b=true c=true " and trim drops the last space.
        for (WMSUsercentricsService.ConsentInfo info : (WMSUsercentricsService.ConsentInfo[]) callback(9)[2])
            text.append(info.m_TemplateId).append('=').append(info.m_Status).append(' ');
        return text.toString().trim();
    }

    @Test
    public void consentIsCollectedOnceAndThenKept() throws Exception
    {
        initialize();
        m_Consent.CollectConsent("en");
        AlertDialog firstLayer = clickInDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, callback(9)[1]);
        assertEquals("wms-firebase-analytics=true wms-appsflyer=true wms-ironsource=true", consents());

        Engine.s_Calls.clear();
        m_Consent.CollectConsent("en");
        idle();
        // The same dialog object is still the latest, so the second collection showed no new first
        // layer.
        assertSame(firstLayer, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0, callback(9)[1]);
        assertEquals("wms-firebase-analytics=true wms-appsflyer=true wms-ironsource=true", consents());
    }

    @Test
    public void denyCustomizeAndErrors() throws Exception
    {
        m_Consent.CollectConsent("en");
        idle();
        assertEquals(1, callback(9)[1]);
        assertNull(callback(9)[2]);
        assertFalse(m_Consent.CanDisplayPopup());

        initialize();
        m_Consent.CollectConsent("xx");
        clickInDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("wms-firebase-analytics=false wms-appsflyer=false wms-ironsource=false", consents());

        // The second layer starts from the kept choice; a language it lacks still shows it
        m_Consent.CustomizeConsent("tlh");
        idle();
        // Clicks list position 1; as the next assert shows, that turns wms-appsflyer from the kept
        // false to true while the other two stay false.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        clickInDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("wms-firebase-analytics=false wms-appsflyer=true wms-ironsource=false", consents());

        // The default locale is saved and restored in finally, so the changed locale does not
        // carry into later tests even when an assert fails.
        Locale device = Locale.getDefault();
        try
        {
            Locale.setDefault(Locale.GERMANY);
            assertTrue(m_Consent.CanDisplayPopup());
            Locale.setDefault(Locale.US);
            assertFalse(m_Consent.CanDisplayPopup());
        }
        finally
        {
            Locale.setDefault(device);
        }
    }
}
