package com.google.exoplayer2.yoga;

/**
 * Callbacks for stepping between videos and toggling pause.
 */
public interface VideoControlListener {
    void onPreviousVideo();

    /**
     * isPaused is the pause state being requested.
     */
    void onPauseVideo(boolean isPaused);

    void onNextVideo();
}
