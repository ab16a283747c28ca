package com.spinytech.macore.multiprocess;

import com.spinytech.macore.MaApplication;

/**
 * Stand-in for the macore router's application logic: started by the application, it registers
 * providers with the router.
 */
public class BaseApplicationLogic {
    public MaApplication mApplication;

    /** Called when the application is created. */
    public void onCreate() {
    }
}
