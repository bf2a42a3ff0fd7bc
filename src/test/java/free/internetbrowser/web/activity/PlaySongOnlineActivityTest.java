/*
 * Plays a 30-second song through the shadow media player and checks the player screen. It covers
 * the loading spinner, the spinning art, the play and pause icon, the time labels and seek bar,
 * the backward and forward steps, and the share and download buttons. setUp registers the song's
 * media info before building the activity, and idle(ms) moves the main looper clock on so that
 * preparation, progress updates and completion can run.
 */
package free.internetbrowser.web.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import free.internetbrowser.web.R;

@RunWith(RobolectricTestRunner.class)
public class PlaySongOnlineActivityTest {
    private static final String URL = "http://127.0.0.1/song.mp3";
    private PlaySongOnlineActivity a;

    @Before
    public void setUp() {
        // Robolectric's view animations would spin the art, and the clock, 10 s on at once.
        ShadowView.setUseRealViewAnimations(true);
        // The song is 30000 ms long and becomes ready 100 ms after prepare is called.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(30000, 100));
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PlaySongOnlineActivity.class)
                .putExtra("url", URL).putExtra("location", "/sdcard/x").putExtra("name_file", "song.mp3");
        a = Robolectric.buildActivity(PlaySongOnlineActivity.class, i).setup().get();
    }

    @After
    public void tearDown() {
        // The animation switch is global to Robolectric, so it is put back after each test.
        ShadowView.setUseRealViewAnimations(false);
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private int playIcon() {
        // Reads which drawable resource the play button shows, co_play or co_pause.
        return shadowOf(((ImageView) a.findViewById(R.id.btnPlay)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playsPausesCompletesSharesAndDownloads() {
        View loading = a.findViewById(R.id.pbLoading), art = a.findViewById(R.id.art_im), play = a.findViewById(R.id.btnPlay);
        SeekBar bar = a.findViewById(R.id.seekP);
        assertEquals(View.VISIBLE, loading.getVisibility());
        // After 1.5 s the song is prepared and playing: the spinner is gone, the art spins, the
        // pause icon shows, the total is 00:30, the current time is 00:01 and the bar is within 1
        // of 4.
        idle(1500);
        assertEquals(View.GONE, loading.getVisibility());
        assertNotNull(art.getAnimation());
        assertEquals(R.drawable.co_pause, playIcon());
        assertEquals("00:30", text(R.id.tot));
        assertEquals("00:01", text(R.id.cur));
        assertEquals(4, bar.getProgress(), 1);
        // Pausing swaps the icon, stops the art and keeps the time at 00:01 while the clock runs
        // on.
        play.performClick();
        idle(1000);
        assertEquals(R.drawable.co_play, playIcon());
        assertNull(art.getAnimation());
        assertEquals("00:01", text(R.id.cur));
        play.performClick();
        assertEquals(R.drawable.co_pause, playIcon());
        // Resumed from about 1 s, another 29 s reaches the end. Completion shows the play icon and
        // resets the bar and time to zero, and the next tap shows the spinner again while the song
        // reloads.
        idle(29000);
        assertEquals(R.drawable.co_play, playIcon());
        assertEquals(0, bar.getProgress());
        assertEquals("00:00", text(R.id.cur));
        play.performClick();
        assertEquals(View.VISIBLE, loading.getVisibility());

        a.findViewById(R.id.btnShare).performClick();
        // Share wraps a send intent in a chooser, and the inner intent carries the song URL as
        // text.
        Intent shared = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(URL, shared.getStringExtra(Intent.EXTRA_TEXT));
        a.findViewById(R.id.btnDownload).performClick();
        assertEquals("com.yo.browser.DOWNLOAD_START",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());
    }

    @Test
    public void stepsStayWithinTheSongAndTheBarSeeks() {
        idle(200);
        MediaPlayer mp = ReflectionHelpers.getField(a, "mediaPlayer");
        // Each case gives a start position, a button and the expected position. Steps are 10000
        // ms, and a step that would pass 0 or the 30000 ms end leaves the position as it was, so 5
        // back stays 5 and 25000 forward stays 25000.
        int[][] cases = {{5, R.id.btnBackward, 5}, {5, R.id.btnFastward, 10005},
                {25000, R.id.btnFastward, 25000}, {25000, R.id.btnBackward, 15000}};
        for (int[] c : cases) {
            mp.seekTo(c[0]);
            idle(0);
            a.findViewById(c[1]).performClick();
            idle(0);
            assertEquals(c[2], mp.getCurrentPosition());
        }
        SeekBar bar = a.findViewById(R.id.seekP);
        // Releasing the bar seeks by percent of the length: 50 on 30000 ms gives 15000.
        bar.setProgress(50);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        idle(0);
        assertEquals(15000, mp.getCurrentPosition());
    }

    @Test
    public void aSongThatCannotLoadStopsTheSpinner() {
        // Built with no extras, the screen has no URL to load, and the spinner must be hidden
        // rather than left running.
        a = Robolectric.buildActivity(PlaySongOnlineActivity.class).setup().get();
        assertEquals(View.GONE, a.findViewById(R.id.pbLoading).getVisibility());
    }
}
