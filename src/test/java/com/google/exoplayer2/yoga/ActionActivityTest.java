/*
 * Runs ActionActivity on one action of a lesson model from the test host and checks the pause mask
 * shown when the action ends. The test waits for the loading layout to disappear and lets 2500 ms
 * of scheduled time pass. It then expects the mask with Leave and Replay buttons. Replay hides the
 * mask, and another 2500 ms brings it back.
 */
package com.google.exoplayer2.yoga;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.letv.core.R;
import com.seldetec.up.host.Screens;
import com.seldetec.up.host.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActionActivityTest {

    @Test
    public void playsTheActionThenOffersLeaveAndAReplayThatPlaysItAgain() throws Exception {
        // Index 1 selects which action of lesson 217's model plays, and video_detail is given as
        // the page it was opened from.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActionActivity.class)
                .putExtra(ActionActivity.EXTRA_YOGA_MODEL, Screens.lessonDetail("217").toString())
                .putExtra(ActionActivity.EXTRA_YOGA_ACTION_INDEX, 1)
                .putExtra(ActionActivity.EXTRA_YOGA_FROM_PAGE, "video_detail");
        ActionActivity page = Screens.start(ActionActivity.class, intent);
        View pauseLayout = page.findViewById(R.id.pause_layout);

        Wait.until(() -> page.findViewById(R.id.action_loading_layout).getVisibility() == View.GONE);
        Screens.advance(2500);

        assertEquals(View.VISIBLE, pauseLayout.getVisibility());
        assertEquals("Leave", title(page, R.id.pause_btn_left));
        assertEquals("Replay", title(page, R.id.pause_btn_right));

        page.findViewById(R.id.pause_btn_right).performClick();
        assertEquals(View.GONE, pauseLayout.getVisibility());
        Screens.advance(2500); // the action plays again to its end
        assertEquals(View.VISIBLE, pauseLayout.getVisibility());
    }

    /**
     * Each pause button holds its label in a child view pause_btn_title, so the text is read from
     * there.
     */
    private static String title(ActionActivity page, int button) {
        return ((TextView) page.findViewById(button).findViewById(R.id.pause_btn_title)).getText().toString();
    }
}
