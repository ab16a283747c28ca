package com.seldetec.up.host;

import androidx.test.platform.app.InstrumentationRegistry;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric (its Application starts the server stand-in) and shows its
 * screen. Not a test: surefire's default includes skip it; run it explicitly:
 *
 * <pre>
 * mvn -q test -Dtest=RunApp [-Dapp.keys=DPAD_DOWN,DPAD_CENTER,BACK] [-Dapp.shots=target/screens]
 *     [-Dapp.activity=com.seldetec.up.page.main.MainActivityNew] [-Dapp.qualifiers=w1280dp-h720dp-land-television-mdpi]
 * </pre>
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real rendering, needed for screenshots
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi") // a 960x540 px TV screen
public class RunApp {
  @Test
  public void run() throws Exception {
    String qualifiers = System.getProperty("app.qualifiers", "");
    // An empty app.qualifiers keeps the @Config qualifiers. They must be set before launch so that
    // resources resolve against them.
    if (!qualifiers.isEmpty()) RuntimeEnvironment.setQualifiers(qualifiers);
    // a TV/remote is not a touch screen: leave touch mode so DPAD focus works (NATIVE => touch mode)
    InstrumentationRegistry.getInstrumentation().setInTouchMode(false);

    File shots = new File(System.getProperty("app.shots", "target/screens"));
    shots.mkdirs();

    // The activity name is null when app.activity is not set.
    AppHost host = new AppHost().launch(System.getProperty("app.activity"));
    report(host, 0, "start", shots);
    String keys = System.getProperty("app.keys", "").trim();
    int step = 0;
    // A blank app.keys presses nothing; "".split(",") would give one empty key.
    for (String key : keys.isEmpty() ? new String[0] : keys.split(",")) {
      host.press(key);
      report(host, ++step, key.trim(), shots);
    }
  }

  private static void report(AppHost host, int step, String what, File shots) throws Exception {
    // Step 3 with BACK gives step-03-BACK.png. %02d keeps the files in order up to step 99.
    File png = new File(shots, String.format("step-%02d-%s.png", step, what));
    System.out.println("=== step " + step + ": " + what + " ===");
    System.out.print(host.dump());
    // The dump is always printed; the screenshot is taken only while there is a current activity.
    if (host.current() != null) {
      String how = host.screenshot(png.getPath());
      System.out.println("screenshot (" + how + "): " + png.getAbsolutePath());
    }
  }
}
