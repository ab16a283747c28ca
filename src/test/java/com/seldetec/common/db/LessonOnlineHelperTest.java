/*
 * Syncing lesson history from the server must replace the local rows with the server's list, and
 * after a reset a sync must bring nothing back. Upload, sync and reset all report through a
 * success callback, so each result is awaited with Wait.until before it is read.
 */
package com.seldetec.common.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.seldetec.common.db.model.LessonHistoryModel;
import com.seldetec.up.host.Screens;
import com.seldetec.up.host.Wait;

import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LessonOnlineHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static LessonHistoryModel lesson(String id, long time) {
        LessonHistoryModel model = new LessonHistoryModel("", "", id, "", "", "", "");
        model.lastDate = new Date(time);
        return model;
    }

    /**
     * Starts a sync and waits for its callback; the Boolean is unboxed only after it has been set.
     */
    private boolean sync() throws Exception {
        final AtomicReference<Boolean> done = new AtomicReference<>();
        LessonOnlineHelper.syncFromOnline(context, success -> done.set(success));
        Wait.until(() -> done.get() != null);
        return done.get();
    }

    @Test
    public void progressAddedOnlineReplacesStaleLocalRowsAndIsCleaned() throws Exception {
        Screens.signIn("history-device");
        final AtomicReference<Boolean> uploaded = new AtomicReference<>();
        // Progress for lesson 217 is uploaded first, so the server holds that lesson for this
        // user.
        LessonHistoryModel played = lesson("217", 1000L).getLessonHistory(1, 100);
        LessonOnlineHelper.uploadLocalLessons(context, played, success -> uploaded.set(success));
        Wait.until(() -> uploaded.get() != null);
        assertTrue(uploaded.get());
        LessonHistoryStore.saveLessonHistory(context, lesson("999", 2000L)); // stale: not on the server

        assertTrue(sync());
        List<LessonHistoryModel> rows = LessonHistoryStore.getAllLessons(context);
        // After the sync only 217 remains, carrying the server's name, and row 999 is gone.
        assertEquals(1, rows.size());
        assertEquals("217", rows.get(0).lessonid);
        assertEquals("Morning stretch", rows.get(0).name);

        final AtomicReference<Boolean> cleaned = new AtomicReference<>();
        // The wait needs both the reset callback and an empty local table; a sync afterwards must
        // still succeed and bring no lesson back.
        LessonHistoryStore.resetLessonHistory(context, success -> cleaned.set(success));
        Wait.until(() -> cleaned.get() != null && LessonHistoryStore.getAllLessons(context).isEmpty());
        assertTrue(sync());
        assertNull(LessonHistoryStore.getLatestLesson(context));
    }
}
