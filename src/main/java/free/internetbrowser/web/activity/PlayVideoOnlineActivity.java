/*
 * Plays a video from the "url" intent extra in an EasyVideoPlayer view, with one button that
 * shares the URL as text and one that passes it to BrowserUnit for download. The activity
 * registers itself as the player's callback, but of those callbacks only onError does any work,
 * showing the exception message in a dialog. Playback is paused whenever the activity is paused.
 */
package free.internetbrowser.web.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.afollestad.easyvideoplayer.EasyVideoCallback;
import com.afollestad.easyvideoplayer.EasyVideoPlayer;
import com.afollestad.materialdialogs.MaterialDialog;

import free.internetbrowser.web.R;
import free.internetbrowser.web.unit.BrowserUnit;

public class PlayVideoOnlineActivity extends AppCompatActivity implements EasyVideoCallback{
    private EasyVideoPlayer player;
    private ImageView btnShare,btnDownload;
    /**
     * Intent extras for the stream URL, download folder and download file name; each is null when
     * its extra is absent.
     */
    private String url_video;
    private String location;

    private String name_file;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_video_online_activity);
        player = (EasyVideoPlayer) findViewById(R.id.player);
        btnShare=(ImageView) findViewById(R.id.btnShare);
        btnDownload=(ImageView) findViewById(R.id.btnDownload);
        Intent intent=getIntent();
        if(intent!=null){
            url_video=intent.getStringExtra("url");
            location=intent.getStringExtra("location");
            name_file=intent.getStringExtra("name_file");
            // The callback is registered before the source is set, so this activity is already the
            // listener when the player gets its source.
            player.setCallback(this);
            player.setSource(Uri.parse(url_video));
        }
        btnShare.setOnClickListener(new ShareClickListener());
        btnDownload.setOnClickListener(new DownloadClickListener());
    }

    class DownloadClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Download needs only the URL to be present; the folder and file name are passed on
            // even when null.
            if (url_video != null) {
                BrowserUnit.downloadHungdh(PlayVideoOnlineActivity.this, url_video, location, name_file);
            }
        }
    }

    class ShareClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Shares the video URL as plain text through the system chooser, and does nothing
            // without a URL.
            if(url_video!=null){
                Intent i=new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, url_video);
                startActivity(Intent.createChooser(i,"Share Video"));
            }
        }
    }

    @Override
    public void onStarted(EasyVideoPlayer player) {
    }

    @Override
    public void onPaused(EasyVideoPlayer player) {

    }

    @Override
    public void onPreparing(EasyVideoPlayer player) {

    }

    @Override
    public void onPrepared(EasyVideoPlayer player) {

    }

    @Override
    public void onBuffering(int percent) {

    }

    @Override
    public void onError(EasyVideoPlayer player, Exception e) {
        // Shows the player's exception message in a dialog that has a single OK button.
        new MaterialDialog.Builder(this)
                .title("Error !")
                .content(e.getMessage())
                .positiveText(android.R.string.ok)
                .show();
    }

    @Override
    public void onCompletion(EasyVideoPlayer player) {

    }

    @Override
    public void onRetry(EasyVideoPlayer player, Uri source) {
    }

    @Override
    public void onSubmit(EasyVideoPlayer player, Uri source) {

    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing here keeps the video from playing on while the screen is not in the foreground.
        player.pause();
    }
}
