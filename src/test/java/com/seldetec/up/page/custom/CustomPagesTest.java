/*
 * Tests the custom-plan guide and the custom lessons page for a user signed in on the test server.
 * The guide test checks the intro lines, answers the questions through the option slots and uses
 * back to undo an answer. It then expects the lessons page to open and the server to hold a plan.
 * The lessons test seeds answers and one history entry through ApiClient, then checks the week
 * rows, today's focused card, the mask, and both actions of the refresh dialog.
 */
package com.seldetec.up.page.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seldetec.common.api.ApiClient;
import com.seldetec.up.R;
import com.seldetec.up.host.Screens;
import com.seldetec.up.host.Wait;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomPagesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Answer buttons by slot; a question with fewer answers hides the unused slots.
     */
    private static final int[] OPTIONS = {R.id.custom_select_0, R.id.custom_select_1, R.id.custom_select_2, R.id.custom_select_3};

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Reads the text of one row in the guide's list of lines, counted from the top.
     */
    private static String hint(ViewGroup hints, int index) {
        return text(hints.getChildAt(index), R.id.custom_guide_hint_txt);
    }

    private static void choose(CustomGuideActivity guide, int slot) {
        guide.findViewById(OPTIONS[slot]).performClick();
    }

    @Test
    public void theGuideShowsItsLinesThenWalksTheQuestionsAndSendsTheAnswers() throws Exception {
        Screens.signIn("custom-guide");
        CustomGuideActivity guide = Screens.start(CustomGuideActivity.class, null);
        ViewGroup hints = guide.findViewById(R.id.custom_guide_list);
        View start = guide.findViewById(R.id.custom_select_0);
        // The first option becomes visible only after the intro has been shown, so the rows are
        // counted after this wait.
        Wait.until(() -> start.getVisibility() == View.VISIBLE);
        List<String> intro = new ArrayList<>();
        // The expected intro comes from the same CustomPageData helper the guide uses, so only the
        // count and one line are compared.
        CustomPageData.addIntroLines(intro);
        assertEquals(intro.size(), hints.getChildCount());
        assertEquals(intro.get(2), hint(hints, 2));
        assertNull(guide.getFragmentManager().findFragmentByTag("custom_result")); // nothing sent yet

        start.performClick();
        View root = guide.getWindow().getDecorView();
        assertEquals("Are you a man or a woman?", text(root, R.id.custom_guide_title));
        choose(guide, 1);
        // The chosen answer is added to the list as a row after the intro lines.
        assertEquals("I am a woman.", hint(hints, 3));
        // Slot 0 of the goal question leads to a follow-up question that uses all four slots.
        choose(guide, 0); // losing weight asks where
        assertEquals("Where would you like to lose weight?", text(root, R.id.custom_guide_title));
        assertEquals(View.VISIBLE, guide.findViewById(R.id.custom_select_3).getVisibility());

        // Back returns to the goal question and removes the rows added after the gender answer,
        // leaving four.
        guide.onBackPressed(); // undoes the goal
        assertEquals("What is your goal?", text(root, R.id.custom_guide_title));
        assertEquals(4, hints.getChildCount());
        // Slot 1 skips the follow-up, and the frequency question uses only three slots.
        choose(guide, 1); // building muscle goes straight on
        assertEquals("How often do you train?", text(root, R.id.custom_guide_title));
        assertEquals(View.GONE, guide.findViewById(R.id.custom_select_3).getVisibility());
        choose(guide, 2);

        // The last answer is sent before the lessons page opens, so the wait covers the network
        // round trip.
        Wait.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        // getNextStartedActivity takes the intent off the queue, unlike the peek used in the wait.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(CustomLessonActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("EXTRA_SHOW_MASK", false));
        assertTrue(guide.isFinishing());
        JSONObject plan = Screens.call(callback -> ApiClient.getDingzhi(app, callback));
        // The plan the server now holds for this user must carry its first week's title.
        assertEquals("Week 1: basics", plan.getJSONArray("classification").getJSONObject(0).getString("class_title"));
    }

    private static String rowTitle(ViewGroup groups, int row) {
        return text(groups.getChildAt(row), R.id.main_lesson_row_title);
    }

    /**
     * executePendingTransactions makes the dialog added by the click findable by its tag at once.
     */
    private static DialogFragment openRefresh(Activity page) {
        page.findViewById(R.id.custom_lesson_refresh).performClick();
        page.getFragmentManager().executePendingTransactions();
        return (DialogFragment) page.getFragmentManager().findFragmentByTag("refresh");
    }

    @Test
    public void theLessonsPageListsThePlanAndItsRefreshActionsDoWhatTheySay() throws Exception {
        Screens.signIn("custom-plan");
        // The answers and one history entry for lesson 217 are stored before the page opens, so
        // week 1 reads 1/2 done.
        HashMap<String, String> answers = new HashMap<>();
        answers.put("goal", "slim");
        Screens.call(callback -> ApiClient.getUserInfo(app, answers, callback));
        Screens.call(callback -> ApiClient.addHistory(app, "217", 1, 100, callback));

        Intent intent = new Intent(app, CustomLessonActivity.class).putExtra("EXTRA_SHOW_MASK", true);
        CustomLessonActivity page = Screens.start(CustomLessonActivity.class, intent);
        ViewGroup groups = page.findViewById(R.id.custom_lesson_groups);
        Wait.until(() -> groups.getChildCount() == 2);
        assertEquals("Week 1: warm up · 1/2 done", rowTitle(groups, 0));
        assertEquals("Week 2: burn · 0/2 done", rowTitle(groups, 1));
        RecyclerView week1 = groups.getChildAt(0).findViewById(R.id.main_lesson_item_recyclerview);
        // The page focuses today's card, here the second one in week 1, once the row has its two
        // cards.
        Wait.until(() -> week1.getChildCount() == 2 && week1.getChildAt(1).hasFocus()); // today: the second
        assertEquals("Evening relax", text(week1.getChildAt(1), R.id.main_cardview_name));

        View mask = page.findViewById(R.id.custom_lesson_mask);
        assertEquals(View.VISIBLE, mask.getVisibility());
        // Pressing the centre key hides the mask that EXTRA_SHOW_MASK showed; press also moves the
        // clock 100 ms.
        Screens.press(page, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(View.GONE, mask.getVisibility());

        openRefresh(page).getDialog().findViewById(R.id.btn_refresh_lesson_progree).performClick();
        // Refreshing the progress reloads the rows with week 1 back at 0/2 done.
        Wait.until(() -> groups.getChildCount() == 2 && rowTitle(groups, 0).endsWith("0/2 done"));

        // Redoing the user info goes back to the guide and closes this page.
        openRefresh(page).getDialog().findViewById(R.id.btn_refresh_user_info).performClick();
        assertEquals(CustomGuideActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page.isFinishing());
    }
}
