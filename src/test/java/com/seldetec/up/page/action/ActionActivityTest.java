/*
 * Tests the single-exercise page against clip files that the test server serves. action() builds
 * an ExerciseClip whose video and music URLs point at the server's /media/ path, and packs it into
 * an intent from the course page. The first test waits for the download to finish, plays on and
 * checks the two buttons of the end screen. The second test makes the media player fail on the
 * downloaded file and checks that analytics reports the clip's id.
 */
package com.seldetec.up.page.action;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.seldetec.common.lesson.ExerciseClip;
import com.seldetec.common.util.FileUtils;
import com.seldetec.up.R;
import com.seldetec.up.TestUpApplication;
import com.seldetec.up.host.Screens;
import com.seldetec.up.host.Wait;
import com.seldetec.up.stat.AnalyticsManager;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ActionActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent action(String name) throws Exception {
        // The test server listens on a local port that is known only at run time, so the URL is
        // built from it for each test.
        String base = "https://localhost:" + TestUpApplication.server.port() + "/media/";
        ExerciseClip clip = new ExerciseClip(new JSONObject().put("id", name).put("video", base + name + ".mp4")
                .put("bgm", base + "bgm_" + name + ".mp3"));
        return new Intent(app, ActionActivity.class).putExtra("action_model", clip).putExtra("from_page", "from_page_course");
    }

    /**
     * Each pause button is a layout, and its label is the pause_btn_title view inside it.
     */
    private static String title(ActionActivity page, int button) {
        return ((TextView) page.findViewById(button).findViewById(R.id.pause_btn_title)).getText().toString();
    }

    @Test
    public void downloadsAndPlaysTheClipThenOffersReplayAndLeave() throws Exception {
        Intent intent = action("clip_b1");
        ActionActivity page = Screens.start(ActionActivity.class, intent);
        // The loading layout turns GONE once the clip has downloaded; after that the clock moves
        // 2.5 s in 100 ms steps before the end screen is checked.
        Wait.until(() -> page.findViewById(R.id.action_loading_layout).getVisibility() == View.GONE);
        Screens.advance(2500);

        assertEquals(View.VISIBLE, page.findViewById(R.id.pause_layout).getVisibility());
        assertEquals("Back to the lesson", title(page, R.id.pause_btn_left));
        assertEquals("Replay", title(page, R.id.pause_btn_right));
    }

    @Test
    public void aPlayErrorIsReported() throws Exception {
        Intent intent = action("clip_b2");
        ExerciseClip clip = intent.getParcelableExtra("action_model");
        // The failure is tied to the local file that getHashedFile gives for the video URL, so it
        // fires only if the page plays from that same downloaded path.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app,
                Uri.parse(FileUtils.getHashedFile(app, clip.video).getAbsolutePath())), new IOException("broken clip"));
        AtomicReference<Map<String, String>> reported = new AtomicReference<>();
        // The listener keeps the data map of the reported error; the wait below ends as soon as
        // one arrives.
        AnalyticsManager.getInstance().setErrorListener((error, data) -> reported.set(data));

        Screens.start(ActionActivity.class, intent);
        Wait.until(() -> reported.get() != null);
        assertEquals("clip_b2", reported.get().get("action_id"));
    }
}
