/*
 * Exercises the home screen as laid out on a landscape television. Each test starts from openHome,
 * which builds the activity and waits until the row list holds four rows and the lesson row
 * exists. Tests then focus or click views and check which activity was started, reading either the
 * activity's shadow or the application's, whichever the start goes through. They also check the
 * cover image, the exit dialog and finishing state. Expected titles and ids such as "Gentle",
 * "Morning stretch", "218" and 12 come from the data the app is served.
 */
package com.seldetec.up.page.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.obsalia.channel.page.WxLoginActivity;
import com.seldetec.common.analytics.UserSession;
import com.seldetec.common.db.model.LessonHistoryModel;
import com.seldetec.up.R;
import com.seldetec.up.host.Screens;
import com.seldetec.up.host.Wait;
import com.seldetec.up.page.custom.CustomGuideActivity;
import com.seldetec.up.page.custom.CustomLessonActivity;
import com.seldetec.up.page.detail.DetailsActivity;
import com.seldetec.up.page.subject.SubjectDetailActivity;
import com.seldetec.up.page.subject.SubjectMoreActivity;
import com.seldetec.up.page.web.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * These qualifiers make resources resolve for a 960x540 dp landscape TV screen at mdpi.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class MainActivityNewTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept as a field so a test can take the activity through pause, stop, restart and resume.
     */
    private ActivityController<MainActivityNew> controller;
    private MainActivityNew home;

    @Before
    public void openHome() throws Exception {
        controller = Screens.build(MainActivityNew.class, null);
        home = controller.get();
        RecyclerView rows = home.findViewById(R.id.container_list);
        // Four rows plus an existing lesson recycler mark the catalog as loaded; without this
        // wait, the lookups in the tests could return null.
        Wait.until(() -> rows.getAdapter().getItemCount() == 4 && home.findViewById(R.id.main_lesson_item_recyclerview) != null);
    }

    /**
     * Returns the top-left pixel of the cover view's background when it is a Glide or plain bitmap
     * drawable, and 0 otherwise. So 0 means no cover is loaded yet, and two different values show
     * that the cover image changed.
     */
    private int coverColor() {
        Drawable cover = home.findViewById(R.id.mengceng_pic).getBackground();
        Bitmap bitmap = cover instanceof GlideBitmapDrawable ? ((GlideBitmapDrawable) cover).getBitmap()
                : cover instanceof BitmapDrawable ? ((BitmapDrawable) cover).getBitmap() : null;
        return bitmap == null ? 0 : bitmap.getPixel(0, 0);
    }

    /**
     * Index is among the children currently laid out, not the adapter position; 0 is the first
     * lesson only while the row is unscrolled.
     */
    private View lessonCard(int index) {
        RecyclerView lessons = home.findViewById(R.id.main_lesson_item_recyclerview);
        return lessons.getChildAt(index);
    }

    @Test
    public void showsTheCatalogAndTheFocusedLessonsCoverFollowsTheDpad() throws Exception {
        assertEquals("Gentle", ((TextView) home.findViewById(R.id.main_lesson_row_title)).getText().toString());
        assertEquals("Morning stretch", ((TextView) lessonCard(0).findViewById(R.id.main_cardview_name)).getText().toString());

        lessonCard(0).requestFocus();
        Wait.until(() -> coverColor() != 0);
        int first = coverColor();
        // Moving right should hand focus from card 0 to card 1 and replace the cover with the
        // second lesson's image.
        Screens.press(home, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(true, lessonCard(1).hasFocus());
        Wait.until(() -> coverColor() != 0 && coverColor() != first);
        assertNotEquals(first, coverColor());
    }

    @Test
    public void aLessonOpensItsDetailsThroughTheRouteTable() throws Exception {
        // The second card is lesson "218", which must reach DetailsActivity as a string extra.
        lessonCard(1).performClick();
        // This start is recorded on the activity's shadow, not the application's.
        Wait.until(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("218", started.getStringExtra("lesson_id"));
    }

    @Test
    public void startOpensTheTopLessonAfterComingBackToHome() throws Exception {
        RecyclerView rows = home.findViewById(R.id.container_list);
        Wait.until(() -> ((TextView) home.findViewById(R.id.main_title)).length() > 0);
        String title = ((TextView) home.findViewById(R.id.main_title)).getText().toString();
        // The start button's tag holds the LessonHistoryModel whose lessonid the start is expected
        // to carry.
        String lessonId = ((LessonHistoryModel) home.findViewById(R.id.main_go).getTag()).lessonid;
        // Leaving and coming back to home; advancing by 1000 lets the refresh on return run before
        // position 0 is read.
        controller.pause().stop().restart().resume();
        Screens.advance(1000);
        View top = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(title, ((TextView) top.findViewById(R.id.main_title)).getText().toString());
        top.findViewById(R.id.main_go).performClick();
        Wait.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(lessonId, started.getStringExtra("lesson_id"));
    }

    @Test
    public void theLoginAndCustomEntriesOpenTheirPages() throws Exception {
        home.findViewById(R.id.layout_login_item_layout).performClick();
        Wait.until(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(WxLoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        home.findViewById(R.id.user_custom).performClick();
        // Without a user id and a customed flag, the custom entry leads to the guide; setting both
        // below switches it to CustomLessonActivity.
        assertEquals(CustomGuideActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        UserSession.setUserId(app, 7);
        UserSession.setCustomed(app, 1);
        home.findViewById(R.id.user_custom).performClick();
        assertEquals(CustomLessonActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backAsksBeforeLeavingAndOnlyConfirmCloses() throws Exception {
        // Back shows the exit dialog tagged "back"; its back button must only close it, and only
        // its OK button finishes home.
        home.onBackPressed();
        home.getFragmentManager().executePendingTransactions();
        DialogFragment exit = (DialogFragment) home.getFragmentManager().findFragmentByTag("back");
        exit.getDialog().findViewById(R.id.back_dialog_back).performClick();
        assertFalse(home.isFinishing());

        home.onBackPressed();
        home.getFragmentManager().executePendingTransactions();
        exit = (DialogFragment) home.getFragmentManager().findFragmentByTag("back");
        assertEquals("See you soon", ((TextView) exit.getDialog().findViewById(R.id.back_dialog_title)).getText().toString());
        exit.getDialog().findViewById(R.id.back_dialog_ok).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void subjectMoreAndWebItemsOpenTheirPages() throws Exception {
        RecyclerView subjects = home.findViewById(R.id.main_subject_item_recyclerview);
        // pages and positions are parallel: adapter positions 1, 2 and 3 lead to subject detail,
        // web and more; position 0 is not clicked.
        String[] pages = {SubjectDetailActivity.class.getName(), WebViewActivity.class.getName(),
                SubjectMoreActivity.class.getName()};
        int[] positions = {1, 2, 3};
        for (int i = 0; i < pages.length; i++) {
            subjects.findViewHolderForAdapterPosition(positions[i]).itemView.performClick();
            Wait.until(() -> shadowOf(app).peekNextStartedActivity() != null);
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(pages[i], started.getComponent().getClassName());
            // Only the subject detail start carries lesson_id, and it is an int here, unlike the
            // string sent to DetailsActivity.
            if (i == 0) assertEquals(12, started.getIntExtra("lesson_id", 0));
        }
    }
}
