/*
 * Drives PlayerActivity through a lesson 218 model, with scheduled time advanced by the test host,
 * and checks YogaMediaSource timing directly. The first test follows the intro, two action names
 * and the finish mask, then checks the result of picking a recommendation. The second checks that
 * the voice cue and background music play, and that the pause mask stops both. The third builds a
 * two-action lesson in JSON and checks when repeated elements start.
 */
package com.google.exoplayer2.yoga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.exoplayer2.YogaMediaSource;
import com.letv.core.R;
import com.seldetec.common.lesson.LessonDetail;
import com.seldetec.common.lesson.RecommendLesson;
import com.seldetec.common.lesson.YogaActionAudio;
import com.seldetec.up.host.Screens;
import com.seldetec.up.page.player.media.MediaPlayerBase;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    @Test
    public void runsThroughTheActionsToTheFinishMaskAndReturnsTheChosenLesson() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                .putExtra(PlayerActivity.EXTRA_YOGA_MODEL, Screens.lessonDetail("218").toString());
        PlayerActivity player = Screens.start(PlayerActivity.class, intent);
        assertEquals(View.VISIBLE, player.findViewById(R.id.rl_introduce_root).getVisibility());

        // After 3500 ms the intro has given way to the player, showing the first action.
        Screens.advance(3500);
        assertEquals(View.VISIBLE, player.findViewById(R.id.fl_player_root).getVisibility());
        assertEquals("Child pose", ((TextView) player.findViewById(R.id.tv_current_action_name)).getText().toString());

        // 33 s later the second action is current; a further 25 s reaches the finish mask.
        Screens.advance(33_000);
        assertEquals("Seated twist", ((TextView) player.findViewById(R.id.tv_current_action_name)).getText().toString());

        Screens.advance(25_000);
        assertEquals(View.VISIBLE, player.findViewById(R.id.finish_layout).getVisibility());
        player.findViewById(R.id.course_finish_layout).findViewById(R.id.recommend_item_left).performClick();

        // Picking the left recommendation finishes the page with result code 700 and the chosen
        // lesson in the parcelable extra recommend_model; its id must be 217.
        assertEquals(700, shadowOf(player).getResultCode());
        RecommendLesson chosen = shadowOf(player).getResultIntent().getParcelableExtra("recommend_model");
        assertEquals(217, chosen.id);
    }

    @Test
    public void theVoiceCuePlaysAtItsOffsetAndThePauseMaskPausesItAndTheMusic() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                .putExtra(PlayerActivity.EXTRA_YOGA_MODEL, Screens.lessonDetail("218").toString());
        PlayerActivity player = Screens.start(PlayerActivity.class, intent);
        Screens.advance(3500); // the first action's cue has offset 0 and lasts 5000 ms
        assertTrue(audio(player, "mAudioPlayer").isPlaying());
        assertTrue(audio(player, "mBgmAudioPlayer").isPlaying());

        // A first remote press only moves focus, so focus is set directly before the centre key is
        // sent.
        player.findViewById(R.id.player_view).requestFocus(); // the remote's first press focuses it
        Screens.press(player, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(View.VISIBLE, player.findViewById(R.id.pause_layout).getVisibility());
        assertFalse(audio(player, "mAudioPlayer").isPlaying());
        assertFalse(audio(player, "mBgmAudioPlayer").isPlaying());
    }

    @Test
    public void repeatsOfAnElementAreStaggered() throws Exception {
        // Each element repeats 3 times with offset 500 and interval 2000, and both sit in the
        // second action, after a first action of 1000 ms.
        JSONObject element = new JSONObject().put("url", "https://localhost/a").put("count", 3).put("offset", 500)
                .put("interval", 2000);
        JSONArray actions = new JSONArray()
                .put(new JSONObject().put("duration", 1000))
                .put(new JSONObject().put("duration", 4000).put("elements", new JSONArray()
                        .put(new JSONObject(element.toString()).put("type", "video"))
                        .put(new JSONObject(element.toString()).put("type", "audio"))));
        YogaMediaSource source = new YogaMediaSource(new LessonDetail(new JSONObject()
                .put("lesson", new JSONObject().put("actions", actions))));
        // In the source-wide video and audio lists the repeats are spaced by the offset: 1000,
        // 1000 + 500 = 1500, 1000 + 2 × 500 = 2000.
        for (List<YogaActionAudio> repeats : new List[]{source.getVideoElements(), source.getAudioElements()}) {
            assertEquals(1000, repeats.get(0).startTime);
            assertEquals(1500, repeats.get(1).startTime);
            assertEquals(2000, repeats.get(2).startTime);
        }
        // In the action's own list the same repeats are spaced by the interval: 1000, 1000 + 2000
        // = 3000, 1000 + 2 × 2000 = 5000.
        List<YogaActionAudio> plays = source.getActions().get(1).getVideoElements();
        assertEquals(1000, plays.get(0).startTime);
        assertEquals(3000, plays.get(1).startTime);
        assertEquals(5000, plays.get(2).startTime);
    }

    /**
     * Reads a private player field by reflection so the test can check whether that player is
     * playing.
     */
    private static MediaPlayerBase audio(PlayerActivity player, String name) throws Exception {
        Field field = PlayerActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return (MediaPlayerBase) field.get(player);
    }
}
