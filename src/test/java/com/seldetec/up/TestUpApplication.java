package com.seldetec.up;

import android.os.Environment;

import com.seldetec.common.api.ApiClient;
import com.seldetec.up.host.ArouterRoutes;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

import server.StandInServer;

/**
 * The app under Robolectric: before the app starts, the server stand-in runs on a free loopback
 * port and the API client points at it; ARouter's statics from an earlier test are reset. The host
 * reports free storage, and its media player plays every source for two seconds.
 */
public class TestUpApplication extends UpApplication {
    public static StandInServer server;

    @Override
    public void onCreate() {
        try {
            // Port 0 lets the OS pick a free port. This and the client setup come before
            // super.onCreate() so that requests made while the app starts already reach this
            // server.
            server = StandInServer.start(0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        ApiClient.ApiConfig config = new ApiClient.ApiConfig();
        config.setScheme(getString(R.string.api_scheme));
        config.setHost(getString(R.string.api_host));
        config.setPort(server.port());
        ApiClient.configure(config);
        ArouterRoutes.resetStaticState();
        // 1<<20 = 1,048,576 blocks in all, with 1<<19 = 524,288 of them free and available: half
        // the disk.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
        // Every source reports a duration of 2000 ms and a preparation delay of 0.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        super.onCreate();
    }
}
