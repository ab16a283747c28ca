package com.seldetec.up.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.seldetec.common.http.callback.JsonCallback;
import com.seldetec.up.common.api.ApiRequests;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starting pages and moving the host's clock, for the page tests. */
public final class Screens {
    private Screens() {
    }

    public static <T extends Activity> T start(Class<T> page, Intent intent) {
        return Robolectric.buildActivity(page, intent).setup().get();
    }

    /** Runs the main looper's clock forward, a step at a time. */
    public static void advance(long millis) {
        for (long done = 0; done < millis; done += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** A lesson as the server sends it to the details page (the player's EXTRA_YOGA_MODEL). */
    public static JSONObject lessonDetail(String lessonId) throws Exception {
        AtomicReference<JSONObject> detail = new AtomicReference<>();
        ApiRequests.fetchLessonDetail(RuntimeEnvironment.getApplication(), lessonId, "0", null, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                detail.set(data);
            }

            @Override
            public void onError(int code, Throwable throwable) {
            }
        });
        Wait.until(() -> detail.get() != null);
        return detail.get();
    }
}
