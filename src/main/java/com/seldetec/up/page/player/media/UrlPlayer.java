/*
 * Plays a looping audio or video source, preferring a locally cached copy of the url when one
 * exists. setSource resolves the Uri and prepares at once. prepare marks playing, loads the Uri
 * into the player (rebuilding it once if loading throws) and starts asynchronous preparation, and
 * the prepared listener starts playback only if playing is still true. stop releases the player,
 * so a later setSource builds a fresh one.
 */
package com.seldetec.up.page.player.media;

import android.content.Context;
import android.net.Uri;

import com.seldetec.common.util.FileUtils;

import java.io.File;
import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 用来播放视频和音频的
 */
public class UrlPlayer extends MediaPlayerBase {

    public static UrlPlayer create(Context context) {
        return new UrlPlayer(context);
    }

    /**
     * Holds either the absolute path of the cached file or the original url, parsed as a Uri.
     */
    private Uri uri;


    public UrlPlayer(Context context) {
        super(context);
    }

    public void setSource(String url) {
        Context context = contextRef.get();
        // If the context has been collected, neither the uri is set nor preparation run.
        if (context != null) {
            // Example: when the hashed file for the url exists on disk it is played from storage;
            // otherwise the url itself is given to the player.
            File file = FileUtils.getHashedFile(context, url);
            if (file != null && file.exists())
                this.uri = Uri.parse(file.getAbsolutePath());
            else
                this.uri = Uri.parse(url);
            prepare();
        }
    }

    @Override
    protected void prepare() {
        super.prepare();
        Context context = contextRef.get();
        if (context != null) {
            try {
                if (player == null)
                    player = new IjkMediaPlayer();
                player.setDataSource(context, uri);
            } catch (Exception e) {
                // Recovers by replacing the player with a fresh one and retrying once; a second
                // failure is only logged, and prepareAsync still runs.
                if (player != null)
                    player.release();
                player = new IjkMediaPlayer();
                player.reset();
                try {
                    player.setDataSource(context, uri);
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            // Looping keeps the source repeating until stop or pause.
            player.setLooping(true);
            player.setOnPreparedListener(preparedListener);
            player.prepareAsync();
        }
    }

    private IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer iMediaPlayer) {
            if (playing)
                iMediaPlayer.start();
        }
    };

    public void stop() {
        release();
    }
}
