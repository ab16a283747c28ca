package com.seldetec.up.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.seldetec.common.analytics.UserSession;
import com.seldetec.common.api.ApiClient;
import com.seldetec.common.http.callback.JsonCallback;
import com.seldetec.up.TestUpApplication;
import com.seldetec.up.common.api.ApiRequests;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starting pages and moving the host's clock, for the page tests. */
public final class Screens {
    private Screens() {
    }

    /** Starts the page as on a TV: no touch mode, so the DPAD moves the focus. */
    public static <T extends Activity> T start(Class<T> page, Intent intent) {
        return build(page, intent).get();
    }

    public static <T extends Activity> ActivityController<T> build(Class<T> page, Intent intent) {
        // Touch mode must be off before the activity is built; otherwise the DPAD cannot move the
        // focus.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        // setup() drives create, start, resume and visible, so the page can be used at once.
        return Robolectric.buildActivity(page, intent).setup();
    }

    /**
     * Presses a key on the page; an arrow no view handles moves the focus, as the device's view
     * root does.
     */
    public static void press(Activity page, int keyCode) {
        boolean handled = page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        // Down and up are both sent. If either is handled, the focus does not move.
        handled |= page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        // Only the four arrows move the focus; any other key gives 0.
        int direction = keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT
                : keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT
                : keyCode == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP
                : keyCode == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN : 0;
        View focused = page.getWindow().getDecorView().findFocus();
        // As the device's view root does, the focus moves only when no view handled the key and
        // some view holds the focus.
        if (!handled && direction != 0 && focused != null) {
            View next = focused.focusSearch(direction);
            if (next != null) next.requestFocus(direction);
        }
        // Lets work posted by the key handlers run before the caller checks the page.
        advance(100);
    }

    /** Runs the main looper's clock forward, a step at a time. */
    public static void advance(long millis) {
        // The clock moves in 100 ms steps so that timers posted during a step fire on time. The
        // total rounds up to a whole step: 250 runs 300 ms, and 0 runs nothing.
        for (long done = 0; done < millis; done += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Sends a request and waits for its answer; an error answers an empty object. */
    public static JSONObject call(Consumer<JsonCallback> request) throws Exception {
        // null means no answer yet. The callback may run on another thread, hence the atomic
        // reference.
        AtomicReference<JSONObject> answer = new AtomicReference<>();
        request.accept(new JsonCallback() {
            public void onSuccess(JSONObject data) {
                answer.set(data);
            }

            public void onError(int code, Throwable throwable) {
                // The error still sets an answer so the wait ends. Callers cannot tell an error
                // from an empty success.
                answer.set(new JSONObject());
            }
        });
        // Fails after Wait's timeout if neither callback is called.
        Wait.until(() -> answer.get() != null);
        return answer.get();
    }

    /**
     * Signs the device's user in on the server stand-in and in the app, storing the user as the
     * login page does after a scanned QR code.
     */
    public static int signIn(String device) throws Exception {
        int uid = TestUpApplication.server.scan(device);
        JSONObject user = call(callback -> ApiClient.getUser(RuntimeEnvironment.getApplication(), String.valueOf(uid), callback));
        UserSession.updateFromLoginJson(RuntimeEnvironment.getApplication(), user);
        return uid;
    }

    /** A lesson as the server sends it to the details page (the player's EXTRA_YOGA_MODEL). */
    public static JSONObject lessonDetail(String lessonId) throws Exception {
        return call(callback -> ApiRequests.fetchLessonDetail(RuntimeEnvironment.getApplication(), lessonId, "0", null, callback));
    }
}
