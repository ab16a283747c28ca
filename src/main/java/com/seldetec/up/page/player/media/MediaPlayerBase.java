/*
 * Shared base for ijk-backed players: it holds a weak context reference, one player instance and a
 * playing flag that subclasses check when asynchronous preparation completes. pause and resume
 * change both the player and the flag. release frees the player and sets it to null, and
 * subclasses create a new one on their next prepare.
 */
package com.seldetec.up.page.player.media;

import android.content.Context;
import android.support.annotation.CallSuper;

import java.lang.ref.WeakReference;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public abstract class MediaPlayerBase {

    /**
     * Weak so the player does not keep the context alive; subclasses skip preparation once it has
     * been cleared.
     */
    protected WeakReference<Context> contextRef;

    protected IMediaPlayer player;
    protected boolean playing;

    public MediaPlayerBase(Context context) {
        contextRef = new WeakReference<>(context);
        player = new IjkMediaPlayer();
    }

    public boolean isPlaying() {
        return playing;
    }

    @CallSuper
    protected void prepare() {
        // Set before preparation starts so the subclass prepared listeners start playback
        // automatically; a pause in between clears it.
        playing = true;
    }

    public void pause() {
        if (player != null)
            player.pause();
        playing = false;
    }

    public void resume() {
        if (player != null)
            player.start();
        playing = true;
    }

    /**
     * 销毁
     */
    public void release() {
        if (player != null) {
            player.reset();
            player.release();
            player = null;
        }
        playing = false;
    }
}
