/*
 * Tests the license check: verifyGameLicense binds to the Play licensing service and reports
 * through onCallback with the given id. When the bind succeeds, the answer from a plain Binder
 * comes back as result 0 with a LicenseInfo that holds response code 0x1 and the package name and
 * nonce that were sent. When binding is refused, the result is 1 with no value.
 */
package com.lanlerel.williamspinball;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;

import com.android.vending.licensing.ILicensingService;
import com.lanlerel.platformlib.common.jni.Java;
import com.lanlerel.platformlib.interfaces.LicenseCheckInterface;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LicenseCheckTest extends GameTestBase
{
    /**
     * This is used both as the intent action and as the service class name in the component below.
     */
    private static final String SERVICE = ILicensingService.class.getName();

    @Test
    public void theServersRefusalReachesTheEngine()
    {
        startGame();
        // Makes bindService succeed for this action and package, connecting to an empty Binder.
        shadowOf((Application) RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(SERVICE).setPackage("com.android.vending"), new ComponentName("com.android.vending", SERVICE), new Binder());

        ((LicenseCheckInterface) Java.getInterface("LicenseCheckInterface")).verifyGameLicense("com.lanlerel.williamspinball", 42L, 31);
        // The bind's connection is delivered on the main looper, so the result appears only after
        // idle.
        idle();

        Object[] result = callback(31);
        assertEquals(0, result[1]);
        LicenseCheckInterface.LicenseInfo info = (LicenseCheckInterface.LicenseInfo) result[2];
        assertEquals(0x1, info.m_ResponseCode);
        assertEquals("com.lanlerel.williamspinball", info.m_PackageName);
        // The info carries the package name and nonce sent with the request.
        assertEquals(42L, info.m_Nonce);
    }

    @Test
    public void aFailedBindGivesOne()
    {
        startGame();
        // Makes any bind for this action fail.
        shadowOf((Application) RuntimeEnvironment.getApplication()).declareActionUnbindable(SERVICE);

        ((LicenseCheckInterface) Java.getInterface("LicenseCheckInterface")).verifyGameLicense("com.lanlerel.williamspinball", 7L, 32);

        // The failed bind answers at once, without an idle.
        assertArrayEquals(new Object[] {32, 1, null}, callback(32));
    }
}
