/*
 * Tests how MainActivity and its View pass Android input, display, intent, vibration and Leia
 * display events to the engine, mostly by checking the last recorded Engine call of a given name.
 * setUpDevice resets the Leia lights manager and registers an accelerometer ahead of each test's
 * startGame. tilt feeds accelerometer readings through the SensorManager, and holder reaches the
 * view's surface holder so that surface callbacks can be driven by hand.
 */
package com.lanlerel.williamspinball;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Insets;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.input.InputManager;
import android.hardware.input.InputManagerGlobal;
import android.os.Vibrator;
import android.view.DisplayCutout;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowInsets;

import com.lanlerel.px.View;
import com.selvaria.android.lights.DisplayConfig;
import com.selvaria.android.lights.LeiaDisplayManager;
import com.selvaria.android.lights.LeiaLightsManager;
import com.selvaria.android.lights.LeiaSDK;

import java.util.Arrays;
import java.util.List;

import jnilib.Engine;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

// Input, display, intents, vibration and the Leia display, as Android hands them to ActivityBase and its View
public class InputDisplayTest extends GameTestBase
{
    private Sensor m_Accelerometer;
    private LeiaLightsManager m_Lights;

    @Before
    public void setUpDevice()
    {
        m_Lights = LeiaLightsManager.getInstance(RuntimeEnvironment.getApplication());
        // This clears the backlight state, so the mode checks in leiaBacklightAndDisplayConfig
        // begin from the reset state.
        m_Lights.factoryReset();
        m_Accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The sensor is registered here, before any test starts the game.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager.class)).addSensor(m_Accelerometer);
    }

    private static Object[] last(String name)
    {
        List<Engine.Call> found = calls(name);
        // This throws if no call of that name was recorded, so it is called only after the action
        // that sends it.
        return found.get(found.size() - 1).m_Args;
    }

    private void tilt(float x, float y, float z)
    {
        // The reading is delivered synchronously to the listeners on the activity's SensorManager,
        // so the engine call can be checked right after.
        shadowOf(m_Activity.getSystemService(SensorManager.class)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(m_Accelerometer).setValues(new float[] {x, y, z}).build());
    }

    private ShadowSurfaceView.FakeSurfaceHolder holder()
    {
        return shadowOf(m_Activity.GetView()).getFakeSurfaceHolder();
    }

    @Test
    public void inputReachesTheEngine()
    {
        // The device has gamepad and joystick sources and is installed before startGame, so the
        // activity reports it at start with its name.
        InputDevice pad = new InputDevice.Builder().setId(7).setName("Microsoft X-Box 360 pad")
                .setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK).build();
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(InputManager.class)).addInputDevice(pad);
        startGame();
        assertArrayEquals(new Object[] {true, "Microsoft X-Box 360 pad"}, last("setGamepadAvailable"));

        View view = m_Activity.GetView();
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 80, 100, 0));
        // The touch at (80, 100) is sent as fractions of the view's width and height.
        assertArrayEquals(new Object[] {0, 80f / view.getWidth(), 100f / view.getHeight(), 1f}, last("touchAdd"));

        m_Activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A));
        m_Activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A));
        assertArrayEquals(new Object[] {KeyEvent.KEYCODE_BUTTON_A}, last("onKeyDown"));
        assertArrayEquals(new Object[] {KeyEvent.KEYCODE_BUTTON_A}, last("onKeyUp"));

        MotionEvent stick = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0.5f, 0.25f, 0);
        stick.setSource(InputDevice.SOURCE_JOYSTICK);
        shadowOf(stick).setDevice(pad);
        view.dispatchGenericMotionEvent(stick);
        // Axes x = 0.5 and y = 0.25 arrive at positions 5 and 6 of the onMotion arguments, after a
        // 0 and four zeros; every other value is 0.
        assertArrayEquals(new Object[] {0, 0f, 0f, 0f, 0f, 0.5f, 0.25f, 0f, 0f, 0f, 0f, 0f, 0f}, last("onMotion"));

        tilt(1, 2, 3);
        // In this orientation the reading (1, 2, 3) is sent as (-2, 1, 3): x becomes -y, and y
        // becomes x.
        assertArrayEquals(new Object[] {-2f, 1f, 3f}, last("accelerometer"));

        // Android's part: an input device appears after the game has gone
        m_Controller.pause().stop().destroy();
        // The reports are counted before the device change, so any report after destroy would
        // raise the count.
        int reported = calls("setGamepadAvailable").size();
        // This calls the framework's device-change handler by reflection with the array {8, 1}, as
        // Android would when devices change.
        ReflectionHelpers.callInstanceMethod(InputManagerGlobal.getInstance(), "onInputDevicesChanged",
                ReflectionHelpers.ClassParameter.from(int[].class, new int[] {8, 1}));
        idle();
        assertEquals(reported, calls("setGamepadAvailable").size());
    }

    @Test
    public void displayReachesTheEngine()
    {
        startGame();
        ShadowSurfaceView.FakeSurfaceHolder holder = holder();
        // The holder does not create the surface by itself, so each registered callback is told
        // here.
        for (SurfaceHolder.Callback callback : holder.getCallbacks())
            callback.surfaceCreated(holder);
        assertArrayEquals(new Object[] {holder.getSurface()}, last("surfaceCreated"));

        m_Activity.GetView().dispatchApplyWindowInsets(new WindowInsets.Builder()
                .setDisplayCutout(new DisplayCutout(Insets.of(1, 2, 3, 4), null, null, null, null)).build());
        // The cutout is given as left 1, top 2, right 3, bottom 4 and arrives as {2, 1, 3, 4}:
        // top, left, right, bottom.
        assertArrayEquals(new Object[] {2, 1, 3, 4}, last("setSafeFrame"));

        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 640, 480);
        // A size change sends the surface, its format and size, then sends the safe frame again
        // and the orientation.
        assertArrayEquals(new Object[] {holder.getSurface(), PixelFormat.RGBA_8888, 640, 480}, last("surfaceChanged"));
        assertArrayEquals(new Object[] {2, 1, 3, 4}, last("setSafeFrame"));
        assertArrayEquals(new Object[] {3}, last("orientation"));

        for (SurfaceHolder.Callback callback : holder.getCallbacks())
            callback.surfaceDestroyed(holder);
        // Exactly one call shows that the destroy is passed on once.
        assertEquals(1, calls("surfaceDestroyed").size());
    }

    @Test
    public void orientationAndAccelerometerFollowTheDisplay()
    {
        startGame();
        // qualifier, display rotation, orientation sent, accelerometer turned
        Object[][] cases = {{"land", Surface.ROTATION_0, 0, false}, {"land", Surface.ROTATION_270, 2, true}, {"port", Surface.ROTATION_90, 1, false}};
        // Each case applies new qualifiers and a new rotation through configurationChange before
        // checking what follows.
        for (Object[] c : cases)
        {
            RuntimeEnvironment.setQualifiers("+" + c[0]);
            shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation((Integer) c[1]);
            m_Controller.configurationChange();
            // The orientation is sent with a surface change, as displayReachesTheEngine shows, so
            // one is emitted for each case.
            holder().emitSurfaceChanged(PixelFormat.RGBA_8888, 640, 480);
            assertArrayEquals(new Object[] {c[2]}, last("orientation"));
            tilt(1, 2, 3);
            // Only landscape at rotation 270 turns the reading (1, 2, 3) into (-2, 1, 3); the
            // other two cases pass it unchanged.
            assertArrayEquals((Boolean) c[3] ? new Object[] {-2f, 1f, 3f} : new Object[] {1f, 2f, 3f}, last("accelerometer"));
        }
    }

    @Test
    public void intentExtrasAndVersion()
    {
        startGame();
        // The version starts at 0 and goes up with each new intent.
        assertEquals(0, m_Activity.GetIntentVersion());
        m_Controller.newIntent(new Intent(Intent.ACTION_VIEW).putExtra("Table", "Cirqus").putExtra("Count", 3));
        assertEquals(1, m_Activity.GetIntentVersion());
        // Only the String extra is listed, as key=value; the int Count is left out.
        assertArrayEquals(new Object[] {"Table=Cirqus"}, m_Activity.GetIntentExtras());
    }

    @Test
    public void vibrationUsesTheDeviceVibrator()
    {
        startGame();
        assertTrue(m_Activity.canVibrate());
        m_Activity.setVibration(250);
        Vibrator vibrator = m_Activity.getSystemService(Vibrator.class);
        // The duration in milliseconds reaches the device Vibrator unchanged.
        assertEquals(250, shadowOf(vibrator).getMilliseconds());

        shadowOf(vibrator).setHasVibrator(false);
        // canVibrate reflects the vibrator's state at the time of the call, so the change is seen
        // at once.
        assertFalse(m_Activity.canVibrate());
    }

    @Test
    public void leiaBacklightAndDisplayConfig()
    {
        // This is set before startGame so the activity takes the Leia path while starting.
        Engine.s_Leia = true;
        startGame();
        // The running game sets the backlight to 3D, and pausing returns it to 2D.
        assertEquals(LeiaLightsManager.BacklightMode.MODE_3D, m_Lights.getBacklightMode());
        m_Controller.pause();
        assertEquals(LeiaLightsManager.BacklightMode.MODE_2D, m_Lights.getBacklightMode());

        // These values are read from the display config as left by factoryReset in setUpDevice.
        assertArrayEquals(new float[] {0.09f, 0.035f}, m_Activity.leiaViewSharpening(), 0f);
        assertEquals(-7f, m_Activity.leiaAlignmentOffset(), 0f);
        assertEquals(8, m_Activity.leiaSystemDisparity());
        assertArrayEquals(new int[] {1600, 2560}, m_Activity.leiaScreenResolution());
        assertArrayEquals(new int[] {1, 4}, m_Activity.leiaNumAvailableViews());
        // Each axis of the screen resolution is divided by its view count: 1600 / 1 = 1600 and
        // 2560 / 4 = 640.
        assertArrayEquals(new int[] {1600, 640}, m_Activity.leiaViewResolution());

        LeiaDisplayManager manager = LeiaSDK.getDisplayManager(m_Activity);
        // getDisplayConfig reflects the values just set: the offset's x and y, with the first two
        // coefficients under x and the last two under y.
        manager.setAlignmentOffset(3, 5);
        manager.setViewSharpeningCoefficients(0.1f, 0.2f, 0.3f, 0.4f);
        DisplayConfig config = manager.getDisplayConfig();
        assertEquals(3f, config.mAlignmentOffset.x, 0f);
        assertEquals(5f, config.mAlignmentOffset.y, 0f);
        assertEquals(Arrays.asList(0.1f, 0.2f), config.mViewSharpeningCoefficients.x);
        assertEquals(Arrays.asList(0.3f, 0.4f), config.mViewSharpeningCoefficients.y);
    }
}
