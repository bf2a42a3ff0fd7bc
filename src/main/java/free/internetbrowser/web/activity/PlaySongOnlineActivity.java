/*
 * Streams one audio file from a URL passed in the launching intent and drives a MediaPlayer with
 * play, pause, resume, 10-second skips, a draggable seek bar, share and download. onCreate reads
 * the extras and builds the player, onResume loads the URL asynchronously, and PreparedListener
 * starts playback once the stream is ready. Two flags, isPlaying and isStop, decide what the play
 * button does, and CompletionListener resets both at the end of the song. While audio plays,
 * UpdateTimeTask reposts itself every 100 ms on the shared handler to refresh the times and the
 * seek bar, and updateProgressBar cancels and restarts that loop after each seek or state change.
 */
package free.internetbrowser.web.activity;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import free.internetbrowser.web.R;
import free.internetbrowser.web.unit.BrowserUnit;
import free.internetbrowser.web.utils.CircleImageView;
import free.internetbrowser.web.utils.UtilsHelper;

/**
 * Screen that streams one song from the "url" intent extra, with play/pause, 10-second seek steps,
 * a draggable seek bar, share and download.
 */
public class PlaySongOnlineActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView btnShare, btnDownload, btnBackward, btnFastward, btnPlay;
    private ProgressBar pbLoading;
    private CircleImageView art_im;
    private TextView cur, tot;
    private SeekBar seekP;
    /**
     * Runs UpdateTimeTask on the main thread; updateProgressBar replaces this instance with a new
     * Handler each time it runs.
     */
    private Handler handler;
    private MediaPlayer mediaPlayer;
    /**
     * isStop is true before the first load and after completion, when the player holds no prepared
     * source and play must load the URL again; isPlaying false with isStop false means paused and
     * resumable.
     */
    private boolean isPlaying = false, isStop = true;
    @Override
    public void onClick(View v) {
        // Sends the song's URL as plain text through the system chooser; nothing happens when the
        // intent had no "url" extra.
        if (v == btnShare) {
            if (url_song != null) {
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, url_song);
                startActivity(Intent.createChooser(i, "Share Song"));
            }
        } else if (v == btnDownload) {
            if (url_song != null) {
                // The download gets the URL plus the folder and file name from the intent extras,
                // either of which may be null.
                BrowserUnit.downloadHungdh(PlaySongOnlineActivity.this, url_song, location, name_file);
            }
        } else if (v == btnBackward) {
            // Skips only while playing. Example: at 25000 ms the seek goes to 15000; at 7000 ms
            // the target would be -3000, so the tap is ignored rather than clamped to zero.
            if (mediaPlayer != null && isPlaying) {
                int newPosition = mediaPlayer.getCurrentPosition() - 10000;
                if (newPosition >= 0) {
                    mediaPlayer.seekTo(mediaPlayer.getCurrentPosition() - 10000);
                    // Restarting the refresh loop makes the labels and bar show the new position
                    // on the next tick without leaving a second pending callback.
                    updateProgressBar();
                }
            }
        } else if (v == btnFastward) {
            // Example: at 100000 ms of a 180000 ms song the seek goes to 110000; at 175000 ms the
            // target 185000 exceeds the duration and the tap is ignored.
            if (mediaPlayer != null && isPlaying) {
                int newPosition = mediaPlayer.getCurrentPosition() + 10000;
                if (newPosition <= mediaPlayer.getDuration()) {
                    mediaPlayer.seekTo(mediaPlayer.getCurrentPosition() + 10000);
                    updateProgressBar();
                }
            }
        } else if (v == btnPlay) {
            if (mediaPlayer != null) {
                // A playing song pauses; a stopped one must be loaded again from the URL because
                // completion reset the player; otherwise a paused player resumes where it left
                // off.
                if (isPlaying) {
                    pausePlay();
                } else if (isStop) {
                    playSong(url_song);
                } else {
                    continuePlay();
                }
            }
        }
    }

    /**
     * Resumes a paused player, switches the icon to pause, restarts the 100 ms refresh loop and
     * spins the artwork again.
     */
    private void continuePlay() {
        if (mediaPlayer != null) {
            isPlaying = true;
            mediaPlayer.start();
            btnPlay.setImageResource(R.drawable.co_pause);
            if (handler != null) {
                handler.postDelayed(updateTimeTask, 100);
            }
            Animation animation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.animation_rotate);
            art_im.startAnimation(animation);
        }
    }

    private void pausePlay() {
        // Acts only when the player really is playing, so the flag, the icon and the animation
        // change together with the actual pause.
        if (mediaPlayer.isPlaying()) {
            isPlaying = false;
            mediaPlayer.pause();
            btnPlay.setImageResource(R.drawable.co_play);
            art_im.clearAnimation();
        }
    }

    /**
     * Extras from the launching intent: stream URL, download folder and download file name; each
     * is null when its extra is absent.
     */
    private String name_file,url_song;
    private String location;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_song_online_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Yo Music Player");
        art_im = (CircleImageView) findViewById(R.id.art_im);
        pbLoading = (ProgressBar) findViewById(R.id.pbLoading);
        btnShare = (ImageView) findViewById(R.id.btnShare);
        btnDownload = (ImageView) findViewById(R.id.btnDownload);
        btnBackward = (ImageView) findViewById(R.id.btnBackward);
        btnFastward = (ImageView) findViewById(R.id.btnFastward);
        btnPlay = (ImageView) findViewById(R.id.btnPlay);
        cur = (TextView) findViewById(R.id.cur);
        tot = (TextView) findViewById(R.id.tot);
        seekP = (SeekBar) findViewById(R.id.seekP);
        handler = new Handler();
        seekP.setProgress(0);
        // The bar's range is 0 to 100; UtilsHelper maps between this range and player milliseconds
        // in both directions.
        seekP.setMax(100);
        Intent intent=getIntent();
        if(intent!=null){
            url_song=intent.getStringExtra("url");
            location=intent.getStringExtra("location");
            name_file=intent.getStringExtra("name_file");
            // The player is created here but not yet given a source; onResume, which follows
            // onCreate, calls playSong to load it.
            initPlayer();
            pbLoading.setVisibility(View.GONE);
            art_im.setVisibility(View.VISIBLE);
        }
        btnPlay.setOnClickListener(this);
        btnDownload.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        btnFastward.setOnClickListener(this);
        btnBackward.setOnClickListener(this);
        seekP.setOnSeekBarChangeListener(new SeekBarListener());
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Stops the rotation and releases the player before the activity goes away.
        art_im.clearAnimation();
        killMediaPlayer();
        super.onDestroy();
    }

    class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Stopping the refresh loop while the user drags keeps the ticks from moving the thumb
            // under the finger.
            handler.removeCallbacks(updateTimeTask);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Converts the final bar value back to milliseconds for the current duration and seeks
            // there; updateProgressBar then resumes the loop only if audio is playing.
            handler.removeCallbacks(updateTimeTask);
            int totalDuration = mediaPlayer.getDuration();
            int currentPosition = UtilsHelper.progressToTimer(seekBar.getProgress(), totalDuration);
            mediaPlayer.seekTo(currentPosition);
            updateProgressBar();
        }
    }

    private Runnable updateTimeTask = new UpdateTimeTask();

    /**
     * Each tick while playing writes total and elapsed times, sets the bar value and posts itself
     * again after 100 ms; when the player is not playing, it cancels pending ticks and shows the
     * play icon, which ends the loop until something restarts it.
     */
    class UpdateTimeTask implements Runnable {
        @Override
        public void run() {
            try {
                if (mediaPlayer == null) {
                    return;
                }
                if (mediaPlayer.isPlaying()) {
                    btnPlay.setImageResource(R.drawable.co_pause);
                    long totalDuration = mediaPlayer.getDuration();
                    long currentDuration = mediaPlayer.getCurrentPosition();
                    tot.setText(UtilsHelper.milliSecondsToTimer(totalDuration));
                    cur.setText(UtilsHelper.milliSecondsToTimer(currentDuration));
                    // Updating progress bar
                    int progress = UtilsHelper.getProgressPercentage(currentDuration, totalDuration);
                    seekP.setProgress(progress);
                    // Running this thread after 100 milliseconds
                    handler.postDelayed(this, 100);
                } else {
                    updateProgressBar();
                    btnPlay.setImageResource(R.drawable.co_play);
                }
            } catch (Exception e) {
                // The exception is printed and nothing is reposted, so the loop stops here.
                e.printStackTrace();
            }
        }
    }

    /**
     * Flags are set to playing before preparation finishes, so a tap during loading goes to
     * pausePlay, which does nothing until audio actually plays. The player is stopped if needed
     * and reset to the idle state that setDataSource requires; prepareAsync returns at once, and
     * PreparedListener starts playback when the stream is ready.
     */
    private void playSong(String url) {
        isPlaying = true;
        isStop = false;
        pbLoading.setVisibility(View.VISIBLE);
        art_im.setVisibility(View.GONE);
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        mediaPlayer.reset();
        btnPlay.setImageResource(R.drawable.co_play);
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // Nothing loads: the song is stopped again, so the play button can retry.
            isPlaying = false;
            isStop = true;
            pbLoading.setVisibility(View.GONE);
            art_im.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses the music audio stream and attaches the listeners that start playback after preparation
     * and reset the screen when the song ends.
     */
    private void initPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(new PreparedListener());
        mediaPlayer.setOnCompletionListener(new CompletionListener());
    }

    /**
     * Cancels any pending tick first so that two loops never run at once, then posts a new one on
     * a fresh Handler only when the player is playing.
     */
    private void updateProgressBar() {
        if (handler != null) {
            handler.removeCallbacks(updateTimeTask);
        }
        // Update timer progress again
        handler = new Handler();
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                handler.postDelayed(updateTimeTask, 100);
            }
        }
    }

    private void killMediaPlayer() {
        if (mediaPlayer != null) {
            try {
                art_im.clearAnimation();
                mediaPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume, also after coming back from another screen, resets the player and reloads
        // url_song, so playback starts over from the beginning.
        playSong(url_song); //tự động phát khi hiện lên
    }

    class PreparedListener implements MediaPlayer.OnPreparedListener {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // Runs once prepareAsync has finished: shows the spinning artwork and starts the audio
            // before updateProgressBar, which posts the first tick only if isPlaying() is already
            // true.
            pbLoading.setVisibility(View.GONE);
            art_im.setVisibility(View.VISIBLE);
            btnPlay.setImageResource(R.drawable.co_pause);
            Animation animation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.animation_rotate);
            art_im.startAnimation(animation);
            mp.start();
            updateProgressBar();
        }
    }

    class CompletionListener implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mp) {
            art_im.clearAnimation();
            updateProgressBar();
            if (mp != null) {
                // The player is stopped and reset to idle, so the flags mark it stopped and the
                // next play tap goes through playSong to load the URL again; the bar and the
                // elapsed time go back to zero.
                mp.stop();
                mp.reset();
            }
            btnPlay.setImageResource(R.drawable.co_play);
            isStop = true;
            isPlaying = false;
            seekP.setProgress(0);
            cur.setText("00:00");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including the up arrow enabled in onCreate, closes the screen.
        finish();
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }
}
