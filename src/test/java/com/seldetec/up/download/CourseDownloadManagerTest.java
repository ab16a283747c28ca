/*
 * Covers the course downloader and the hashed cache path: a file whose MD5 differs from the
 * expected one must fail with the 600 message and leave no cached file. A URL with no extension
 * must map into the files folder.
 */
package com.seldetec.up.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.seldetec.common.util.FileUtils;
import com.seldetec.up.R;
import com.seldetec.up.TestUpApplication;
import com.seldetec.up.host.Wait;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CourseDownloadManagerTest {

    @Test
    public void aFileWhoseMd5DoesNotMatchFailsWithError600() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String url = "https://localhost:" + TestUpApplication.server.port() + "/media/action_2171.mp4";
        AtomicReference<String> failure = new AtomicReference<>();
        // The listener stores the failure reason, or finished on success, so the wait ends on
        // either outcome.
        CourseDownloadManager.create(context, new CourseDownloadManager.DownloadListener() {
            public void onStart() {
            }

            public void onPrepare() {
            }

            public void onProgress(float progress) {
            }

            public void onFinish() {
                failure.set("finished");
            }

            public void onFailed(String reason) {
                failure.set(reason);
            }
        }).downloadFiles(Collections.singletonMap(url, "0123456789abcdef0123456789abcdef"));

        Wait.until(() -> failure.get() != null);
        assertEquals(context.getString(R.string.renew_failed_msg_600), failure.get());
        // The file that failed the check must not remain at its hashed cache path.
        assertFalse(com.seldetec.common.util.FileUtils.getHashedFile(context, url).exists());
    }

    @Test
    public void aUrlWithoutAnExtensionIsCachedInTheFilesFolder() {
        Context context = RuntimeEnvironment.getApplication();
        // The path has no extension, so the cached file must sit directly in the app's files
        // folder.
        assertEquals(context.getFilesDir(), FileUtils.getHashedFile(context, "https://cdn.example/media/clip?v=2").getParentFile());
    }
}
