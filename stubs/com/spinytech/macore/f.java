package com.spinytech.macore;

import android.app.Application;

import com.spinytech.macore.a.a_2;

/**
 * Stand-in for the macore router's application: on create it starts the application logics that
 * the app names, which register their providers with the router.
 */
public abstract class f extends Application {
    private static f instance;

    public static f i() {
        return instance;
    }

    /** The application logics to start, in order. */
    protected abstract a_2[] logics();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        for (a_2 logic : logics()) {
            logic.a = this;
            logic.a();
        }
    }
}
