/*
 * Checks for a newer app build through Bugly's upgrade support and, when one exists, offers it in
 * an UpdateDialog, downloads the APK and starts the system installer. checkUpgrade is the entry
 * point: it sets Bugly up once, reads the cached upgrade info and shows the dialog at most once
 * per 30-hour window in a process. Static fields hold the shared state: whether Bugly is set up,
 * when the dialog was last shown and whether a download is running. Setup also routes analytics
 * errors to Bugly crash reporting through CrashReportHandler.
 */
package com.obsalia.channel.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.obsalia.channel.page.UpdateDialog;
import com.seldetec.common.api.ApiClient;
import com.seldetec.common.http.callback.FileCallback;
import com.seldetec.common.util.BaseAnalytics;
import com.seldetec.common.util.ChannelUtils;
import com.seldetec.common.util.FileUtils;
import com.seldetec.common.util.StorageHelper;
import com.seldetec.res.R2;
import com.seldetec.up.stat.AnalyticsManager;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.util.Map;

public class UpgradeManager {
    /**
     * Zero until the dialog is first shown, so the first check in a process always passes the
     * 30-hour test.
     */
    private static long lastCheckTime;
    private static boolean initialized = false;
    /**
     * Shared by every dialog listener, so a second confirm cannot start another download while one
     * is running; it is cleared on both download success and error.
     */
    static boolean downloading;

    /**
     * Only the first call configures and starts Bugly; later calls return at once because
     * initialized is set.
     */
    private static void initBugly(Context context) {
        if (!initialized) {
            Beta.autoDownloadOnWifi = false;
            Beta.upgradeDialogLayoutId = R2.layout.dialog_bugly_update;
            String channel = ChannelUtils.getChannel(context);
            CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context.getApplicationContext());
            strategy.setAppChannel(channel);
            // Automatic checking and Wi-Fi auto-download are both turned off here; the period set
            // below is 43,200,000 ms, or 12 hours.
            Beta.autoCheckUpgrade = false;
            Beta.upgradeCheckPeriod = 1000L * 60 * 60 * 12;
            Bugly.init(context.getApplicationContext(), getBuglyAppId(), false, strategy);
            initialized = true;
            // This runs inside the one-time branch, so the error listener is registered only once.
            AnalyticsManager.getInstance().setErrorListener(new CrashReportHandler(context));
        }
    }

    public static String getBuglyAppId() {
        String appId;
        // Maps the build flavor to its Bugly app id; any flavor not listed falls through to the
        // default id.
        switch (ApiClient.flavor) {
            default:
                appId = "BUGLY_APP_ID_DEFAULT";
                break;
            case "oldzdy":
                appId = "BUGLY_APP_ID_OLDZDY";
                break;
            case "olddama":
                appId = "BUGLY_APP_ID_OLDDAMA";
                break;
            case "oldfuji":
                appId = "BUGLY_APP_ID_OLDFUJI";
                break;
            case "oldjfc":
                appId = "BUGLY_APP_ID_OLDJFC";
                break;
        }
        return appId;
    }

    // 检查升级
    public static void checkUpgrade(final Activity activity) {
        initBugly(activity);
        // Example: with lastCheckTime at 0 the difference is the current epoch time, far above
        // 108,000,000 ms (30 hours), so the first call qualifies.
        boolean checkInServer = (System.currentTimeMillis() - lastCheckTime > 1000L * 60 * 60 * 30);
        final UpgradeInfo upgradeInfo = Beta.getUpgradeInfo();
        // With no cached info, a check is requested and this call shows nothing, because
        // upgradeInfo stays null for the rest of the method.
        if (upgradeInfo == null) {
            Beta.checkUpgrade(false, true);
        }
        if (checkInServer && upgradeInfo != null) {
            int versionCode = FileUtils.getVersionCode(activity);
            // The dialog appears only when the installed version code is lower than the offered
            // one, and lastCheckTime is updated only then.
            if (versionCode < upgradeInfo.versionCode) {
                final UpdateDialog dialog = UpdateDialog.newInstance();
                lastCheckTime = System.currentTimeMillis();
                dialog.show(activity.getFragmentManager(), "dialog");
                dialog.setListener(new UpdateDialog.UpdateConfirmListener() {
                    @Override
                    public void onConfirm() {
                        if (!downloading) {
                            // The file name includes the offered version name, and any file left
                            // from an earlier attempt is deleted so the download starts from
                            // nothing.
                            final File file = StorageHelper.getStorageFile("dailyUp",
                                    "dailyUp" + upgradeInfo.versionName + ".apk", activity);
                            if (file.exists()) {
                                file.delete();
                            }
                            downloading = true;
                            ApiClient.enqueueCall(upgradeInfo.apkUrl, new FileCallback(file) {
                                @Override
                                public void onSuccess(File file) {
                                    if (file != null && file.exists()) {
                                        Log.i("jdoe", "download:" + file.getAbsolutePath());
                                        // setReadable(true, false) makes the file readable by
                                        // every user rather than only the owner, so the installer
                                        // started next can read it.
                                        file.setReadable(true, false);
                                        dialog.resetProgress();
                                        dialog.dismissAllowingStateLoss();
                                        installApk(activity, file.getAbsolutePath());
                                    }
                                    // Cleared whether or not the file was found, so a later
                                    // confirm can start a new download.
                                    downloading = false;
                                }

                                @Override
                                public void onError(int statusCode, Throwable throwable) {
                                    Log.i("jdoe", "statusCode : " + statusCode);
                                    // On failure the dialog closes without installing and the flag
                                    // is reset so a new dialog can retry.
                                    dialog.dismissAllowingStateLoss();
                                    downloading = false;
                                }

                                @Override
                                public void onProgress(float progress) {
                                    dialog.setProgress(progress);
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    /**
     * Starts the system package installer in a new task for the APK at filePath; any exception
     * from the start is printed and nothing else happens.
     */
    static void installApk(Activity activity, String filePath) {
        File file = new File(filePath);
        // Run installer
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(install);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards errors reported by AnalyticsManager to Bugly, attaching their tags as user data,
     * and holds only the application context rather than the Activity given to initBugly.
     */
    private static class CrashReportHandler implements BaseAnalytics.ErrorListener {

        private Context appContext;

        public CrashReportHandler(Context context) {
            appContext = context.getApplicationContext();
        }

        @Override
        public void onError(Throwable t, Map<String, String> tags) {
            CrashReport.getAllUserDataKeys(appContext).clear();
            for (String key : tags.keySet()) {
                String value = tags.get(key);
                // Tags with an empty key or value are skipped; for example {screen=pay, id=""}
                // records only screen=pay.
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    Log.i("BuglyCrashLog", key + ":" + value);
                    CrashReport.putUserData(appContext, key, value);
                }
            }
            // Posted after the tags are stored, so they go out with this exception.
            CrashReport.postCatchedException(t);
        }
    }
}
