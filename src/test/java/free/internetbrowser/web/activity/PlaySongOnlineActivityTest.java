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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import free.internetbrowser.web.R;

@RunWith(RobolectricTestRunner.class)
public class PlaySongOnlineActivityTest {
    private static final String URL = "http://127.0.0.1/song.mp3";
    private PlaySongOnlineActivity a;

    @Before
    public void setUp() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(10000, 100));
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PlaySongOnlineActivity.class)
                .putExtra("url", URL).putExtra("location", "/sdcard/x").putExtra("name_file", "song.mp3");
        a = Robolectric.buildActivity(PlaySongOnlineActivity.class, i).setup().get();
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private TextView text(int id) {
        return a.findViewById(id);
    }

    private int playIcon() {
        return shadowOf(((ImageView) a.findViewById(R.id.btnPlay)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playsPausesCompletesSharesAndDownloads() {
        View loading = a.findViewById(R.id.pbLoading), art = a.findViewById(R.id.art_im), play = a.findViewById(R.id.btnPlay);
        SeekBar bar = a.findViewById(R.id.seekP);
        assertEquals(View.VISIBLE, loading.getVisibility());
        idle(1500);
        assertEquals(View.GONE, loading.getVisibility());
        MediaPlayer mp0 = ReflectionHelpers.getField(a, "mediaPlayer");
        System.out.println("DBG " + art.getAnimation() + " " + mp0.isPlaying() + " " + mp0.getCurrentPosition() + " " + text(R.id.cur).getText() + " " + playIcon() + " " + R.drawable.co_pause);
        assertNotNull(art.getAnimation());
        assertEquals(R.drawable.co_pause, playIcon());
        assertEquals("00:10", text(R.id.tot).getText().toString());
        assertEquals("00:01", text(R.id.cur).getText().toString());
        assertEquals(14, bar.getProgress());
        play.performClick();
        idle(1000);
        assertEquals(R.drawable.co_play, playIcon());
        assertNull(art.getAnimation());
        assertEquals("00:01", text(R.id.cur).getText().toString());
        play.performClick();
        assertEquals(R.drawable.co_pause, playIcon());
        idle(9000);
        assertEquals(R.drawable.co_play, playIcon());
        assertEquals(0, bar.getProgress());
        assertEquals("00:00", text(R.id.cur).getText().toString());
        play.performClick();
        assertEquals(View.VISIBLE, loading.getVisibility());

        a.findViewById(R.id.btnShare).performClick();
        Intent shared = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(URL, shared.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        a.findViewById(R.id.btnDownload).performClick();
        assertEquals("com.yo.browser.DOWNLOAD_START",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());
    }

    @Test
    public void stepsStayWithinTheSongAndTheBarSeeks() {
        MediaPlayer mp = ReflectionHelpers.getField(a, "mediaPlayer");
        mp.setOnErrorListener((m, w, e) -> { System.out.println("ERR " + w + " " + e + " " + shadowOf(m).getState()); new Throwable().printStackTrace(System.out); return false; });
        System.out.println("DBG0 " + shadowOf(mp).getState());
        mp.setOnCompletionListener(m -> { System.out.println("COMPL " + shadowOf(m).getState() + " " + m.getCurrentPosition() + " " + m.getDuration()); new Throwable().printStackTrace(System.out); });
        idle(100);
        System.out.println("DBG1 " + shadowOf(mp).getState());
        View back = a.findViewById(R.id.btnBackward), fwd = a.findViewById(R.id.btnFastward);
        back.performClick();
        assertEquals(0, mp.getCurrentPosition());
        fwd.performClick();
        System.out.println("DBG2 " + mp.isPlaying() + " " + shadowOf(mp).getSeekDelay() + " " + shadowOf(mp).getPendingSeek()+ " " + shadowOf(mp).getState());
        assertEquals(10, mp.getCurrentPosition());
        idle(9985);
        fwd.performClick();
        assertEquals(9995, mp.getCurrentPosition());
        back.performClick();
        assertEquals(9985, mp.getCurrentPosition());
        SeekBar bar = a.findViewById(R.id.seekP);
        bar.setProgress(50);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(5000, mp.getCurrentPosition());
    }
}
