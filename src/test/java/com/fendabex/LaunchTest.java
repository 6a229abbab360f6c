/*
 * Checks the first-run flow: the splash screen leads to the intro slides, and three taps on the
 * next button (it reads "Got it" before the last) close them, open home and clear the first-launch
 * flag, while a second splash launch skips the intro.
 */
package com.fendabex;

import android.app.Activity;
import android.widget.Button;

import com.fendabex.slides.ActivitySlider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void firstLaunchShowsTheIntroOnce_laterLaunchesGoStraightHome() {
        Fixtures.launch();
        ActivitySlider intro = Host.follow();
        assertTrue(Host.screenText(intro).contains(intro.getResources().getStringArray(R.array.intro_slides)[0]));
        Button next = intro.findViewById(R.id.btn_next);
        next.performClick();
        next.performClick();
        assertEquals("Got it", next.getText().toString());
        next.performClick();
        assertTrue(intro.isFinishing());
        Activity home = Host.follow();
        assertTrue(home instanceof MainActivity);
        assertFalse(Fixtures.preferences().isFirstTimeLaunch());

        // The flag is now false, so the intro started again must finish at once and hand over to
        // home.
        Host.open(SplashScreen.class);
        Activity second = Host.follow();
        assertTrue("the intro closes at once", second.isFinishing());
        assertTrue(Host.follow() instanceof MainActivity);
    }
}
