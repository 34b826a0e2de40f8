package com.lanlerel.williamspinball;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The start: Robolectric plays the phone and takes MainActivity through create, start and resume;
// the engine stand-in prints each call it receives. Run: mvn -B test -Dtest=StartGame
@RunWith(RobolectricTestRunner.class)
public class StartGame
{
    @Test
    public void start()
    {
        Robolectric.buildActivity(MainActivity.class).create().start().resume();
        // Idling the main looper runs the work posted during resume, so engine calls made from
        // posted tasks are printed too.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
