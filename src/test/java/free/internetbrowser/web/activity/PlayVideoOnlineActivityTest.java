/*
 * Opens the video player screen with a URL and checks that the EasyVideoPlayer receives that URL
 * and starts once prepared. It also checks that a playback error shows a dialog naming the extra
 * code, that pausing the activity pauses the video, and that share and download work as on the
 * song screen. The player is read through its ShadowVideoView, so its listeners can be called
 * directly with a null media player.
 */
package free.internetbrowser.web.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.afollestad.easyvideoplayer.EasyVideoPlayer;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import free.internetbrowser.web.R;

@RunWith(RobolectricTestRunner.class)
public class PlayVideoOnlineActivityTest {
    private static final String URL = "http://127.0.0.1/clip.mp4";

    @Test
    public void playsShowsErrorsPausesSharesAndDownloads() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PlayVideoOnlineActivity.class)
                .putExtra("url", URL).putExtra("location", "/sdcard/x").putExtra("name_file", "clip.mp4");
        ActivityController<PlayVideoOnlineActivity> c = Robolectric.buildActivity(PlayVideoOnlineActivity.class, i).setup();
        PlayVideoOnlineActivity a = c.get();
        ShadowVideoView player = shadowOf((EasyVideoPlayer) a.findViewById(R.id.player));
        assertEquals(URL, player.getVideoURIString());
        // Firing the prepared listener by hand must start playback.
        player.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());

        // The extra code passed to onError must appear in the dialog's content text.
        player.getOnErrorListener().onError(null, 1, -1004);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.getContentView().getText().toString().contains("-1004"));

        // Pausing the activity must pause the video too.
        c.pause();
        assertEquals(ShadowVideoView.PAUSE, player.getCurrentVideoState());

        a.findViewById(R.id.btnShare).performClick();
        Intent shared = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(URL, shared.getStringExtra(Intent.EXTRA_TEXT));
        a.findViewById(R.id.btnDownload).performClick();
        assertEquals("com.yo.browser.DOWNLOAD_START",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());
    }
}
