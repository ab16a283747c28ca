/*
 * Tests the lesson details page against lessons that the test server serves by id. build starts
 * the page through Screens.build and waits until the title is filled, so each test begins with the
 * lesson loaded. The tests cover the shown fields, a locked lesson closing for an unpaid user, the
 * start button downloading every media element before the player opens, a step opening the
 * single-exercise page, and a start press before the lesson arrives.
 */
package com.seldetec.up.page.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.exoplayer2.yoga.ActionActivity;
import com.google.exoplayer2.yoga.PlayerActivity;
import com.seldetec.common.lesson.ActionSegment;
import com.seldetec.common.lesson.LessonDetail;
import com.seldetec.common.lesson.YogaActionAudio;
import com.seldetec.common.util.FileUtils;
import com.seldetec.common.util.TimeUtils;
import com.seldetec.up.R;
import com.seldetec.up.host.Screens;
import com.seldetec.up.host.Wait;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class DetailsActivityTest {

    private static DetailsActivity open(String lessonId) throws Exception {
        return build(lessonId).get();
    }

    /**
     * The controller is returned as well, so a test can drive the lifecycle later, as the
     * locked-lesson test does with pause and resume.
     */
    private static ActivityController<DetailsActivity> build(String lessonId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class)
                .putExtra("lesson_id", lessonId);
        ActivityController<DetailsActivity> controller = Screens.build(DetailsActivity.class, intent);
        // A filled title is the sign that the lesson has arrived; until then the page shows
        // nothing to check.
        TextView title = controller.get().findViewById(R.id.video_details_title);
        Wait.until(() -> title.getText().length() > 0);
        return controller;
    }

    private static String text(DetailsActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheLessonOfTheId() throws Exception {
        DetailsActivity page = open("217");

        assertEquals("Morning stretch", text(page, R.id.video_details_title));
        assertEquals("beginner", text(page, R.id.video_details_difficulty_des));
        // The expected duration goes through the same formatter the page uses, from 75000 ms.
        assertEquals(TimeUtils.formatDurationRounded(75000), text(page, R.id.video_details_action_duration));
        assertEquals("3 exercises", text(page, R.id.video_details_steps_title));
        RecyclerView steps = page.findViewById(R.id.video_details_steps);
        assertEquals(3, steps.getAdapter().getItemCount());
    }

    @Test
    public void aLockedLessonDoesNotStayOpenForAnUnpaidUser() throws Exception {
        ActivityController<DetailsActivity> controller = build("301");
        assertTrue(!controller.get().isFinishing());

        // back from the purchase route, still unpaid
        controller.pause().resume();
        // The page closes itself when it resumes and the lesson is still locked for this user.
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void startDownloadsTheCheckedMediaAndOpensThePlayer() throws Exception {
        DetailsActivity page = open("217");
        page.findViewById(R.id.video_details_mode1).performClick();

        ShadowActivity shadow = shadowOf(page);
        Wait.until(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(PlayerActivity.class.getName(), started.intent.getComponent().getClassName());
        // The player is started for a result with request code 600.
        assertEquals(600, started.requestCode);
        // The player receives the lesson as JSON, and the loop checks that every audio element of
        // every action is on disk with the md5 the server gave.
        LessonDetail lesson = new LessonDetail(new JSONObject(started.intent.getStringExtra(PlayerActivity.EXTRA_YOGA_MODEL)));
        assertEquals("Morning stretch", lesson.name);
        for (ActionSegment action : lesson.actions) {
            for (YogaActionAudio element : action.elements) {
                assertEquals(element.md5, FileUtils.md5OfFile(FileUtils.getHashedFile(page, element.url)));
            }
        }
    }

    @Test
    public void aStepOpensTheSingleActionPage() throws Exception {
        DetailsActivity page = open("218");
        RecyclerView steps = page.findViewById(R.id.video_details_steps);
        // The list is measured and laid out at 960 by 150 px so that it creates its item views;
        // without this getChildAt(1) could be null.
        steps.measure(View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY));
        steps.layout(0, 0, 960, 150);
        FrameLayout second = steps.getChildAt(1).findViewById(R.id.item_pic_holder);
        // The click goes to the first view inside the second step's picture holder.
        second.getChildAt(0).performClick();

        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(ActionActivity.class.getName(), started.getComponent().getClassName());
        // Index 1 is the second step, the one that was clicked.
        assertEquals(1, started.getIntExtra(ActionActivity.EXTRA_YOGA_ACTION_INDEX, -1));
    }

    @Test
    public void startPressedBeforeTheLessonArrivesIsIgnored() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class).putExtra("lesson_id", "217");
        // Only create() runs and nothing waits for the network, so the lesson has not arrived when
        // start is clicked.
        DetailsActivity page = Robolectric.buildActivity(DetailsActivity.class, intent).create().get();
        page.findViewById(R.id.video_details_mode1).performClick();
        assertNull(shadowOf(page).getNextStartedActivityForResult());
    }
}
