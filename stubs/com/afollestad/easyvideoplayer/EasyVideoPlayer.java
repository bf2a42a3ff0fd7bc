// Stand-in for the easyvideoplayer library (no registry serves it): Android's VideoView plays
// the source and the player reports its events to the EasyVideoCallback.
package com.afollestad.easyvideoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.VideoView;

public class EasyVideoPlayer extends VideoView {
    private EasyVideoCallback mCallback;

    public EasyVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(EasyVideoCallback callback) {
        mCallback = callback;
    }

    /**
     * Prepares the source and starts it once it is prepared.
     */
    public void setSource(Uri source) {
        setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mCallback.onPrepared(EasyVideoPlayer.this);
                // This stub always starts playback once the source is prepared, whereas the
                // library starts on its own only when auto-play is set.
                start();
                mCallback.onStarted(EasyVideoPlayer.this);
            }
        });
        setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mCallback.onCompletion(EasyVideoPlayer.this);
            }
        });
        setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mCallback.onError(EasyVideoPlayer.this,
                        new Exception("Playback error (what " + what + ", extra " + extra + ")"));
                return true;
            }
        });
        mCallback.onPreparing(this);
        setVideoURI(source);
    }

    @Override
    public void pause() {
        super.pause();
        mCallback.onPaused(this);
    }
}
