/*
 * Robolectric tests of the splash screen, with TestHttps installed before each one. The first test
 * lets the activity run and then checks that it starts no other activity and writes no
 * homepage.txt. The second test drives the interstitial path that the activity has as an
 * AdActivity. A main-flow load that fails, while the ad is not yet seen, must mark the ad seen,
 * broadcast "rate" and call the listener once.
 */
package free.internetbrowser.web.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import free.internetbrowser.web.TestHttps;
import free.internetbrowser.web.ad.AdActivity;
import free.internetbrowser.web.ad.AdPreference;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestHttps.install();
    }

    @Test
    public void withoutTheHomeListAndNoServerTheSplashStays() throws Exception {
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // Each of the 20 rounds sleeps 50 ms of real time so background work can run, then
        // advances the main looper by 500 ms. In all that is about 1 s real and 10 s of simulated
        // delayed posts.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(!new File(app.getFilesDir(), "homepage.txt").exists());
    }

    @Test
    public void aFailedLoadInTheMainFlowMarksTheAdSeenBroadcastsAndTellsTheListener() {
        AdActivity activity = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        AdPreference.clear(app);
        final int[] closed = {0};
        activity.loadIntertialFb(activity, AdPreference.AD_FROM_MAIN, () -> closed[0]++);
        // Runs what the load posted to the main looper, including its failure callback.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AdPreference.isAdSeen(app));
        assertEquals(1, closed[0]);
        assertEquals("rate", shadowOf(app).getBroadcastIntents().get(0).getAction());

        int before = closed[0];
        activity.loadIntertialFb(activity, AdPreference.AD_FROM_MAIN);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, closed[0]);
        // Once the ad is seen, the listener is called straight away: the count rises with no
        // looper idle in between. The earlier call without a listener changed nothing.
        activity.loadIntertialFb(activity, AdPreference.AD_FROM_MAIN, () -> closed[0]++);
        assertEquals(before + 1, closed[0]);
    }
}
