/*
 * Plays a playlist built in start() and checks the player's screens, keys, results and stored
 * stats. The playlist runs a 3000 ms transition, a 4000 ms Plank video worth 20 calories, a 3000
 * ms rest, a 1000 ms gap and a 2000 ms Bridge video worth 10 calories. Screens.advance moves time
 * through these segments, and the tests check what is visible at each point. media() creates each
 * URL's cache file first, so the player finds its files present. The last test checks that a
 * Lesson survives a Parcel round trip.
 */
package com.seldetec.up.page.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Parcel;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.obsalia.channel.page.WxLoginActivity;
import com.seldetec.common.api.ApiClient;
import com.seldetec.common.db.model.LessonHistoryModel;
import com.seldetec.common.lesson.Lesson;
import com.seldetec.common.lesson.RecommendLesson;
import com.seldetec.common.util.FileUtils;
import com.seldetec.common.util.PrefsHelper;
import com.seldetec.up.R;
import com.seldetec.up.TestUpApplication;
import com.seldetec.up.host.Screens;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The URL points at the test server's port, and creating the file that getHashedFile maps it
     * to makes the media count as downloaded.
     */
    private String media(String name) throws Exception {
        String url = "https://localhost:" + TestUpApplication.server.port() + "/media/" + name;
        File file = FileUtils.getHashedFile(app, url);
        file.createNewFile(); // downloaded before the course starts
        return url;
    }

    /**
     * Each video carries a count_down_time widget that starts 500 ms into the clip, lasts 2000 ms
     * and counts 2; te_action_id is set to the clip's name.
     */
    private JSONObject video(String name, long duration, int calorie) throws Exception {
        return new JSONObject().put("type", "video").put("name", name).put("duration", duration).put("calorie", calorie)
                .put("te_action_id", name).put("video", new JSONObject().put("url", media(name + ".mp4")))
                .put("widgets", new JSONArray().put(new JSONObject().put("type", "count_down_time")
                        .put("start_at", 500).put("duration", 2000).put("count", 2)));
    }

    private ActivityController<PlayerActivity> start() throws Exception {
        JSONArray items = new JSONArray()
                .put(new JSONObject().put("type", "transition").put("duration", 3000).put("title", "Get ready"))
                .put(video("Plank", 4000, 20))
                .put(new JSONObject().put("type", "rest").put("duration", 3000))
                .put(new JSONObject().put("type", "gap").put("duration", 1000))
                .put(video("Bridge", 2000, 10));
        JSONObject plan = new JSONObject().put("meta_info", new JSONObject().put("name", "Core strength").put("bgm", media("bgm.mp3")))
                .put("items", items);
        JSONArray related = new JSONArray();
        // The same three recommendations serve for pause and end, and only 301 is VIP. The quit
        // view below shows 217 on the left and 301 in the centre.
        for (int id : new int[]{217, 301, 218}) {
            related.put(new JSONObject().put("id", id).put("title", "L" + id).put("vip", id == 301));
        }
        Lesson lesson = new Lesson(new JSONObject().put("lesson_id", "301").put("lesson_name", "Core strength")
                .put("relate", new JSONObject().put("pause", related).put("end", related)));
        // The plan goes in as a JSON string and the lesson as a parcelable; mode 1 is what makes
        // the widget read "Learning mode".
        Intent intent = new Intent(app, PlayerActivity.class).putExtra("EXTRA_PLAYER_MODEL", plan.toString())
                .putExtra("model", lesson).putExtra("mode", 1);
        return Screens.build(PlayerActivity.class, intent);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void runsTheSegmentsInOrderThenRecordsTheStatsAndTheFullProgress() throws Exception {
        Screens.signIn("player-b");
        ActivityController<PlayerActivity> controller = start();
        PlayerActivity player = controller.get();
        View transition = player.findViewById(R.id.transition_view);
        assertEquals(View.VISIBLE, transition.getVisibility());
        assertEquals("Get ready", text(transition, R.id.transition_title));

        // 4500 ms is 1500 ms into Plank, after the 3000 ms transition, and so inside the widget's
        // window of 500 to 2500 ms.
        Screens.advance(4500);
        assertEquals(View.GONE, transition.getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.widget_view).getVisibility());
        assertEquals("Plank 2", text(player.getWindow().getDecorView(), R.id.widget_text));
        assertEquals("Learning mode", text(player.getWindow().getDecorView(), R.id.widget_course_mode));

        // 8000 ms is 1000 ms into the rest, which starts at 3000 + 4000 = 7000; its subtitle names
        // the next video, Bridge.
        Screens.advance(3500);
        assertEquals("Rest", text(transition, R.id.transition_title));
        assertEquals("Next: Bridge", text(transition, R.id.transition_sub_title));

        // 15000 ms passes the playlist's total of 3000 + 4000 + 3000 + 1000 + 2000 = 13000, so the
        // finish screen shows.
        Screens.advance(7000);
        assertEquals(View.VISIBLE, player.findViewById(R.id.finish_layout).getVisibility());
        controller.pause().stop().destroy();
        // Calories 20 + 10 = 30 over two completed actions; the time of 6 matches Plank's 4000
        // plus Bridge's 2000 ms counted in seconds.
        assertEquals(30L, PrefsHelper.get(app, "TRAINING_STATISTICS_CAL", 0L));
        assertEquals(2L, PrefsHelper.get(app, "TRAINING_STATISTICS_COMP_ACT", 0L));
        assertEquals(6L, PrefsHelper.get(app, "TRAINING_STATISTICS_TIME", 0L));

        JSONObject history = Screens.call(callback -> ApiClient.getHistory(app, callback));
        JSONObject row = history.getJSONArray("history").getJSONObject(0);
        // The newest history row is this lesson, reported at full progress.
        assertEquals("301", row.getString("lesson_id"));
        assertEquals(100, row.getInt("progress"));
    }

    @Test
    public void theKeysPauseAndQuitAndTheRecommendationsReturnOrAskForLogin() throws Exception {
        PlayerActivity player = start().get();
        Screens.advance(4500);
        View pause = player.findViewById(R.id.pause_layout);
        // Center shows the pause view, play/pause hides it again and back shows the quit view.
        Screens.press(player, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(View.VISIBLE, pause.getVisibility());
        Screens.press(player, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertEquals(View.GONE, pause.getVisibility());

        Screens.press(player, KeyEvent.KEYCODE_BACK);
        View quit = player.findViewById(R.id.quit_layout);
        assertEquals(View.VISIBLE, quit.getVisibility());
        View vip = player.findViewById(R.id.course_quit_layout).findViewById(R.id.recommend_item_center);
        // Clicking the VIP centre item asks for login with request code 519.
        vip.performClick();
        ShadowActivity.IntentForResult login = shadowOf(player).getNextStartedActivityForResult();
        assertEquals(WxLoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(519, login.requestCode);

        player.findViewById(R.id.course_quit_layout).findViewById(R.id.recommend_item_left).performClick();
        // The left item returns result 700 with recommendation 217 and closes the player.
        assertEquals(700, shadowOf(player).getResultCode());
        RecommendLesson chosen = shadowOf(player).getResultIntent().getParcelableExtra("recommend_model");
        assertEquals(217, chosen.id);
        assertTrue(player.isFinishing());
    }

    @Test
    public void aPlaylistThatDoesNotParseClosesThePage() {
        // A plan that is not JSON makes the player finish during creation; the controller is still
        // taken down afterwards.
        Intent intent = new Intent(app, PlayerActivity.class).putExtra("EXTRA_PLAYER_MODEL", "no plan");
        ActivityController<PlayerActivity> controller = Screens.build(PlayerActivity.class, intent);
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void theActionButtonOfALessonWithoutClipsOpensNothing() throws Exception {
        PlayerActivity player = start().get();
        Screens.advance(4500);
        Screens.press(player, KeyEvent.KEYCODE_DPAD_CENTER);
        // This lesson has no clips, so the right pause button must start no activity.
        player.findViewById(R.id.pause_btn_right).performClick();
        assertNull(shadowOf(player).getNextStartedActivity());
    }

    @Test
    public void aLessonSentInAParcelKeepsItsPictureCaloriesAndDuration() throws Exception {
        Lesson lesson = new Lesson(new JSONObject().put("lesson_id", "301").put("image", "https://localhost/301.png")
                .put("calorie", "120").put("duration", "80000"));
        Parcel parcel = Parcel.obtain();
        lesson.writeToParcel(parcel, 0);
        // The parcel must be rewound before reading, or createFromParcel would start at its end.
        parcel.setDataPosition(0);
        // The picture, calorie and duration strings must survive the round trip into the history
        // model.
        LessonHistoryModel history = Lesson.CREATOR.createFromParcel(parcel).getLessonHistory(1, 100);
        assertEquals("https://localhost/301.png", history.pic);
        assertEquals("120", history.calorie);
        assertEquals("80000", history.duration);
    }
}
