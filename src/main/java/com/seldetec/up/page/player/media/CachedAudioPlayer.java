/*
 * Plays one Audio item from its locally cached copy, using the base class's player and playing
 * flag. play records the track, runs prepare, then marks the track started. prepare sets playing
 * through the base class, finds the cached file for the track's url, loads it into the player
 * (rebuilding the player once if loading throws) and starts asynchronous preparation. The prepared
 * listener starts output only if playing is still true. When no cached file exists, nothing is
 * loaded and no preparation begins.
 */
package com.seldetec.up.page.player.media;

import android.content.Context;
import android.net.Uri;

import com.seldetec.common.util.FileUtils;
import com.seldetec.up.page.player.model.item.Audio;

import java.io.File;
import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 带缓存的音频播放器
 */
public class CachedAudioPlayer extends MediaPlayerBase {

    public static CachedAudioPlayer create(Context context) {
        return new CachedAudioPlayer(context);
    }

    private Audio track;

    public CachedAudioPlayer(Context context) {
        super(context);
    }

    /**
     * 播放音频
     * @param track 音频资源
     */
    public void play(Audio track) {
        // The track must be set before prepare, which reads its url.
        this.track = track;
        prepare();
        // Marks the item started, so getState reports 1 for it even when no cached file was found
        // and nothing plays.
        track.start();
    }

    @Override
    protected void prepare() {
        super.prepare();
        Context context = contextRef.get();
        if (context != null) {
            File file = FileUtils.getHashedFile(context, track.getUrl());
            if (file != null && file.exists()) {
                Uri uri = Uri.parse(file.getAbsolutePath());
                try {
                    if (player == null)
                        player = new IjkMediaPlayer();
                    // reset clears any previous data source so the same player instance can take a
                    // new track.
                    player.reset();
                    player.setDataSource(context, uri);
                } catch (Exception e) {
                    // On failure the old player is released and replaced with a fresh one for a
                    // single retry; if the retry also fails, playing is cleared and preparation is
                    // abandoned.
                    if (player != null)
                        player.release();
                    player = new IjkMediaPlayer();
                    player.reset();
                    try {
                        player.setDataSource(context, uri);
                    } catch (IOException e1) {
                        e1.printStackTrace();
                        playing = false;
                        return;
                    }
                }
                // Looping is off here, unlike UrlPlayer, so each track plays once.
                player.setLooping(false);
                player.setOnPreparedListener(preparedListener);
                player.prepareAsync();
            }
        }
    }

    private IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer iMediaPlayer) {
            // Playback begins as soon as preparation finishes, unless paused meanwhile.
            if (playing)
                iMediaPlayer.start();
        }
    };

    /**
     * Unlike release, this keeps the player instance for reuse and leaves the playing flag
     * unchanged.
     */
    public void reset() {
        if (player != null)
            player.reset();
    }
}
