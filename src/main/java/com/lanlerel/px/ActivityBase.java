/*
 * Hosts the native engine inside an Android activity. onCreate loads jnilib and hands the
 * activity, assets and String-valued intent extras to PxJniLib, then builds the full-screen
 * surface View that carries touch, key and surface events. Lifecycle callbacks are relayed in a
 * fixed order, and pause and resume also toggle accelerometer listening and, when native code
 * reports a Leia display, the 2D/3D backlight. Configuration orientation and display rotation are
 * cached here and read back by View to choose the orientation code it sends to native code.
 * Gamepad presence is pushed to native code whenever the input device list changes, and public
 * getters expose intent extras, Leia display parameters and vibration.
 */
package com.lanlerel.px;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.input.InputManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.Display;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.WindowManager;

import com.selvaria.android.lights.LeiaDisplayManager;
import com.selvaria.android.lights.LeiaSDK;
import com.selvaria.android.lights.SimpleDisplayQuery;

import java.util.ArrayList;
import java.util.Set;

/**
 * Registers itself as the accelerometer listener in onResume and unregisters in onPause, so
 * onSensorChanged only runs between the two.
 */
public class ActivityBase extends Activity implements SensorEventListener
{
    // Activity functions
    protected boolean m_immersiveSticky;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Forced to true on every create, so the immersive setup further down always runs for this
        // class.
        m_immersiveSticky = true;

        // Load JNI library and initialize
        System.loadLibrary("jnilib");

        // Call parent class after loading the native library
        super.onCreate(savedInstanceState);

        // Counts onNewIntent calls since this create; GetIntentVersion exposes the count so a
        // caller can tell when getIntent() has been replaced.
        m_IntentStamp = 0;

        // Only String-valued extras survive parsing, each as a key=value string; see
        // ParseIntentExtra.
        ArrayList<String> intentExtras = ParseIntentExtra(getIntent());

        // Track game controller / gamepad devices
        PxJniLib.setActivity(this);
        // Both static references must be set before activity_create and before any no-argument
        // storage path getter in PxJniLib, because those getters dereference the stored context.
        PxJniLib.setContext(this);
        PxJniLib.activity_create(this, getAssets(), intentExtras.toArray());
        // Reports gamepad presence once at startup; the listener below repeats this on every
        // device change.
        handleInputDeviceList();

        InputManager inputMgr = (InputManager) this.getSystemService(Context.INPUT_SERVICE);
        // All three callbacks rescan the full device list and ignore the passed device id, so
        // native code always receives the overall current state.
        m_inputDeviceListener = new InputManager.InputDeviceListener()
        {

            @Override
            public void onInputDeviceAdded(int x)
            {
                handleInputDeviceList();
            }

            @Override
            public void onInputDeviceRemoved(int x)
            {
                handleInputDeviceList();
            }

            @Override
            public void onInputDeviceChanged(int x)
            {
                handleInputDeviceList();
            }
        };
        // A null handler delivers the callbacks on the looper of the thread running onCreate,
        // which is the main thread.
        inputMgr.registerInputDeviceListener(m_inputDeviceListener, null);

        if (m_immersiveSticky)
        {
            setImmersiveSticky();
            android.view.View decorView = getWindow().getDecorView();

            decorView.setOnSystemUiVisibilityChangeListener(new android.view.View.OnSystemUiVisibilityChangeListener()
            {
                @Override
                public void onSystemUiVisibilityChange(int visibility)
                {
                    // View here is this package's View class, which inherits the SYSTEM_UI_FLAG
                    // constants from android.view.View; when the system clears the fullscreen
                    // flag, for example after the user reveals the bars, immersive mode is applied
                    // again.
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0)
                    {
                        setImmersiveSticky();
                    }
                }
            });
        }

        // Short-edges cutout mode lets the window extend into the display cutout;
        // View.onApplyWindowInsets then reports the safe insets to native code.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            ExternalApiHelper.setLayoutInDisplayCutoutMode(getWindow().getAttributes(),
                                                           WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);

        // Create internal view - IMPORTANT
        m_view = NewView();

        // Set view
        setContentView(m_view);

        // init Leia SDK
        if (PxJniLib.activity_isLeia())
        {
            // Created only when native code reports a Leia display; otherwise both Leia references
            // stay null, so the leia* getters need this branch to have run, while pause and resume
            // check the manager for null.
            m_leiaDisplayQuery = new SimpleDisplayQuery(this);
            m_leiaDisplayManager = LeiaSDK.getDisplayManager(this);
        }

        // Focusable for keys
        m_view.setFocusableInTouchMode(true);

        // Accelerometer
        m_sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // getDefaultSensor returns null when the device has no accelerometer.
        m_sensor = m_sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        // Caches orientation and rotation before the surface exists, so
        // View.setOrientationAndDensity has values when surfaceChanged first fires.
        updateConfigOrientationAndDisplayRotation();
    }

    /**
     * Factory for the content view; a subclass can override it to return a View subclass, for
     * example one built with the fixed-size constructor.
     */
    protected View NewView()
    {
        return new View(getApplication(), this);
    }

    @Override
    protected void onDestroy()
    {
        ((InputManager) getSystemService(Context.INPUT_SERVICE)).unregisterInputDeviceListener(m_inputDeviceListener);
        // Native shutdown follows removal of the device listener, so no gamepad update reaches
        // native code after it.
        PxJniLib.shutdown();
        m_view = null;

        super.onDestroy();
        System.gc();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        setIntent(intent);
        // Replacing the intent and bumping the stamp lets a caller that compares GetIntentVersion
        // detect the change and fetch the new extras through GetIntentExtras.
        m_IntentStamp++;
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
    }

    @Override
    protected void onPause()
    {
        m_running = false;

        // Guarded because onDestroy clears m_view.
        if (m_view != null)
        {
            m_view.onPause();
        }

        // Call parent
        super.onPause();

        // Stops accelerometer delivery to onSensorChanged while paused; onResume registers it
        // again.
        m_sensorManager.unregisterListener(this);

        // Leia SDK backlight
        if (m_leiaDisplayManager != null)
        {
            // Drops the Leia backlight to 2D while paused; onResume switches it back to 3D.
            m_leiaDisplayManager.setBacklightMode(LeiaDisplayManager.BacklightMode.MODE_2D);
        }

        // JNI call
        PxJniLib.onPause();
    }

    @Override
    protected void onResume()
    {
        m_running = true;

        super.onResume();

        if (m_view != null)
        {
            m_view.onResume();
        }

        // Paired with the unregisterListener call in onPause; events arrive at the normal sensor
        // rate.
        m_sensorManager.registerListener(this, m_sensor, SensorManager.SENSOR_DELAY_NORMAL);

        // Leia SDK backlight
        if (m_leiaDisplayManager != null)
        {
            m_leiaDisplayManager.setBacklightMode(LeiaDisplayManager.BacklightMode.MODE_3D);
        }

        // JNI call
        PxJniLib.onResume();
    }

    // On configuration changed
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // Call parent
        super.onConfigurationChanged(newConfig);
        // This callback only runs for configuration changes the activity handles itself; it
        // refreshes the cached values that View reads.
        updateConfigOrientationAndDisplayRotation();
    }

    // Accelerometer
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
    }

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        // Reads live orientation and rotation on every sensor event instead of the cached
        // m_configOrientation and m_displayRotation.
        int configOrientation = this.getResources().getConfiguration().orientation;
        int displayRotation = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getRotation();

        // Effective orientation is landscape unless rotated by 90/270 degrees
        boolean naturalOrientation = configOrientation == Configuration.ORIENTATION_LANDSCAPE;
        // Trace: a portrait configuration at ROTATION_0 leaves naturalOrientation false, so axes
        // are remapped; a landscape configuration at ROTATION_0 or ROTATION_180, or a portrait
        // configuration at ROTATION_90 or ROTATION_270, sends the raw values.
        if (configOrientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            if (displayRotation == Surface.ROTATION_90 || displayRotation == Surface.ROTATION_270)
                naturalOrientation = false;
        }
        else
        {
            if (displayRotation == Surface.ROTATION_90 || displayRotation == Surface.ROTATION_270)
                naturalOrientation = true;
        }

        // The false case rotates the axes by 90 degrees: raw (1, 2, 9.8) is sent as (-2, 1, 9.8).
        if (naturalOrientation == true)
            PxJniLib.accelerometer(event.values[0], event.values[1], event.values[2]);
        else
            PxJniLib.accelerometer(-event.values[1], event.values[0], event.values[2]);
    }

    @Override
    public void onWindowFocusChanged(boolean focus)
    {
        super.onWindowFocusChanged(focus);

        // Regaining focus, including the synthetic call View makes for volume keys, re-applies the
        // immersive flags.
        if (focus)
        {
            setImmersiveSticky();
        }
    }

    // Back key is forwarded to the view
    @Override
    public boolean onKeyDown(int p_keyCode, KeyEvent event)
    {
        // From API 28 on, Back goes to the view, so native key handling decides whether it is
        // consumed; earlier versions fall through to the default Activity handling.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) && p_keyCode == KeyEvent.KEYCODE_BACK)
        {
            return m_view.onKeyDown(p_keyCode, event);
        }

        return super.onKeyDown(p_keyCode, event);
    }

    @Override
    public boolean onKeyUp(int p_keyCode, KeyEvent event)
    {
        // Same API 28 rule as onKeyDown, so Back down and up events reach the same handler.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) && p_keyCode == KeyEvent.KEYCODE_BACK)
        {
            return m_view.onKeyUp(p_keyCode, event);
        }

        return super.onKeyUp(p_keyCode, event);
    }

    // Intent
    public int GetIntentVersion()
    {
        return m_IntentStamp;
    }

    public Object[] GetIntentExtras()
    {
        // Parses the current intent on each call, so after onNewIntent the result reflects the new
        // intent.
        ArrayList<String> extras = ParseIntentExtra(getIntent());
        return extras.toArray();
    }

    public ArrayList<String> ParseIntentExtra(Intent intent)
    {
        ArrayList<String> intentExtras = new ArrayList<>();
        // getExtras returns null when the intent carries no extras, which yields an empty list.
        Bundle extras = intent.getExtras();
        if (extras != null)
        {
            Set<String> keys = extras.keySet();
            for (String key : keys)
            {
                // getString with a default returns that default for missing, null or non-String
                // values, so those entries are dropped, as is a String whose value is literally
                // undefined; extras level="3" and debug=true yield ["level=3"], in the bundle's
                // key set order.
                String extra = extras.getString(key, "undefined");

                if (!extra.equals("undefined"))
                {
                    intentExtras.add(key + "=" + extra);
                }
            }
        }
        return intentExtras;
    }

    // Misc
    private void setImmersiveSticky()
    {
        // The LAYOUT flags keep content laid out under the hidden status and navigation bars;
        // IMMERSIVE_STICKY lets the user swipe the bars in temporarily without clearing the hidden
        // state.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    private void handleInputDeviceList()
    {
        // Check for gamepad
        InputManager manager = (InputManager) this.getSystemService(Context.INPUT_SERVICE);

        // With several gamepads connected, the loop keeps the name of the last one in device id
        // order; with none, native code gets false and an empty name.
        String gamepadDeviceName = "";
        boolean gamepadAvailable = false;
        int[] ids = manager.getInputDeviceIds();
        for (int i = 0; i < ids.length; ++i)
        {
            InputDevice dev = manager.getInputDevice(ids[i]);
            // A device counts only when every SOURCE_GAMEPAD bit is present in its sources.
            if ((dev.getSources() & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD)
            {
                gamepadDeviceName = dev.getName();
                gamepadAvailable = true;
            }
        }

        Log.w("PX", "RR: " + gamepadAvailable + " type: " + gamepadDeviceName);

        // Set game controller / gamepad availability
        PxJniLib.setGamepadAvailable(gamepadAvailable, gamepadDeviceName);
    }

    // Configuration and Orientation
    public void updateConfigOrientationAndDisplayRotation()
    {
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // Stores a Configuration.ORIENTATION_* value and a Surface.ROTATION_* value; View combines
        // the two into the orientation code.
        m_configOrientation = this.getResources().getConfiguration().orientation;
        m_displayRotation = display.getRotation();
    }

    public int configOrientation()
    {
        return m_configOrientation;
    }

    public int displayRotation()
    {
        return m_displayRotation;
    }

    // Return internal view
    public View GetView()
    {
        return m_view;
    }

    // Leia SDK
    public float[] leiaViewSharpening()
    {
        // Every Leia getter passes the constant isPortrait() result and needs m_leiaDisplayQuery
        // from onCreate.
        return m_leiaDisplayQuery.GetViewSharpening(isPortrait());
    }

    public float leiaAlignmentOffset()
    {
        return m_leiaDisplayQuery.GetAlignmentOffset(isPortrait());
    }

    public int leiaSystemDisparity()
    {
        return m_leiaDisplayQuery.GetSystemDisparity();
    }

    public int[] leiaScreenResolution()
    {
        return m_leiaDisplayQuery.GetScreenResolution(isPortrait());
    }

    public int[] leiaNumAvailableViews()
    {
        return m_leiaDisplayQuery.GetNumAvailableViews(isPortrait());
    }

    public int[] leiaViewResolution()
    {
        return m_leiaDisplayQuery.GetViewResolution(isPortrait());
    }

    // check if device has any means of generating motion/vibration/rumble for controller
    public boolean canVibrate()
    {
        // True if either a connected input device or the device itself has a vibrator.
        return (hasInputDeviceRumble() || hasBuiltInRumble());
    }

    // produce vibration/rumble for controller
    public void setVibration(int milliseconds)
    {
        // Long requests are only logged; the duration is passed on unchanged.
        if (milliseconds >= 1000)
            Log.w("PX", "setVibration " + milliseconds + " ms");

        // Input-device rumble takes priority: with a vibrating controller connected the built-in
        // vibrator is not used, and with neither available the call does nothing.
        if (hasInputDeviceRumble())
            useInputDeviceRumble(milliseconds);
        else if (hasBuiltInRumble())
            useBuiltInRumble(milliseconds);
    }

    //------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    // Helpers
    //------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    @SuppressWarnings("deprecation")
    private boolean hasBuiltInRumble()
    {
        Vibrator deviceVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        return deviceVibrator != null && deviceVibrator.hasVibrator();
    }

    @SuppressWarnings("deprecation")
    private void useBuiltInRumble(int milliseconds)
    {
        // Exceptions from the vibrator service are logged and swallowed, so a rumble failure never
        // reaches the caller.
        try
        {
            Vibrator deviceVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

            if (deviceVibrator != null && deviceVibrator.hasVibrator())
            {
                deviceVibrator.vibrate(milliseconds);
            }
        }
        catch (Exception e)
        {
            Log.w("PX", "useBuiltInRumble exc: " + e.getMessage());
        }
    }

    protected boolean hasInputDeviceRumble()
    {
        try
        {
            // Any exception during the scan, including one from a device lookup, makes the answer
            // false.
            int deviceIds[] = InputDevice.getDeviceIds();
            for (int deviceId : deviceIds)
            {
                InputDevice dev = InputDevice.getDevice(deviceId);
                Vibrator vibrator = dev.getVibrator();

                if (vibrator != null && vibrator.hasVibrator())
                    return true;
            }
            return false;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    private void useInputDeviceRumble(int milliseconds)
    {
        try
        {
            // Only the first device with a vibrator rumbles; the return stops the loop there.
            int deviceIds[] = InputDevice.getDeviceIds();
            for (int deviceId : deviceIds)
            {
                InputDevice dev = InputDevice.getDevice(deviceId);
                Vibrator vibrator = dev.getVibrator();

                if (vibrator != null && vibrator.hasVibrator())
                {
                    vibrator.vibrate(milliseconds);
                    return;
                }
            }
        }
        catch (Exception e)
        {
            Log.w("PX", "useInputDeviceRumble exc: " + e.getMessage());
        }
    }

    //------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    // Internal
    private int m_configOrientation;
    private int m_displayRotation;

    /**
     * Created in onCreate by NewView and cleared in onDestroy; protected so subclasses can reach
     * it.
     */
    protected View m_view;

    private SensorManager m_sensorManager;
    private Sensor m_sensor;
    private InputManager.InputDeviceListener m_inputDeviceListener;

    private boolean m_running = false;

    private int m_IntentStamp = 0;

    // Leia SDK
    private int[] m_leiaNumAvailableViews;
    private int[] m_leiaScreenResolution;
    private int[] m_leiaViewResolution;
    private float[] m_leiaViewSharpening;
    private int m_leiaSystemDisparity;
    private float m_leiaAlignmentOffset;

    // Leia SDK
    private LeiaDisplayManager m_leiaDisplayManager;
    private SimpleDisplayQuery m_leiaDisplayQuery;

    // Always assumes portrait mode
    private boolean isPortrait()
    {
        return true;
    }

}
