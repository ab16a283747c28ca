/*
 * Opens the subject detail page for int lesson_id 12 and the subjects "more" page, then checks
 * their titles and list sizes. Each list fills after loading, so each test first waits for a
 * non-empty adapter.
 */
package com.seldetec.up.page.subject;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.seldetec.up.R;
import com.seldetec.up.host.Screens;
import com.seldetec.up.host.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SubjectPagesTest {

    @Test
    public void aSubjectShowsItsLessonsAndMoreShowsAllSubjects() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubjectDetailActivity.class)
                .putExtra("lesson_id", 12);
        SubjectDetailActivity subject = Screens.start(SubjectDetailActivity.class, intent);
        RecyclerView lessons = subject.findViewById(R.id.subject_items);
        Wait.until(() -> lessons.getAdapter().getItemCount() > 0);
        assertEquals("Get strong", ((TextView) subject.findViewById(R.id.subject_title)).getText().toString());
        // The wait was only for a non-empty list, so this count assumes all lessons arrive in one
        // update.
        assertEquals(2, lessons.getAdapter().getItemCount());

        SubjectMoreActivity more = Screens.start(SubjectMoreActivity.class, null);
        RecyclerView subjects = more.findViewById(R.id.subject_items);
        Wait.until(() -> subjects.getAdapter().getItemCount() > 0);
        assertEquals(3, subjects.getAdapter().getItemCount());
    }
}
