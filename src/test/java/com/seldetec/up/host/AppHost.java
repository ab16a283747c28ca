package com.seldetec.up.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.PixelCopy;
import android.view.Window;
import java.util.concurrent.atomic.AtomicInteger;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.test.platform.app.InstrumentationRegistry;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * A tiny "activity manager" for running the app under Robolectric: launches the launcher activity,
 * follows startActivity() calls, pops finished activities and hands their results back to the
 * page that asked with startActivityForResult, sends key events with DPAD focus navigation (to a
 * showing dialog of the current page first), dumps the visible views (the page's dialogs included)
 * and takes PNG screenshots (needs GraphicsMode NATIVE). Single task, no services.
 */
public final class AppHost {
  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * Top of the stack is the current page. requestCodes is pushed and popped in step with it.
   */
  private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
  /** For each activity on the stack, the request code it was started with (-1: none). */
  private final Deque<Integer> requestCodes = new ArrayDeque<>();
  /** Reads the starts logged by the instrumentation (the list is one for all activities). */
  private ShadowActivity starts;

  /** Starts the MAIN/LAUNCHER (or LEANBACK_LAUNCHER) activity, or {@code className} if given. */
  public AppHost launch(String className) throws ClassNotFoundException {
    Intent intent;
    // An empty name counts as none and falls back to the launcher lookup.
    if (className != null && !className.isEmpty()) {
      intent = new Intent(Intent.ACTION_MAIN).setClassName(app, className);
    } else {
      intent = launcherIntent(Intent.CATEGORY_LAUNCHER);
      // TV apps may declare only the leanback launcher.
      if (intent == null) intent = launcherIntent(Intent.CATEGORY_LEANBACK_LAUNCHER);
      if (intent == null) throw new IllegalStateException("no launcher activity in the manifest");
    }
    start(intent, -1);
    settle();
    return this;
  }

  private Intent launcherIntent(String category) {
    Intent query = new Intent(Intent.ACTION_MAIN).addCategory(category).setPackage(app.getPackageName());
    ResolveInfo info = app.getPackageManager().resolveActivity(query, 0);
    if (info == null || info.activityInfo == null) return null;
    return query.setClassName(info.activityInfo.packageName, info.activityInfo.name);
  }

  @SuppressWarnings("unchecked")
  private void start(Intent intent, int requestCode) throws ClassNotFoundException {
    Class<? extends Activity> cls =
        (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    ActivityController<? extends Activity> previous = stack.peek();
    // Lifecycle order follows the platform: pause the old top, bring the new one to resumed, then
    // stop the old one.
    if (previous != null) previous.windowFocusChanged(false).pause();
    ActivityController<? extends Activity> next = Robolectric.buildActivity(cls, intent).setup();
    next.windowFocusChanged(true);
    if (previous != null) {
      previous.stop();
      previous.get().getWindow().getDecorView().setVisibility(View.INVISIBLE); // as ActivityThread does
    }
    stack.push(next);
    requestCodes.push(requestCode);
    // Reads starts through the new top; the log is shared, so whichever activity reads it sees
    // every start.
    starts = shadowOf(next.get());
  }

  /**
   * Runs main-looper work and follows activity changes until nothing happened for {@code
   * QUIET_MS} (background executors - ARouter, Glide, Rx - post back to the main looper).
   */
  public AppHost settle() throws ClassNotFoundException {
    // Returns after 300 ms with nothing new, or after 10 s even if work keeps arriving. It doesn't
    // throw when the limit is hit.
    final long QUIET_MS = 300, MAX_MS = 10_000;
    long start = System.currentTimeMillis();
    long lastChange = start;
    while (System.currentTimeMillis() - start < MAX_MS) {
      boolean changed = !shadowOf(Looper.getMainLooper()).isIdle();
      shadowOf(Looper.getMainLooper()).idle();
      ShadowActivity.IntentForResult forResult;
      // every start is logged in both lists (a plain start with request code -1): take it once
      while ((forResult = starts.getNextStartedActivityForResult()) != null) {
        // Drops the same start from the application's queue too. Otherwise a test peeking there
        // would see starts AppHost has already followed.
        shadowOf(app).getNextStartedActivity();
        // Without a component there's no class to build, so the intent is skipped.
        if (forResult.intent.getComponent() == null) {
          System.out.println("[apphost] ignoring implicit intent " + forResult.intent);
          continue;
        }
        start(forResult.intent, forResult.requestCode);
        changed = true;
      }
      ActivityController<? extends Activity> top = stack.peek();
      if (top != null && top.get().isFinishing()) {
        stack.pop();
        // Popped together with the stack entry. Only a start with a code of 0 or more gets a
        // result.
        int requestCode = requestCodes.pop();
        top.windowFocusChanged(false).pause().stop().destroy();
        ActivityController<? extends Activity> below = stack.peek();
        if (below != null) {
          if (requestCode >= 0) {
            shadowOf(below.get()).receiveResult(top.getIntent(), shadowOf(top.get()).getResultCode(),
                shadowOf(top.get()).getResultIntent());
          }
          // Made visible again before restart, undoing what start() hid.
          below.get().getWindow().getDecorView().setVisibility(View.VISIBLE);
          below.restart().resume().visible().windowFocusChanged(true);
        }
        changed = true;
      }
      long now = System.currentTimeMillis();
      if (changed) lastChange = now;
      else if (now - lastChange >= QUIET_MS) break;
      SystemClock.sleep(10); // real time, for the executor threads
    }
    return this;
  }

  public Activity current() {
    ActivityController<? extends Activity> top = stack.peek();
    return top == null ? null : top.get();
  }

  /** Key name as in KeyEvent without "KEYCODE_", e.g. DPAD_DOWN, DPAD_CENTER, ENTER, BACK. */
  public AppHost press(String keyName) throws ClassNotFoundException {
    // Trimmed and upper-cased, so " dpad_down" becomes KEYCODE_DPAD_DOWN.
    int code = KeyEvent.keyCodeFromString("KEYCODE_" + keyName.trim().toUpperCase());
    if (code == KeyEvent.KEYCODE_UNKNOWN) throw new IllegalArgumentException("unknown key " + keyName);
    Activity activity = current();
    // With no page there is nothing to send to, and no settle() either.
    if (activity == null) return this;
    Dialog dialog = topDialog();
    Window window = dialog != null ? dialog.getWindow() : activity.getWindow();
    Window.Callback target = dialog != null ? dialog : activity;
    long now = SystemClock.uptimeMillis();
    boolean handled = target.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0));
    // The press counts as handled if either the down or the up event was consumed.
    handled |= target.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, code, 0));
    if (!handled) moveFocus(window, code); // what ViewRootImpl does for unhandled arrows
    return settle();
  }

  /** The dialog of the current page shown last that is still showing, if any. */
  private Dialog topDialog() {
    List<Dialog> dialogs = ShadowDialog.getShownDialogs();
    // Searched from the last shown, so the newest dialog still showing gets the key.
    for (int i = dialogs.size() - 1; i >= 0; i--) {
      if (isShownOnCurrent(dialogs.get(i))) return dialogs.get(i);
    }
    return null;
  }

  /** Showing, and made for the current page (or for no page). */
  private boolean isShownOnCurrent(Dialog dialog) {
    Context context = dialog.getContext();
    // Unwraps themed wrappers until an Activity is found. A dialog built on the application
    // context counts for every page.
    while (!(context instanceof Activity) && context instanceof ContextWrapper) {
      context = ((ContextWrapper) context).getBaseContext();
    }
    return dialog.isShowing() && (context == current() || !(context instanceof Activity));
  }

  private static void moveFocus(Window window, int code) {
    int direction;
    switch (code) {
      case KeyEvent.KEYCODE_DPAD_UP: direction = View.FOCUS_UP; break;
      case KeyEvent.KEYCODE_DPAD_DOWN: direction = View.FOCUS_DOWN; break;
      case KeyEvent.KEYCODE_DPAD_LEFT: direction = View.FOCUS_LEFT; break;
      case KeyEvent.KEYCODE_DPAD_RIGHT: direction = View.FOCUS_RIGHT; break;
      case KeyEvent.KEYCODE_TAB: direction = View.FOCUS_FORWARD; break;
      // Other keys never move focus here.
      default: return;
    }
    ViewGroup root = (ViewGroup) window.getDecorView();
    View focused = root.findFocus();
    if (focused == null) {
      root.restoreDefaultFocus(); // first arrow press focuses something, like on a device
      return;
    }
    View next = focused.focusSearch(direction);
    if (next != null) next.requestFocus(direction);
  }

  /** Visible views, one per line, indented; '*' marks the focused view. */
  public String dump() {
    Activity activity = current();
    if (activity == null) return "(no activity)";
    StringBuilder sb = new StringBuilder("Activity: " + activity.getClass().getName() + "\n");
    dump(activity.getWindow().getDecorView(), 0, sb);
    for (Dialog dialog : ShadowDialog.getShownDialogs()) {
      if (isShownOnCurrent(dialog)) {
        sb.append("Dialog: ").append(dialog.getClass().getName()).append('\n');
        dump(dialog.getWindow().getDecorView(), 1, sb);
      }
    }
    return sb.toString();
  }

  private static void dump(View v, int depth, StringBuilder sb) {
    // INVISIBLE and GONE views are left out together with their whole subtree.
    if (v.getVisibility() != View.VISIBLE) return;
    int[] xy = new int[2];
    v.getLocationOnScreen(xy);
    for (int i = 0; i < depth; i++) sb.append("  ");
    sb.append(v.isFocused() ? "* " : "- ").append(v.getClass().getSimpleName());
    if (v.getId() != View.NO_ID) {
      try {
        sb.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
      } catch (Exception e) {
        // Ids with no entry name, such as generated ones, show as hex.
        sb.append(" #0x").append(Integer.toHexString(v.getId()));
      }
    }
    // A line reads like `* TextView #title [0,48 1920x120] "Home"`.
    sb.append(" [").append(xy[0]).append(',').append(xy[1]).append(' ')
        .append(v.getWidth()).append('x').append(v.getHeight()).append(']');
    if (v instanceof TextView) sb.append(" \"").append(((TextView) v).getText()).append('"');
    sb.append('\n');
    if (v instanceof ViewGroup) {
      ViewGroup g = (ViewGroup) v;
      for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1, sb);
    }
  }

  /**
   * PNG of the screen; needs @GraphicsMode(NATIVE) (in LEGACY mode Robolectric draws nothing).
   * UiAutomation.takeScreenshot() (all windows) needs Java 21 in Robolectric 4.18.1 (it calls
   * List.getFirst()); on Java 17 we fall back to PixelCopy of the top activity's window.
   */
  public String screenshot(String path) throws Exception {
    Bitmap bitmap = null;
    String how;
    try {
      bitmap = InstrumentationRegistry.getInstrumentation().getUiAutomation().takeScreenshot();
      how = "UiAutomation.takeScreenshot";
    } catch (Throwable t) { // NoSuchMethodError on Java 17
      how = "PixelCopy(window)";
    }
    if (bitmap == null) {
      Dialog dialog = topDialog();
      Window window = dialog != null ? dialog.getWindow() : current().getWindow();
      View decor = window.getDecorView();
      Bitmap copy = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
      // -1 marks "no callback yet"; PixelCopy result codes are 0 or more, with SUCCESS being 0.
      AtomicInteger result = new AtomicInteger(-1);
      PixelCopy.request(window, copy, result::set, new Handler(Looper.getMainLooper()));
      // Waits at most about 100 × 10 ms = 1 s for the copy, running the main looper so the
      // callback can arrive.
      for (int i = 0; i < 100 && result.get() < 0; i++) {
        shadowOf(Looper.getMainLooper()).idle();
        if (result.get() < 0) SystemClock.sleep(10);
      }
      if (result.get() == PixelCopy.SUCCESS) {
        bitmap = copy;
      } else { // last resort: software draw of the view tree
        decor.draw(new Canvas(copy));
        bitmap = copy;
        how = "View.draw";
      }
    }
    try (OutputStream out = new FileOutputStream(path)) {
      // A false return from compress is turned into an exception, so a failed write is never
      // reported as a file.
      if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) throw new IOException("compress failed");
    }
    return how;
  }
}
