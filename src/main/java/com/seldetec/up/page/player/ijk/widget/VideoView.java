/*
 * Wraps one IjkMediaPlayer per video. setVideoURI releases the old player, builds a new one,
 * forwards its prepared, completion and error events to the listeners set here, and prepares it
 * asynchronously. The prepared flag guards each call that needs a prepared player.
 * startWhenPrepared records the last start or pause request, so playback begins as soon as
 * preparation ends. The surface callbacks attach and detach the display as the surface comes and
 * goes, so a video set before the surface exists gets its display in surfaceCreated.
 */
package com.seldetec.up.page.player.ijk.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Plays one video on an IjkMediaPlayer drawn on this surface. start() before the player is
 * prepared starts it once it is; after start(), a video set later (after a completion too) starts
 * once prepared, until pause() or resetPlayer().
 */
public class VideoView extends SurfaceView implements SurfaceHolder.Callback {
    private IjkMediaPlayer player;
    private boolean prepared;
    private boolean startWhenPrepared;
    private IMediaPlayer.OnPreparedListener preparedListener;
    private IMediaPlayer.OnCompletionListener completionListener;
    private IMediaPlayer.OnErrorListener errorListener;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setVideoPath(String path) {
        setVideoURI(Uri.parse(path));
    }

    public void setVideoURI(Uri uri) {
        release();
        player = new IjkMediaPlayer();
        player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                // The prepared listener runs before the automatic start, so it sees the player not
                // yet started.
                prepared = true;
                if (preparedListener != null) {
                    preparedListener.onPrepared(mp);
                }
                if (startWhenPrepared) {
                    mp.start();
                }
            }
        });
        player.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                if (completionListener != null) {
                    completionListener.onCompletion(mp);
                }
            }
        });
        player.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                // Without a listener, or when the listener returns false, the error is reported
                // back as not handled.
                return errorListener != null && errorListener.onError(mp, what, extra);
            }
        });
        try {
            player.setDataSource(getContext(), uri);
            // Only a valid surface is attached here; otherwise surfaceCreated attaches it later.
            if (getHolder().getSurface() != null && getHolder().getSurface().isValid()) {
                player.setDisplay(getHolder());
            }
            player.prepareAsync();
        } catch (Exception e) {
            // A failure while setting the source is passed to the error listener as (1, 0), and
            // prepareAsync is not reached.
            if (errorListener != null) {
                errorListener.onError(player, 1, 0);
            }
        }
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        errorListener = listener;
    }

    public void start() {
        // The request is remembered even when there is no player yet, so a video set later starts
        // once it is prepared.
        startWhenPrepared = true;
        if (player != null && prepared) {
            player.start();
        }
    }

    public void pause() {
        startWhenPrepared = false;
        if (player != null && prepared) {
            player.pause();
        }
    }

    public boolean isPlaying() {
        // Before preparation, these report not playing and position 0 without asking the player.
        return player != null && prepared && player.isPlaying();
    }

    public int getCurrentPosition() {
        return player != null && prepared ? (int) player.getCurrentPosition() : 0;
    }

    /** Stops and forgets the current video; the view can play another one. */
    public void resetPlayer() {
        if (player != null) {
            player.reset();
        }
        prepared = false;
        // Unlike release, this also drops a pending start, so the next video waits for a start
        // call.
        startWhenPrepared = false;
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        // startWhenPrepared is left as it is, so setVideoURI, which calls release, carries a
        // pending start over to the new video.
        prepared = false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (player != null) {
            player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (player != null) {
            player.setDisplay(null);
        }
    }
}
