/*
 * Process-wide singleton that preloads four short raw sound resources into one SoundPool and plays
 * them by id. The first getInstance call fixes the context used for loading, and later calls
 * ignore their argument. Each play method passes a stored id to playSound, and pauseAll and
 * resumeAll pause and resume every active stream in the pool.
 */
package com.seldetec.up.page.player.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.seldetec.up.R;

/**
 * 音效播放，比如：口令声、倒计时等
 */
public class SoundEffects {

    private static SoundEffects instance;

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each building a pool.
     */
    public static SoundEffects getInstance(Context context) {
        if (instance == null) {
            synchronized (SoundEffects.class) {
                if (instance == null)
                    instance = new SoundEffects(context);
            }
        }
        return instance;
    }

    private SoundPool soundPool;

    /**
     * -1 marks a sound that was never loaded because loading threw before reaching it.
     */
    private int tickSoundId = -1;

    private int feedbackSoundId = -1;

    private int countDownSoundId = -1;

    private int lessonEndSoundId = -1;

    @SuppressWarnings("deprecation")
    private SoundEffects(Context context) {
        // The builder exists from API 21; older devices use the constructor with at most 3
        // simultaneous streams on the music stream.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            soundPool = new SoundPool.Builder().build();
        else
            soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 5);

        // SoundPool loads asynchronously, so a play call made before a sample has finished loading
        // may produce no sound.
        try {
            tickSoundId = soundPool.load(context, R.raw.voice_tick, 1);
            feedbackSoundId = soundPool.load(context, R.raw.voice_feedback, 1);
            countDownSoundId = soundPool.load(context, R.raw.voice_count_down, 1);
            lessonEndSoundId = soundPool.load(context, R.raw.voice_lesson_end, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void playTick() {
        playSound(tickSoundId);
    }

    public void playFeedback() {
        playSound(feedbackSoundId);
    }

    public void playCountDown() {
        playSound(countDownSoundId);
    }

    public void playLessonEnd() {
        playSound(lessonEndSoundId);
    }

    public void pauseAll() {
        soundPool.autoPause();
    }

    public void resumeAll() {
        soundPool.autoResume();
    }

    /**
     * Plays at full left and right volume, priority 0, no loop, at normal rate.
     */
    private void playSound(int soundId) {
        if (tickSoundId != -1)
            soundPool.play(soundId, 1, 1, 0, 0, 1);
    }
}
