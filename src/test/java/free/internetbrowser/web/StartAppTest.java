package free.internetbrowser.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import free.internetbrowser.web.activity.BrowserActivity;
import free.internetbrowser.web.browser.BrowserContainer;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as its launcher does, with Robolectric as the Android host, and prints each
 * screen that opens. The home list (homepage.txt) is put in place as a first run's download would
 * leave it: its server can't be reached from here.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {
    private Activity open(Intent intent) throws Exception {
        Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        System.out.println("screen: " + screen.getClass().getSimpleName());
        return screen;
    }

    @Test
    public void theLauncherOpensTheSplashThenTheBrowserOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestHttps.install();
        new File(app.getFilesDir(), "homepage.txt").createNewFile();
        Activity screen = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        for (int waited = 0; !(screen instanceof BrowserActivity) && waited < 10_000; waited += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) screen = open(next);
        }
        assertEquals(BrowserActivity.class, screen.getClass());
        System.out.println("browser tab: " + ((WebView) BrowserContainer.get(BrowserContainer.size() - 1)).getUrl());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
