/*
 * A lesson history record stored through Sugar ORM. The full constructor stamps the current time
 * as lastDate and marks the record valid. getLessonHistory returns the record through
 * LessonHistoryProvider and can set its in-memory play mode and progress. getLesson turns it into
 * a LessonSummary that carries only the lesson id and the locked flag.
 */
package com.seldetec.common.db.model;

import android.support.annotation.Keep;

import com.orm.SugarRecord;
import com.orm.dsl.Ignore;
import com.seldetec.common.lesson.LessonHistoryProvider;
import com.seldetec.common.lesson.LessonSummary;

import java.util.Date;

/**
 * Lesson history record persisted through SugarRecord; fields marked Ignore live only in
 * memory and reset to zero when a record is reloaded.
 */
@Keep
public class LessonHistoryModel extends SugarRecord implements LessonHistoryProvider {
    public boolean locked;

    @Ignore
    public int playMode;

    @Ignore
    public int progress;

    public String name;
    public String des;
    public String lessonid;
    public String clips;
    public Date lastDate;
    public boolean isValid;
    public String pic;
    public String calorie;
    public String duration;

    public LessonHistoryModel() {
        super();
    }

    public LessonHistoryModel(String name, String des, String lessonid, String clips, String pic, String calorie, String duration) {
        this();
        this.name = name;
        this.des = des;
        this.lessonid = lessonid;
        this.clips = clips;
        // lastDate records when the object was constructed, not a later play time. Saving the
        // record persists that time.
        this.lastDate = new Date();
        this.isValid = true;
        this.pic = pic;
        this.calorie = calorie;
        this.duration = duration;
    }

    @Override
    public LessonHistoryModel getLessonHistory(int playMode, int progress) {
        // A playMode of -1 leaves the previous play mode and progress in place. Any other value
        // overwrites both, and the same object is returned either way.
        if (playMode != -1) {
            this.playMode = playMode;
            this.progress = progress;
        }
        return this;
    }

    public LessonSummary getLesson() {
        LessonSummary lesson = new LessonSummary();
        // Only the id and lock state are copied, so the other LessonSummary fields keep their
        // defaults.
        lesson.lessonId = lessonid;
        lesson.locked = locked;
        return lesson;
    }
}
