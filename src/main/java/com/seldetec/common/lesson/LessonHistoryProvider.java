/*
 * Lets a lesson model produce a history record for a play mode and progress.
 */
package com.seldetec.common.lesson;

import com.seldetec.common.db.model.LessonHistoryModel;

public interface LessonHistoryProvider {
    LessonHistoryModel getLessonHistory(int playMode, int progress);
}
