package com.google.exoplayer2.yoga;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.letv.core.R;
import com.seldetec.common.lesson.RecommendLesson;
import com.seldetec.up.host.Screens;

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

        Screens.advance(3500);
        assertEquals(View.VISIBLE, player.findViewById(R.id.fl_player_root).getVisibility());
        assertEquals("Child pose", ((TextView) player.findViewById(R.id.tv_current_action_name)).getText().toString());

        Screens.advance(33_000);
        assertEquals("Seated twist", ((TextView) player.findViewById(R.id.tv_current_action_name)).getText().toString());

        Screens.advance(25_000);
        assertEquals(View.VISIBLE, player.findViewById(R.id.finish_layout).getVisibility());
        player.findViewById(R.id.course_finish_layout).findViewById(R.id.recommend_item_left).performClick();

        assertEquals(700, shadowOf(player).getResultCode());
        RecommendLesson chosen = shadowOf(player).getResultIntent().getParcelableExtra("recommend_model");
        assertEquals(217, chosen.id);
    }
}
