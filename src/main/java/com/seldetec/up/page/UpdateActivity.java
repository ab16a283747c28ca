/*
 * Shows the version from the intent's parcelled VersionInfo. On confirm, it downloads the package
 * to a versioned file through a FileCallback given the expected md5, showing progress on the
 * button. A finished download is made world-readable and opened with ACTION_VIEW as an Android
 * package, after which the page closes. A failure resets the button and shows a failure text, so
 * the user can press it again.
 */
package com.seldetec.up.page;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.seldetec.common.api.ApiClient;
import com.seldetec.common.http.callback.FileCallback;
import com.seldetec.common.util.StorageHelper;
import com.seldetec.common.widget.WkProgressTextView;
import com.seldetec.up.R;
import com.seldetec.up.update.UpdateChecker;

import java.io.File;

/**
 * Offers the newer version of the extra "keyupdateinfo": its package is downloaded (md5 checked)
 * and handed to the system installer.
 */
public class UpdateActivity extends Activity {
    private UpdateChecker.VersionInfo info;
    private WkProgressTextView updateButton;
    private boolean downloading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
        info = getIntent().getParcelableExtra("keyupdateinfo");
        ((TextView) findViewById(R.id.update_version)).setText(getString(R.string.update_version, info.version));
        updateButton = (WkProgressTextView) findViewById(R.id.update_confirm);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                download();
            }
        });
        findViewById(R.id.update_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        updateButton.requestFocus();
    }

    private void download() {
        // The downloading flag drops extra presses while a download runs; both result callbacks
        // clear it.
        if (downloading) {
            return;
        }
        downloading = true;
        // The file name carries the version, so different versions do not share a file.
        File file = StorageHelper.getStorageFile("update", "update-" + info.version + ".apk", this);
        ApiClient.enqueueCall(info.addr, new FileCallback(file, info.md5) {
            @Override
            public void onSuccess(File apk) {
                downloading = false;
                apk.setReadable(true, false);
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                // NEW_TASK lets the installer start in its own task, since this page finishes
                // right after.
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(install);
                finish();
            }

            @Override
            public void onError(int code, Throwable throwable) {
                downloading = false;
                updateButton.reset();
                updateButton.setText(R.string.update_failed);
            }

            @Override
            public void onProgress(float progress) {
                updateButton.setProgress(progress);
            }
        });
    }
}
