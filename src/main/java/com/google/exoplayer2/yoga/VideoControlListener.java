package com.google.exoplayer2.yoga;

/**
 * Callbacks for stepping between videos and toggling pause.
 */
public interface VideoControlListener {
    void onPreviousVideo();

    /**
     * play is the state being requested: true resumes, false pauses.
     */
    void onPauseVideo(boolean play);

    void onNextVideo();
}
