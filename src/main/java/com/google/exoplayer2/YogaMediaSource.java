/*
 * Turns a lesson model into flat lists of video and audio elements, gathered from every action in
 * action order. Size getters sum each element's repeat count. The element getters expand each
 * element into that many copies, timed from its action's start time. A null model leaves every
 * list and count unset.
 */
package com.google.exoplayer2;

import com.seldetec.common.lesson.ActionSegment;
import com.seldetec.common.lesson.LessonDetail;
import com.seldetec.common.lesson.YogaActionAudio;

import java.util.ArrayList;
import java.util.List;

/**
 * Yoga Media Source for multiple videos and multiple audios in same source.
 */

public class YogaMediaSource {

    private String displayName;
    private long duration;
    private List<ActionSegment> actions;
    /**
     * Flattened from every action's elements, so the elements of action 0 come before those of
     * action 1.
     */
    private List<YogaActionAudio> videoElements;
    private List<YogaActionAudio> audioElements;
    /**
     * Holds the last total that getVideoSize computed; each call rewrites it.
     */
    private int videoSize;
    private int audioSize;
    private LessonDetail model;

    public YogaMediaSource(LessonDetail model) {
        // A null model leaves the fields null, so getActionSize and both size getters return 0.
        if (model != null) {
            this.displayName = model.name;
            this.duration = model.duration;
            this.model = model;
            this.actions = model.actions;
            videoElements = new ArrayList<>();
            audioElements = new ArrayList<>();
            for (ActionSegment actionSegment : model.actions) {
                videoElements.addAll(actionSegment.getVideoElements());
                audioElements.addAll(actionSegment.getAudioElements());
            }
        }
    }

    public LessonDetail getModel() {
        return model;
    }

    public List<ActionSegment> getActions() {
        return actions;
    }

    /**
     * Returns the number of actions in the lesson.
     *
     * @return The action count.
     */
    public int getActionSize() {
        if (model == null || model.getActions() == null) return 0;
        return model.actions.size();
    }

    public int getVideoSize() {
        // Counts repeats, not elements: two elements with counts 2 and 3 give 5, which is the
        // length of the list that getVideoElements returns.
        if (videoElements == null || videoElements.isEmpty()) return 0;
        videoSize = 0;
        for (YogaActionAudio videoSource : videoElements) {
            videoSize += videoSource.count;
        }
        return videoSize;
    }

    public int getAudioSize() {
        if (audioElements == null || audioElements.isEmpty()) return 0;
        audioSize = 0;
        for (YogaActionAudio audioSource : audioElements) {
            audioSize += audioSource.count;
        }
        return audioSize;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * Repeats each element count times in the returned list, each repeat a copy that starts one
     * offset after the one before.
     */
    public List<YogaActionAudio> getVideoElements() {
        List<YogaActionAudio> videoList = new ArrayList<>();
        for (YogaActionAudio video : videoElements) {
            // actionIndex must be a valid index into the lesson's actions, or get throws
            // IndexOutOfBoundsException.
            ActionSegment actionSegment = model.getActions().get(video.actionIndex);
            // A count of zero or less adds no copies for this element.
            int size = video.count;
            for (int i = 0; i < size; i++) {
                // With startTime 1000, count 3 and offset 500 the repeats start at 1000, 1500
                // and 2000.
                YogaActionAudio repeat = video.copy();
                repeat.startTime = actionSegment.startTime + i * video.offset;
                videoList.add(repeat);
            }
        }
        return videoList;
    }

    public List<YogaActionAudio> getAudioElements() {
        List<YogaActionAudio> audioList = new ArrayList<>();
        for (YogaActionAudio audio : audioElements) {
            // Same expansion as for video: count 2, offset 300 and an action starting at 4000 give
            // copies starting at 4000 and 4300.
            ActionSegment actionSegment = model.getActions().get(audio.actionIndex);
            int size = audio.count;
            for (int i = 0; i < size; i++) {
                YogaActionAudio repeat = audio.copy();
                repeat.startTime = actionSegment.startTime + i * audio.offset;
                audioList.add(repeat);
            }
        }
        return audioList;
    }
}
