/*
 * Sets up the app's process-wide services. logics hands two provider logics to the MaApplication
 * base. onCreate then starts ARouter, the database, the API client with its address taken from
 * resources, the device id, analytics, the operation recorder, the online config, and the
 * lifecycle and memory listeners. onSession passes each analytics session on to the analytics
 * manager.
 */
package com.seldetec.up;

import android.content.pm.ApplicationInfo;

import com.alibaba.android.arouter.launcher.ARouter;
import com.obsalia.channel.ProviderRouteGroup;
import com.seldetec.common.analytics.UserOperationRecorder;
import com.seldetec.common.api.ApiClient;
import com.seldetec.common.db.DbManager;
import com.seldetec.common.util.BaseAnalytics;
import com.seldetec.common.util.DeviceIdUtils;
import com.seldetec.common.util.MemoryTrimListener;
import com.seldetec.common.util.OnlineConfigManager;
import com.seldetec.common.util.PayInfoLifecycleTracker;
import com.seldetec.up.download.MainProviderInitializer;
import com.seldetec.up.stat.AnalyticsManager;
import com.spinytech.macore.MaApplication;
import com.spinytech.macore.multiprocess.BaseApplicationLogic;

import java.io.File;

/**
 * The app's Application: as the router's application it starts the provider logics, then sets up
 * ARouter, the database, the API client, analytics, the operation trail, the online config, the
 * payment polling and the memory listener.
 */
public class UpApplication extends MaApplication implements BaseAnalytics.SessionListener {

    @Override
    protected BaseApplicationLogic[] logics() {
        return new BaseApplicationLogic[]{new ProviderRouteGroup(), new MainProviderInitializer()};
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ARouter.init(this);
        DbManager.open(this);

        // ApiClient.init receives the build flavor before configure is called with the scheme,
        // host, port and a cache directory named http under the app cache.
        ApiClient.init(this, getString(R.string.flavor));
        ApiClient.ApiConfig config = new ApiClient.ApiConfig();
        config.setScheme(getString(R.string.api_scheme));
        config.setHost(getString(R.string.api_host));
        config.setPort(getResources().getInteger(R.integer.api_port));
        config.setCacheDir(new File(getCacheDir(), "http"));
        ApiClient.configure(config);

        DeviceIdUtils.initDeviceId(this);
        // The debug flag comes from the installed app's FLAG_DEBUGGABLE bit and is passed to
        // initAnalytics.
        boolean debug = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        AnalyticsManager.getInstance().initAnalytics(this, getString(R.string.umeng_app_key), debug);
        registerActivityLifecycleCallbacks(AnalyticsManager.getInstance().getLifecycleCallbacks());
        UserOperationRecorder.getInstance().init(this);
        OnlineConfigManager.getInstance().fetchOnlineConfig(this);

        // One tracker is registered for both activity lifecycle callbacks and component callbacks,
        // so it receives page changes and configuration or memory events.
        PayInfoLifecycleTracker payTracker = new PayInfoLifecycleTracker();
        registerActivityLifecycleCallbacks(payTracker);
        registerComponentCallbacks(payTracker);
        registerComponentCallbacks(new MemoryTrimListener());
        // Registering ActivityStack here lets it record every activity created from this point on,
        // which finishActivityOfClass depends on.
        registerActivityLifecycleCallbacks(ActivityStack.getInstance());
    }

    @Override
    public void onSession(BaseAnalytics.SessionInfo session) {
        AnalyticsManager.getInstance().onInit(this, session);
    }
}
