package com.spinytech.macore;

import android.app.Application;

import com.spinytech.macore.multiprocess.BaseApplicationLogic;

/**
 * Stand-in for the macore router's application: on create it starts the application logics that
 * the app names, which register their providers with the router.
 */
public abstract class MaApplication extends Application {
    private static MaApplication instance;

    public static MaApplication getMaApplication() {
        return instance;
    }

    /** The application logics to start, in order. */
    protected abstract BaseApplicationLogic[] logics();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        for (BaseApplicationLogic logic : logics()) {
            logic.mApplication = this;
            logic.onCreate();
        }
    }
}
