/*
 * Lazily creates one shared Guava EventBus on the first getOttoBus call and returns that same
 * instance on later calls.
 */
package com.seldetec.common.widget;

import com.google.common.eventbus.EventBus;

/**
 * Global event bus
 */
public class Bus {

    private static EventBus sInstance;

    public static EventBus getOttoBus() {
        if (sInstance == null)
            sInstance = new EventBus();
        return sInstance;
    }

}
