/*
 * Full-screen SurfaceView that forwards to PxJniLib what native code needs: surface lifecycle,
 * normalized multi-touch points, joystick axes, key presses and display cutout safe insets. It
 * keeps the owning ActivityBase and reads that activity's cached configuration orientation and
 * display rotation to pick the orientation code sent on surface changes, draws, pause and resume.
 * Safe insets are cached in fields so they can be re-sent whenever the surface is created or
 * changes, since insets and surface events arrive independently. Native key and motion handlers
 * decide whether an event is consumed; otherwise default SurfaceView handling runs.
 */
package com.lanlerel.px;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowInsets;

//-----------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
public class View extends SurfaceView implements SurfaceHolder.Callback
{
    //-----------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    // Constructor
    //-----------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    public View(Context context, ActivityBase activity, int pSizeX, int pSizeY)
    {
        super(context);
        m_Activity = null;

        // Makes the surface buffer pSizeX by pSizeY regardless of the view's layout size; the
        // system scales it to fit the view.
        getHolder().setFixedSize(pSizeX, pSizeY);

        m_Activity = activity;
        // Registering this view as its own SurfaceHolder callback drives the surfaceCreated,
        // surfaceChanged and surfaceDestroyed forwarding below.
        getHolder().addCallback(this);
    }

    /**
     * Used by ActivityBase.NewView; here the surface follows the view's layout size.
     */
    public View(Context context, ActivityBase activity)
    {
        super(context);

        m_Activity = activity;
        getHolder().addCallback(this);
    }

    //-----------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    // Events
    //-----------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Lock touch feed
        PxJniLib.touchLock();

        // Add touch event to feed -> Workaround: remove all feed and re add
        PxJniLib.touchRemoveAll();
        // Every event rebuilds the feed from scratch; ACTION_UP, ACTION_CANCEL and any other
        // action leave it empty, so once the last finger lifts no points remain.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN ||
            event.getActionMasked() == MotionEvent.ACTION_MOVE ||
            event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN ||
            event.getActionMasked() == MotionEvent.ACTION_POINTER_UP)
        {
            for (int i = 0; i < event.getPointerCount(); i++)
            {
                // Ignore any touch on the action index up
                if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP &&
                    event.getActionIndex() == i)
                {
                    // The lifted pointer is still in this event's pointer list, so it is skipped;
                    // with three fingers down and the second lifted, only indexes 0 and 2 are
                    // added.
                    continue;
                }

                // Dividing by the view size normalizes coordinates, so x 540 on a 1080-pixel-wide
                // view becomes 0.5; the pointer id, not the index, identifies a finger across
                // events, and z is always 1.
                PxJniLib.touchAdd(event.getPointerId(i), event.getX(i) / getWidth(), event.getY(i) / getHeight(), 1);
            }
        }

        // Unlock touch feed
        PxJniLib.touchUnlock();

        // Always consumes the touch, so no other handler receives it.
        return true;
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent ev)
    {
        // Only joystick-class move events go to native code; buttons and other sources fall
        // through to the default handling.
        if ((ev.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0 &&
            ev.getAction() == MotionEvent.ACTION_MOVE)
        {
            // Two exact device names map to type codes 0 and 2; any other joystick name gives 1.
            int type = ev.getDevice().getName().equals("Microsoft X-Box 360 pad") ? 0 :
                         ev.getDevice().getName().equals("SteelSeries Stratus XL") ? 2 :
                         1;

            // The native return value decides whether the event counts as handled.
            return PxJniLib.onMotion(type, ev.getAxisValue(MotionEvent.AXIS_LTRIGGER), ev.getAxisValue(MotionEvent.AXIS_RTRIGGER),
                                     ev.getAxisValue(MotionEvent.AXIS_HAT_X), ev.getAxisValue(MotionEvent.AXIS_HAT_Y),
                                     ev.getAxisValue(MotionEvent.AXIS_X), ev.getAxisValue(MotionEvent.AXIS_Y),
                                     ev.getAxisValue(MotionEvent.AXIS_Z), ev.getAxisValue(MotionEvent.AXIS_RX),
                                     ev.getAxisValue(MotionEvent.AXIS_RY), ev.getAxisValue(MotionEvent.AXIS_RZ),
                                     ev.getAxisValue(MotionEvent.AXIS_GAS),
                                     ev.getAxisValue(MotionEvent.AXIS_BRAKE)
                                    );
        }

        return super.onGenericMotionEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)
        {
            // Volume keys re-run ActivityBase.onWindowFocusChanged(true), which re-applies the
            // immersive flags; the key still goes on to native handling below.
            m_Activity.onWindowFocusChanged(true);
        }

        // When native code consumes the key, default SurfaceView handling is skipped.
        if (PxJniLib.onKeyDown(keyCode))
            return true;

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        if (PxJniLib.onKeyUp(keyCode))
            return true;

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        // The surface goes first, then the cached safe insets, which are still zero if no cutout
        // insets have arrived yet.
        PxJniLib.surfaceCreated(holder.getSurface());
        PxJniLib.setSafeFrame(m_SafeFrameTop, m_SafeFrameLeft, m_SafeFrameRight, m_SafeFrameBottom);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        // Native code is notified inside this callback, while the surface is still valid; after it
        // returns the surface must not be used.
        PxJniLib.surfaceDestroyed(holder.getSurface());
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h)
    {
        PxJniLib.surfaceChanged(holder.getSurface(), format, w, h);
        // Safe insets and orientation are re-sent on every size or format change, so a rotation
        // delivers a fresh orientation code along with the new width and height.
        PxJniLib.setSafeFrame(m_SafeFrameTop, m_SafeFrameLeft, m_SafeFrameRight, m_SafeFrameBottom);

        // Relies on the activity's cached orientation, which onConfigurationChanged refreshes.
        setOrientationAndDensity();
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets)
    {
        // Before API 28, or without a cutout, the safe insets keep their previous values, zero by
        // default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            DisplayCutout cutout = insets.getDisplayCutout();
            if (cutout != null)
            {
                m_SafeFrameTop = cutout.getSafeInsetTop();
                m_SafeFrameLeft = cutout.getSafeInsetLeft();
                m_SafeFrameRight = cutout.getSafeInsetRight();
                m_SafeFrameBottom = cutout.getSafeInsetBottom();
                // Pushed at once as well as on later surface events, because insets may arrive
                // before or after the surface exists.
                PxJniLib.setSafeFrame(m_SafeFrameTop, m_SafeFrameLeft, m_SafeFrameRight, m_SafeFrameBottom);
            }
        }

        return super.onApplyWindowInsets(insets);
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        setOrientationAndDensity();
        super.onDraw(canvas);
    }

    //-----------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    // Pause / Resume
    //-----------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    public void onPause()
    {
        // Called from ActivityBase.onPause and onResume, both re-send the current orientation code
        // around lifecycle transitions.
        setOrientationAndDensity();
    }

    public void onResume()
    {
        setOrientationAndDensity();
    }

    //-----------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    // Internal
    //-----------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    private void setOrientationAndDensity()
    {
        // Reads the values cached by ActivityBase.updateConfigOrientationAndDisplayRotation, not
        // the live display state.
        int configOrientation = m_Activity.configOrientation();
        int displayRotation = m_Activity.displayRotation();

        // Landscape
        if (configOrientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            // Mapping: landscape with ROTATION_0 or ROTATION_90 gives 0, landscape with
            // ROTATION_180 or ROTATION_270 gives 2.
            if (displayRotation == Surface.ROTATION_0 || displayRotation == Surface.ROTATION_90)
            {
                PxJniLib.orientation(0);
            }
            else
            {
                PxJniLib.orientation(2);
            }
        }
        else
        {
            // Normal
            if (displayRotation == Surface.ROTATION_90 || displayRotation == Surface.ROTATION_180)
            {
                // Any non-landscape configuration lands here: ROTATION_90 or ROTATION_180 gives 1,
                // ROTATION_0 or ROTATION_270 gives 3.
                PxJniLib.orientation(1);
            }
            else
            {
                PxJniLib.orientation(3);
            }
        }
    }

    //-----------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    // Internal - dismiss
    //-----------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    protected boolean super_onGenericMotionEvent(MotionEvent ev)
    {
        // These wrappers let a subclass that overrides onGenericMotionEvent, onKeyDown or onKeyUp
        // call SurfaceView's default handling directly, skipping this class's native forwarding.
        return super.onGenericMotionEvent(ev);
    }

    protected boolean super_onKeyDown(int keyCode, KeyEvent event)
    {
        return super.onKeyDown(keyCode, event);
    }

    protected boolean super_onKeyUp(int keyCode, KeyEvent event)
    {
        return super.onKeyUp(keyCode, event);
    }

    //-----------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    // Internal
    //-----------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    private static String TAG = "View";
    /**
     * Set by both constructors; every orientation query and the volume-key focus call go through
     * it, so it must be non-null before surface or key events arrive.
     */
    protected ActivityBase m_Activity = null;
    /**
     * Safe insets in pixels from the latest display cutout; all four stay zero until
     * onApplyWindowInsets sees a cutout on API 28 or later.
     */
    protected int m_SafeFrameTop = 0;
    protected int m_SafeFrameLeft = 0;
    protected int m_SafeFrameRight = 0;
    protected int m_SafeFrameBottom = 0;
}
