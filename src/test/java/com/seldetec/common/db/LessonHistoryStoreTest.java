/*
 * Covers the local lesson history store: rows come back sorted by last date, newest first, and
 * saving an id that already exists updates that row instead of adding one.
 */
package com.seldetec.common.db;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.seldetec.common.db.model.LessonHistoryModel;

import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LessonHistoryStoreTest {
    private Context context;

    /**
     * Opens the database through DbManager before each test, ahead of any store call.
     */
    @Before
    public void openDatabase() {
        context = RuntimeEnvironment.getApplication();
        DbManager.open(context);
    }

    /**
     * Builds a row whose lastDate is the given epoch milliseconds; only that date decides the
     * order asserted below.
     */
    private static LessonHistoryModel lesson(String id, String name, long time) {
        LessonHistoryModel model = new LessonHistoryModel(name, "", id, "", "", "100Cal", "600000");
        model.lastDate = new Date(time);
        return model;
    }

    @Test
    public void savedLessonsReadBackNewestFirstAndResavingUpdatesTheRow() {
        LessonHistoryStore.saveLessonHistory(context, lesson("11", "Morning", 1000L));
        LessonHistoryStore.saveLessonHistory(context, lesson("12", "Evening", 2000L));

        List<LessonHistoryModel> all = LessonHistoryStore.getAllLessons(context);
        assertEquals(2, all.size());
        assertEquals("12", all.get(0).lessonid);
        assertEquals("11", all.get(1).lessonid);

        // Resaving lesson 11 with a later date keeps the count at two, moves 11 to the front with
        // its new name and makes it the latest lesson.
        LessonHistoryStore.saveLessonHistory(context, lesson("11", "Morning again", 3000L));

        all = LessonHistoryStore.getAllLessons(context);
        assertEquals(2, all.size());
        assertEquals("11", all.get(0).lessonid);
        assertEquals("Morning again", all.get(0).name);
        assertEquals("11", LessonHistoryStore.getLatestLesson(context).lessonid);
    }
}
